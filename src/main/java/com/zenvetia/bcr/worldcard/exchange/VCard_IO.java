/*
 * Converts cards to and from vCard 3.0 text. exportVCard checks that the card exists and loads it;
 * toVCard then writes properties from the card's normalized field lists by ordinal (0 name, 1
 * phones, 2 emails, 3 organizations, 4 addresses, 5 URLs, 7 birthday, 8 dates, 11 notes). Each
 * property goes through line, with its values escaped. readVCard joins folded lines, opens a new
 * CardModel at each BEGIN:VCARD and adds it at END, and passes each property in between to
 * readProperty. readProperty maps the TYPE parameters back to sub-type codes and fills the same
 * lists. escape, split and unescape keep ';', ',', backslashes and newlines inside values intact.
 */
package com.zenvetia.bcr.worldcard.exchange;

import android.content.Context;

import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * vCard files (version 3.0, UTF-8) of cards. Field codes follow the rest of the exchange code
 * (Contact_IO, CSV_IO): phones 601 work, 602 mobile, 603 home, 604 other, 605 work fax, 606 main,
 * 607 iPhone, 608 pager, 609 home fax; emails 701 work, 702 home, 703 other; addresses 301 work,
 * 302 home, 303 other; dates 1002 anniversary.
 */
public class VCard_IO {

    /**
     * vCard ends every content line with CRLF, whatever the platform's line separator is.
     */
    private static final String CRLF = "\r\n";
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    /**
     * The form in which cards store their dates; BDAY and X-ANNIVERSARY are written as the date
     * part only.
     */
    private static final String STORED_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    /**
     * Parallel to PHONE_TYPES: the sub-type at index i is written with the type at index i, so 609
     * gives "HOME,FAX". The last pair matters twice, because typeOf returns "VOICE" for any
     * sub-type not listed.
     */
    private static final int[] PHONE_SUBTYPES = {601, 602, 603, 609, 605, 606, 607, 608, 604};
    private static final String[] PHONE_TYPES = {"WORK,VOICE", "CELL", "HOME,VOICE", "HOME,FAX", "WORK,FAX", "MAIN",
            "IPHONE", "PAGER", "VOICE"};
    private static final int[] EMAIL_SUBTYPES = {701, 702, 703};
    private static final String[] EMAIL_TYPES = {"INTERNET,WORK", "INTERNET,HOME", "INTERNET"};
    private static final int[] ADDRESS_SUBTYPES = {301, 302, 303};
    private static final String[] ADDRESS_TYPES = {"WORK", "HOME", "OTHER"};
    /**
     * For URLs the fallback of typeOf is "PROFILE", the last type, so any unlisted sub-type is
     * exported as a profile URL.
     */
    private static final int[] URL_SUBTYPES = {801, 802, 803, 804, 809, 810};
    private static final String[] URL_TYPES = {"HOMEPAGE", "WORK", "HOME", "OTHER", "BLOG", "PROFILE"};

