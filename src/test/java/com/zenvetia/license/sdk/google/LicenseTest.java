/*
 * Robolectric tests of the app's licence handling against a LicenseServer that is opened before
 * and closed after each test, and whose recorded requests are checked by index. signIn() waits for
 * the account and subscription requests. openSubscription() and close() start the subscription
 * screen for a result and hand that result back to the main screen. One test sends the app to a
 * local server that accepts a purchase, through the license.server.url property, and sets the
 * static purchase token; stop() undoes both so later tests see neither.
 */
package com.zenvetia.license.sdk.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zenvetia.bcr.worldcard.StartApp;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.activities.SelectingActivity;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.salesforce.R;
import com.zenvetia.camera.Camera;
import com.zenvetia.license.server.LicenseServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The licence server's account, subscription and card counting, and the subscription screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LicenseTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private LicenseServer server;
    /**
     * Set only by subscriptionScreenFromTheDrawer, hence the null check in stop().
     */
    private HttpServer acceptingServer;

    @Before
    public void start() {
        // A fresh server per test, since the assertions index its recorded calls from 0.
        server = LicenseServer.start();
    }

    @After
    public void stop() {
        // The token is static and would otherwise carry a purchase into later tests run in the
        // same process.
        SubscriptionActivity.sPurchaseToken = null;
        if (acceptingServer != null) {
            acceptingServer.stop(0);
        }
        server.stop();
        System.clearProperty("license.server.url");
    }

    private MainActivity signIn() {
        MainActivity main = StartApp.signIn();
        // Waiting for both sign-in requests, account creation and then the subscription query,
        // keeps the tests from racing the background calls they inspect.
        StartApp.waitUntil(() -> server.getCalls().size() >= 2);
        return main;
    }

    private static List<String> drawer(MainActivity main) {
        main.findViewById(R.id.imageView_LeftDrawerButton).performClick();
        StartApp.settle(main);
        return List.of(((TextView) main.findViewById(R.id.tv_subscription_status)).getText().toString(),
                ((TextView) main.findViewById(R.id.tv_subscription_limitation)).getText().toString());
    }

    /** Opens the subscription screen from the drawer; closing it hands its result to the main screen. */
    private static SubscriptionActivity openSubscription(MainActivity main) {
        main.findViewById(R.id.btn_subscription_or_get_info).performClick();
        // Robolectric only records the launch, so the activity is built from the recorded intent
        // and gets whatever extras the main screen put there; 8888 is the request code the main
        // screen launches it with.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(8888, started.requestCode);
        return Robolectric.buildActivity(SubscriptionActivity.class, started.intent).setup().get();
    }

    private static void close(SubscriptionActivity screen, MainActivity main) {
        // button1 is the screen's OK button.
        screen.findViewById(android.R.id.button1).performClick();
        StartApp.returnResult(main, screen);
    }

    @Test
    public void signInAsksForAccountAndSubscription() {
        MainActivity main = signIn();

        assertTrue(server.getCalls().get(0).startsWith("POST /SAM/api/account/create {\"salesforceAccount\":\"" + StartApp.USER));
        assertTrue(server.getCalls().get(1).startsWith("POST /SAM/api/account/get_subscription_google "));
        // refused: no subscription and no cards left, so capture is refused too
        assertEquals(List.of(context.getString(R.string.Com_Subscription_Not_Activated),
                context.getString(R.string.Com_Not_Subscription_Limitation, "0")), drawer(main));
        // With no subscription and 0 cards left, the camera button shows a refusal dialog instead
        // of opening the camera.
        main.findViewById(R.id.floatingActionButton_Camera).performClick();
        assertEquals(context.getString(R.string.Com_Unsubscription_Limit),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void subscriptionScreenFromTheDrawer() throws Exception {
        MainActivity main = signIn();

        SubscriptionActivity screen = openSubscription(main);
        assertEquals(List.of(context.getString(R.string.Com_Subscription_Not_Activated), "OK"),
                StartApp.texts(screen.getWindow().getDecorView()));
        close(screen, main);
        // No purchase token is set, so the screen keeps the default RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertEquals(context.getString(R.string.Com_Subscription_Not_Activated), drawer(main).get(0));

        // paid, by test code only: a bought subscription and a licence server that accepts it
        acceptingServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Port 0 takes any free port. Every path, account creation included, gets this one reply:
        // an active subscription with currentCardNumber and maxCardLimit both 0.
        acceptingServer.createContext("/", exchange -> {
            byte[] reply = ("{\"message\":\"\",\"data\":{\"salesforceAccount\":\"" + StartApp.USER + "\",\"currentCardNumber\":0,"
                    + "\"maxCardLimit\":0,\"subscriptionInfo\":{\"expiredDate\":\"2099-12-31T00:00:00\","
                    + "\"tolerantDate\":\"2099-12-31T00:00:00\",\"autoRenewStatus\":\"false\"}}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        acceptingServer.start();
        // The /SAM/ prefix matches the paths the app requests, as the LicenseServer calls show.
        System.setProperty("license.server.url", "http://127.0.0.1:" + acceptingServer.getAddress().getPort() + "/SAM/");
        // With this token set, the next subscription screen acts on a bought subscription.
        SubscriptionActivity.sPurchaseToken = "bought-in-test";

        SubscriptionActivity bought = openSubscription(main);
        // The screen sets RESULT_OK in the background after the server replies, and only then is
        // it closed, so OK reaches the main screen.
        StartApp.waitUntil(() -> shadowOf(bought).getResultCode() == Activity.RESULT_OK);
        close(bought, main);
        // The status is stored asynchronously, so the drawer is read only once
        // CheckSubscriptionStatus reports it.
        StartApp.waitUntil(() -> MainActivity.CheckSubscriptionStatus(context));
        assertEquals(List.of(context.getString(R.string.Com_Subscription_Activated),
                context.getString(R.string.Com_SubscriptionExpireDate, "2099/12/31")), drawer(main));
        // Drains the earlier launches so that the next one read is the camera's.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // earlier starts
        }
        main.findViewById(R.id.floatingActionButton_Camera).performClick();
        assertEquals(Camera.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineCardsReportedAndKeptOnRefusal() {
        AppPreferenceManager.setEvaluationStatus(context, 3);
        // the selecting screen reports its uploads; its handler takes the answer
        SelectingActivity selecting = Robolectric.buildActivity(SelectingActivity.class).setup().get();
        List<Message> replies = new ArrayList<>();
        // Each reply goes to the selecting screen's handler and is copied with Message.obtain,
        // because the looper recycles a message after dispatch.
        MainActivity.updateOfflineUsedCardNumberOnServer(selecting, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                selecting.mHandler.handleMessage(msg);
                replies.add(Message.obtain(msg));
            }
        });
        StartApp.waitUntil(() -> replies.size() == 2);

        assertTrue(server.getCalls().get(0).startsWith("POST /SAM/api/account/plus_card_number "));
        assertTrue(server.getCalls().get(0).contains("\"cardNumber\":3"));
        // The second reply carries what 4 and the server's 403 refusal in arg1; the first carries
        // -2 in arg1.
        assertEquals(4, replies.get(1).what);
        assertEquals(-2, replies.get(0).arg1);
        assertEquals(403, replies.get(1).arg1);
        // The refused report leaves the stored count of 3 in place.
        assertEquals(3, AppPreferenceManager.getEvaluationStatus(context));
        assertFalse(MainActivity.getLeftCardCount(context) > 0);
    }
}
