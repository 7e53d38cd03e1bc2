/*
 * Queries the subscription details stored for an account, from an AsyncTask worker. Results reach
 * a caller-supplied Handler as Messages whose what is 3: first -2 when the request starts, then 0
 * with the parsed response in obj, or an HTTP status taken from the error text. Without setHandler
 * before execute, only log lines are produced.
 */
package com.zenvetia.license.sdk.pp;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class SubscriptionInfoTask extends AsyncTask<String, Void, Void> {

    /**
     * This has the same value as Consts.SUBSCRIPTION_QUERY_MSG.
     */
    public static final int SUBSCRIPTION_QUERY_MSG = 3;

    private Handler mHandler;

    public void setHandler(Handler handler)
    {
        mHandler = handler;
    }

    @Override
    protected void onPreExecute(){ }

    @Override
    protected Void doInBackground(String... args) {

        // Three arguments are needed, in the order id, token, account; missing ones throw before
        // any network work starts.
        String id = args[0];
        String token = args[1];
        SalesforceAccount body = new SalesforceAccount();
        body.salesforceAccount = args[2];


        // The client is rebuilt on every run, so changing the server URL property affects the next
        // query.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Consts.getServerUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        ApiService service = retrofit.create(ApiService.class);
        Single<QueryInfoResponse> resp = service.QuerySubscriptionInfo(id, token, body);

        // The plain RxJava2 adapter runs the call synchronously here, so the callbacks execute on
        // this worker thread.
        resp.subscribe(new SingleObserver<QueryInfoResponse>() {

            @Override
            public void onSubscribe(Disposable d) {
                Log.i("LicenseTask", "onSubscribe=" + d.toString());
                if( mHandler != null )
                {
                    Message msg = new Message();
                    msg.what = SUBSCRIPTION_QUERY_MSG;
                    // -2 tells the handler the query has begun; the outcome Message follows.
                    msg.arg1 = -2;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onSuccess(QueryInfoResponse value) {

                if( mHandler != null )
                {
                    Message msg = new Message();
                    msg.what  = SUBSCRIPTION_QUERY_MSG;
                    msg.arg1 = 0;
                    // obj holds the parsed QueryInfoResponse, which the handler must cast back.
                    msg.obj = value;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onError(Throwable e) {
                Log.i("LicenseTask", "onError=" + e.getMessage());
                if( mHandler != null )
                {
                    Message msg = new Message();
                    msg.what = SUBSCRIPTION_QUERY_MSG;
                    if(  e.getMessage() != null )
                    {
                        // Only 401, 403 and 404 are recognised. "HTTP 409 Conflict" or a null
                        // message leaves arg1 at 0 and obj null.
                        if( e.getMessage().contains("401") )
                            msg.arg1 = 401;
                        else if( e.getMessage().contains("403") )
                            msg.arg1 = 403;
                        else if( e.getMessage().contains("404") )
                            msg.arg1 = 404;
                    }
                    mHandler.sendMessage(msg);
                }
            }
        });

        return null;
    }

    @Override
    protected void onPostExecute(Void res) {}
}
