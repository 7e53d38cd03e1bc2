/*
 * Drives the app's add-card flows end to end under Robolectric with native graphics. Card pictures
 * are drawn and JPEG-encoded in cardImage and handed to the camera through the CardCamera shadow,
 * and each following screen is reached by reading the intent the previous one started. device runs
 * before every test and supplies a back camera, camera permission, a package signature, a card
 * quota and a bound BatchRecognizeService. Helpers take the next activity from the application's
 * start queue (nextStarted, follow) or from a caller's for-result record (startForResult), and
 * results go back through StartApp.returnResult. Tests end by waiting until the editor, the card
 * lists or the database show the recognised text.
 */
package com.zenvetia.camera;

import static com.zenvetia.bcr.worldcard.TestCards.entryIDs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.StartApp;
import com.zenvetia.bcr.worldcard.TestCards;
import com.zenvetia.bcr.worldcard.activities.CardEditorActivity;
import com.zenvetia.bcr.worldcard.activities.CardViewerActivity;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.aidl.IRecognize;
import com.zenvetia.bcr.worldcard.interfaces.cardviewerpager.cardviewer.CardViewerFragment;
import com.zenvetia.bcr.worldcard.interfaces.main.floatingactionbutton.FloatingActionButton;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.models.batch.BatchModel;
import com.zenvetia.bcr.worldcard.models.batch.ModelInfo;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.salesforce.R;
import com.zenvetia.bcr.worldcard.services.BatchRecognizeService;
import com.zenvetia.emailsignaturecomponent.EmailSignatureMain;
import com.zenvetia.fileexplorer.FileExplorerMainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

