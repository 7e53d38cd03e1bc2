/*
 * Turns the flat char buffer returned by the recognition kernel into CardFieldModel entries on a
 * CardModel, then formats, orders and groups them in place. parseKernelResult walks the buffer one
 * record at a time. A first switch on the record type picks or creates the target field and reads
 * its optional rectangle. A second switch files the record's text into the model's
 * mNormalizedFields lists or into local holding lists, which are merged into the model after the
 * walk. capitalize, doPhonetic, getPhonetic and getDefaultCountryCode supply letter case, phonetic
 * readings through the JNI phonetic library, and fallback country codes, while printCardModel only
 * logs a model. The model's lists must already exist at every index used, because the code only
 * reads them with get.
 */
package com.zenvetia.bcr.worldcard.utilities;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;

import com.zenvetia.addrconvert.JNISDK_ADDR;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.cpn.JNISDK_CPN;
import com.zenvetia.phonetic.JNISDK_PHONETIC;
import com.zenvetia.ppbasicsupport.PPLog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Holds only constants and static methods and keeps no state of its own; every effect of a call
 * lands on the CardModel passed in.
 */
public class ParserUtil {

    // Card Side
    public static final class CARD_SIDE {
        /**
         * parseKernelResult stores REAR as field source 2 and every other value, FRONT included,
         * as source 1.
         */
        public static final int FRONT = 0;
        public static final int REAR = 1;
    }

    // Result
    public static final class RESULT {
        /**
         * parseKernelResult returns PARAM_FAILED, NO_RESULT, SUCCESS or FIELD_LIMIT; FAILED is not
         * produced by any code in this class.
         */
        public static final int SUCCESS = 0;
        public static final int NO_RESULT = -1;
        public static final int FAILED = -2;
        /**
         * Set when a field was dropped because its list in the model was already full; parsing
         * still runs to the end, so the other fields are stored and only the return value signals
         * the loss.
         */
        public static final int FIELD_LIMIT = -3;
        public static final int PARAM_FAILED = -10;
    }

    // Card Type
    public static final class CARD_TYPE {
        /**
         * Only PARTIAL and ESIGNATURE change the parse; ALL and every other value take the same
         * full-result path.
         */
        public static final int ALL = 0;
        public static final int PARTIAL = 1;
        public static final int ESIGNATURE = 2;
        public static final int SALESFORCE_CONTACT = 3;
        public static final int SALESFORCE_LEAD = 4;
    }

    // Parser Parameter
    public static final class PARSER_PARAM implements Serializable {
        /**
         * mUILanguage 2 or 3 turns on phonetic readings, and mRecogLang picks fallback country
         * codes and is passed on to the address and phonetic JNI calls.
         */
        public int mUILanguage = 1;
        public int mCardSide = CARD_SIDE.FRONT;
        public int mCardType = CARD_TYPE.ALL;
        public byte mRecogLang = 3;
        /**
         * mIsPhoneFormat enables the phone reformatting pass after the record loop;
         * mIsAddCountryCode is only passed through to CutPhoneNumber.
         */
        public boolean mIsPhoneFormat = false;
        public boolean mIsAddCountryCode = false;
        public char[] mResult = null;
    }

