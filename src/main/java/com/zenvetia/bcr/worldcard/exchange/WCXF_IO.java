/*
 * Writes and reads WorldCard exchange files through reflection. exportWCXF turns each existing
 * card into a record with toRecord and serializes it with writeObject, which writes every public
 * non-static field whose name starts with "m" as an element. readWCXF pulls each WCCardRecord
 * found directly under the root into a new WCXFModel, using readObject and readList. These look
 * each element up as a field of the same name and skip unknown elements with their children.
 * Because writer and reader share one naming rule, a record survives a round trip only while the
 * model's field names stay the same.
 */
package com.zenvetia.bcr.worldcard.exchange;

import android.content.Context;
import android.os.Handler;
import android.util.Xml;

import com.zenvetia.bcr.wcxf.WCXFModel;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * WorldCard exchange files (.wcxf): an XML document with one WCCardRecord element per card. Each
 * element is named after a WCXFModel field without its "m" prefix and holds that field: text, a
 * number, nested fields, or for a list one child per entry (Item for text, else the entry's class
 * name). managers.database.WCXF stores the records the reader gives.
 */
public class WCXF_IO {

    /** Handler message of the export progress; arg1 is the percentage of cards done. */
    public static final int MESSAGE_WCXF_STEP_COUNT = 4000;

    private static final String ROOT = "WCXF";
    private static final String RECORD = "WCCardRecord";
    private static final String ITEM = "Item";