/**
 * Adding cards from the main screen's floating buttons: camera, preview, recogniser (tesseract),
 * editor, batch service, photos and e-mail signatures. The card images are made here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CaptureTest.CardCamera.class)
public class CaptureTest {
    /**
     * Six lines drawn top to bottom by cardImage; the editor is expected to show the phone as +1
     * 415-555-0132, with hyphens and without the 'Tel:' label.
     */
    private static final String[] CARD_JOHN = {"John Smith", "Sales Manager", "Acme Widgets",
            "Tel: +1 415 555 0132", "john.smith@acme-widgets.com", "www.acme-widgets.com"};
    private static final String[] CARD_MARY = {"Mary Jones", "Chief Engineer", "Beta Systems",
            "Tel: +1 212 555 0188", "mary.jones@betasystems.com", "www.betasystems.com"};

    private final Application context = RuntimeEnvironment.getApplication();

    /** The device camera: the picture it takes is the image the test holds up to it. */
    @Implements(android.hardware.Camera.class)
    public static class CardCamera extends ShadowCamera {
        /**
         * Static, so the test can set it before the shutter is pressed; it is shared by every
         * camera and stays set from one test to the next.
         */
        static byte[] sPicture;
        @RealObject
        private android.hardware.Camera mRealCamera;

        @Implementation
        @Override
        protected void takePicture(android.hardware.Camera.ShutterCallback shutter,
                                   android.hardware.Camera.PictureCallback raw,
                                   android.hardware.Camera.PictureCallback jpeg) {
            // Only the JPEG callback runs, at once and on the calling thread; the shutter and raw
            // callbacks are never invoked.
            jpeg.onPictureTaken(sPicture, mRealCamera);
        }
    }

    @Before
    public void device() {
        // a back camera, the permission granted, the app signed, cards left in the licence quota
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        info.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        // Registers the info under camera ID 0.
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA);
        // Sets the signatures on the package info Robolectric keeps for this app, so code that
        // reads the package signature finds one.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[] {new Signature("30820122")};
        // A limit of 20 leaves room for every card these tests add; none adds more than two.
        AppPreferenceManager.setMaxCardLimit(context, 20);
        AppPreferenceManager.setRecognizeLanguage(context, false, 3);
        // A static field, reset so each test starts on the first tab whatever an earlier test left
        // there.
        MainActivity.mSlidingTabPosition = 0;
        // the system binds the batch service for the main screen
        BatchRecognizeService service = Robolectric.setupService(BatchRecognizeService.class);
        // Registers the service's binder for this component, so when the main screen calls
        // bindService it connects to this service.
        shadowOf(context).setComponentNameAndServiceForBindService(
                new ComponentName(context, BatchRecognizeService.class), service.onBind(new Intent()));
    }

    /** Dark text lines on a light card, as JPEG. */
    private static byte[] cardImage(String... lines) {
        Bitmap bitmap = Bitmap.createBitmap(1200, 700, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(250, 248, 240));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(20, 20, 20));
        paint.setTextSize(48);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], 80, 100 + 95 * i, paint);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The encoded bytes are what CardCamera later delivers as the photo.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /** The next started activity of the given class (others started meanwhile are skipped). */
    private Intent nextStarted(Class<? extends Activity> type) {
        Intent intent;
        // Consumes the queue: intents for other activities are popped and lost, so a later call
        // cannot find them.
        while ((intent = shadowOf(context).getNextStartedActivity()) != null) {
            if (type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    private <T extends Activity> T follow(Class<T> type) {
        // The cast fails if StartApp.start returns an activity of another type.
        return type.cast(StartApp.start(nextStarted(type)));
    }

    /**
     * Depth-first with the root first, so callers taking get(0) receive the first matching view in
     * layout order.
     */
    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The main screen's "add" menu entry with this label. */
    private static void addMenu(MainActivity main, int labelID) {
        for (FloatingActionButton button : views(main.findViewById(R.id.floatingActionMenu_Add), FloatingActionButton.class)) {
            // Compares with the resolved string for labelID, so the match follows the current
            // locale's text.
            if (main.getString(labelID).equals(button.getLabelText())) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no menu entry " + main.getString(labelID));
    }

    /** The camera, from the main screen's camera button. */
    private Camera openCamera(MainActivity main) {
        main.findViewById(R.id.floatingActionButton_Camera).performClick();
        return follow(Camera.class);
    }

    /** Holds the picture up to the camera and presses the shutter. */
    private static void takePicture(Camera camera, byte[] picture) {
        CardCamera.sPicture = picture;
        // The first Button in the camera's window is clicked as the shutter, which leads into
        // CardCamera.takePicture.
        views(camera.getWindow().getDecorView(), Button.class).get(0).performClick();
    }

    /** Takes a card picture (mode 0); the preview follows, ready when the photo is shown. */
    private static ImagePreview shoot(Camera camera, byte[] picture) {
        takePicture(camera, picture);
        // The camera starts the preview for a result; the preview is built from that intent and
        // set up here because Robolectric does not launch started activities.
        Intent intent = shadowOf(camera).getNextStartedActivityForResult().intent;
        ImagePreview preview = Robolectric.buildActivity(ImagePreview.class, intent).setup().get();
        // The preview counts as ready once its card-image frame has a child view; pressing its
        // buttons earlier would act on an empty preview.
        StartApp.waitUntil(() -> ((FrameLayout) preview.findViewById(R.id.FrameLayout_card_image)).getChildCount() > 0);
        return preview;
    }

    /** Starts the activity an activity started for a result, and hands the result back to it. */
    private static <T extends Activity> T startForResult(Activity caller, int requestCode, Class<T> type) {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        // Both the request code and the target class are checked, so a wrong screen or code fails
        // here rather than later.
        assertEquals(requestCode, started.requestCode);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** Presses a preview button and hands its answer back to the camera. */
    private static void press(Camera camera, ImagePreview preview, int buttonID) {
        preview.findViewById(buttonID).performClick();
        // The button may finish the preview only after some delay, so its result is handed back
        // once it is finishing.
        StartApp.waitUntil(preview::isFinishing);
        StartApp.returnResult(camera, preview);
    }

    private static List<String> shown(Activity activity) {
        List<String> texts = new ArrayList<>();
        for (EditText edit : views(activity.getWindow().getDecorView(), EditText.class)) {
            texts.add(edit.getText().toString());
        }
        // Edit boxes and other displayed text go into one list, so assertShows can match either
        // kind.
        texts.addAll(StartApp.texts(activity.getWindow().getDecorView()));
        return texts;
    }

    private static void assertShows(Activity activity, String... texts) {
        List<String> shown = shown(activity);
        for (String text : texts) {
            // The message lists everything shown, which helps locate a missing value.
            assertTrue(text + " in " + shown, shown.contains(text));
        }
    }

    @Test
    public void scanOneCardIntoTheEditorAndSaveIt() {
        MainActivity main = StartApp.signIn();
        Camera camera = openCamera(main);

        ImagePreview preview = shoot(camera, cardImage(CARD_JOHN));
        press(camera, preview, R.id.framelayout_done);
        // Done after a single shot closes the camera at once.
        assertTrue(camera.isFinishing());

        Intent toEditor = nextStarted(CardEditorActivity.class);
        String cardID = toEditor.getStringExtra("card_id");
        // The front image is already on disk when the editor is started.
        assertTrue(new File(ImageManager.getCardImagePath(cardID, true)).isFile());
        CardEditorActivity editor = (CardEditorActivity) StartApp.start(toEditor);
        StartApp.settle(editor);
        assertShows(editor, "John", "Smith", "Sales Manager", "Acme Widgets", "+1 415-555-0132",
                "john.smith@acme-widgets.com");

        editor.findViewById(R.id.frameLayout_SaveButton).performClick();
        StartApp.waitUntil(editor::isFinishing);
        // The saved card may land in either the uploaded or the not-uploaded adapter, so either
        // one ends the wait.
        StartApp.waitUntil(() -> entryIDs(MainActivity.mUploadedGroupCardAdapter).contains(cardID)
                || entryIDs(MainActivity.mUnuploadedGroupCardAdapter).contains(cardID));
    }

    /** Picks an entry of the list dialog shown last (the editor's are support-library dialogs). */
    private static void chooseItem(int position) {
        // The cast expects the latest dialog to be a support-library AlertDialog.
        ListView items = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Uses the position as both the item position and its ID; the view argument is null.
        items.performItemClick(null, position, position);
    }

    private static void switchToNotUploaded(MainActivity main) {
        main.findViewById(R.id.imageView_UnuploadedTab).performClick();
        StartApp.settle(main);
    }

    @Test
    public void batchScanIsRecognizedInTheBackgroundWithProgressOnTheMainScreen() {
        MainActivity main = StartApp.signIn();
        Camera camera = openCamera(main);

        ImagePreview preview = shoot(camera, cardImage(CARD_JOHN));
        // Each shot carries its own card ID in the preview intent under CARD_ID.
        String firstID = preview.getIntent().getStringExtra("CARD_ID");
        press(camera, preview, R.id.linearLayout_next);
        // Next keeps the camera open for another card, unlike done.
        assertFalse(camera.isFinishing());
        preview = shoot(camera, cardImage(CARD_MARY));
        String secondID = preview.getIntent().getStringExtra("CARD_ID");
        // The counter reads 2 after the second shot of this batch.
        assertEquals("2", ((TextView) preview.findViewById(R.id.textview_single_pic_count)).getText().toString());
        press(camera, preview, R.id.framelayout_done);
        assertTrue(camera.isFinishing());

        // the service works through the queue; the main screen shows its progress meanwhile
        View progress = ((ViewGroup) main.findViewById(R.id.refreshLayout_CardList)).getChildAt(0);
        StartApp.waitUntil(() -> progress.getVisibility() == View.VISIBLE);
        // Requires both cards listed and the progress view hidden, so the wait ends only once the
        // whole queue has run.
        StartApp.waitUntil(() -> entryIDs(MainActivity.mUnuploadedGroupCardAdapter).containsAll(List.of(firstID, secondID))
                && progress.getVisibility() == View.GONE);
        switchToNotUploaded(main);
        // The company names show that recognition ran on both images.
        assertShows(main, "Acme Widgets", "Beta Systems");
    }

    @Test
    public void cardQueuedAsTheLastBatchRunEndsIsStillRecognized() throws Exception {
        // a run over the empty queue has ended in the background; its end on the main thread is pending
        IRecognize recognizer = (IRecognize) Robolectric.setupService(BatchRecognizeService.class).onBind(new Intent());
        ThreadPoolExecutor executor = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The completed-task count is taken before the start, so the loop below waits until the
        // run over the empty queue has finished its background part.
        long finished = executor.getCompletedTaskCount();
        recognizer.startRecognize();
        // Polls every 20 ms.
        while (executor.getCompletedTaskCount() == finished) {
            Thread.sleep(20);
        }

        // a card scanned in batch mode just then is queued and asks for a start
        String cardID = "card000010";
        // The images directory may not exist yet in a fresh test file system.
        new File(FileManager.IMAGES_PATH).mkdirs();
        // The picture is written to the card's temporary load-image path before its batch row is
        // inserted.
        Files.write(new File(ImageManager.getTempLoadImagePath(cardID)).toPath(), cardImage(CARD_JOHN));
        BatchModel model = new BatchModel();
        model.mCardID = cardID;
        ModelInfo front = new ModelInfo();
        front.mZoomSize = 1;
        front.mRecogLang = 3;
        // Only a front side is queued for this card.
        model.mInfos.add(front);
        assertTrue(DBManager.mBatch.insertBatchCard(model));
        // This start comes while the first run's end is still pending on the main thread; the test
        // passes only if the new card is still processed.
        recognizer.startRecognize();

        // An empty result from the count query means every batch row has been worked off.
        StartApp.waitUntil(() -> DBManager.mBatch.queryBatchCardCount(context).isEmpty());
        CardModel card = DBManager.mCard.queryCompletedCard(context, cardID);
        // The company read from the picture shows that recognition ran, not only that the row was
        // removed.
        assertEquals("Acme Widgets", card.mNormalizedFields.get(3).get(0).mData[1]);
    }

    @Test
    public void photosPickedInTheFileExplorerAreRecognizedIntoTheList() throws IOException {
        // The photos exist before sign-in, so the file explorer lists both.
        new File(FileManager.DCIM_PATH).mkdirs();
        Files.write(new File(FileManager.DCIM_PATH, "IMG_0001.jpg").toPath(), cardImage(CARD_JOHN));
        Files.write(new File(FileManager.DCIM_PATH, "IMG_0002.jpg").toPath(), cardImage(CARD_MARY));
        MainActivity main = StartApp.signIn();

        addMenu(main, R.string.Data_AddFromPhoto);
        // 9006 is the request code the main screen uses for the file explorer.
        FileExplorerMainActivity explorer = startForResult(main, 9006, FileExplorerMainActivity.class);
        assertShows(explorer, "IMG_0001.jpg", "IMG_0002.jpg");
        ListView files = views(explorer.getWindow().getDecorView(), ListView.class).get(0);
        // Both files in the explorer's first list are checked, then the positive button confirms
        // the choice.
        files.setItemChecked(0, true);
        files.setItemChecked(1, true);
        explorer.findViewById(android.R.id.button1).performClick();
        StartApp.returnResult(main, explorer);

        // Each picked photo becomes one card in the not-uploaded list.
        StartApp.waitUntil(() -> entryIDs(MainActivity.mUnuploadedGroupCardAdapter).size() == 2);
        switchToNotUploaded(main);
        assertShows(main, "Acme Widgets", "Beta Systems");
    }

    @Test
    public void emailSignatureCardIsSavedWithItsFieldsAndText() {
        MainActivity main = StartApp.signIn();

        addMenu(main, R.string.Data_AddFromEmailSignature);
        EmailSignatureMain signature = startForResult(main, 1001, EmailSignatureMain.class);
        // Five lines, from which the editor shows name parts, title, company and e-mail.
        String text = "Mary Jones\nChief Engineer\nBeta Systems\nPhone +1 555 0123\nE-mail: mary.jones@betasystems.com";
        ((EditText) signature.findViewById(android.R.id.edit)).setText(text);
        signature.findViewById(android.R.id.button1).performClick();
        StartApp.returnResult(main, signature);

        CardEditorActivity editor = follow(CardEditorActivity.class);
        StartApp.settle(editor);
        assertShows(editor, "Mary", "Jones", "Chief Engineer", "Beta Systems", "mary.jones@betasystems.com");
        editor.findViewById(R.id.frameLayout_SaveButton).performClick();
        StartApp.waitUntil(editor::isFinishing);

        // CardEditorActivity.mCard is static, so it still names the saved card after the editor
        // has finished.
        CardModel saved = DBManager.mCard.queryCompletedCard(context, CardEditorActivity.mCard.mID);
        // Slot 11 keeps the whole signature text unchanged.
        assertEquals(text, saved.mNormalizedFields.get(11).get(0).mValue);
        // Here the phone keeps its pasted form, without hyphens, unlike the camera flows.
        assertEquals("+1 555 0123", saved.mNormalizedFields.get(1).get(0).mValue);
        assertEquals("mary.jones@betasystems.com", saved.mNormalizedFields.get(2).get(0).mValue);
    }

    @Test
    public void backSideIsShotAfterTheFrontAndBothAreRecognized() {
        MainActivity main = StartApp.signIn();
        Camera camera = openCamera(main);

        ImagePreview preview = shoot(camera, cardImage(CARD_JOHN));
        String cardID = preview.getIntent().getStringExtra("CARD_ID");
        // Backside keeps the same card ID and sends the camera to shoot the other side.
        press(camera, preview, R.id.linearLayout_backside);
        byte[] back = cardImage("Mobile: +1 415 555 0177", "sales@acme-widgets.com");
        preview = shoot(camera, back);
        assertTrue(preview.getIntent().getBooleanExtra("BACKSIDE", false));
        // The back-side preview hides its own backside button, so no further side can be asked
        // for.
        assertEquals(View.GONE, preview.findViewById(R.id.linearLayout_backside).getVisibility());
        press(camera, preview, R.id.framelayout_done);
        assertTrue(camera.isFinishing());

        // With false, getCardImagePath gives the back image, which is now on disk.
        assertTrue(new File(ImageManager.getCardImagePath(cardID, false)).isFile());
        CardEditorActivity editor = follow(CardEditorActivity.class);
        StartApp.settle(editor);
        // The editor shows fields from both sides: the front's phone and e-mail and the back's
        // mobile and e-mail.
        assertShows(editor, "John", "Smith", "Acme Widgets", "john.smith@acme-widgets.com", "+1 415-555-0132",
                "sales@acme-widgets.com", "+1 415-555-0177");
    }

    @Test
    public void cameraTakesTheEditorsProfilePhotoAndASideOfTheCard() throws IOException {
        MainActivity main = StartApp.signIn();
        Camera camera = openCamera(main);
        press(camera, shoot(camera, cardImage(CARD_JOHN)), R.id.framelayout_done);
        CardEditorActivity editor = follow(CardEditorActivity.class);
        StartApp.settle(editor);
        String cardID = CardEditorActivity.mCard.mID;

        // the card has no back yet: the turn-over button asks for one (camera mode 3)
        editor.findViewById(R.id.frameLayout_TurnOverButton).performClick();
        chooseItem(0);
        // The editor uses request code 2003 for both the card-side camera and the profile-photo
        // camera; the mode in the result tells them apart.
        Camera sideCamera = startForResult(editor, 2003, Camera.class);
        byte[] back = cardImage("Mobile: +1 415 555 0177");
        takePicture(sideCamera, back);
        Intent result = shadowOf(sideCamera).getResultIntent();
        // The camera answers through its result intent right after the shutter, with no preview in
        // between.
        assertEquals(0, result.getIntExtra("JUDGE_CODE_ID", -1));
        assertEquals(3, result.getIntExtra("result_camera_mode", -1));
        assertEquals(ImageManager.getCardImagePath(cardID, false), result.getStringExtra("result_image_path"));
        // The file matches the JPEG bytes exactly, so this side is stored without re-encoding.
        assertArrayEquals(back, Files.readAllBytes(new File(ImageManager.getCardImagePath(cardID, false)).toPath()));
        StartApp.returnResult(editor, sideCamera);

        // profile photo (camera mode 2), then cropped by the image-process screen
        editor.findViewById(R.id.frameLayout_ProfileArea).performClick();
        chooseItem(0);
        Camera photoCamera = startForResult(editor, 2003, Camera.class);
        takePicture(photoCamera, cardImage("Photo"));
        assertEquals(2, shadowOf(photoCamera).getResultIntent().getIntExtra("result_camera_mode", -1));
        StartApp.returnResult(editor, photoCamera);
        // The photo result then starts the image-process screen with code 1000, and returning from
        // it leaves the profile image on disk.
        Activity crop = startForResult(editor, 1000, com.zenvetia.imageprocess.ImageProcessMain.class);
        StartApp.returnResult(editor, crop);
        assertTrue(new File(ImageManager.getProfileImagePath(cardID)).isFile());
    }

    @Test
    public void savedCardIsRecognizedAgainByTheViewer() throws IOException {
        // a saved card with its front image but nothing read from it yet
        CardModel card = TestCards.save(TestCards.card("card000009", "John", null, null, 100, 200));
        Files.write(new File(ImageManager.getCardImagePath(card.mID, true)).toPath(), cardImage(CARD_JOHN));

        MainActivity main = StartApp.signIn();
        StartApp.settle(main);
        RecyclerView list = main.findViewById(R.id.viewPager_CardHolder).findViewById(R.id.recyclerView_CardList);
        // Clicks the row at adapter position 1, which is expected to hold the saved card.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.frameLayout_Container).performClick();
        CardViewerActivity viewer = follow(CardViewerActivity.class);
        StartApp.settle(viewer);
        CardViewerFragment shown = null;
        // The viewer pages are child fragments of the top-level fragments; the visible
        // CardViewerFragment is the page on screen.
        for (Fragment pager : viewer.getSupportFragmentManager().getFragments()) {
            for (Fragment page : pager.getChildFragmentManager().getFragments()) {
                if (page instanceof CardViewerFragment && page.isVisible()) shown = (CardViewerFragment) page;
            }
        }
        assertNotNull(shown);

        // the viewer's recognition task (no screen of the checkout starts it) reads the image again
        shown.new RecognizeCardTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (byte) 3);
        // Waits until the task has started some activity, then picks the editor out of the queue.
        StartApp.waitUntil(() -> shadowOf(context).peekNextStartedActivity() != null);
        Intent toEditor = nextStarted(CardEditorActivity.class);
        // The editor opens in re-recognize mode for the existing card.
        assertEquals(CardEditorActivity.CARD_EDIT_MODE.RE_RECOGNIZE_CONTACT, toEditor.getIntExtra("new_mode", -1));
        CardEditorActivity editor = (CardEditorActivity) StartApp.start(toEditor);
        StartApp.settle(editor);
        assertShows(editor, "John", "Smith", "Sales Manager", "Acme Widgets", "john.smith@acme-widgets.com");
    }
}