    public static int parseKernelResult(Context context, CardModel model, char[] buffer, PARSER_PARAM param) {
        // Empty or missing input leaves the model untouched.
        if (model == null || buffer == null || buffer.length == 0 || param == null) {
            return RESULT.PARAM_FAILED;
        }

        int fillResult = RESULT.SUCCESS;
        // Read once up front, so every capitalize call in this parse uses the same setting.
        boolean firstCharUpperCaseValue = AppPreferenceManager.getFirstCharUpperCaseValue(context);
        // Every field created in this call carries this source value, which later lets front and
        // rear fields share one model.
        int source = param.mCardSide == CARD_SIDE.REAR ? 2 : 1;
        boolean isEsignature = param.mCardType == CARD_TYPE.ESIGNATURE ? true : false;
        boolean isPartialResult = param.mCardType == CARD_TYPE.PARTIAL ? true : false;

        // A char is unsigned, so this count is 0 to 65535 and the test below only ever catches
        // zero.
        int totalCount = buffer[0];
        if (totalCount <= 0) {
            return RESULT.NO_RESULT;
        }

        // Shared by both switches and the grouping block that follows them; after the first switch
        // it always points at the field the current record writes into.
        CardFieldModel cardFiled = null;

        // Never set back to true, so nameOneList holds at most one entry and every later record of
        // the same family adds to that entry.
        boolean addName = true;
        boolean addNameTwo = true;
        // Name lists are moved into list 0 of the model after the loop; the company, department
        // and title lists are read only for non-partial results, since partial results merge into
        // list 3 inside the loop.
        ArrayList<CardFieldModel> nameOneList = new ArrayList<CardFieldModel>();
        ArrayList<CardFieldModel> nameTwoList = new ArrayList<CardFieldModel>();
        ArrayList<CardFieldModel> compOneList = new ArrayList<CardFieldModel>();
        ArrayList<CardFieldModel> compTwoList = new ArrayList<CardFieldModel>();
        ArrayList<CardFieldModel> departmentOneList = new ArrayList<CardFieldModel>();
        ArrayList<CardFieldModel> departmentTwoList = new ArrayList<CardFieldModel>();
        ArrayList<CardFieldModel> titleOneList = new ArrayList<CardFieldModel>();
        ArrayList<CardFieldModel> titleTwoList = new ArrayList<CardFieldModel>();

        // Single cursor shared by every step in the loop; each step must advance it by exactly
        // what it reads, or every later record is read out of step.
        int index = 1;
        for (int i = 0; i < totalCount; i++) {
            // Unless the result is an e-signature, each record starts with four rectangle values before its type
            char subIdentifier = buffer[isEsignature ? index : index + 4];
            // subIdentifier is the same char the code reads into mainType after this switch, so
            // both switches branch on the same type.
            switch (subIdentifier) {
                // Creates the single nameOneList entry the first time a record of this family
                // appears, and reuses it on every later record.
                case '\u13bb': {
                    if (addName == true) {
                        cardFiled = new CardFieldModel();
                        cardFiled.mCardID = model.mID;
                        cardFiled.mSource = source;
                        cardFiled.mType = 1;
                        cardFiled.mSubtype = 0;

                        if (nameOneList.size() == 0) {
                            cardFiled.mIsMain = true;
                        } else {
                            cardFiled.mIsMain = false;
                        }
                    } else {
                        // Reuses the existing entry, and the rectangle below overwrites the one it
                        // had.
                        cardFiled = nameOneList.get(nameOneList.size() - 1);
                    }
                    if (!isEsignature) {
                        cardFiled.mRect = new Rect(buffer[index], buffer[index + 1],
                                buffer[index + 2], buffer[index + 3]);
                        index = index + 4;
                    }
                    if (addName == true) {
                        nameOneList.add(cardFiled);
                        addName = false;
                    }
                    break;
                }
                // Creates a new field only after a group has been closed; otherwise it reuses the
                // last nameTwoList entry and gives it this record's rectangle.
                case '\u13c7': {
                    if (addNameTwo) {
                        cardFiled = new CardFieldModel();
                        cardFiled.mCardID = model.mID;
                        cardFiled.mType = 1;
                        cardFiled.mSubtype = 0;
                        cardFiled.mSource = source;

                        if (nameTwoList.size() == 0) {
                            cardFiled.mIsMain = true;
                        } else {
                            cardFiled.mIsMain = false;
                        }
                    } else {
                        cardFiled = nameTwoList.get(nameTwoList.size() - 1);
                    }
                    if (!isEsignature) {
                        cardFiled.mRect = new Rect(buffer[index], buffer[index + 1],
                                buffer[index + 2], buffer[index + 3]);
                        index = index + 4;
                    }
                    // A new field is kept only for partial results; for full results it is dropped
                    // once the record's text has been read.
                    if (addNameTwo && isPartialResult) {
                        nameTwoList.add(cardFiled);
                    }
                    addNameTwo = true;
                    break;
                }
                // Adds a new nameTwoList entry only when the previous group was closed, and makes
                // it main only if the list was empty before.
                case '\u13d4': {
                    if (addNameTwo) {
                        cardFiled = new CardFieldModel();
                        cardFiled.mCardID = model.mID;
                        cardFiled.mType = 1;
                        cardFiled.mSubtype = 0;
                        cardFiled.mSource = source;
                        if (nameTwoList.size() == 0) {
                            cardFiled.mIsMain = true;
                        }
                        nameTwoList.add(cardFiled);
                        addNameTwo = false;
                    }
                    cardFiled = nameTwoList.get(nameTwoList.size() - 1);
                    if (!isEsignature) {
                        // The rectangle chars are skipped without being stored, so this field
                        // keeps whatever rectangle it already had.
                        index = index + 4;
                    }
                    break;
                }
                case '\u13d5': {
                    if (addNameTwo) {
                        cardFiled = new CardFieldModel();
                        cardFiled.mCardID = model.mID;
                        cardFiled.mType = 1;
                        cardFiled.mSubtype = 0;
                        cardFiled.mSource = source;
                        if (nameTwoList.size() == 0) {
                            cardFiled.mIsMain = true;
                        }
                        nameTwoList.add(cardFiled);
                        addNameTwo = false;
                    }
                    cardFiled = nameTwoList.get(nameTwoList.size() - 1);
                    if (!isEsignature) {
                        index = index + 4;
                    }
                    break;
                }
                case '\u13d9': {
                    if (addName) {
                        cardFiled = new CardFieldModel();
                        cardFiled.mCardID = model.mID;
                        cardFiled.mType = 1;
                        cardFiled.mSubtype = 0;
                        cardFiled.mSource = source;
                        if (nameOneList.size() == 0) {
                            cardFiled.mIsMain = true;
                        }
                        nameOneList.add(cardFiled);
                        addName = false;
                    }
                    // Repoints the current field at the single nameOneList entry, so the text
                    // switch below writes into it.
                    cardFiled = nameOneList.get(nameOneList.size() - 1);
                    if (!isEsignature) {
                        index = index + 4;
                    }
                    break;
                }
                case '\u13da': {
                    if (addName) {
                        cardFiled = new CardFieldModel();
                        cardFiled.mCardID = model.mID;
                        cardFiled.mType = 1;
                        cardFiled.mSubtype = 0;
                        cardFiled.mSource = source;
                        if (nameOneList.size() == 0) {
                            cardFiled.mIsMain = true;
                        }
                        nameOneList.add(cardFiled);
                        addName = false;
                    }
                    cardFiled = nameOneList.get(nameOneList.size() - 1);
                    if (!isEsignature) {
                        index = index + 4;
                    }
                    break;
                }
                // Each record of another type gets its own new field; its type, subtype and main
                // flag are set later by the text switch.
                default: {
                    cardFiled = new CardFieldModel();
                    cardFiled.mCardID = model.mID;
                    if (!isEsignature) {
                        cardFiled.mRect = new Rect(buffer[index], buffer[index + 1],
                                buffer[index + 2], buffer[index + 3]);
                        index = index + 4;
                    }
                    cardFiled.mSource = source;
                    break;
                }
            }

            // mainType and dataLength are read in the same order for every record, right after the
            // optional rectangle.
            char mainType = buffer[index++];
            // As a char the length ranges from 0 to 65535; zero yields empty text for the record.
            char dataLength = buffer[index++];
            String mainText = "";

            if ((isPartialResult || isEsignature || !addName) && mainType == '\u13bb') {
                // E-signature text of this type is skipped, and the field keeps only the data the
                // first switch gave it.
                if (isEsignature) {
                    for (int j = 0; j < dataLength; j++) {
                        index++;
                    }
                } else {
                    cardFiled.mData[1] = "";
                    cardFiled.mData[3] = "";
                    // Text before the first line break goes to mData[3], the rest to mData[1]
                    boolean isLastName = true;

                    // Example: 'AB\nCD' puts 'AB' into mData[3] and 'CD' into mData[1], before
                    // capitalization. Later line breaks are dropped, so 'A\nB\nC' gives mData[1] =
                    // 'BC'. Each part passes through capitalize once, after the loop.
                    for (int j = 0; j < dataLength; j++) {
                        // Each line break adds to index but is never stored; only the first one
                        // changes where the text goes.
                        if (buffer[index] == '\n') {
                            isLastName = false;
                            index++;
                        } else {
                            if (isLastName) {
                                cardFiled.mData[3] = cardFiled.mData[3] + buffer[index++];
                            } else {
                                cardFiled.mData[1] = cardFiled.mData[1] + buffer[index++];
                            }
                        }
                    }
                    // Each part is re-read from scratch each time, so text a later record adds to
                    // the shared entry replaces, not appends to, these two slots.
                    cardFiled.mData[3] = capitalize(cardFiled.mData[3], firstCharUpperCaseValue);
                    cardFiled.mData[1] = capitalize(cardFiled.mData[1], firstCharUpperCaseValue);
                }
            } else if ((!isPartialResult && !isEsignature) || mainType != '\u13c7') {
                // Plain types keep their raw text in mainText for the second switch; the two
                // address types instead fill the field's mData slots directly.
                if (mainType != '\u13ca' && mainType != '\u13be') {
                    for (int j = 0; j < dataLength; j++) {
                        // Only this loop checks the buffer end; the other reading loops need the
                        // length char to match the chars that are actually present.
                        if (index < buffer.length) {
                            mainText = mainText + buffer[index++];
                        }
                    }
                } else {
                    // Address parts are separated by line breaks
                    cardFiled.mType = 3;
                    String fieldText = "";
                    int fieldIndex = 0;
                    for (int j = 0; j < dataLength; j++) {
                        if (buffer[index] == '\n') {
                            // The fifth part is stored twice: mData[5] keeps the raw text, and
                            // mData[4] gets what queryCountryNameByCode returns for it.
                            if (fieldIndex == 4) {
                                if (mainType == '\u13ca') {
                                    cardFiled.mData[fieldIndex] = AddressUtil.queryCountryNameByCode(context, fieldText, 3);
                                } else {
                                    cardFiled.mData[fieldIndex] = AddressUtil.queryCountryNameByCode(context, fieldText,
                                            param.mRecogLang);
                                }
                                cardFiled.mData[fieldIndex + 1] = fieldText;
                            } else {
                                cardFiled.mData[fieldIndex] = fieldText;
                            }
                            index++;
                            fieldIndex++;
                            fieldText = "";
                        } else {
                            fieldText = fieldText + buffer[index++];
                        }
                    }
                    // Text after the last line break is kept only when it is the fifth part; a
                    // trailing second, third or fourth part is dropped, and a lone part with no
                    // line break is handled further down.
                    if (fieldIndex == 4 && fieldText.length() > 0) {
                        if (mainType == '\u13ca') {
                            cardFiled.mData[fieldIndex] = AddressUtil.queryCountryNameByCode(context, fieldText, 3);
                        } else {
                            cardFiled.mData[fieldIndex] = AddressUtil.queryCountryNameByCode(context, fieldText,
                                    param.mRecogLang);
                        }
                        cardFiled.mData[fieldIndex + 1] = fieldText;
                    }
                    // With no country yet, a fallback code is chosen: first from AddressUtil by
                    // the recognition setting, then, for mRecogLang values outside 0, 1, 2, 3, 11
                    // and 19, from the table below.
                    if (cardFiled.mData[4] == null || cardFiled.mData[4].length() == 0) {
                        String defaultCountryCode = AddressUtil.getDefaultCountryCodeByRecog(context);
                        // Because 11 and 19 are excluded here, their cases in the table below
                        // never run. Values above 26 keep the AddressUtil code.
                        if (param.mRecogLang != 3 && param.mRecogLang != 19 && param.mRecogLang != 11
                                && param.mRecogLang != 0 && param.mRecogLang != 1 && param.mRecogLang != 2) {
                            // This table is separate from getDefaultCountryCode, so changing one
                            // does not change the other.
                            switch (param.mRecogLang) {
                                case 4:
                                    defaultCountryCode = "de";
                                    break;
                                case 5:
                                    defaultCountryCode = "fr";
                                    break;
                                case 6:
                                    defaultCountryCode = "it";
                                    break;
                                case 7:
                                    defaultCountryCode = "es";
                                    break;
                                case 8:
                                    defaultCountryCode = "no";
                                    break;
                                case 9:
                                    defaultCountryCode = "hu";
                                    break;
                                case 10:
                                    defaultCountryCode = "pl";
                                    break;
                                case 11:
                                    defaultCountryCode = "se";
                                    break;
                                case 12:
                                    defaultCountryCode = "nl";
                                    break;
                                case 13:
                                    defaultCountryCode = "tr";
                                    break;
                                case 14:
                                    defaultCountryCode = "ru";
                                    break;
                                case 15:
                                    defaultCountryCode = "jp";
                                    break;
                                case 16:
                                    defaultCountryCode = "kr";
                                    break;
                                case 17:
                                    defaultCountryCode = "dk";
                                    break;
                                case 18:
                                    defaultCountryCode = "fi";
                                    break;
                                case 19:
                                    defaultCountryCode = "pt";
                                    break;
                                case 20:
                                    defaultCountryCode = "gr";
                                    break;
                                case 21:
                                    defaultCountryCode = "br";
                                    break;
                                case 22:
                                    defaultCountryCode = "mx";
                                    break;
                                case 23:
                                    defaultCountryCode = "cz";
                                    break;
                                case 24:
                                    defaultCountryCode = "sk";
                                    break;
                                case 25:
                                    defaultCountryCode = "ae";
                                    break;
                                case 26:
                                    defaultCountryCode = "th";
                                    break;
                                default:
                                    break;
                            }
                        }
                        // Fills mData[4] and mData[5] through CardModelManager.filterTextOfField,
                        // passing 80 and 16 as its second argument.
                        cardFiled.mData[4] = CardModelManager.filterTextOfField(AddressUtil.queryCountryNameByCode(context,
                                defaultCountryCode, param.mRecogLang), 80);
                        cardFiled.mData[5] = CardModelManager.filterTextOfField(defaultCountryCode, 16);
                    }
                    // Text with no line break at all never reached a slot in the loop, so it is
                    // stored whole as mData[0] here.
                    if (fieldIndex == 0) {
                        cardFiled.mData[fieldIndex] = fieldText;
                    }
                    // An empty or missing part is passed to the kernel as null rather than as an
                    // empty array.
                    char[] streetChars = (cardFiled.mData[0] != null && cardFiled.mData[0].length() > 0)
                            ? cardFiled.mData[0].trim().toCharArray() : null;
                    char[] townChars = (cardFiled.mData[1] != null && cardFiled.mData[1].length() > 0)
                            ? cardFiled.mData[1].trim().toCharArray() : null;
                    char[] stateChars = (cardFiled.mData[2] != null && cardFiled.mData[2].length() > 0)
                            ? cardFiled.mData[2].trim().toCharArray() : null;
                    char[] postalCodeChars = (cardFiled.mData[3] != null && cardFiled.mData[3].length() > 0)
                            ? cardFiled.mData[3].trim().toCharArray() : null;
                    char[] countryChars = (cardFiled.mData[4] != null && cardFiled.mData[4].length() > 0)
                            ? cardFiled.mData[4].trim().toCharArray() : null;
                    char[] countryCodeChars;
                    // mData[5] is still empty only if the fallback above produced an empty code;
                    // getDefaultCountryCode then fills it in from mRecogLang.
                    if (cardFiled.mData[5] != null && cardFiled.mData[5].length() > 0) {
                        countryCodeChars = cardFiled.mData[5].trim().toCharArray();
                    } else {
                        cardFiled.mData[5] = getDefaultCountryCode(param.mRecogLang);
                        countryCodeChars = cardFiled.mData[5].trim().toCharArray();
                    }
                    short systemLanguage = AddressUtil.getSystemLanguage();
                    int formatId;
                    // mData[4] is empty here only if the country lookup above returned nothing.
                    if (cardFiled.mData[4] != null && cardFiled.mData[4].length() != 0) {
                        formatId = JNISDK_ADDR.AddressFormatID(streetChars, townChars, stateChars, postalCodeChars,
                                countryChars, -1, countryCodeChars, param.mRecogLang, systemLanguage);
                    } else {
                        // Let the kernel fill in the country name
                        char[] countryBuffer = new char[128];
                        Arrays.fill(countryBuffer, '\0');
                        formatId = JNISDK_ADDR.AddressFormatID(streetChars, townChars, stateChars, postalCodeChars,
                                countryBuffer, -1, countryCodeChars, param.mRecogLang, systemLanguage);
                        // Unused slots in the buffer are '\0', and trim removes them along with
                        // surrounding whitespace.
                        cardFiled.mData[4] = String.valueOf(countryBuffer).trim();
                    }
                    // The format id is kept as text in mData[7] and is also used to build mValue
                    // on the next line.
                    cardFiled.mData[7] = String.valueOf(formatId);
                    cardFiled.mValue = AddressUtil.getFullAddress(cardFiled.mData[0], cardFiled.mData[1],
                            cardFiled.mData[2], cardFiled.mData[3], cardFiled.mData[4], cardFiled.mData[5], formatId,
                            param.mRecogLang, systemLanguage, true);
                    // The address's type and main flag are set again by the text switch below,
                    // which also adds the field to list 4 of the model.
                    cardFiled.mValueType = 4;
                }
            } else {
                // The text is split on ';'. With four or more parts, mData[1] gets part 1 and
                // mData[3] gets part 3, so "a;b;c;d" gives "B" and "D" when capitalization is on;
                // with fewer parts, the whole text goes to mData[1].
                String subText = "";
                for (int j = 0; j < dataLength; j++) {
                    subText = subText + buffer[index++];
                }
                String[] nickNames = subText.split(";");
                if (nickNames != null && nickNames.length >= 4) {
                    cardFiled.mData[1] = capitalize(nickNames[1], firstCharUpperCaseValue);
                    cardFiled.mData[3] = capitalize(nickNames[3], firstCharUpperCaseValue);
                } else {
                    cardFiled.mData[1] = capitalize(subText, firstCharUpperCaseValue);
                }
            }

            // Files each record by type. Types that go into model lists respect a size cap per
            // list and set FIELD_LIMIT when it is reached; the name types only fill slots of the
            // entry picked by the first switch.
            switch (mainType) {
                case '\u13bb': {
                    break;
                }
                case '\u13bc': {
                    cardFiled.mValue = mainText;
                    titleOneList.add(cardFiled);
                    break;
                }
                case '\u13bd': {
                    cardFiled.mValue = mainText;
                    compOneList.add(cardFiled);
                    break;
                }
                case '\u13be':
                case '\u13ca': {
                    // List 4, which printCardModel logs as addresses, holds at most six entries.
                    if (model.mNormalizedFields.get(4).size() < 6) {
                        boolean noValidAddress = true;
                        // An existing entry without a valid mValue loses its main flag, so a new
                        // address can take over as main.
                        for (CardFieldModel cardFiled1 : model.mNormalizedFields.get(4)) {
                            if (StringUtil.isValid(cardFiled1.mValue)) {
                                noValidAddress = false;
                            } else {
                                if (!StringUtil.isValid(cardFiled1.mValue)) {
                                    int val = model.mNormalizedFields.get(4).indexOf(cardFiled1);
                                    cardFiled1.mIsMain = false;
                                    model.mNormalizedFields.get(4).set(val, cardFiled1);
                                }
                            }
                        }
                        // The new entry becomes main only when list 4 is empty or holds no valid
                        // mValue. For example, with one stored entry whose mValue is empty, that
                        // entry is demoted and the new one becomes main.
                        if (model.mNormalizedFields.get(4).size() != 0 && !noValidAddress) {
                            cardFiled.mIsMain = false;
                        } else {
                            cardFiled.mIsMain = true;
                        }
                        cardFiled.mType = 3;
                        cardFiled.mSubtype = 301;
                        model.mNormalizedFields.get(4).add(cardFiled);
                    } else {
                        fillResult = RESULT.FIELD_LIMIT;
                    }
                    break;
                }
                // These types share list 1, which printCardModel logs as phones. It holds up to 16
                // entries, and the first one stored becomes main.
                case '\u13bf': {
                    if (model.mNormalizedFields.get(1).size() < 16) {
                        if (model.mNormalizedFields.get(1).size() == 0) {
                            cardFiled.mIsMain = true;
                        } else {
                            cardFiled.mIsMain = false;
                        }
                        cardFiled.mValueType = 1;
                        cardFiled.mType = 6;
                        cardFiled.mSubtype = 601;
                        // Every '#' in the text becomes ','; the same replacement is applied to
                        // subtypes 602 and 606, but not to 605 or 608.
                        cardFiled.mValue = mainText.replace('#', ',');
                        model.mNormalizedFields.get(1).add(cardFiled);
                    } else {
                        fillResult = RESULT.FIELD_LIMIT;
                    }
                    break;
                }
                case '\u13c0': {
                    if (model.mNormalizedFields.get(1).size() < 16) {
                        if (model.mNormalizedFields.get(1).size() == 0) {
                            cardFiled.mIsMain = true;
                        } else {
                            cardFiled.mIsMain = false;
                        }
                        cardFiled.mValueType = 1;
                        cardFiled.mType = 6;
                        cardFiled.mSubtype = 605;
                        cardFiled.mValue = mainText;
                        model.mNormalizedFields.get(1).add(cardFiled);
                    } else {
                        fillResult = RESULT.FIELD_LIMIT;
                    }
                    break;
                }
                case '\u13c1': {
                    if (model.mNormalizedFields.get(1).size() < 16) {
                        if (model.mNormalizedFields.get(1).size() == 0) {
                            cardFiled.mIsMain = true;
                        } else {
                            cardFiled.mIsMain = false;
                        }
                        cardFiled.mValueType = 1;
                        cardFiled.mType = 6;
                        cardFiled.mSubtype = 608;
                        cardFiled.mValue = mainText;
                        model.mNormalizedFields.get(1).add(cardFiled);
                    } else {
                        fillResult = RESULT.FIELD_LIMIT;
                    }
                    break;
                }
                case '\u13c2': {
                    if (model.mNormalizedFields.get(1).size() < 16) {
                        if (model.mNormalizedFields.get(1).size() == 0) {
                            cardFiled.mIsMain = true;
                        } else {
                            cardFiled.mIsMain = false;
                        }
                        cardFiled.mValueType = 1;
                        cardFiled.mType = 6;
                        cardFiled.mSubtype = 602;
                        cardFiled.mValue = mainText.replace('#', ',');
                        model.mNormalizedFields.get(1).add(cardFiled);
                    } else {
                        fillResult = RESULT.FIELD_LIMIT;
                    }
                    break;
                }
                case '\u13c3': {
                    // List 2 holds up to six entries; the first becomes main.
                    if (model.mNormalizedFields.get(2).size() < 6) {
                        if (model.mNormalizedFields.get(2).size() == 0) {
                            cardFiled.mIsMain = true;
                        } else {
                            cardFiled.mIsMain = false;
                        }
                        cardFiled.mValueType = 1;
                        cardFiled.mType = 7;
                        cardFiled.mSubtype = 701;
                        cardFiled.mValue = mainText;
                        model.mNormalizedFields.get(2).add(cardFiled);
                    } else {
                        fillResult = RESULT.FIELD_LIMIT;
                    }
                    break;
                }
                case '\u13c4': {
                    // List 10 keeps a single entry. A later record only fills its value if it is
                    // still empty, and otherwise the record is dropped with FIELD_LIMIT.
                    if (model.mNormalizedFields.get(10).size() < 1) {
                        cardFiled.mIsMain = true;
                        cardFiled.mValueType = 1;
                        cardFiled.mType = 14;
                        cardFiled.mSubtype = 0;
                        cardFiled.mValue = mainText;
                        model.mNormalizedFields.get(10).add(cardFiled);
                    } else {
                        if (StringUtil.isNotEmpty(model.mNormalizedFields.get(10).get(0).mValue) == false) {
                            model.mNormalizedFields.get(10).get(0).mValue = mainText;
                        } else {
                            fillResult = RESULT.FIELD_LIMIT;
                        }
                    }
                    break;
                }
                case '\u13c5': {
                    if (model.mNormalizedFields.get(5).size() < 6) {
                        if (model.mNormalizedFields.get(5).size() == 0) {
                            cardFiled.mIsMain = true;
                        } else {
                            cardFiled.mIsMain = false;
                        }
                        cardFiled.mValueType = 1;
                        cardFiled.mType = 8;
                        cardFiled.mSubtype = 802;
                        cardFiled.mValue = mainText;
                        model.mNormalizedFields.get(5).add(cardFiled);
                    } else {
                        fillResult = RESULT.FIELD_LIMIT;
                    }
                    break;
                }
                case '\u13c7': {
                    break;
                }
                case '\u13c8': {
                    cardFiled.mValue = mainText;
                    titleTwoList.add(cardFiled);
                    break;
                }
                case '\u13c9': {
                    cardFiled.mValue = mainText;
                    compTwoList.add(cardFiled);
                    break;
                }
                case '\u13cb': {
                    // For partial results this type goes to list 6 as subtype 908; for full
                    // results it goes to list 1 as subtype 606.
                    if (isPartialResult) {
                        if (model.mNormalizedFields.get(6).size() < 10) {
                            cardFiled.mIsMain = false;
                            cardFiled.mValueType = 1;
                            cardFiled.mType = 9;
                            cardFiled.mSubtype = 908;
                            cardFiled.mValue = mainText;
                            model.mNormalizedFields.get(6).add(cardFiled);
                        } else {
                            fillResult = RESULT.FIELD_LIMIT;
                        }
                    } else {
                        if (model.mNormalizedFields.get(1).size() < 16) {
                            if (model.mNormalizedFields.get(1).size() == 0) {
                                cardFiled.mIsMain = true;
                            } else {
                                cardFiled.mIsMain = false;
                            }
                            cardFiled.mValueType = 1;
                            cardFiled.mType = 6;
                            cardFiled.mSubtype = 606;
                            cardFiled.mValue = mainText.replace('#', ',');
                            model.mNormalizedFields.get(1).add(cardFiled);
                        } else {
                            fillResult = RESULT.FIELD_LIMIT;
                        }
                    }
                    break;
                }
                case '\u13cd': {
                    // Entries in list 6 are never marked main by this method; the list holds up to
                    // ten.
                    if (model.mNormalizedFields.get(6).size() < 10) {
                        cardFiled.mIsMain = false;
                        cardFiled.mValueType = 1;
                        cardFiled.mType = 9;
                        cardFiled.mSubtype = 901;
                        cardFiled.mValue = mainText;
                        model.mNormalizedFields.get(6).add(cardFiled);
                    } else {
                        fillResult = RESULT.FIELD_LIMIT;
                    }
                    break;
                }
                case '\u13ce': {
                    if (model.mNormalizedFields.get(6).size() < 10) {
                        cardFiled.mIsMain = false;
                        cardFiled.mValueType = 1;
                        cardFiled.mType = 9;
                        cardFiled.mSubtype = 902;
                        cardFiled.mValue = mainText;
                        model.mNormalizedFields.get(6).add(cardFiled);
                    } else {
                        fillResult = RESULT.FIELD_LIMIT;
                    }
                    break;
                }
                // Department and title records are only collected here; full results join them
                // after the loop, and partial results merge them in the block below.
                case '\u13cf': {
                    cardFiled.mValue = mainText;
                    departmentOneList.add(cardFiled);
                    break;
                }
                case '\u13d0': {
                    cardFiled.mValue = mainText;
                    departmentTwoList.add(cardFiled);
                    break;
                }
                case '\u13d4': {
                    // Writes into the nameTwoList entry chosen in the first switch; a later record
                    // of the same type in the same group replaces the value.
                    cardFiled.mData[3] = capitalize(mainText, firstCharUpperCaseValue);
                    break;
                }
                case '\u13d5': {
                    cardFiled.mData[1] = capitalize(mainText, firstCharUpperCaseValue);
                    break;
                }
                case '\u13d9': {
                    if (cardFiled.mData[3] == null || cardFiled.mData[3].length() == 0) {
                        cardFiled.mData[3] = capitalize(mainText, firstCharUpperCaseValue);
                    }
                    break;
                }
                case '\u13da': {
                    if (cardFiled.mData[1] == null || cardFiled.mData[1].length() == 0) {
                        cardFiled.mData[1] = capitalize(mainText, firstCharUpperCaseValue);
                    }
                    break;
                }
                default:
                    break;
            }

            // For partial results, records of these six types are merged right away into list 3 of
            // the model, which printCardModel logs as ORG.
            boolean isCompany = (mainType == '\u13c9') || (mainType == '\u13bd');
            boolean isDepartment = (mainType == '\u13d0') || (mainType == '\u13cf');
            boolean isTitle = (mainType == '\u13c8') || (mainType == '\u13bc');

            if (isPartialResult && (isCompany || isDepartment || isTitle)) {
                if (model.mNormalizedFields.get(3).size() < 6) {
                    boolean checkOrganization = false;
                    // The record goes into the first existing entry whose slot for its kind is
                    // still empty: mData[1] for isCompany types, mData[4] for departments,
                    // mData[6] for titles.
                    for (CardFieldModel cardFiled1 : model.mNormalizedFields.get(3)) {
                        if (isCompany) {
                            if ((cardFiled1.mData[1] == null) || (cardFiled1.mData[1].length() == 0)) {
                                cardFiled1.mData[1] = mainText;
                                cardFiled1.mRect = cardFiled.mRect;
                                if ((mainType == '\u13bd')) {
                                    cardFiled1.mData[2] = doPhonetic(context, CardModelManager.getTrimCompany(StringUtil.filterNull(mainText)), param.mUILanguage);
                                }
                                // The display company follows an entry only while that entry is
                                // main.
                                if (cardFiled1.mIsMain) {
                                    model.mDisplayCompany = mainText;
                                }
                                checkOrganization = true;
                                break;
                            }
                        }
                        if (isDepartment) {
                            if ((cardFiled1.mData[4] == null) || (cardFiled1.mData[4].length() == 0)) {
                                cardFiled1.mData[4] = mainText;
                                cardFiled1.mDepartmentRect = cardFiled.mRect;
                                checkOrganization = true;
                                break;
                            }
                        }
                        if (isTitle) {
                            if ((cardFiled1.mData[6] == null) || (cardFiled1.mData[6].length() == 0)) {
                                cardFiled1.mData[6] = mainText;
                                cardFiled1.mJobTitleRect = cardFiled.mRect;
                                checkOrganization = true;
                                break;
                            }
                        }
                    }
                    // With no free slot in any entry, the record's own field becomes a new list 3
                    // entry of type 100, and it is main only when the list was empty.
                    if (checkOrganization == false) {
                        if (model.mNormalizedFields.get(3).size() == 0) {
                            cardFiled.mIsMain = true;
                            if (isCompany) {
                                model.mDisplayCompany = mainText;
                            }
                        }
                        cardFiled.mValueType = 1;
                        cardFiled.mType = 100;
                        cardFiled.mSubtype = 0;
                        if (isCompany) {
                            cardFiled.mData[1] = mainText;
                            if ((mainType == '\u13bd')) {
                                cardFiled.mData[2] = doPhonetic(context, CardModelManager.getTrimCompany(StringUtil.filterNull(mainText)), param.mUILanguage);
                            }
                        } else if (isDepartment) {
                            cardFiled.mData[4] = mainText;
                            cardFiled.mDepartmentRect = cardFiled.mRect;
                        } else if (isTitle) {
                            cardFiled.mData[6] = mainText;
                            cardFiled.mJobTitleRect = cardFiled.mRect;
                        }
                        model.mNormalizedFields.get(3).add(cardFiled);
                    }
                } else {
                    fillResult = RESULT.FIELD_LIMIT;
                }
            }
        }

        // regionCode ends up as mData[5] of the last main entry in list 4; the loop does not stop
        // at the first match, and it stays empty when no entry is main.
        if (param.mIsPhoneFormat == true) {
            String regionCode = "";
            if (model.mNormalizedFields.get(4).size() > 0) {
                for (CardFieldModel f10 : model.mNormalizedFields.get(4)) {
                    if (f10.mIsMain == true) {
                        regionCode = f10.mData[5];
                    }
                }
            }

            if (model.mNormalizedFields.get(1).size() > 0) {
                for (CardFieldModel f2 : model.mNormalizedFields.get(1)) {
                    // Subtypes 603 and 609 are not set anywhere in this method, so they match only
                    // fields that were already in list 1 before the call.
                    switch (f2.mSubtype) {
                        case 601:
                        case 602:
                        case 603:
                        case 605:
                        case 609: {
                            // The output buffer is 16 chars longer than the input, leaving room
                            // for the longer formatted number, and trim removes the unused '\0'
                            // chars.
                            char[] phone = new char[f2.mValue.length() + 16];
                            byte countryCode = AddressUtil.getSystemCountryCode(regionCode);
                            JNISDK_CPN.CutPhoneNumber(f2.mValue.toCharArray(), phone, countryCode, param.mIsAddCountryCode);
                            f2.mValue = String.valueOf(phone).trim();

                            break;
                        }
                    }
                }
            }
        }

        if (model.mNormalizedFields.get(1).size() > 0) {
            // The shallow clone keeps the same field objects, so clearing the list and refilling
            // it in the order addPhoneFieldsInOrder chooses leaves no entry lost or duplicated.
            ArrayList<CardFieldModel> cloneList = (ArrayList<CardFieldModel>) model.mNormalizedFields.get(1).clone();
            model.mNormalizedFields.get(1).clear();
            CardModelManager.addPhoneFieldsInOrder(cloneList, model.mNormalizedFields.get(1));
        }

        // Full results build list 3 entries from the collected lists here. All department texts
        // are joined with "/" in list order, one list before two, and so are all titles; for
        // example "Sales" and "Export" give "Sales/Export".
        if (isPartialResult == false) {
            String department = "";
            Rect departmentRect = new Rect();
            for (CardFieldModel f2 : departmentOneList) {
                if ((isEsignature == false && f2.mRect != null)) {
                    // A new Rect() is empty, so the first usable rectangle is taken as it is and
                    // later ones widen it: (10,20,110,40) and (5,50,90,70) give (5,20,110,70).
                    if (departmentRect.isEmpty()) {
                        departmentRect = f2.mRect;
                    } else {
                        departmentRect.left = Math.min(f2.mRect.left, departmentRect.left);
                        departmentRect.top = Math.min(f2.mRect.top, departmentRect.top);
                        departmentRect.right = Math.max(f2.mRect.right, departmentRect.right);
                        departmentRect.bottom = Math.max(f2.mRect.bottom, departmentRect.bottom);
                    }
                }
                if (department.length() > 0)
                    department = department + "/";
                department = department + f2.mValue;
            }
            for (CardFieldModel f2 : departmentTwoList) {
                if ((isEsignature == false && f2.mRect != null)) {
                    if (departmentRect.isEmpty()) {
                        departmentRect = f2.mRect;
                    } else {
                        departmentRect.left = Math.min(f2.mRect.left, departmentRect.left);
                        departmentRect.top = Math.min(f2.mRect.top, departmentRect.top);
                        departmentRect.right = Math.max(f2.mRect.right, departmentRect.right);
                        departmentRect.bottom = Math.max(f2.mRect.bottom, departmentRect.bottom);
                    }
                }
                if (department.length() > 0) {
                    department = department + "/";
                }
                department = department + f2.mValue;
            }

            String jobTitle = "";
            Rect jobTitleRect = new Rect();
            for (CardFieldModel f2 : titleOneList) {
                if ((isEsignature == false && f2.mRect != null)) {
                    if (jobTitleRect.isEmpty()) {
                        jobTitleRect = f2.mRect;
                    } else {
                        jobTitleRect.left = Math.min(f2.mRect.left, jobTitleRect.left);
                        jobTitleRect.top = Math.min(f2.mRect.top, jobTitleRect.top);
                        jobTitleRect.right = Math.max(f2.mRect.right, jobTitleRect.right);
                        jobTitleRect.bottom = Math.max(f2.mRect.bottom, jobTitleRect.bottom);
                    }
                }
                if (jobTitle.length() > 0) {
                    jobTitle = jobTitle + "/";
                }
                jobTitle = jobTitle + f2.mValue;
            }
            for (CardFieldModel f2 : titleTwoList) {
                if ((isEsignature == false && f2.mRect != null)) {
                    if (jobTitleRect.isEmpty()) {
                        jobTitleRect = f2.mRect;
                    } else {
                        jobTitleRect.left = Math.min(f2.mRect.left, jobTitleRect.left);
                        jobTitleRect.top = Math.min(f2.mRect.top, jobTitleRect.top);
                        jobTitleRect.right = Math.max(f2.mRect.right, jobTitleRect.right);
                        jobTitleRect.bottom = Math.max(f2.mRect.bottom, jobTitleRect.bottom);
                    }
                }
                if (jobTitle.length() > 0) {
                    jobTitle = jobTitle + "/";
                }
                jobTitle = jobTitle + f2.mValue;
            }
            // With no company records, a single entry holding the joined department and title is
            // added, but only if there is at least one department or title.
            if (compOneList.size() + compTwoList.size() == 0) {
                cardFiled = new CardFieldModel();
                cardFiled.mCardID = model.mID;
                cardFiled.mValueType = 1;
                cardFiled.mType = 100;
                cardFiled.mSubtype = 0;
                cardFiled.mData[4] = department;
                cardFiled.mData[6] = jobTitle;

                boolean addOrganization = false;
                // With exactly one department, its own rectangle and source are used; with
                // several, the joined rectangle and the source of the first one.
                if (departmentOneList.size() + departmentTwoList.size() == 1) {
                    if (departmentOneList.size() == 1) {
                        cardFiled.mDepartmentRect = departmentOneList.get(0).mRect;
                        cardFiled.mSource = departmentOneList.get(0).mSource;
                    } else {
                        cardFiled.mDepartmentRect = departmentTwoList.get(0).mRect;
                        cardFiled.mSource = departmentTwoList.get(0).mSource;
                    }
                    addOrganization = true;
                } else if (departmentOneList.size() + departmentTwoList.size() > 1) {
                    cardFiled.mDepartmentRect = departmentRect;
                    if (departmentOneList.size() > 0) {
                        cardFiled.mSource = departmentOneList.get(0).mSource;
                    } else {
                        cardFiled.mSource = departmentTwoList.get(0).mSource;
                    }
                    addOrganization = true;
                }
                if (titleOneList.size() + titleTwoList.size() == 1) {
                    if (titleOneList.size() == 1) {
                        cardFiled.mJobTitleRect = titleOneList.get(0).mRect;
                    } else {
                        cardFiled.mJobTitleRect = titleTwoList.get(0).mRect;
                    }
                    // Titles supply the source only when there are no departments; otherwise the
                    // department source set above is kept.
                    if (departmentOneList.size() + departmentTwoList.size() == 0) {
                        if (titleOneList.size() == 1) {
                            cardFiled.mSource = titleOneList.get(0).mSource;
                        } else {
                            cardFiled.mSource = titleTwoList.get(0).mSource;
                        }
                    }
                    addOrganization = true;
                } else if (titleOneList.size() + titleTwoList.size() > 1) {
                    cardFiled.mJobTitleRect = jobTitleRect;
                    if (departmentOneList.size() + departmentTwoList.size() == 0) {
                        if (titleOneList.size() > 0) {
                            cardFiled.mSource = titleOneList.get(0).mSource;
                        } else if (titleTwoList.size() > 0) {
                            cardFiled.mSource = titleTwoList.get(0).mSource;
                        }
                    }
                    addOrganization = true;
                }
                if (addOrganization == true) {
                    // This entry is main when list 3 was empty, and the display company is cleared
                    // because the entry has no company text.
                    if (model.mNormalizedFields.get(3).size() == 0) {
                        cardFiled.mIsMain = true;
                        model.mDisplayCompany = "";
                    }
                    if (model.mNormalizedFields.get(3).size() < 6) {
                        model.mNormalizedFields.get(3).add(cardFiled);
                    } else {
                        fillResult = RESULT.FIELD_LIMIT;
                    }
                }
            } else {
                // Each collected company gets its own list 3 entry, and each repeats the full
                // joined department and title text.
                for (CardFieldModel f5 : compOneList) {
                    cardFiled = new CardFieldModel();
                    cardFiled.mCardID = model.mID;
                    cardFiled.mValueType = 1;
                    cardFiled.mType = 100;
                    cardFiled.mSubtype = 0;
                    cardFiled.mRect = f5.mRect;
                    cardFiled.mSource = f5.mSource;

                    if (departmentOneList.size() + departmentTwoList.size() == 1) {
                        if (departmentOneList.size() == 1) {
                            cardFiled.mDepartmentRect = departmentOneList.get(0).mRect;
                        } else {
                            cardFiled.mDepartmentRect = departmentTwoList.get(0).mRect;
                        }
                    } else if (departmentOneList.size() + departmentTwoList.size() > 1) {
                        cardFiled.mDepartmentRect = departmentRect;
                    }
                    if (titleOneList.size() + titleTwoList.size() == 1) {
                        if (titleOneList.size() == 1) {
                            cardFiled.mJobTitleRect = titleOneList.get(0).mRect;
                        } else {
                            cardFiled.mJobTitleRect = titleTwoList.get(0).mRect;
                        }
                    } else if (titleOneList.size() + titleTwoList.size() > 1) {
                        cardFiled.mJobTitleRect = jobTitleRect;
                    }

                    cardFiled.mData[1] = f5.mValue;
                    cardFiled.mData[2] = doPhonetic(context, CardModelManager.getTrimCompany(StringUtil.filterNull(f5.mValue)), param.mUILanguage);
                    cardFiled.mData[4] = department;
                    cardFiled.mData[6] = jobTitle;
                    if (model.mNormalizedFields.get(3).size() == 0) {
                        // An entry from compOneList becomes main only when list 3 is empty and
                        // mRecogLang is 0, 1, 2, 15 or 16; otherwise the first entry from
                        // compTwoList may take main below.
                        if ((param.mRecogLang == 0) ||
                                (param.mRecogLang == 2) ||
                                (param.mRecogLang == 1) ||
                                (param.mRecogLang == 16) ||
                                (param.mRecogLang == 15)) {
                            cardFiled.mIsMain = true;
                            model.mDisplayCompany = f5.mValue;
                        }
                    }
                    if (model.mNormalizedFields.get(3).size() < 6) {
                        model.mNormalizedFields.get(3).add(cardFiled);
                    } else {
                        fillResult = RESULT.FIELD_LIMIT;
                    }
                }
                for (CardFieldModel f5 : compTwoList) {
                    cardFiled = new CardFieldModel();
                    cardFiled.mCardID = model.mID;
                    cardFiled.mValueType = 1;
                    cardFiled.mType = 100;
                    cardFiled.mSubtype = 0;
                    cardFiled.mData[1] = f5.mValue;
                    cardFiled.mData[4] = department;
                    cardFiled.mRect = f5.mRect;
                    cardFiled.mSource = f5.mSource;

                    // With a single department or title, this loop checks compTwoList's own lists
                    // first; the compOneList loop above checks the one lists first.
                    if (departmentOneList.size() + departmentTwoList.size() == 1) {
                        if (departmentTwoList.size() == 1) {
                            cardFiled.mDepartmentRect = departmentTwoList.get(0).mRect;
                        } else {
                            cardFiled.mDepartmentRect = departmentOneList.get(0).mRect;
                        }
                    } else if (departmentOneList.size() + departmentTwoList.size() > 1) {
                        cardFiled.mDepartmentRect = departmentRect;
                    }

                    if (titleOneList.size() + titleTwoList.size() == 1) {
                        if (titleTwoList.size() == 1) {
                            cardFiled.mJobTitleRect = titleTwoList.get(0).mRect;
                        } else {
                            cardFiled.mJobTitleRect = titleOneList.get(0).mRect;
                        }
                    } else if (titleOneList.size() + titleTwoList.size() > 1) {
                        cardFiled.mJobTitleRect = jobTitleRect;
                    }
                    cardFiled.mData[6] = jobTitle;

                    // Unlike the loop above, there is no language check here, and no phonetic
                    // reading is stored in mData[2].
                    if (model.mNormalizedFields.get(3).size() == 0) {
                        cardFiled.mIsMain = true;
                        model.mDisplayCompany = f5.mValue;
                    }
                    if (model.mNormalizedFields.get(3).size() < 6) {
                        model.mNormalizedFields.get(3).add(cardFiled);
                    } else {
                        fillResult = RESULT.FIELD_LIMIT;
                    }
                }
            }
        }

        // The single nameOneList entry gets phonetic readings only for mUILanguage 2 or 3.
        // mData[5] is set only when a reading of mData[1] exists, and mData[7] is derived from
        // mData[3].
        for (CardFieldModel f7 : nameOneList) {
            if ((param.mUILanguage == 3) || (param.mUILanguage == 2)) {
                if (StringUtil.isValid(f7.mData[1]) && StringUtil.isValid(getPhonetic(context, f7.mData[1], param.mUILanguage))) {
                    f7.mData[5] = doPhonetic(context, f7.mData[1], param.mUILanguage);
                }
                if (StringUtil.isValid(f7.mData[3])) {
                    f7.mData[7] = doPhonetic(context, f7.mData[3], param.mUILanguage);
                }
            }

            // The first entry into an empty list 0 becomes main and sets mDisplayName from
            // mData[1] and mData[3], with an empty middle part.
            if (model.mNormalizedFields.get(0).size() == 0) {
                f7.mIsMain = true;
                model.mDisplayName = CardModelManager.getCombinedFullName(context, f7.mData[1], "", f7.mData[3]);
            }
            // List 0 holds up to four entries; an extra one is dropped and the result becomes
            // FIELD_LIMIT.
            if (model.mNormalizedFields.get(0).size() < 4) {
                model.mNormalizedFields.get(0).add(f7);
            } else {
                fillResult = RESULT.FIELD_LIMIT;
            }
        }

        // nameTwoList entries follow the nameOneList entry, so they become main only when there
        // was no nameOneList entry and list 0 was empty.
        for (CardFieldModel f6 : nameTwoList) {
            if (model.mNormalizedFields.get(0).size() == 0) {
                f6.mIsMain = true;
                model.mDisplayName = CardModelManager.getCombinedFullName(context, f6.mData[1], "", f6.mData[3]);
            }
            if (model.mNormalizedFields.get(0).size() < 4) {
                model.mNormalizedFields.get(0).add(f6);
            } else {
                fillResult = RESULT.FIELD_LIMIT;
            }
        }
        // SUCCESS unless some field was dropped at a list cap, in which case the result is
        // FIELD_LIMIT.
        return fillResult;
    }

