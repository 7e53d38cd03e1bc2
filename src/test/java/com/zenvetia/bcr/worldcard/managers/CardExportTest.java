/*
 * Saves two cards through saveCard, exports both through CardModelManager as WCXF, vCard, two CSV
 * layouts and XLSX, and reads each file back with the project's readers, the readCsv parser or
 * Apache POI. Each check compares a value read back with what saveCard put in, so the mapping of
 * field kinds and subtypes to each format's slots is fixed by the assertions. Only the vCard
 * export takes a single card; the others take the whole ID list and keep its order.
 */
package com.zenvetia.bcr.worldcard.managers;

import static com.zenvetia.bcr.worldcard.TestCards.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zenvetia.bcr.wcxf.WCXFModel;
import com.zenvetia.bcr.worldcard.TestCards;
import com.zenvetia.bcr.worldcard.exchange.VCard_IO;
import com.zenvetia.bcr.worldcard.exchange.WCXF_IO;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Selected cards exported as the share and export screens do, each file read back. */
@RunWith(RobolectricTestRunner.class)
public class CardExportTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static String saveCard(String id, String first, String last, String company, String work, String mobile, String mail) {
        // The department "Sales" and title "Manager" checked below come from the card
        // TestCards.card builds, not from this method.
        CardModel card = TestCards.card(id, first, last, company, 100, 201);
        card.mNormalizedFields.get(1).add(field(6, 601, work));
        // Anna's card passes null here, so it gets only a work phone.
        if (mobile != null) {
            card.mNormalizedFields.get(1).add(field(6, 602, mobile));
        }
        card.mNormalizedFields.get(2).add(field(7, 701, mail));
        card.mNormalizedFields.get(5).add(field(8, 802, "www.example.com"));
        CardFieldModel address = field(3, 301, "100 Main St, Springfield, IL 62701, United States");
        address.mValueType = 4;
        String[] parts = {"100 Main St", "Springfield", "IL", "62701", "United States", "us"};
        // The six parts fill the first six slots of mData; an mData shorter than six would throw
        // ArrayIndexOutOfBoundsException.
        System.arraycopy(parts, 0, address.mData, 0, parts.length);
        card.mNormalizedFields.get(4).add(address);
        // Only the ID is returned, since the exports take IDs.
        return TestCards.save(card).mID;
    }

    @Test
    public void selectedCardsAreExportedInEachFormatAndReadBack() throws Exception {
        ArrayList<String> ids = new ArrayList<>(List.of(
                saveCard("CARD00000A", "John", "Smith", "Acme Corp", "+1 555 0100", "+1 555 0199", "john@acme.example"),
                saveCard("CARD00000B", "Anna", "Berg", "Nordic AB", "+46 8 123 456", null, "anna@nordic.example")));

        String wcxf = CardModelManager.exportWCXFAndGetPath(context, ids, null);
        // The record count stored in the file must match the two IDs given.
        assertEquals(2, WCXF_IO.getWCXFRecordNumber(wcxf));
        List<WCXFModel> models = WCXF_IO.readWCXF(wcxf);
        // Records come back in the order of the ID list, so index 0 is John and index 1 Anna.
        WCXFModel.WCCardRecord john = models.get(0).mWCCardRecord;
        assertEquals("CARD00000A", john.mUniqueID);
        assertEquals("John Smith Acme Corp", john.mNameArray.get(0).mFirst + " " + john.mNameArray.get(0).mLast
                + " " + john.mCompanyArray.get(0).mName);
        assertEquals(List.of("Sales", "Manager"), List.of(john.mDepartmentArray.get(0), john.mPositionArray.get(0)));
        assertEquals(List.of("+1 555 0100"), john.mPhone.mWorkArray);
        assertEquals(List.of("+1 555 0199"), john.mPhone.mHomeArray);   // 602 where the WCXF reader takes it from
        assertEquals(List.of("john@acme.example"), john.mEmail.mWorkArray);
        assertEquals(List.of("www.example.com"), john.mURL.mWorkArray);
        assertEquals("Springfield us", john.mAddress.mWorkArray.get(0).mCity + " " + john.mAddress.mWorkArray.get(0).mCountryCode);
        // The create time's text ends in "Z", the UTC marker of ISO 8601 time strings.
        assertTrue(john.mCreateTime.getDateString().endsWith("Z"));
        assertEquals("Berg", models.get(1).mWCCardRecord.mNameArray.get(0).mLast);

        String vcf = CardModelManager.exportVCardAndGetPath(context, ids.get(0), 0);
        // The file name ends in the card's first and last name followed by "_01.vcf".
        assertTrue(new File(vcf).getName().endsWith("_John_Smith_01.vcf"));
        List<CardModel> cards = VCard_IO.readVCard(context, vcf);
        assertEquals(1, cards.size());
        CardModel card = cards.get(0);
        // The name field's mData[1] and mData[3] hold the given and family name after reading.
        assertEquals("John Smith", card.mNormalizedFields.get(0).get(0).mData[1] + " " + card.mNormalizedFields.get(0).get(0).mData[3]);
        CardFieldModel org = card.mNormalizedFields.get(3).get(0);
        // The organization field keeps company, department and title in mData[1], mData[4] and
        // mData[6].
        assertEquals("Acme Corp Sales Manager", org.mData[1] + " " + org.mData[4] + " " + org.mData[6]);
        // Subtypes survive the round trip: 601 for the work number first, then 602 for the mobile
        // one.
        assertEquals("601 +1 555 0100", card.mNormalizedFields.get(1).get(0).mSubtype + " " + card.mNormalizedFields.get(1).get(0).mValue);
        assertEquals(602, card.mNormalizedFields.get(1).get(1).mSubtype);
        assertEquals("john@acme.example", card.mNormalizedFields.get(2).get(0).mValue);
        assertEquals("62701", card.mNormalizedFields.get(4).get(0).mData[3]);
        assertEquals("www.example.com", card.mNormalizedFields.get(5).get(0).mValue);

        // Layout 4 has Outlook-style headers such as "Business Phone" and is read as US-ASCII;
        // layout 0 below is read as UTF-16.
        List<Map<String, String>> outlook = readCsv(CardModelManager.exportCSVAndGetPath(context, ids, 4, null), "US-ASCII");
        assertEquals(2, outlook.size());
        assertEquals("John Smith Acme Corp Manager", String.join(" ", outlook.get(0).get("First Name"),
                outlook.get(0).get("Last Name"), outlook.get(0).get("Company"), outlook.get(0).get("Job Title")));
        assertEquals("+1 555 0100", outlook.get(0).get("Business Phone"));
        assertEquals("+1 555 0199", outlook.get(0).get("Mobile Phone"));
        assertEquals("john@acme.example", outlook.get(0).get("E-mail Address"));
        assertEquals("Springfield", outlook.get(0).get("Business City"));
        assertEquals("Anna", outlook.get(1).get("First Name"));

        List<Map<String, String>> gmail = readCsv(CardModelManager.exportCSVAndGetPath(context, ids, 0, null), "UTF-16");
        assertEquals(2, gmail.size());
        assertEquals("John Smith Acme Corp", String.join(" ", gmail.get(0).get("Given Name"), gmail.get(0).get("Family Name"),
                gmail.get(0).get("Organization 1 - Name")));
        // The work e-mail is expected in the "E-mail 2 - Value" column, not in slot 1.
        assertEquals("john@acme.example", gmail.get(0).get("E-mail 2 - Value"));
        assertEquals("Nordic AB", gmail.get(1).get("Organization 1 - Name"));

        // Row 0 holds the headers, row 1 John and row 2 Anna; try-with-resources closes the
        // workbook.
        try (XSSFWorkbook workbook = new XSSFWorkbook(new FileInputStream(CardModelManager.exportXLSXAndGetPath(context, ids, null)))) {
            Sheet sheet = workbook.getSheetAt(0);
            assertEquals("Full Name", sheet.getRow(0).getCell(0).getStringCellValue());
            List<String> row = new ArrayList<>();
            // Columns 0, 2, 8, 12 and 16 are expected to hold full name, company, work phone,
            // mobile phone and e-mail.
            for (int column : new int[] {0, 2, 8, 12, 16}) {
                row.add(sheet.getRow(1).getCell(column).getStringCellValue());
            }
            assertEquals(List.of("John Smith", "Acme Corp", "+1 555 0100", "+1 555 0199", "john@acme.example"), row);
            assertEquals("Anna Berg", sheet.getRow(2).getCell(0).getStringCellValue());
        }
    }

    /** Rows of a CSV file as maps from the header's titles. */
    private static List<Map<String, String>> readCsv(String path, String charset) throws Exception {
        // The whole file is decoded at once; for UTF-16 the byte order mark decides the byte
        // order, and any U+FEFF left in the text is dropped below.
        String text = new String(Files.readAllBytes(new File(path).toPath()), Charset.forName(charset));
        List<List<String>> rows = new ArrayList<>();
        List<String> row = new ArrayList<>();
        StringBuilder value = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quoted) {
                // Inside quotes a doubled quote stands for one quote character, while commas and
                // line breaks stay part of the value.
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
        // The first row gives the titles, and each later row must have as many values as it has.
        for (List<String> values : rows.subList(1, rows.size())) {
            assertEquals(rows.get(0).size(), values.size());
            Map<String, String> record = new HashMap<>();
            for (int i = 0; i < values.size(); i++) {
                // With a repeated title, the later column's value replaces the earlier one in the
                // map.
                record.put(rows.get(0).get(i), values.get(i));
            }
            records.add(record);
        }
        return records;
    }
}
