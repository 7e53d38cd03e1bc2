/*
 * Creates a licence-server account on an AsyncTask worker and reports the outcome only through a
 * caller-supplied Handler, never through the AsyncTask result. doInBackground turns its string
 * arguments into a request body and calls ApiService. Each observer callback then posts a Message
 * whose what is 1, so setHandler must be called before execute or the outcome is only logged.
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

public class CreateAccountTask extends AsyncTask<String, Void, Void> {
    /**
     * This has the same value as Consts.ACCOUNT_CREATE_MSG, so a handler can match on either
     * constant.
     */
    public static final int ACCOUNT_CREATE_MSG = 1;

    private Handler mHandler;

    public void setHandler(Handler handler)
    {
        mHandler = handler;
    }

    @Override
    protected void onPreExecute(){}

    @Override
    protected Void doInBackground(String... args) {

        // The task expects at least three arguments, in the order id, token, account; fewer throw
        // ArrayIndexOutOfBoundsException here, before any request is made.
        String id = args[0];
        String token = args[1];
        SalesforceAccount body = new SalesforceAccount();
        body.salesforceAccount = args[2];

        // A new Retrofit client is built on every run, so the base URL is read again each time.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Consts.getServerUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        ApiService service = retrofit.create(ApiService.class);

        Single<CreateAccountResponse> resp = service.CreateAccount(id, token, body);

        // With the plain RxJava2 call adapter, the request runs during subscribe on this worker
        // thread; the Handler moves the results to its own looper.
        resp.subscribe(new SingleObserver<CreateAccountResponse>() {

            @Override
            public void onSubscribe(Disposable d) {
                Log.i("LicenseTask", "onSubscribe=" + d.toString());
                if( mHandler != null )
                {
                    Message msg = new Message();
                    msg.what = ACCOUNT_CREATE_MSG;
                    // -2 marks the request as started, and this Message is sent before the 0 or
                    // error Message.
                    msg.arg1 = -2;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onSuccess(CreateAccountResponse value) {
                if( mHandler != null )
                {
                    Message msg = new Message();
                    msg.what  = ACCOUNT_CREATE_MSG;
                    msg.arg1 = 0;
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
                    msg.what = ACCOUNT_CREATE_MSG;
                    if(  e.getMessage() != null )
                    {
                        // Codes are found by substring checks on the message, and the first match
                        // wins: "HTTP 404 Not Found" gives 404. An unmatched or null message
                        // leaves arg1 at its default 0, with obj null.
                        if( e.getMessage().contains("401") )
                            msg.arg1 = 401;
                        else if( e.getMessage().contains("403") )
                            msg.arg1 = 403;
                        else if( e.getMessage().contains("404") )
                            msg.arg1 = 404;
                        else if( e.getMessage().contains("409") )
                            msg.arg1 = 409;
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
