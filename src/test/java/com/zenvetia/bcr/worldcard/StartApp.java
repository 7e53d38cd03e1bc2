package com.zenvetia.bcr.worldcard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.interfaces.main.RightDrawerFragment;
import com.zenvetia.bcr.worldcard.salesforce.R;
import com.zenvetia.license.server.LicenseServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command, run in Robolectric (StartScreensTest): starts the launcher activity as
 * Android would, signs in through the Salesforce stand-in, follows the started activities and
 * writes a PNG of each screen to the screens folder, printing the texts shown.
 */
public class StartApp {
    public static final String USER = "demo@example.com";

    private final File mScreensDir;
    private int mScreenCount = 0;

    public StartApp(File screensDir) {
        mScreensDir = screensDir;
    }

    public void run() throws IOException {
        Activity signIn = launch();
        show("sign-in", signIn);

        MainActivity main = (MainActivity) signIn(signIn, USER);
        show("main-uploaded", main);

        main.findViewById(R.id.imageView_UnuploadedTab).performClick();
        settle(main);
        show("main-not-uploaded", main);

        main.findViewById(R.id.imageView_FavoritesButton).performClick();
        idle();
        show("favorites", main);
        main.findViewById(R.id.imageView_FavoritesButton).performClick();

        main.findViewById(R.id.imageView_LeftDrawerButton).performClick();
        settle(main);
        show("left-drawer", main);
        ((DrawerLayout) main.findViewById(R.id.drawerLayout_Main)).closeDrawers();
        settle(main);

        main.findViewById(R.id.imageView_RightDrawerButton).performClick();
        settle(main);
        show("right-drawer", main);

        // Settings, the last entry of the right drawer
        RecyclerView drawerList = RightDrawerFragment.mRecyclerViewItemList;
        drawerList.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.frameLayout_Container).performClick();
        Activity settings = followStarted();
        show("settings", settings);
    }

    /** Starts the package's launcher activity (and, unless one is set, the licence server's stand-in). */
    public static Activity launch() {
        if (System.getProperty("license.server.url") == null) {
            LicenseServer.start();
        }
        Application app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Builds and shows the activity an intent names, as Android would start it. */
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Types the user name into the sign-in stand-in, logs in and follows to the next screen. */
    public static Activity signIn(Activity signInScreen, String user) {
        ((EditText) signInScreen.findViewById(android.R.id.edit)).setText(user);
        signInScreen.findViewById(android.R.id.button1).performClick();
        Activity next = followStarted();
        if (next instanceof MainActivity) {
            waitUntil(() -> !MainActivity.mIsReloading);
        }
        return next;
    }

    /** Starts the app and signs in as USER: the main screen. */
    public static MainActivity signIn() {
        return (MainActivity) signIn(launch(), USER);
    }

    /** Hands a finished screen's result to the screen that started it. */
    public static void returnResult(Activity caller, Activity called) {
        if (!called.isFinishing()) {
            throw new AssertionError(called.getClass().getSimpleName() + " did not finish");
        }
        shadowOf(caller).receiveResult(called.getIntent(), shadowOf(called).getResultCode(), shadowOf(called).getResultIntent());
        idle();
    }

    /** The activity started last, built as Android would; null when none was started. */
    public static Activity followStarted() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : start(next);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets a second pass and draws the screen: Robolectric draws no frames itself, and the pager
     * and the drawers move in computeScroll, which runs while they are drawn.
     */
    public static void settle(Activity activity) {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            draw(activity);
        }
        idle();
    }

    private static Bitmap draw(Activity activity) {
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            int width = activity.getResources().getDisplayMetrics().widthPixels;
            int height = activity.getResources().getDisplayMetrics().heightPixels;
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Runs the main looper until the condition holds (background tasks post their results). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts of the TextViews shown on screen in a view tree, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private void show(String name, Activity activity) throws IOException {
        Bitmap bitmap = draw(activity);
        mScreensDir.mkdirs();
        File file = new File(mScreensDir, String.format("%02d-%s.png", ++mScreenCount, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ") -> " + file);
        System.out.println("   " + String.join(" | ", texts(activity.getWindow().getDecorView())).replace('\n', ' '));
    }
}
