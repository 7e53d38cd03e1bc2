/*
 * Registers a subscription token for an account on the licence server from an AsyncTask worker.
 * The outcome goes only to a caller-supplied Handler as Messages whose what is 2: a start Message
 * with arg1 -2, then 0 with the response, or an error code. setHandler must be called before
 * execute, or nothing is delivered.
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

public class SubscriptionCreateTask extends AsyncTask<String, Void, Void>{
    /**
     * This matches Consts.SUBSCRIPTION_CREATE_MSG, so a handler can switch on either.
     */
    public static final int SUBSCRIPTION_CREATE_MSG = 2;

    private Handler mHandler;

    public void setHandler(Handler handler)
    {
        mHandler = handler;
    }

    @Override
    protected void onPreExecute(){}

    @Override
    protected Void doInBackground(String... args) {

        // Four arguments are required, in the order id, token, account, subscription token.
        String id = args[0];
        String token = args[1];
        SubscriptionInfo body = new SubscriptionInfo();
        body.salesforceAccount = args[2];
        body.subscriptionToken = args[3];

        // A new Retrofit client is built per run, using whatever base URL is configured at that
        // moment.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Consts.getServerUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        ApiService service = retrofit.create(ApiService.class);
        Single<CreateInfoResponse> resp = service.CreateSubscriptionInfo(id, token, body);

        // The request runs during subscribe on this worker thread, and the callbacks fire on the
        // same thread.
        resp.subscribe(new SingleObserver<CreateInfoResponse>() {

            @Override
            public void onSubscribe(Disposable d) {
                Log.i("LicenseTask", "onSubscribe=" + d.toString());
                if( mHandler != null )
                {
                    Message msg = new Message();
                    msg.what = SUBSCRIPTION_CREATE_MSG;
                    // -2 means the request has started, and it reaches the handler before the
                    // outcome Message.
                    msg.arg1 = -2;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onSuccess(CreateInfoResponse value) {
                if( mHandler != null )
                {
                    Message msg = new Message();
                    msg.what  = SUBSCRIPTION_CREATE_MSG;
                    msg.arg1 = 0;
                    msg.obj = value;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onError(Throwable e) {
                if( mHandler != null )
                {
                    Message msg = new Message();
                    msg.what = SUBSCRIPTION_CREATE_MSG;
                    if(  e.getMessage() != null )
                    {
                        // A non-null message matching none of 401, 403 or 409 sets -1, so "HTTP
                        // 500 Server Error" gives -1. Only a null message leaves arg1 at its
                        // default 0.
                        if( e.getMessage().contains("401") )
                            msg.arg1 = 401;
                        else if( e.getMessage().contains("403") )
                            msg.arg1 = 403;
                        else if( e.getMessage().contains("409") )
                            msg.arg1 = 409;
                        else
                            msg.arg1 = -1;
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
