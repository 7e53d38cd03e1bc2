/*
 * Drives the share, export and import screens under Robolectric as a user would, then checks each
 * outcome by reading the written file, the intent handed on, or the cards stored in the database.
 * setUp points the card data folder at the app's files folder, prepares the folders and saves two
 * cards (John Smith and Anna Berg, each with an e-mail) whose IDs go into ids; the share and
 * export screens receive that list as their cards. The helpers lay out and tap list rows, pick a
 * storage row, map FileProvider links back to files, and walk an import from the file selector to
 * the category list. Work that runs in the background, such as writing a file or closing a screen,
 * is awaited with StartApp.waitUntil before anything is asserted.
 */
package com.zenvetia.bcr.worldcard.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.zenvetia.bcr.worldcard.StartApp;
import com.zenvetia.bcr.worldcard.TestCards;
import com.zenvetia.bcr.worldcard.exchange.VCard_IO;
import com.zenvetia.bcr.worldcard.exchange.WCXF_IO;
import com.zenvetia.bcr.worldcard.interfaces.importPage.ImportCategoryFragment;
import com.zenvetia.bcr.worldcard.interfaces.importPage.ImportSelectorFragment;
import com.zenvetia.bcr.worldcard.interfaces.main.RightDrawerFragment;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.salesforce.R;
import com.zenvetia.cloudstorage.CloudStorageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Share, export, import: the screens driven as a user would, each file read back. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeScreensTest {
    /**
     * One vCard 3.0 with CRLF line ends: a name, an organisation, a cell number and a work e-mail.
     * The import tests write it into the phone or cloud folder as jane.vcf, and once under a .wcxf
     * name so that the import fails.
     */
    private static final String VCARD = "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Doe;Jane;;;\r\nFN:Jane Doe\r\n"
            + "ORG:Globex;Research\r\nTEL;TYPE=CELL:+1 555 0142\r\nEMAIL;TYPE=INTERNET,WORK:jane@globex.example\r\n"
            + "END:VCARD\r\n";
    /**
     * The Robolectric application: the context for the app's managers and the owner of the files
     * folder that read() resolves into.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * IDs of the cards saved in setUp, John then Anna. The share and export screens get this list;
     * the phone-kind test clears it and puts in its own card.
     */
    private final ArrayList<String> ids = new ArrayList<>();

    /**
     * The data path is set before the folders are prepared, so that the files written below land
     * in the files folder that read() maps FileProvider links back into.
     */
    @Before
    public void setUp() {
        // the files folder, which the app's FileProvider shares
        AppPreferenceManager.setCardDataPathValue(context, context.getFilesDir().getAbsolutePath());
        FileManager.initDir(context);
        FileManager.createDirs(context);
        // Each row holds id, first name, last name, e-mail, company. The company (index 4) goes to
        // card() and the e-mail (index 3) to the field added below.
        for (String[] person : new String[][] {{"CARD00000A", "John", "Smith", "john@acme.example", "Acme"},
                {"CARD00000B", "Anna", "Berg", "anna@nordic.example", "Nordic"}}) {
            // Both cards go into group 201, which the import assertions later count.
            CardModel card = TestCards.card(person[0], person[1], person[2], person[4], 201);
            // The e-mail goes into the list at ordinal 2 as kind 7, subtype 701; valueOf(card, 2,
            // 701) reads it back after the WCXF round trip.
            card.mNormalizedFields.get(2).add(TestCards.field(7, 701, person[3]));
            // The ID of the stored model is kept, so ids.get(0) is always John and ids.get(1) is
            // Anna.
            ids.add(TestCards.save(card).mID);
        }
    }

    /**
     * Runs pending work first, so a fragment committed by the previous tap is already in the
     * container. Returns null when the container is empty, which makes the instanceof waits below
     * keep polling.
     */
    private static Fragment fragment(FragmentActivity activity, int containerId) {
        StartApp.idle();
        return activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    // taps a row of the fragment's list, laid out as on a phone screen
    private static void tapRow(Fragment fragment, int position) {
        // Under Robolectric the list has no size until it is measured and laid out. Without the
        // 1080 x 1920 pass, findViewHolderForAdapterPosition finds no holder and the tap throws.
        // Positions count section rows as well as file and category rows.
        RecyclerView list = fragment.getView().findViewById(R.id.recyclerView_FieldList);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static void tapStorage(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.listView);
        // The view is null and the position is reused as the id, so only the position reaches the
        // list's click listener. Row 1 is the phone; rows 2 and 3 are cloud accounts whose files
        // the tests find under cloudstorage/2 and cloudstorage/3.
        list.performItemClick(null, position, position);
    }

    // the file behind a FileProvider link of the app's files folder
    private byte[] read(Uri uri) throws IOException {
        // The link must come from the app's own provider, and its first segment must be files. The
        // rest of the path is then resolved in the files folder. For example, a path
        // /files/a/b.vcf loses its /files prefix, and /a/b.vcf is read from the files folder.
        assertEquals(context.getString(R.string.bcr_file_authorities), uri.getAuthority());
        assertEquals("files", uri.getPathSegments().get(0));
        return Files.readAllBytes(new File(context.getFilesDir(), uri.getPath().substring("/files".length())).toPath());
    }

    // a queried card also holds empty fields of each kind
    private static String valueOf(CardModel card, int ordinal, int subtype) {
        // Returns the first non-empty value with the wanted subtype in the list at that ordinal,
        // or null if there is none, so a missing field fails the assertEquals with null as the
        // actual value.
        for (CardFieldModel field : card.mNormalizedFields.get(ordinal)) {
            if (field.mSubtype == subtype && field.mValue != null && !field.mValue.isEmpty()) {
                return field.mValue;
            }
        }
        return null;
    }

    @Test
    public void shareWritesEachFormatAndHandsItOn() throws IOException {
        // The images folder may not exist yet. A three-byte picture is written for John only; the
        // image share must hand on exactly this file, and its length of 3 is checked below.
        new File(FileManager.IMAGES_PATH).mkdirs();
        Files.write(new File(ImageManager.getCardImagePath(ids.get(0), true)).toPath(), new byte[] {1, 2, 3});
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class,
                new Intent(context, ShareActivity.class).putStringArrayListExtra(ShareActivity.INTENT_ID_CARD_ID_LIST, ids))
                .setup().get();
        // Parallel arrays: the format button and the MIME type expected for it share an index.
        // Index 5 is the image and the last index is the text.
        int[] formats = {R.id.frameLayout_ShareWCXF, R.id.frameLayout_ShareExcel, R.id.frameLayout_ShareCSVOutlook,
                R.id.frameLayout_ShareCSVGmail, R.id.frameLayout_ShareVCF, R.id.frameLayout_ShareImage, R.id.frameLayout_ShareText};
        String[] types = {"application/wcxf", "application/xlsx", "application/csv", "application/csv", "application/vcf",
                "image/jpeg", "text/plain"};

        // Each turn picks one format and taps the action button. The chooser is started after the
        // file is written, so the test polls for it. getNext then removes it, so the next turn
        // waits for a fresh chooser.
        for (int i = 0; i < formats.length; i++) {
            activity.findViewById(formats[i]).performClick();
            activity.findViewById(R.id.frameLayout_ActionButton).performClick();
            StartApp.waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
            Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
            // The chooser wraps the real send intent in EXTRA_INTENT; its type and extras are what
            // the target app would get.
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(types[i], send.getType());
            // The text share puts both cards into EXTRA_TEXT, so one card's name and the other
            // card's e-mail must both be there.
            if (i == formats.length - 1) {
                String text = send.getStringExtra(Intent.EXTRA_TEXT);
                assertTrue(text, text.contains("John Smith") && text.contains("anna@nordic.example"));
            } else if (i == 5) {
                // The image share is a single ACTION_SEND with one stream, the picture written
                // above.
                assertEquals(Intent.ACTION_SEND, send.getAction());
                assertEquals(3, read(send.getParcelableExtra(Intent.EXTRA_STREAM)).length);
            } else {
                // The file formats send a list of streams. vCard (index 4) writes one file per
                // card, so there are 2 links; every other format puts both cards in one file. The
                // first file must be a zip (starting "PK") for XLSX, contain John for vCard, and
                // otherwise contain Smith.
                List<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                assertEquals(i == 4 ? 2 : 1, uris.size());
                // the Gmail CSV is UTF-16 with a byte order mark
                String file = new String(read(uris.get(0)), i == 3 ? StandardCharsets.UTF_16 : StandardCharsets.UTF_8);
                // the XLSX is a zip package
                assertTrue(file, i == 1 ? file.startsWith("PK") : file.contains(i == 4 ? "John" : "Smith"));
            }
        }
    }

    /** Exports the cards in a format (View.NO_ID: the one shown) to a storage of the export screen. */
    private void exportTo(int storage, int formatButton) {
        ExportActivity export = Robolectric.buildActivity(ExportActivity.class,
                new Intent(context, ExportActivity.class).putStringArrayListExtra(ShareActivity.INTENT_ID_CARD_ID_LIST, ids))
                .setup().get();
        // The storage row is chosen first because it brings in the export fragment that holds the
        // format buttons. The fragment() call only lets that commit run; its result is not used.
        tapStorage(export, storage);
        fragment(export, R.id.frameLayout_ExportFragment);
        // With View.NO_ID no format is tapped, so the screen uses whichever format it already has.
        if (formatButton != View.NO_ID) {
            export.findViewById(formatButton).performClick();
        }
        export.findViewById(R.id.frameLayout_ActionButton).performClick();
        // The export screen closes itself once the export is done, so finishing marks the end of
        // the export.
        StartApp.waitUntil(export::isFinishing);
    }

    @Test
    public void exportToThePhoneAndToTheCloudStandIn() {
        // The WCXF folder is emptied so that the count below sees only this export.
        for (File file : new File(FileManager.WCXF_PATH).listFiles()) {
            file.delete();
        }
        exportTo(1, R.id.frameLayout_ShareWCXF);
        File[] exported = new File(FileManager.WCXF_PATH).listFiles();
        // One WCXF file holds both cards as 2 records.
        assertEquals(1, exported.length);
        assertEquals(2, WCXF_IO.getWCXFRecordNumber(exported[0].getPath()));

        exportTo(2, R.id.frameLayout_ShareVCF);
        assertEquals("Export finished.", ShadowToast.getTextOfLatestToast());
        File drive = new File(context.getFilesDir(), "cloudstorage/2/WorldCard/data_exchange");
        List<String> names = new ArrayList<>();
        for (File file : drive.listFiles()) {
            // Each vCard file is parsed back. mData[3] of the first name field is the last name,
            // as the import test also shows with Smith. Sorting makes the check independent of
            // file order.
            names.add(VCard_IO.readVCard(context, file.getPath()).get(0).mNormalizedFields.get(0).get(0).mData[3]);
        }
        names.sort(null);
        assertEquals(Arrays.asList("Berg", "Smith"), names);
        // the local copies made for the upload are gone
        assertEquals(0, new File(FileManager.V_CARD_PATH).listFiles().length);

        // Salesforce makes no file
        StartApp.signIn();
        exportTo(1, R.id.frameLayout_ShareSalesforce);
        assertEquals("Export finished.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theNextExportKeepsTheFormatChosenBefore() {
        // Choosing vCard once writes two files. They are deleted so that the second export is
        // shown to write them again.
        exportTo(1, R.id.frameLayout_ShareVCF);
        for (File file : new File(FileManager.V_CARD_PATH).listFiles()) {
            file.delete();
        }
        // no format tapped: the vCards chosen before are written again
        exportTo(1, View.NO_ID);
        assertEquals("Export finished.", ShadowToast.getTextOfLatestToast());
        // Two files again: the second export reused the vCard format chosen the first time.
        assertEquals(2, new File(FileManager.V_CARD_PATH).listFiles().length);
    }

    private ImportActivity openImport(int storage) {
        // Opens a new import screen without a starting intent and picks the storage row.
        return openImport(Robolectric.buildActivity(ImportActivity.class).setup().get(), storage);
    }

    private static ImportActivity openImport(ImportActivity activity, int storage) {
        // Once a storage row is tapped, the selector fragment replaces the storage list. The test
        // waits for it, because the file rows it taps next belong to that fragment.
        tapStorage(activity, storage);
        StartApp.waitUntil(() -> fragment(activity, R.id.frameLayout_ImportFragment) instanceof ImportSelectorFragment);
        return activity;
    }

    /** Import from the main screen's right drawer, the files of the phone. */
    private static ImportActivity openImport(MainActivity main) {
        // The drawer animates open, so it must settle before its rows have view holders. Row 3 of
        // the drawer list starts the import screen, which followStarted then launches; storage row
        // 1 is the phone.
        main.findViewById(R.id.imageView_RightDrawerButton).performClick();
        StartApp.settle(main);
        RightDrawerFragment.mRecyclerViewItemList.findViewHolderForAdapterPosition(3).itemView
                .findViewById(R.id.frameLayout_Container).performClick();
        return openImport((ImportActivity) StartApp.followStarted(), 1);
    }

    // picks the category row and imports, waits for the screen to close or the refusal
    private static void importInto(ImportActivity activity, int category) {
        // The category list appears only after a file row is tapped. This helper does not wait for
        // the import itself, so each caller waits either for the screen to close or for the
        // failure toast.
        StartApp.waitUntil(() -> fragment(activity, R.id.frameLayout_ImportFragment) instanceof ImportCategoryFragment);
        Fragment categories = fragment(activity, R.id.frameLayout_ImportFragment);
        tapRow(categories, category);
        categories.getView().findViewById(R.id.frameLayout_ActionButton).performClick();
    }

    @Test
    public void importFilesOfThePhoneIntoAChosenCategory() throws IOException {
        // A copy of John's ID alone, so that john.wcxf holds one record. John is then deleted, so
        // a successful import must bring him back under the same ID.
        ArrayList<String> john = new ArrayList<>(ids.subList(0, 1));
        assertTrue(WCXF_IO.exportWCXF(context, john, false, null, FileManager.WCXF_PATH + "john.wcxf"));
        assertTrue(DBManager.mCard.deleteCompletedCard(ids.get(0)));
        Files.write(new File(FileManager.V_CARD_PATH + "jane.vcf").toPath(), VCARD.getBytes(StandardCharsets.UTF_8));
        // vCard text under a .wcxf name, to give the import a file it cannot read.
        Files.write(new File(FileManager.WCXF_PATH + "not_wcxf.wcxf").toPath(), VCARD.getBytes(StandardCharsets.UTF_8));

        // rows: section, john.wcxf, not_wcxf.wcxf, section, jane.vcf
        ImportActivity activity = openImport(1);
        // Row 2 is not_wcxf.wcxf. After the failure toast, group 201 still holds only Anna, so the
        // failed import added nothing.
        tapRow(fragment(activity, R.id.frameLayout_ImportFragment), 2);
        importInto(activity, 0);
        StartApp.waitUntil(() -> "Import failed.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, Card.querySimpleCardList(context, 201, false).size());

        activity = openImport(1);
        // Row 1 is john.wcxf. Category row 0 puts the card back into group 201, keeping its ID,
        // last name and e-mail, so the group holds 2 cards again.
        tapRow(fragment(activity, R.id.frameLayout_ImportFragment), 1);
        importInto(activity, 0);
        StartApp.waitUntil(activity::isFinishing);
        CardModel card = DBManager.mCard.queryCompletedCard(context, ids.get(0));
        assertEquals("Smith", card.mNormalizedFields.get(0).get(0).mData[3]);
        assertEquals("john@acme.example", valueOf(card, 2, 701));
        assertEquals(2, Card.querySimpleCardList(context, 201, false).size());

        ImportActivity vcf = openImport(1);
        // Row 4 is jane.vcf, imported into category row 1. The card lands in group 3, so category
        // rows 0 and 1 map to groups 201 and 3.
        tapRow(fragment(vcf, R.id.frameLayout_ImportFragment), 4);
        importInto(vcf, 1);
        StartApp.waitUntil(vcf::isFinishing);
        List<CardModel> unverified = Card.querySimpleCardList(context, 3, false);
        assertEquals(1, unverified.size());
        CardModel jane = DBManager.mCard.queryCompletedCard(context, unverified.get(0).mID);
        assertEquals("Jane", jane.mNormalizedFields.get(0).get(0).mData[1]);
        // The vCard CELL number comes back as phone subtype 602, and the ORG value Globex;Research
        // keeps Globex in mData[1].
        assertEquals("+1 555 0142", valueOf(jane, 1, 602));
        assertEquals("Globex", jane.mNormalizedFields.get(3).get(0).mData[1]);
    }

    @Test
    public void importFromTheCloudStandIn() throws IOException {
        // Signs in to cloud account 3, whose files live under the files folder at the path built
        // below. Both a WCXF holding the two cards and the vCard are put there.
        assertTrue(CloudStorageManager.getInstance().login(context, 3));
        File drive = new File(context.getFilesDir(), "cloudstorage/3/WorldCard/data_exchange");
        drive.mkdirs();
        assertTrue(WCXF_IO.exportWCXF(context, ids, false, null, new File(drive, "both.wcxf").getPath()));
        try (FileOutputStream out = new FileOutputStream(new File(drive, "jane.vcf"))) {
            out.write(VCARD.getBytes(StandardCharsets.UTF_8));
        }

        // rows: section, both.wcxf, section, jane.vcf
        ImportActivity activity = openImport(3);
        // The selector fills these static lists from the cloud listing, one per file type.
        assertEquals("both.wcxf", ImportActivity.mCloudWCXFList.get(0).mName);
        assertEquals("jane.vcf", ImportActivity.mCloudVCFList.get(0).mName);
        // Row 3 is jane.vcf. After the import, group 201 holds John, Anna and Jane: 3 cards. The
        // file downloaded for the import is gone, while the cloud file is left in place.
        tapRow(fragment(activity, R.id.frameLayout_ImportFragment), 3);
        importInto(activity, 0);
        StartApp.waitUntil(activity::isFinishing);

        assertEquals(3, Card.querySimpleCardList(context, 201, false).size());
        assertFalse(new File(FileManager.TEMP_PATH + "cloud_download.vcf").exists());
        assertTrue(new File(drive, "jane.vcf").exists());
    }

    @Test
    public void turningTheScreenWhileACloudFileDownloads() throws IOException {
        assertTrue(CloudStorageManager.getInstance().login(context, 3));
        File drive = new File(context.getFilesDir(), "cloudstorage/3/WorldCard/data_exchange");
        drive.mkdirs();
        Files.write(new File(drive, "jane.vcf").toPath(), VCARD.getBytes(StandardCharsets.UTF_8));
        ActivityController<ImportActivity> screen = Robolectric.buildActivity(ImportActivity.class).setup();

        // rows: section, jane.vcf; the screen turns while the first download runs
        tapRow(fragment(openImport(screen.get(), 3), R.id.frameLayout_ImportFragment), 1);
        screen.recreate();
        ImportActivity turned = screen.get();
        // The rebuilt screen shows the selector again, so the file is tapped a second time there.
        // Group 3 must then hold exactly one card, so the download started before the turn does
        // not add a second card.
        tapRow(fragment(turned, R.id.frameLayout_ImportFragment), 1);
        importInto(turned, 1);
        StartApp.waitUntil(turned::isFinishing);
        assertEquals(1, Card.querySimpleCardList(context, 3, false).size());
    }

    @Test
    public void wcxfExportThenImportKeepsEachPhoneKind() {
        MainActivity main = StartApp.signIn();
        // No company is given. Each phone number is built from its kind, for example 601 gives
        // "555 0601", so each value can be told apart after the round trip.
        CardModel card = TestCards.card("CARD00000C", "Lee", "Park", null, 201);
        // work, mobile, home, other, fax: the kinds a card keeps
        int[] kinds = {601, 602, 603, 604, 605};
        for (int kind : kinds) {
            card.mNormalizedFields.get(1).add(TestCards.field(6, kind, "555 0" + kind));
        }
        // ids is replaced so that the WCXF export writes only this card. The card is then deleted,
        // and the import must restore it under the same ID.
        ids.clear();
        ids.add(TestCards.save(card).mID);
        exportTo(1, R.id.frameLayout_ShareWCXF);
        assertTrue(DBManager.mCard.deleteCompletedCard("CARD00000C"));

        // rows: section, the exported file
        ImportActivity activity = openImport(main);
        tapRow(fragment(activity, R.id.frameLayout_ImportFragment), 1);
        importInto(activity, 0);
        StartApp.waitUntil(activity::isFinishing);
        CardModel back = DBManager.mCard.queryCompletedCard(context, "CARD00000C");
        // Each of the five subtypes must come back with its own number, so no kind is merged into
        // another.
        for (int kind : kinds) {
            assertEquals("555 0" + kind, valueOf(back, 1, kind));
        }
    }

    @Test
    public void aVCardImportedTwiceGivesOneCard() throws IOException {
        MainActivity main = StartApp.signIn();
        Files.write(new File(FileManager.V_CARD_PATH + "jane.vcf").toPath(), VCARD.getBytes(StandardCharsets.UTF_8));
        // The same vCard is imported twice from the phone into category row 0.
        for (int i = 0; i < 2; i++) {
            // rows: section, jane.vcf
            ImportActivity activity = openImport(main);
            tapRow(fragment(activity, R.id.frameLayout_ImportFragment), 1);
            importInto(activity, 0);
            StartApp.waitUntil(activity::isFinishing);
        }
        // Group 201 holds John, Anna and one Jane: 3 cards, so the second import made no new card.
        assertEquals(3, Card.querySimpleCardList(context, 201, false).size());
    }

    @Test
    public void importOffersOnlyTheCategoriesAnImportedCardCanBeIn() throws IOException {
        MainActivity main = StartApp.signIn();
        Files.write(new File(FileManager.V_CARD_PATH + "jane.vcf").toPath(), VCARD.getBytes(StandardCharsets.UTF_8));
        ImportActivity activity = openImport(main);
        tapRow(fragment(activity, R.id.frameLayout_ImportFragment), 1);
        // The category list fills after the file is tapped; settling lays it out so that its row
        // texts can be read.
        StartApp.waitUntil(() -> fragment(activity, R.id.frameLayout_ImportFragment) instanceof ImportCategoryFragment);
        StartApp.settle(activity);
        RecyclerView categories = fragment(activity, R.id.frameLayout_ImportFragment).getView().findViewById(R.id.recyclerView_FieldList);
        assertEquals(List.of("Not Uploaded", "Unverified cards"), StartApp.texts(categories));
    }
}
