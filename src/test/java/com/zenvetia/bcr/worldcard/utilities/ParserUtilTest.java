/*
 * Feeds hand-built character buffers in the recogniser's record layout to
 * ParserUtil.parseKernelResult. The tests check what lands in a CardModel's mNormalizedFields
 * slots and display name, and which RESULT each buffer yields. buffer packs the records, param
 * supplies the same recognition language to every call, and values flattens one slot into 'subtype
 * value' strings, so a single list comparison covers subtypes, values and their order.
 */
package com.zenvetia.bcr.worldcard.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The recogniser's record buffer turned into a card's fields, as after a scan. */
@RunWith(RobolectricTestRunner.class)
public class ParserUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A recogniser buffer: the record count, then per record a box, its type, length and text. */
    private static char[] buffer(int size, Object... typesAndTexts) {
        StringBuilder sb = new StringBuilder();
        // The count is half the varargs length, so the arguments must alternate between a type
        // char and its text.
        sb.append((char) (typesAndTexts.length / 2));
        for (int i = 0; i < typesAndTexts.length; i += 2) {
            String text = (String) typesAndTexts[i + 1];
            // The first box value, 10, comes back as mRect.left below; the second and fourth
            // values grow by 80 per record, since i steps by 2, giving 20 and 50 for the first
            // record and 100 and 130 for the second.
            sb.append((char) 10).append((char) (20 + 40 * i)).append((char) 600).append((char) (50 + 40 * i));
            // The type and length are single chars, so a text must be shorter than 65536
            // characters.
            sb.append((char) typesAndTexts[i]).append((char) text.length()).append(text);
        }
        // Pads with zero chars up to size, or cuts the buffer off if the records are longer.
        return Arrays.copyOf(sb.toString().toCharArray(), size);
    }

    private static ParserUtil.PARSER_PARAM param() {
        ParserUtil.PARSER_PARAM param = new ParserUtil.PARSER_PARAM();
        param.mRecogLang = 3;
        return param;
    }

    private static List<String> values(CardModel card, int ordinal) {
        List<String> values = new ArrayList<>();
        for (CardFieldModel field : card.mNormalizedFields.get(ordinal)) {
            // For example '601 +1 555 0100', so one comparison checks the subtype, the value and
            // the order.
            values.add(field.mSubtype + " " + field.mValue);
        }
        return values;
    }

    @Test
    public void scannedCardBecomesFields() {
        CardModel card = new CardModel();
        card.mID = "CARD000001";
        // 1024 chars leave room for all eight records, with zero chars after the last one.
        char[] result = buffer(1024,
                '\u13bb', "Smith\nJohn",
                '\u13bd', "Acme Corp",
                '\u13bc', "Sales Manager",
                '\u13bf', "+1 555 0100",
                '\u13c2', "+1 555 0199",
                '\u13c3', "john@acme.example",
                '\u13c5', "www.acme.example",
                '\u13be', "100 Main St\nSpringfield\nIL\n62701\nus");

        // The name text is 'Smith' then 'John' on two lines; the parser puts the second line in
        // mData[1], the first in mData[3], and builds the display name as 'John Smith'.
        assertEquals(ParserUtil.RESULT.SUCCESS, ParserUtil.parseKernelResult(context, card, result, param()));

        CardFieldModel name = card.mNormalizedFields.get(0).get(0);
        assertEquals("John", name.mData[1]);
        assertEquals("Smith", name.mData[3]);
        assertEquals("John Smith", card.mDisplayName);

        CardFieldModel organization = card.mNormalizedFields.get(3).get(0);
        assertEquals(100, organization.mType);
        assertEquals("Acme Corp", organization.mData[1]);
        assertEquals("Sales Manager", organization.mData[6]);

        // Two phone records with different types keep their order and take subtypes 601 and 602.
        assertEquals(Arrays.asList("601 +1 555 0100", "602 +1 555 0199"), values(card, 1));
        assertEquals(Arrays.asList("701 john@acme.example"), values(card, 2));
        assertEquals(Arrays.asList("802 www.acme.example"), values(card, 5));

        CardFieldModel address = card.mNormalizedFields.get(4).get(0);
        assertEquals(301, address.mSubtype);
        // The fifth address line 'us' is expanded: mData[4] holds the country name and mData[5]
        // the code as given.
        assertEquals(Arrays.asList("100 Main St", "Springfield", "IL", "62701", "United States", "us"),
                Arrays.asList(address.mData).subList(0, 6));
        // mValue joins the street, city, region with postal code, and country name; the country
        // code itself is left out.
        assertEquals("100 Main St, Springfield, IL 62701, United States", address.mValue);
        // the recognition box of each record is kept, in image pixels
        assertEquals(10, card.mNormalizedFields.get(2).get(0).mRect.left);
        assertEquals(1, card.mNormalizedFields.get(2).get(0).mSource);
    }

    @Test
    public void emptyMalformedAndOverfullBuffers() {
        // An empty or null buffer fails the parameter check, while a buffer of zeros has a record
        // count of 0 and gives NO_RESULT instead.
        assertEquals(ParserUtil.RESULT.PARAM_FAILED, ParserUtil.parseKernelResult(context, new CardModel(), new char[0], param()));
        assertEquals(ParserUtil.RESULT.PARAM_FAILED, ParserUtil.parseKernelResult(context, new CardModel(), null, param()));
        assertEquals(ParserUtil.RESULT.NO_RESULT, ParserUtil.parseKernelResult(context, new CardModel(), new char[16], param()));

        // seven e-mails: the slot holds six, the seventh is dropped and reported
        Object[] records = new Object[14];
        for (int i = 0; i < 7; i++) {
            records[2 * i] = '\u13c3';
            records[2 * i + 1] = "m" + i + "@acme.example";
        }
        CardModel card = new CardModel();
        // Seven records of 21 chars each plus the count take 148 chars, well within 512.
        assertEquals(ParserUtil.RESULT.FIELD_LIMIT, ParserUtil.parseKernelResult(context, card, buffer(512, records), param()));
        // The records beyond the limit are not stored, but the others are, and the return code
        // reports the drop.
        assertEquals(6, card.mNormalizedFields.get(2).size());
        assertTrue(card.mNormalizedFields.get(2).get(0).mIsMain);
    }
}
