package com.zenvetia.bcr.worldcard.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zenvetia.bcr.wcxf.WCXFModel;
import com.zenvetia.bcr.worldcard.exchange.VCard_IO;
import com.zenvetia.bcr.worldcard.exchange.WCXF_IO;
import com.zenvetia.bcr.worldcard.managers.database.DatabaseBase;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Selected cards exported as the share and export screens do, each file read back. */
@RunWith(RobolectricTestRunner.class)
public class CardExportTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ArrayList<String> ids = new ArrayList<>();

    @Before
    public void setUp() {
        AppPreferenceManager.setCardDataPathValue(context, context.getFilesDir().getAbsolutePath());
        FileManager.initDir(context);
        FileManager.createDirs(context);
        DatabaseBase.openDatabase(context);
        ids.add(saveCard("CARD00000A", "John", "Smith", "Acme Corp", "+1 555 0100", "+1 555 0199", "john@acme.example"));
        ids.add(saveCard("CARD00000B", "Anna", "Berg", "Nordic AB", "+46 8 123 456", null, "anna@nordic.example"));
    }

    @After
    public void tearDown() {
        DatabaseBase.closeDatabase();
    }

    private static CardFieldModel field(int type, int subtype, String value) {
        CardFieldModel field = new CardFieldModel();
        field.mType = type;
        field.mSubtype = subtype;
        field.mValueType = 1;
        field.mValue = value;
        return field;
    }

    private String saveCard(String id, String first, String last, String company, String work, String mobile, String mail) {
        CardModel card = new CardModel();
        card.mID = id;
        for (int gid : new int[] {100, 201}) {
            GroupModel group = new GroupModel();
            group.mID = gid;
            card.mGroups.add(group);
        }
        CardFieldModel name = field(1, 0, null);
        name.mValueType = 4;
        name.mData[1] = first;
        name.mData[3] = last;
        card.mNormalizedFields.get(0).add(name);
        CardFieldModel organization = field(100, 0, null);
        organization.mValueType = 4;
        organization.mData[1] = company;
        organization.mData[4] = "Sales";
        organization.mData[6] = "Manager";
        card.mNormalizedFields.get(3).add(organization);
        card.mNormalizedFields.get(1).add(field(6, 601, work));
        if (mobile != null) {
            card.mNormalizedFields.get(1).add(field(6, 602, mobile));
        }
        card.mNormalizedFields.get(2).add(field(7, 701, mail));
        card.mNormalizedFields.get(5).add(field(8, 802, "www.example.com"));
        CardFieldModel address = field(3, 301, "100 Main St, Springfield, IL 62701, United States");
        address.mValueType = 4;
        String[] parts = {"100 Main St", "Springfield", "IL", "62701", "United States", "us"};
        System.arraycopy(parts, 0, address.mData, 0, parts.length);
        card.mNormalizedFields.get(4).add(address);
        assertTrue(DBManager.mCard.insertCompletedCard(context, card, false, true, false));
        return id;
    }

    @Test
    public void wcxfHoldsEveryCard() {
        String path = CardModelManager.exportWCXFAndGetPath(context, ids, null);

        assertEquals(2, WCXF_IO.getWCXFRecordNumber(path));
        List<WCXFModel> models = WCXF_IO.readWCXF(path);
        WCXFModel.WCCardRecord john = models.get(0).mWCCardRecord;
        assertEquals("CARD00000A", john.mUniqueID);
        assertEquals("John", john.mNameArray.get(0).mFirst);
        assertEquals("Smith", john.mNameArray.get(0).mLast);
        assertEquals("Acme Corp", john.mCompanyArray.get(0).mName);
        assertEquals(Arrays.asList("Sales"), john.mDepartmentArray);
        assertEquals(Arrays.asList("Manager"), john.mPositionArray);
        assertEquals(Arrays.asList("+1 555 0100"), john.mPhone.mWorkArray);
        assertEquals(Arrays.asList("+1 555 0199"), john.mPhone.mMobileArray);
        assertEquals(Arrays.asList("john@acme.example"), john.mEmail.mWorkArray);
        assertEquals(Arrays.asList("www.example.com"), john.mURL.mWorkArray);
        assertEquals("Springfield", john.mAddress.mWorkArray.get(0).mCity);
        assertEquals("us", john.mAddress.mWorkArray.get(0).mCountryCode);
        assertTrue(john.mCreateTime.getDateString().endsWith("Z"));
        assertEquals("Berg", models.get(1).mWCCardRecord.mNameArray.get(0).mLast);
    }

    @Test
    public void vCardHoldsTheCard() {
        String path = CardModelManager.exportVCardAndGetPath(context, ids.get(0), 0);

        assertTrue(new File(path).getName().endsWith("_John_Smith_01.vcf"));
        List<CardModel> cards = VCard_IO.readVCard(context, path);
        assertEquals(1, cards.size());
        CardModel card = cards.get(0);
        assertEquals("John", card.mNormalizedFields.get(0).get(0).mData[1]);
        assertEquals("Smith", card.mNormalizedFields.get(0).get(0).mData[3]);
        assertEquals("Acme Corp", card.mNormalizedFields.get(3).get(0).mData[1]);
        assertEquals("Sales", card.mNormalizedFields.get(3).get(0).mData[4]);
        assertEquals("Manager", card.mNormalizedFields.get(3).get(0).mData[6]);
        assertEquals(601, card.mNormalizedFields.get(1).get(0).mSubtype);
        assertEquals("+1 555 0100", card.mNormalizedFields.get(1).get(0).mValue);
        assertEquals(602, card.mNormalizedFields.get(1).get(1).mSubtype);
        assertEquals("john@acme.example", card.mNormalizedFields.get(2).get(0).mValue);
        assertEquals("62701", card.mNormalizedFields.get(4).get(0).mData[3]);
        assertEquals("www.example.com", card.mNormalizedFields.get(5).get(0).mValue);
    }

    @Test
    public void outlookAndGmailCsv() throws Exception {
        List<Map<String, String>> outlook = readCsv(CardModelManager.exportCSVAndGetPath(context, ids, 4, null), "US-ASCII");
        assertEquals(2, outlook.size());
        assertEquals("John", outlook.get(0).get("First Name"));
        assertEquals("Smith", outlook.get(0).get("Last Name"));
        assertEquals("Acme Corp", outlook.get(0).get("Company"));
        assertEquals("Manager", outlook.get(0).get("Job Title"));
        assertEquals("+1 555 0100", outlook.get(0).get("Business Phone"));
        assertEquals("+1 555 0199", outlook.get(0).get("Mobile Phone"));
        assertEquals("john@acme.example", outlook.get(0).get("E-mail Address"));
        assertEquals("Springfield", outlook.get(0).get("Business City"));
        assertEquals("Anna", outlook.get(1).get("First Name"));

        List<Map<String, String>> gmail = readCsv(CardModelManager.exportCSVAndGetPath(context, ids, 0, null), "UTF-16");
        assertEquals(2, gmail.size());
        assertEquals("John", gmail.get(0).get("Given Name"));
        assertEquals("Smith", gmail.get(0).get("Family Name"));
        assertEquals("Acme Corp", gmail.get(0).get("Organization 1 - Name"));
        assertEquals("john@acme.example", gmail.get(0).get("E-mail 2 - Value"));
        assertEquals("Nordic AB", gmail.get(1).get("Organization 1 - Name"));
    }

    @Test
    public void xlsxHasARowPerCard() throws Exception {
        String path = CardModelManager.exportXLSXAndGetPath(context, ids, null);

        try (XSSFWorkbook workbook = new XSSFWorkbook(new FileInputStream(path))) {
            Sheet sheet = workbook.getSheetAt(0);
            Row titles = sheet.getRow(0);
            Row john = sheet.getRow(1);
            assertEquals("Full Name", titles.getCell(0).getStringCellValue());
            assertEquals("John Smith", john.getCell(0).getStringCellValue());
            assertEquals("Acme Corp", john.getCell(2).getStringCellValue());
            assertEquals("+1 555 0100", john.getCell(8).getStringCellValue());
            assertEquals("+1 555 0199", john.getCell(12).getStringCellValue());
            assertEquals("john@acme.example", john.getCell(16).getStringCellValue());
            assertEquals("Anna Berg", sheet.getRow(2).getCell(0).getStringCellValue());
        }
    }

    /** Rows of a CSV file as maps from the header's titles. */
    private static List<Map<String, String>> readCsv(String path, String charset) throws Exception {
        String text = new String(Files.readAllBytes(new File(path).toPath()), Charset.forName(charset));
        List<List<String>> rows = new ArrayList<>();
        List<String> row = new ArrayList<>();
        StringBuilder value = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quoted) {
                if (c == '"' && i + 1 < text.length() && text.charAt(i + 1) == '"') {
                    value.append('"');
                    i++;
                } else if (c == '"') {
                    quoted = false;
                } else {
                    value.append(c);
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == ',') {
                row.add(value.toString());
                value.setLength(0);
            } else if (c == '\n') {
                row.add(value.toString());
                value.setLength(0);
                rows.add(row);
                row = new ArrayList<>();
            } else if (c != '\r' && c != '\ufeff') {
                value.append(c);
            }
        }
        List<Map<String, String>> records = new ArrayList<>();
        for (List<String> values : rows.subList(1, rows.size())) {
            assertEquals(rows.get(0).size(), values.size());
            Map<String, String> record = new HashMap<>();
            for (int i = 0; i < values.size(); i++) {
                record.put(rows.get(0).get(i), values.get(i));
            }
            records.add(record);
        }
        return records;
    }
}