    /**
     * Writes the cards that exist to fullPath; no file is left when none does. Progress goes to
     * the handler, which may be null.
     */
    public static boolean exportWCXF(Context context, ArrayList<String> cardIDs, boolean reserved, Handler handler, String fullPath) {
        // The file is opened before any card is checked, which is why it is deleted below when
        // nothing was exported.
        File file = new File(fullPath);
        int count = 0, exported = 0;
        try (OutputStream out = new FileOutputStream(file)) {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, ROOT);
            serializer.attribute(null, "version", "1.0");
            for (String cardID : cardIDs) {
                // Every ID is counted, exported or not, so progress reaches 100 at the last ID;
                // three IDs send 33, 66 and 100. An empty list never divides.
                count++;
                if (DBManager.mCard.queryCardExist(cardID, 1)) {
                    CardModel card = DBManager.mCard.queryCompletedCard(context, cardID);
                    if (card != null && card.mID != null) {
                        writeObject(serializer, RECORD, toRecord(card));
                        exported++;
                    }
                }
                if (handler != null) {
                    handler.obtainMessage(MESSAGE_WCXF_STEP_COUNT, count * 100 / cardIDs.size(), 0).sendToTarget();
                }
            }
            serializer.endTag(null, ROOT);
            serializer.endDocument();
        } catch (IOException | IllegalAccessException e) {
            e.printStackTrace();
            // Any error voids the whole export, and the file is deleted below.
            exported = 0;
        }
        if (exported == 0) {
            file.delete();
        }
        return exported > 0;
    }

    /** Number of records in a .wcxf file, 0 when it cannot be read. */
    public static int getWCXFRecordNumber(String path) {
        // Parses the whole file, records and all, just to count them.
        return readWCXF(path).size();
    }

    /** The records of a .wcxf file, in file order; empty when it cannot be read. */
    public static ArrayList<WCXFModel> readWCXF(String path) {
        ArrayList<WCXFModel> models = new ArrayList<>();
        try (InputStream in = new FileInputStream(path)) {
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser take it from the XML declaration.
            parser.setInput(in, null);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Depth 2 means a direct child of the root, whatever the root is called.
                // readObject consumes the record to its end tag, so the loop goes on after it.
                if (event == XmlPullParser.START_TAG && parser.getDepth() == 2 && RECORD.equals(parser.getName())) {
                    WCXFModel model = new WCXFModel();
                    readObject(parser, model.mWCCardRecord);
                    models.add(model);
                }
            }
        } catch (IOException | XmlPullParserException | ReflectiveOperationException | RuntimeException e) {
            e.printStackTrace();
            models.clear();
        }
        return models;
    }

    // card -> record: the reverse of the field codes the card holds
    public static WCXFModel.WCCardRecord toRecord(CardModel card) {
        WCXFModel.WCCardRecord record = new WCXFModel.WCCardRecord();
        record.mUniqueID = card.mID;
        for (CardFieldModel field : card.mNormalizedFields.get(0)) {
            // Slots 0–10 are checked; slot 11 alone does not make a name worth exporting.
            if (!hasData(field, 0, 11)) {
                continue;   // an empty placeholder
            }
            WCXFModel.WCCardName name = new WCXFModel.WCCardName();
            name.mPrefix = field.mData[0];
            name.mFirst = field.mData[1];
            name.mMiddle = field.mData[2];
            name.mLast = field.mData[3];
            name.mSuffix = field.mData[4];
            name.mPhoneticFirst = field.mData[5];
            name.mPhoneticMiddle = field.mData[6];
            name.mPhoneticLast = field.mData[7];
            name.mFull = field.mData[9];
            name.mPhoneticFull = field.mData[10];
            record.mNameArray.add(name);
            // The nickname comes from slot 8 of each exported name.
            if (StringUtil.isValid(field.mData[8])) {
                record.mNickNameArray.add(field.mData[8]);
            }
        }
        for (CardFieldModel field : card.mNormalizedFields.get(3)) {
            // the three lists stay aligned: entry n of each is organization n
            if (StringUtil.isValid(field.mData[1]) || StringUtil.isValid(field.mData[4]) || StringUtil.isValid(field.mData[6])) {
                WCXFModel.WCCardCompany company = new WCXFModel.WCCardCompany();
                // Empty text instead of null matters for the lists: writeObject omits null items,
                // which would shift the department and position Items out of step.
                company.mName = StringUtil.filterNull(field.mData[1]);
                company.mPhonetic = field.mData[2];
                record.mCompanyArray.add(company);
                record.mDepartmentArray.add(StringUtil.filterNull(field.mData[4]));
                record.mPositionArray.add(StringUtil.filterNull(field.mData[6]));
            }
        }
        for (CardFieldModel field : card.mNormalizedFields.get(4)) {
            // Slots 0–6 decide; slot 7 holds the format number.
            if (!hasData(field, 0, 7)) {
                continue;
            }
            // Sub-type 301 goes to work, 302 to home and any other to the other addresses. A
            // format that is not an integer is written as -1.
            WCXFModel.WCCardAddressDetail address = new WCXFModel.WCCardAddressDetail();
            address.mStreet = field.mData[0];
            address.mCity = field.mData[1];
            address.mState = field.mData[2];
            address.mZIP = field.mData[3];
            address.mCountry = field.mData[4];
            address.mCountryCode = field.mData[5];
            address.mGPS = field.mData[6];
            address.mFormat = StringUtil.isInteger(field.mData[7]) ? Integer.parseInt(field.mData[7].trim()) : -1;
            (field.mSubtype == 301 ? record.mAddress.mWorkArray : field.mSubtype == 302 ? record.mAddress.mHomeArray
                    : record.mAddress.mOtherArray).add(address);
        }
        for (CardFieldModel field : valid(card.mNormalizedFields.get(1))) {
            // the reader's table (managers.database.WCXF), so a round trip keeps each sub-type
            WCXFModel.WCCardPhone phone = record.mPhone;
            // Sub-types not listed here, 609 for one, go to mOtherArray.
            switch (field.mSubtype) {
                case 601: phone.mWorkArray.add(field.mValue); break;
                case 602: phone.mHomeArray.add(field.mValue); break;
                case 603: phone.mMobileArray.add(field.mValue); break;
                case 604: phone.mMainArray.add(field.mValue); break;
                case 605: phone.mIPhoneArray.add(field.mValue); break;
                case 606: phone.mPagerArray.add(field.mValue); break;
                case 607: phone.mWorkFaxArray.add(field.mValue); break;
                case 608: phone.mHomeFaxArray.add(field.mValue); break;
                case 611: phone.mGoogleVoiceArray.add(field.mValue); break;
                default: phone.mOtherArray.add(field.mValue); break;
            }
        }
        // 701 is work, 702 is home and any other sub-type goes to other.
        for (CardFieldModel field : valid(card.mNormalizedFields.get(2))) {
            (field.mSubtype == 701 ? record.mEmail.mWorkArray : field.mSubtype == 702 ? record.mEmail.mHomeArray
                    : record.mEmail.mOtherArray).add(field.mValue);
        }
        for (CardFieldModel field : valid(card.mNormalizedFields.get(5))) {
            WCXFModel.WCCardURL url = record.mURL;
            // 804 and any sub-type not listed go to mOtherArray.
            switch (field.mSubtype) {
                case 801: url.mHomePageArray.add(field.mValue); break;
                case 802: url.mWorkArray.add(field.mValue); break;
                case 803: url.mHomeArray.add(field.mValue); break;
                case 809: url.mBlogArray.add(field.mValue); break;
                case 810: url.mProfileArray.add(field.mValue); break;
                default: url.mOtherArray.add(field.mValue); break;
            }
        }
        for (CardFieldModel field : valid(card.mNormalizedFields.get(6))) {
            // Every listed IM sub-type goes to the work IM set. Any other, 901 for one, goes to
            // the Skype list.
            WCXFModel.WCCardIMDetail im = record.mIM.mWork;
            switch (field.mSubtype) {
                case 902: im.mMSNArray.add(field.mValue); break;
                case 903: im.mYahooMessengerArray.add(field.mValue); break;
                case 904: im.mICQArray.add(field.mValue); break;
                case 905: im.mQQArray.add(field.mValue); break;
                case 906: im.mJabberArray.add(field.mValue); break;
                case 907: im.mGoogleTalkArray.add(field.mValue); break;
                case 908: im.mAIMArray.add(field.mValue); break;
                default: record.mSkypeArray.add(field.mValue); break;
            }
        }
        for (CardFieldModel field : valid(card.mNormalizedFields.get(7))) {
            // The record holds one birthday; with several entries the last one wins.
            record.mBirthday = toDate(field.mValue);
        }
        // 1002 goes to anniversaries and any other sub-type to other dates.
        for (CardFieldModel field : valid(card.mNormalizedFields.get(8))) {
            (field.mSubtype == 1002 ? record.mDate.mAnniversaryArray : record.mDate.mOtherArray).add(toDate(field.mValue));
        }
        for (CardFieldModel field : valid(card.mNormalizedFields.get(10))) {
            record.mUnifiedBusinessNumberArray.add(field.mValue);
        }
        for (CardFieldModel field : valid(card.mNormalizedFields.get(11))) {
            // Notes are joined with newlines: entries "a" and "b" give "a\nb".
            record.mNote = record.mNote.length() > 0 ? record.mNote + "\n" + field.mValue : field.mValue;
        }
        // User-defined entries are all written, empty values included, with the label from slot 0.
        for (CardFieldModel field : card.mNormalizedFields.get(12)) {
            WCXFModel.WCCardUserDefine define = new WCXFModel.WCCardUserDefine();
            define.mLabel = field.mData[0];
            define.mContent = field.mValue;
            record.mUserDefineArray.add(define);
        }
        for (CardFieldModel field : valid(card.mNormalizedFields.get(14))) {
            // stored as 0 male, 1 female
            record.mSex = "0".equals(field.mValue.trim()) ? "vWCXF_SEX_Male" : "1".equals(field.mValue.trim()) ? "vWCXF_SEX_Female" : "";
        }
        // Times that do not parse become an unset date.
        record.mCreateTime = toDate(card.mCreatedTime);
        record.mModifiedTime = toDate(card.mModifiedTime);
        record.mRecognizedTime = toDate(card.mRecognizedTime);
        record.mFrontRecogLang = StringUtil.filterNull(card.mFrontRecognizedLang);
        record.mBackRecogLang = StringUtil.filterNull(card.mRearRecognizedLang);
        return record;
    }

    /**
     * from is inclusive and to is exclusive.
     */
    private static boolean hasData(CardFieldModel field, int from, int to) {
        for (int i = from; i < to; i++) {
            if (StringUtil.isValid(field.mData[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * A new list, with fields whose mValue StringUtil.isValid rejects left out.
     */
    private static List<CardFieldModel> valid(List<CardFieldModel> fields) {
        List<CardFieldModel> result = new ArrayList<>();
        for (CardFieldModel field : fields) {
            if (StringUtil.isValid(field.mValue)) {
                result.add(field);
            }
        }
        return result;
    }

    // stored "yyyy-MM-dd'T'HH:mm:ss'Z'" -> date; unset (month 0) when it is no such text
    private static WCXFModel.WCXFDate toDate(String stored) {
        WCXFModel.WCXFDate date = new WCXFModel.WCXFDate();
        try {
            // Fields are read in UTC. Calendar months start at 0, hence the +1 below, so March
            // gives 3.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            calendar.setTimeInMillis(DateTimeUtil.convertStringToUnixTime(stored, "yyyy-MM-dd'T'HH:mm:ss'Z'"));
            date.mYear = calendar.get(Calendar.YEAR);
            date.mMonth = calendar.get(Calendar.MONTH) + 1;
            date.mDay = calendar.get(Calendar.DAY_OF_MONTH);
            date.mHour = calendar.get(Calendar.HOUR_OF_DAY);
            date.mMinute = calendar.get(Calendar.MINUTE);
            date.mSecond = calendar.get(Calendar.SECOND);
        } catch (ParseException e) {
            // unset
        }
        return date;
    }

    private static List<Field> fieldsOf(Object object) {
        List<Field> fields = new ArrayList<>();
        // getFields returns public fields, inherited ones too, in no fixed order. Element order
        // may therefore vary, which the reader tolerates because it matches elements by name.
        for (Field field : object.getClass().getFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && field.getName().startsWith("m")) {
                fields.add(field);
            }
        }
        return fields;
    }

    private static void writeObject(XmlSerializer serializer, String tag, Object object) throws IOException, IllegalAccessException {
        serializer.startTag(null, tag);
        for (Field field : fieldsOf(object)) {
            Object value = field.get(object);
            // The element is the field name without its first letter: mUniqueID is written as
            // UniqueID.
            String name = field.getName().substring(1);
            // A null field writes no element; on reading, that field keeps the value the model's
            // constructor gives it.
            if (value == null) {
                continue;
            }
            // Ints are written as decimal text, which readObject parses back.
            if (value instanceof String || value instanceof Integer) {
                writeText(serializer, name, value.toString());
            } else if (value instanceof List) {
                serializer.startTag(null, name);
                // String items become Item elements and other items are tagged with their simple
                // class name; null items are omitted. The reader ignores these tag names.
                for (Object item : (List<?>) value) {
                    if (item instanceof String) {
                        writeText(serializer, ITEM, (String) item);
                    } else if (item != null) {
                        writeObject(serializer, item.getClass().getSimpleName(), item);
                    }
                }
                serializer.endTag(null, name);
            } else {
                // Any other object is written as nested fields under the field's name.
                writeObject(serializer, name, value);
            }
        }
        serializer.endTag(null, tag);
    }

    private static void writeText(XmlSerializer serializer, String tag, String text) throws IOException {
        serializer.startTag(null, tag);
        serializer.text(text);
        serializer.endTag(null, tag);
    }

    // fills object from the children of the current element, up to its end tag
    private static void readObject(XmlPullParser parser, Object object)
            throws IOException, XmlPullParserException, ReflectiveOperationException {
        // The depth of the element being filled. The loop stops at its own END_TAG, not at a
        // nested one.
        int depth = parser.getDepth();
        while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() > depth) {
            // Only direct children map to fields; text and deeper events are passed over.
            if (parser.getEventType() != XmlPullParser.START_TAG || parser.getDepth() != depth + 1) {
                continue;
            }
            Field field;
            try {
                // An element with no matching field is skipped together with its subtree.
                field = object.getClass().getField("m" + parser.getName());
            } catch (NoSuchFieldException e) {
                skip(parser);
                continue;
            }
            Class<?> type = field.getType();
            if (type == String.class) {
                field.set(object, parser.nextText());
            } else if (type == int.class) {
                // A non-numeric value throws here, and readWCXF then returns no records.
                field.setInt(object, Integer.parseInt(parser.nextText().trim()));
            } else if (List.class.isAssignableFrom(type)) {
                // The item class comes from the field's generic type. The list must already exist
                // in the object, since it is filled in place.
                Class<?> itemType = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
                @SuppressWarnings("unchecked")
                List<Object> list = (List<Object>) field.get(object);
                readList(parser, itemType, list);
            } else {
                // An existing nested object is filled in place; otherwise one is made through its
                // public no-argument constructor.
                Object value = field.get(object);
                if (value == null) {
                    value = type.getConstructor().newInstance();
                    field.set(object, value);
                }
                readObject(parser, value);
            }
        }
    }

    private static void readList(XmlPullParser parser, Class<?> itemType, List<Object> list)
            throws IOException, XmlPullParserException, ReflectiveOperationException {
        // Each direct child becomes one entry, whatever its tag name: String items take the
        // element text, other items are filled by readObject.
        int depth = parser.getDepth();
        while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() > depth) {
            if (parser.getEventType() != XmlPullParser.START_TAG || parser.getDepth() != depth + 1) {
                continue;
            }
            if (itemType == String.class) {
                list.add(parser.nextText());
            } else {
                Object item = itemType.getConstructor().newInstance();
                readObject(parser, item);
                list.add(item);
            }
        }
    }

    private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = parser.getDepth();
        // Advances to the matching END_TAG of the current element; end tags of deeper elements do
        // not stop it.
        while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() > depth) {
            // skip the element and its children
        }
    }
}