    /**
     * 把輸入字串第一個字的首字母轉為大寫，其餘轉為小寫
     */
    private static String capitalize(String data, boolean isOn) {
        String result = "";
        // With the option off, or with null or empty input, the input comes back unchanged, null
        // included.
        if (isOn && (data != null) && (data.length() > 0)) {
            try {
                // Splitting on single spaces gives empty tokens for runs of spaces, which the loop
                // below skips, so "jOHN   SMITH" becomes "John smith". A leading space makes the
                // first token empty, so " ab" comes back as "ab" with no capital.
                String temp[] = data.split(" ");
                if ((temp != null) && (temp.length > 0)) {
                    if (temp[0] != null) {
                        if (temp[0].length() > 1) {
                            // toUpperCase and toLowerCase with no argument follow the device's
                            // default locale.
                            result = temp[0].substring(0, 1).toUpperCase() + temp[0].substring(1).toLowerCase();
                        } else if (temp[0].length() > 0) {
                            result = temp[0].toUpperCase();
                        } else {
                            result = "";
                        }
                    }
                    // Every word after the first is fully lowercased, even one that starts with a
                    // capital.
                    for (int i = 1; i < temp.length; i++) {
                        if ((temp[i] != null) && (temp[i].length() > 0)) {
                            result += " ";
                            result += temp[i].toLowerCase();
                        }
                    }
                }
                result = result.trim();
            } catch (StringIndexOutOfBoundsException e) {
                e.printStackTrace();
                // On this exception the original text is returned rather than a partly built one.
                result = data;
            }
        } else {
            result = data;
        }
        return result;
    }

