/*
 * Sends a card-number update for an account on an AsyncTask worker and reports through a
 * caller-supplied Handler, posting Messages whose what is 4. A start Message comes first, then one
 * for success or failure, and none are sent unless setHandler was called before execute.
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

public class PlusNumberTask  extends AsyncTask<String, Void, Void> {
    /**
     * This equals Consts.CARD_NUMBER_PLUS_MSG and identifies this task's Messages in the handler.
     */
    public static final int CARD_NUMBER_PLUS_MSG = 4;

    private Handler mHandler;

    public void setHandler(Handler handler)
    {
        mHandler = handler;
    }

    @Override
    protected void onPreExecute(){}

    @Override
    protected Void doInBackground(String... args) {

        String id = args[0];
        String token = args[1];
        UpdateCardNumber body = new UpdateCardNumber();
        // Argument order differs from the other tasks: id, token, card number, account. A
        // non-numeric third argument throws NumberFormatException before any request is sent.
        body.cardNumber = Integer.valueOf(args[2]);
        body.salesforceAccount = args[3];

        // A fresh client is built per run, so it picks up the current server URL.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Consts.getServerUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        ApiService service = retrofit.create(ApiService.class);
        Single<PlusCardNumberResponse> resp = service.PlusCardNumber(id, token, body);

        // The request executes synchronously inside subscribe on this worker thread, so the
        // callbacks below also run here.
        resp.subscribe(new SingleObserver<PlusCardNumberResponse>() {

            @Override
            public void onSubscribe(Disposable d) {

                Log.i("LicenseTask", "onSubscribe=" + d.toString());
                if( mHandler != null )
                {
                    Message msg = new Message();
                    msg.what = CARD_NUMBER_PLUS_MSG;
                    // -2 signals that the request has started, ahead of the result Message.
                    msg.arg1 = -2;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onSuccess(PlusCardNumberResponse value) {

                if( mHandler != null )
                {
                    Message msg = new Message();
                    msg.what  = CARD_NUMBER_PLUS_MSG;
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
                    msg.what = CARD_NUMBER_PLUS_MSG;
                    if(  e.getMessage() != null )
                    {
                        // 400 is checked first here, unlike in the other tasks. "HTTP 400 Bad
                        // Request" gives 400, while no match or a null message leaves arg1 at 0
                        // and obj null.
                        if( e.getMessage().contains("400") )
                            msg.arg1 = 400;
                        else if( e.getMessage().contains("401") )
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