    /** Writes the card as a vCard file at fullPath; false when the card is missing or the file cannot be written. */
    public static boolean exportVCard(Context context, String cardID, String fullPath) {
        // Existence is checked before the full load; the 1 is passed as given.
        if (!DBManager.mCard.queryCardExist(cardID, 1)) {
            return false;
        }
        CardModel card = DBManager.mCard.queryCompletedCard(context, cardID);
        // A failed load or an invalid path returns before any file is created.
        if (card == null || !StringUtil.isValid(fullPath)) {
            return false;
        }
        File file = new File(fullPath);
        // try-with-resources closes the writer. On a write error the partly written file is
        // deleted, so no truncated vCard is left behind.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            writer.write(toVCard(context, card));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
            return false;
        }
    }

    private static String toVCard(Context context, CardModel card) {
        StringBuilder sb = new StringBuilder();
        line(sb, "BEGIN", null, "VCARD");
        line(sb, "VERSION", null, "3.0");

        String first = "", middle = "", last = "";
        // Only the first name entry is written. Its slots are 0 prefix, 1 first, 2 middle, 3 last,
        // 4 suffix, 5–7 phonetic and 8 nickname.
        CardFieldModel name = first(card.mNormalizedFields.get(0));
        if (name != null) {
            first = StringUtil.filterNull(name.mData[1]);
            middle = StringUtil.filterNull(name.mData[2]);
            last = StringUtil.filterNull(name.mData[3]);
        }
        // N is written even for a card with no name. With every part empty, the line is "N:;;;;",
        // with its five components in the order family, given, additional, prefix, suffix.
        line(sb, "N", null, escape(last) + ";" + escape(first) + ";" + escape(middle) + ";"
                + escape(name == null ? "" : name.mData[0]) + ";" + escape(name == null ? "" : name.mData[4]));
        // FN is composed from the unescaped name parts and is escaped only afterwards, so its
        // separators are not escaped twice.
        line(sb, "FN", null, escape(CardModelManager.getCombinedFullName(context, first, middle, last)));
        if (name != null) {
            optional(sb, "X-PHONETIC-FIRST-NAME", name.mData[5]);
            optional(sb, "X-PHONETIC-MIDDLE-NAME", name.mData[6]);
            optional(sb, "X-PHONETIC-LAST-NAME", name.mData[7]);
            optional(sb, "NICKNAME", name.mData[8]);
        }

        // Each organization writes its own ORG line (company;department) and TITLE line. An
        // organization with only a title writes TITLE alone.
        for (CardFieldModel org : card.mNormalizedFields.get(3)) {
            if (StringUtil.isValid(org.mData[1]) || StringUtil.isValid(org.mData[4])) {
                line(sb, "ORG", null, escape(org.mData[1]) + ";" + escape(org.mData[4]));
            }
            optional(sb, "TITLE", org.mData[6]);
        }
        typed(sb, "TEL", card.mNormalizedFields.get(1), PHONE_SUBTYPES, PHONE_TYPES);
        typed(sb, "EMAIL", card.mNormalizedFields.get(2), EMAIL_SUBTYPES, EMAIL_TYPES);
        for (CardFieldModel address : card.mNormalizedFields.get(4)) {
            String[] d = address.mData;
            // Only slots 0–4 decide whether an address is written. readProperty fills them as
            // street, city, region, postal code and country.
            if (StringUtil.isValid(d[0]) || StringUtil.isValid(d[1]) || StringUtil.isValid(d[2])
                    || StringUtil.isValid(d[3]) || StringUtil.isValid(d[4])) {
                // ADR's first two components, post office box and extended address, stay empty, so
                // the five slots fill the remaining five components.
                line(sb, "ADR", "TYPE=" + typeOf(address.mSubtype, ADDRESS_SUBTYPES, ADDRESS_TYPES),
                        ";;" + escape(d[0]) + ";" + escape(d[1]) + ";" + escape(d[2]) + ";" + escape(d[3]) + ";" + escape(d[4]));
            }
        }
        typed(sb, "URL", card.mNormalizedFields.get(5), URL_SUBTYPES, URL_TYPES);
        // Each birthday entry writes its own BDAY line. A date that fails to parse becomes "", and
        // optional then drops the line.
        for (CardFieldModel birthday : card.mNormalizedFields.get(7)) {
            optional(sb, "BDAY", toVCardDate(birthday.mValue));
        }
        for (CardFieldModel date : card.mNormalizedFields.get(8)) {
            // Only anniversaries (1002) are exported; other date sub-types have no property here.
            if (date.mSubtype == 1002) {
                optional(sb, "X-ANNIVERSARY", toVCardDate(date.mValue));
            }
        }
        for (CardFieldModel note : card.mNormalizedFields.get(11)) {
            optional(sb, "NOTE", note.mValue);
        }
        line(sb, "END", null, "VCARD");
        return sb.toString();
    }

    private static CardFieldModel first(List<CardFieldModel> fields) {
        return fields.isEmpty() ? null : fields.get(0);
    }

    private static void typed(StringBuilder sb, String name, List<CardFieldModel> fields, int[] subtypes, String[] types) {
        for (CardFieldModel field : fields) {
            if (StringUtil.isValid(field.mValue)) {
                line(sb, name, "TYPE=" + typeOf(field.mSubtype, subtypes, types), escape(field.mValue.trim()));
            }
        }
    }

    /**
     * Linear look-up in the parallel arrays. An unknown sub-type falls to the last type; for
     * example, EMAIL sub-type 0 gives "INTERNET".
     */
    private static String typeOf(int subtype, int[] subtypes, String[] types) {
        for (int i = 0; i < subtypes.length; i++) {
            if (subtypes[i] == subtype) {
                return types[i];
            }
        }
        return types[types.length - 1];
    }

    /**
     * Drops values that StringUtil.isValid rejects and trims the rest before escaping.
     */
    private static void optional(StringBuilder sb, String name, String value) {
        if (StringUtil.isValid(value)) {
            line(sb, name, null, escape(value.trim()));
        }
    }

    /**
     * With null params the line is "NAME:value", otherwise "NAME;params:value". Long lines are not
     * folded.
     */
    private static void line(StringBuilder sb, String name, String params, String value) {
        sb.append(name);
        if (params != null) {
            sb.append(';').append(params);
        }
        sb.append(':').append(value).append(CRLF);
    }

    /**
     * Backslash is replaced first, so the backslashes added for ',' and ';' are not doubled. CRLF
     * is replaced before a lone LF, so it becomes a single "\n". For example, "a;b" CRLF "c" gives
     * "a\;b\nc".
     */
    private static String escape(String value) {
        return StringUtil.filterNull(value).replace("\\", "\\\\").replace(",", "\\,").replace(";", "\\;")
                .replace("\r\n", "\\n").replace("\n", "\\n");
    }

    /**
     * For example, "1990-05-17T00:00:00Z" gives "1990-05-17". Text that does not parse in the
     * stored form gives "".
     */
    private static String toVCardDate(String stored) {
        try {
            return DateTimeUtil.changeDateFormat(stored, STORED_DATE_FORMAT, DATE_FORMAT);
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * The cards of a vCard file, as new cards with their fields in the normalized lists, ready for
     * Card.insertCompletedCard; empty when the file cannot be read.
     */
    public static ArrayList<CardModel> readVCard(Context context, String path) {
        ArrayList<CardModel> cards = new ArrayList<>();
        List<String> lines = new ArrayList<>();
        // The file is always read as UTF-8, whatever CHARSET parameter it carries.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"))) {
            String text;
            while ((text = reader.readLine()) != null) {
                // folded lines go on with a space or tab
                if (!lines.isEmpty() && (text.startsWith(" ") || text.startsWith("\t"))) {
                    lines.set(lines.size() - 1, lines.get(lines.size() - 1) + text.substring(1));
                } else {
                    lines.add(text);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return cards;
        }

        CardModel card = null;
        for (String text : lines) {
            // Lines without a colon are skipped. Splitting at the first colon keeps any colons
            // that are inside the value.
            int colon = text.indexOf(':');
            if (colon < 0) {
                continue;
            }
            // The name and parameters are uppercased for matching, and the value keeps its case.
            // The parameters stay one string, which readProperty tests with contains.
            String types = text.substring(0, colon).toUpperCase(Locale.US);
            String name = types.split(";")[0];
            int dot = name.indexOf('.');
            if (dot >= 0) {
                name = name.substring(dot + 1);     // item1.TEL
            }
            String value = text.substring(colon + 1);

            // Each BEGIN:VCARD starts a card with a fresh ID, and its created, modified and
            // recognized times are all set to now. A BEGIN before the previous END drops the
            // unfinished card.
            if (name.equals("BEGIN") && value.equalsIgnoreCase("VCARD")) {
                card = new CardModel();
                card.mID = CardModelManager.createUniqueID(10);
                card.mCreatedTime = DateTimeUtil.getCurrentDate(STORED_DATE_FORMAT);
                card.mModifiedTime = card.mCreatedTime;
                card.mRecognizedTime = card.mCreatedTime;
            } else if (card == null) {
                continue;
            } else if (name.equals("END")) {
                cards.add(card);
                card = null;
            } else {
                readProperty(card, name, types, value);
            }
        }
        return cards;
    }

    private static void readProperty(CardModel card, String name, String types, String value) {
        // Split for every property, though only N, ORG and ADR use the parts.
        List<String> parts = split(value);
        switch (name) {
            // The components family;given;additional;prefix;suffix go to slots 3, 1, 2, 0 and 4,
            // the reverse of toVCard.
            case "N": {
                CardFieldModel field = nameField(card);
                field.mData[3] = part(parts, 0);
                field.mData[1] = part(parts, 1);
                field.mData[2] = part(parts, 2);
                field.mData[0] = part(parts, 3);
                field.mData[4] = part(parts, 4);
                break;
            }
            case "FN":
                // FN is kept in slot 9, which toVCard does not read; on export FN is composed
                // again from the parts.
                nameField(card).mData[9] = unescape(value);
                break;
            case "X-PHONETIC-FIRST-NAME":
                nameField(card).mData[5] = unescape(value);
                break;
            case "X-PHONETIC-MIDDLE-NAME":
                nameField(card).mData[6] = unescape(value);
                break;
            case "X-PHONETIC-LAST-NAME":
                nameField(card).mData[7] = unescape(value);
                break;
            case "NICKNAME":
                // NICKNAME becomes an entry of its own in list 9, with sub-type 0.
                add(card, 9, 0, unescape(value));
                break;
            case "ORG": {
                // ORG and TITLE fill the last organization, creating one when there is none, so a
                // second ORG line overwrites the same entry.
                CardFieldModel field = organizationField(card);
                field.mData[1] = part(parts, 0);
                field.mData[4] = part(parts, 1);
                break;
            }
            case "TITLE":
                organizationField(card).mData[6] = unescape(value);
                break;
            case "TEL": {
                // The tests run in order and the first match wins. For example, "TYPE=WORK,CELL"
                // gives 602, "TYPE=WORK,FAX" gives 605, and no known type gives 604.
                boolean fax = types.contains("FAX");
                int subtype = types.contains("CELL") ? 602 : types.contains("PAGER") ? 608
                        : types.contains("IPHONE") ? 607 : types.contains("MAIN") ? 606
                        : types.contains("WORK") ? (fax ? 605 : 601) : types.contains("HOME") ? (fax ? 609 : 603) : 604;
                add(card, 1, subtype, unescape(value));
                break;
            }
            case "EMAIL":
                // WORK is tested before HOME; when neither is present the address is 703.
                add(card, 2, types.contains("WORK") ? 701 : types.contains("HOME") ? 702 : 703, unescape(value));
                break;
            case "ADR": {
                // An empty entry is added first; its slots and value are filled below.
                CardFieldModel field = add(card, 4, types.contains("HOME") ? 302 : types.contains("WORK") ? 301 : 303, "");
                for (int i = 0; i < 5; i++) {
                    // Parts 2–6 go to slots 0–4, skipping the post office box and extended
                    // address.
                    field.mData[i] = part(parts, i + 2);
                }
                // The display value is rebuilt from the slots; the remaining arguments are passed
                // as given.
                field.mValue = CardModelManager.getCombinedFullAddress(field.mData[0], field.mData[1], field.mData[2],
                        field.mData[3], field.mData[4], null, -1, true);
                break;
            }
            case "URL":
                // HOMEPAGE is tested before HOME, because "HOMEPAGE" contains "HOME". With none of
                // the listed types the URL is 802.
                add(card, 5, types.contains("HOMEPAGE") ? 801 : types.contains("HOME") ? 803 : types.contains("BLOG") ? 809
                        : types.contains("PROFILE") ? 810 : types.contains("OTHER") ? 804 : 802, unescape(value));
                break;
            case "BDAY":
                add(card, 7, 1001, toStoredDate(value));
                break;
            case "X-ANNIVERSARY":
                add(card, 8, 1002, toStoredDate(value));
                break;
            case "NOTE":
                add(card, 11, 0, unescape(value));
                break;
            default:
                break;
        }
    }

    /**
     * Creates the single name entry on first use, so N, FN and the phonetic names all land in the
     * same entry.
     */
    private static CardFieldModel nameField(CardModel card) {
        List<CardFieldModel> names = card.mNormalizedFields.get(0);
        if (names.isEmpty()) {
            names.add(CardModelManager.createDefaultNormalizedField(0));
        }
        return names.get(0);
    }

    private static CardFieldModel organizationField(CardModel card) {
        List<CardFieldModel> organizations = card.mNormalizedFields.get(3);
        if (organizations.isEmpty()) {
            organizations.add(CardModelManager.createDefaultNormalizedField(3));
        }
        return organizations.get(organizations.size() - 1);
    }

    /**
     * Only the first entry of a list becomes main; later entries do not.
     */
    private static CardFieldModel add(CardModel card, int ordinal, int subtype, String value) {
        CardFieldModel field = CardModelManager.createDefaultNormalizedField(ordinal);
        field.mIsMain = card.mNormalizedFields.get(ordinal).isEmpty();
        field.mSubtype = subtype;
        field.mValue = value;
        card.mNormalizedFields.get(ordinal).add(field);
        return field;
    }

    private static String toStoredDate(String value) {
        // "1990-05-17" and "19900517" both give "1990-05-17T00:00:00Z". Text after eight digits,
        // such as a time, is cut off, and a parse failure gives "".
        String digits = value.trim().replace("-", "");
        try {
            return DateTimeUtil.changeDateFormat(digits.length() >= 8 ? digits.substring(0, 8) : digits, "yyyyMMdd",
                    "yyyy-MM-dd'T00:00:00Z'");
        } catch (ParseException e) {
            return "";
        }
    }

    // parts split at unescaped ';'
    private static List<String> split(String value) {
        List<String> parts = new ArrayList<>();
        StringBuilder part = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // An escape pair is kept whole, with its backslash, so an escaped ';' does not split.
            // For example, "a\;b;c" gives ["a;b", "c"] after unescape.
            if (c == '\\' && i + 1 < value.length()) {
                part.append(c).append(value.charAt(++i));
            } else if (c == ';') {
                parts.add(unescape(part.toString()));
                part.setLength(0);
            } else {
                part.append(c);
            }
        }
        // The last part is always added, so an empty value gives one empty part.
        parts.add(unescape(part.toString()));
        return parts;
    }

    private static String part(List<String> parts, int index) {
        // Components the value lacks read as "".
        return index < parts.size() ? parts.get(index) : "";
    }

    private static String unescape(String value) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // "\n" and "\N" become a newline, and any other escaped character is kept as it is. A
            // lone backslash at the end is kept.
            if (c == '\\' && i + 1 < value.length()) {
                char next = value.charAt(++i);
                sb.append(next == 'n' || next == 'N' ? '\n' : next);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