    public static String doPhonetic(Context context, String input, int mUILanguage) {
        // For mUILanguage 2, only the text before the first '|' is kept, so "abc|def" gives "abc";
        // text without '|' and a null result come back unchanged.
        String result = getPhonetic(context, input, mUILanguage);
        if (result != null && mUILanguage == 2) {
            if ((result != null)) {
                // Keep only the part before '|'
                String temp = "";
                for (int i = 0; i < result.length(); i++) {
                    char word = result.charAt(i);
                    if (word == '|') {
                        break;
                    }
                    temp += word;
                }
                result = temp;
            }
        }
        return result;
    }

    public static String getDefaultCountryCode(byte language) {
        // Values not listed below, and any negative byte, give "en".
        String result = "en";
        switch (language) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 7:
            case 19:
                // These values use the country of the device's default locale, which is an empty
                // string when that locale has no country.
                result = Locale.getDefault().getCountry();
                break;

            case 4:
                result = "de";
                break;

            case 5:
                result = "fr";
                break;

            case 6:
                result = "it";
                break;

            case 8:
                result = "no";
                break;

            case 9:
                result = "hu";
                break;

            case 10:
                result = "pl";
                break;

            case 11:
                result = "se";
                break;

            case 12:
                result = "nl";
                break;

            case 13:
                result = "tr";
                break;

            case 14:
                result = "ru";
                break;

            case 15:
                result = "jp";
                break;

            case 16:
                result = "kr";
                break;

            case 17:
                result = "dk";
                break;

            case 18:
                result = "fi";
                break;

            case 20:
                result = "gr";
                break;

            case 21:
                result = "br";
                break;

            case 22:
                result = "mx";
                break;

            case 23:
                result = "cz";
                break;

            case 24:
                result = "sk";
                break;

            case 25:
                result = "ar";
                break;

            case 26:
                result = "th";
                break;

            default:
                break;
        }
        return result;
    }

    /**
     * 取得名片的拼音資料
     *
     * @param input    要轉換語音的字串
     * @param language 語音的類型
     * @return 轉換結果，失敗時為 null
     */
    public static String getPhonetic(Context context, String input, int language) {
        // The application's data directory, with a trailing separator, is passed as bytes to the
        // JNI call for language 2.
        String mSDPath = context.getApplicationInfo().dataDir + File.separator;
        // Language 3 writes one output char per input char, so input longer than 1025 chars would
        // run past this buffer.
        char[] Result = new char[1025];
        if (language == 3) {
            for (int i = 0; i < input.length(); i++) {
                char word = JNISDK_PHONETIC.KSFindVoice(input.charAt(i), 1);
                if (word == '\uffff') {
                    return null;
                }
                Result[i] = word;
            }
            // trim drops the unused '\0' slots at the end of the buffer.
            return String.valueOf(Result).trim();
        }
        // The JNI call must return 1 for a result; any other return value, and any language
        // besides 2 and 3, gives null.
        if (language == 2 && JNISDK_PHONETIC.JPFindVoice(input.toCharArray(), Result, mSDPath.getBytes(), (byte) 0) == 1) {
            return String.valueOf(Result).trim();
        }
        return null;
    }

    /**
     * Only reads the model and writes each list to the log, using the labels that map
     * mNormalizedFields indices and mData slots: 0 as names, 4 as addresses, 1 as phones, 2 as
     * email, 10 as CRN, 5 as web, 6 as IM, 3 as ORG, and 18, 17, 19, 16 and 7 for the rest.
     */
    public static void printCardModel(CardModel model) {
        Log.i("DevCheckCardContent", "ID=" + model.mID);
        Log.i("DevCheckCardContent", "DisplayName=" + model.mDisplayName);
        Log.i("DevCheckCardContent", "FirstName=" + model.mFirstName);
        Log.i("DevCheckCardContent", "LastName=" + model.mLastName);
        Log.i("DevCheckCardContent", "DisplayCompany=" + model.mDisplayCompany);
        Log.i("DevCheckCardContent", "DisplayAddress=" + model.mDisplayAddress);

        // Each of these lists must exist in mNormalizedFields, or the call to get throws before
        // anything is logged for it.
        for (CardFieldModel f0 : model.mNormalizedFields.get(0)) {
            Log.i("DevCheckCardContent", "Name IsMain=" + f0.mIsMain);
            Log.i("DevCheckCardContent", "Name FIRST_NAME=" + f0.mData[1]);
            Log.i("DevCheckCardContent", "Name FIRST_PHONETIC_NAME=" + f0.mData[5]);
            Log.i("DevCheckCardContent", "Name LAST_NAME=" + f0.mData[3]);
            Log.i("DevCheckCardContent", "Name LAST_PHONETIC_NAME=" + f0.mData[7]);
            Log.i("DevCheckCardContent", "Name MIDDLE_NAME=" + f0.mData[2]);
            Log.i("DevCheckCardContent", "Name PREFIX_NAME=" + f0.mData[0]);
            Log.i("DevCheckCardContent", "Name SUFFIX_NAME=" + f0.mData[4]);
            Log.i("DevCheckCardContent", "Name NICKNAME=" + f0.mData[8]);
        }
        Log.i("DevCheckCardContent", "===================================================================");
        for (CardFieldModel f10 : model.mNormalizedFields.get(4)) {
            Log.i("DevCheckCardContent", "Address IsMain=" + f10.mIsMain);
            Log.i("DevCheckCardContent", "Address STREET=" + f10.mData[0]);
            Log.i("DevCheckCardContent", "Address STATE=" + f10.mData[2]);
            Log.i("DevCheckCardContent", "Address COUNTRY=" + f10.mData[4]);
            Log.i("DevCheckCardContent", "Address COUNTRY_CODE=" + f10.mData[5]);
            Log.i("DevCheckCardContent", "Address POSTAL_CODE=" + f10.mData[3]);
            Log.i("DevCheckCardContent", "Address FORMAT_ID=" + f10.mData[7]);
            Log.i("DevCheckCardContent", "Address mValue=" + f10.mValue);
            Log.i("DevCheckCardContent", "Address mSubtype=" + f10.mSubtype);
            Log.i("DevCheckCardContent", "Address mSource=" + f10.mSource);
        }
        Log.i("DevCheckCardContent", "===================================================================");

        // The phone count goes through PPLog.debugLog instead of Log.i, under the tag "DevDebug".
        PPLog.debugLog("DevDebug", "電話的數量 : " + model.mNormalizedFields.get(1).size());
        for (CardFieldModel f2 : model.mNormalizedFields.get(1)) {
            Log.i("DevCheckCardContent", "Phone IsMain=" + f2.mIsMain);
            Log.i("DevCheckCardContent", "Phone mValue=" + f2.mValue);
            Log.i("DevCheckCardContent", "Phone mSubtype=" + f2.mSubtype);
            Log.i("DevCheckCardContent", "Phone mSource=" + f2.mSource);
        }
        Log.i("DevCheckCardContent", "===================================================================");
        for (CardFieldModel f3 : model.mNormalizedFields.get(2)) {
            Log.i("DevCheckCardContent", "Email IsMain=" + f3.mIsMain);
            Log.i("DevCheckCardContent", "Email mValue=" + f3.mValue);
            Log.i("DevCheckCardContent", "Email mType=" + f3.mType);
            Log.i("DevCheckCardContent", "Email mSubtype=" + f3.mSubtype);
            Log.i("DevCheckCardContent", "Email mSource=" + f3.mSource);
        }
        Log.i("DevCheckCardContent", "===================================================================");
        for (CardFieldModel f5 : model.mNormalizedFields.get(10)) {
            Log.i("DevCheckCardContent", "CRN mValue=" + f5.mValue);
            Log.i("DevCheckCardContent", "CRN mSource=" + f5.mSource);
        }
        Log.i("DevCheckCardContent", "===================================================================");
        for (CardFieldModel f4 : model.mNormalizedFields.get(5)) {
            Log.i("DevCheckCardContent", "Web IsMain=" + f4.mIsMain);
            Log.i("DevCheckCardContent", "Web mValue=" + f4.mValue);
            Log.i("DevCheckCardContent", "Web mType=" + f4.mType);
            Log.i("DevCheckCardContent", "Web mSubtype=" + f4.mSubtype);
            Log.i("DevCheckCardContent", "Web mSource=" + f4.mSource);
        }
        Log.i("DevCheckCardContent", "===================================================================");
        for (CardFieldModel f10 : model.mNormalizedFields.get(6)) {
            Log.i("DevCheckCardContent", "IM IsMain=" + f10.mIsMain);
            Log.i("DevCheckCardContent", "IM mValue=" + f10.mValue);
            Log.i("DevCheckCardContent", "IM mType=" + f10.mType);
            Log.i("DevCheckCardContent", "IM mSubtype=" + f10.mSubtype);
            Log.i("DevCheckCardContent", "IM mSource=" + f10.mSource);
        }
        Log.i("DevCheckCardContent", "===================================================================");
        for (CardFieldModel f6 : model.mNormalizedFields.get(3)) {
            Log.i("DevCheckCardContent", "ORG IsMain=" + f6.mIsMain);
            Log.i("DevCheckCardContent", "ORG mValue=" + f6.mValue);
            Log.i("DevCheckCardContent", "ORG COMPANY_NAME=" + f6.mData[1]);
            Log.i("DevCheckCardContent", "ORG COMPANY_PHONETIC_NAME=" + f6.mData[2]);
            Log.i("DevCheckCardContent", "ORG DEPARTMENT=" + f6.mData[4]);
            Log.i("DevCheckCardContent", "ORG JOB_TITLE=" + f6.mData[6]);
            Log.i("DevCheckCardContent", "ORG mSubtype=" + f6.mSubtype);
            Log.i("DevCheckCardContent", "ORG mSource=" + f6.mSource);
            // A fallback message is logged when an organization, department or title rectangle is
            // null, since empty rectangles are never set to null by the parse.
            if (f6.mRect != null)
                Log.i("DevCheckCardContent", "ORG mRect.toString()=" + f6.mRect.toString());
            else
                Log.i("DevCheckCardContent", "找不到組織的區塊");

            if (f6.mDepartmentRect != null)
                Log.i("DevCheckCardContent", "ORG mDepartmentRect.toString()=" + f6.mDepartmentRect.toString());
            else
                Log.i("DevCheckCardContent", "找不到部門的區塊");

            if (f6.mJobTitleRect != null)
                Log.i("DevCheckCardContent", "ORG mJobTitleRect.toString()=" + f6.mJobTitleRect.toString());
            else
                Log.i("DevCheckCardContent", "找不到職稱的區塊");
        }
        Log.i("DevCheckCardContent", "===================================================================");
        for (CardFieldModel f8 : model.mNormalizedFields.get(18)) {
            Log.i("DevCheckCardContent", "Industry IsMain=" + f8.mIsMain);
            Log.i("DevCheckCardContent", "Industry mValue=" + f8.mValue);
            Log.i("DevCheckCardContent", "Industry mType=" + f8.mType);
            Log.i("DevCheckCardContent", "Industry mSubtype=" + f8.mSubtype);
            Log.i("DevCheckCardContent", "Industry mSource=" + f8.mSource);
        }
        Log.i("DevCheckCardContent", "===================================================================");
        for (CardFieldModel f12 : model.mNormalizedFields.get(17)) {
            Log.i("DevCheckCardContent", "LEAD_SOURCE IsMain=" + f12.mIsMain);
            Log.i("DevCheckCardContent", "LEAD_SOURCE mValue=" + f12.mValue);
            Log.i("DevCheckCardContent", "LEAD_SOURCE mType=" + f12.mType);
            Log.i("DevCheckCardContent", "LEAD_SOURCE mSubtype=" + f12.mSubtype);
            Log.i("DevCheckCardContent", "LEAD_SOURCE mSource=" + f12.mSource);
        }
        Log.i("DevCheckCardContent", "===================================================================");
        for (CardFieldModel f11 : model.mNormalizedFields.get(19)) {
            Log.i("DevCheckCardContent", "RATING IsMain=" + f11.mIsMain);
            Log.i("DevCheckCardContent", "RATING mValue=" + f11.mValue);
            Log.i("DevCheckCardContent", "RATING mType=" + f11.mType);
            Log.i("DevCheckCardContent", "RATING mSubtype=" + f11.mSubtype);
            Log.i("DevCheckCardContent", "RATING mSource=" + f11.mSource);
        }
        Log.i("DevCheckCardContent", "===================================================================");
        for (CardFieldModel f9 : model.mNormalizedFields.get(16)) {
            Log.i("DevCheckCardContent", "STATUS IsMain=" + f9.mIsMain);
            Log.i("DevCheckCardContent", "STATUS mValue=" + f9.mValue);
            Log.i("DevCheckCardContent", "STATUS mType=" + f9.mType);
            Log.i("DevCheckCardContent", "STATUS mSubtype=" + f9.mSubtype);
            Log.i("DevCheckCardContent", "STATUS mSource=" + f9.mSource);
        }
        Log.i("DevCheckCardContent", "===================================================================");
        for (CardFieldModel f7 : model.mNormalizedFields.get(7)) {
            Log.i("DevCheckCardContent", "BIRTHDAY IsMain=" + f7.mIsMain);
            Log.i("DevCheckCardContent", "BIRTHDAY mValue=" + f7.mValue);
            Log.i("DevCheckCardContent", "BIRTHDAY mType=" + f7.mType);
            Log.i("DevCheckCardContent", "BIRTHDAY mSubtype=" + f7.mSubtype);
            Log.i("DevCheckCardContent", "BIRTHDAY mSource=" + f7.mSource);
        }
        Log.i("DevCheckCardContent", "===================================================================");
    }
}
