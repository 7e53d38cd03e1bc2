/*
 * Writes a list of stored cards to one CSV file in one of several column layouts, and can report
 * progress to an Android Handler as it goes. exportCSV picks the file encoding from the chosen
 * format and loads each card by ID through DBManager. It passes each card, with a running count,
 * to a writer for that layout; the writer emits the header row when the count is 1 and then one
 * row for the card. The layout writers build every cell through the appendValue or
 * appendValueByLocal helpers, which quote text, reformat dates and add the commas, so each row's
 * cell order must match its header. Values that have no free column are merged into a multi-value
 * cell or moved into the trailing note cell, depending on the layout.
 */
package com.zenvetia.bcr.worldcard.exchange;

import android.content.Context;
import android.os.Handler;

import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.salesforce.R;
import com.zenvetia.bcr.worldcard.utilities.AddressUtil;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

/**
 * All members are static and the only fields are constants, so calls share no state apart from the
 * Writer passed between them.
 */
public class CSV_IO {
    /**
     * Handler message code sent once per processed card ID. arg1 holds the completed percentage,
     * or -1 when the current result flag is false, and arg2 is always 0.
     */
    public final static int MESSAGE_CSV_STEP_COUNT = 4000;

    /**
     * Values accepted by exportCSV as nCSVFormat. For any other value the file is opened as UTF-8
     * and cards are counted, but no row is written, so the file stays on disk empty.
     */
    public final static class FORMAT {
        public final static int GMAIL = 0;          // Google mail
        public final static int IWORKS = 1;
        public final static int EXCEL2003 = 2;      // Excel 2003
        /**
         * Has no case in the charset switch, so it keeps the UTF-8 default, and its rows use the
         * IWORKS layout.
         */
        public final static int UTF8 = 3;
        public final static int OUTLOOK = 4;        // Outlook
    }

    /**
     * Cell kinds for the append helpers. STRING cells are quoted with any inner quotes doubled,
     * and DATE cells are parsed and reformatted when possible.
     */
    private final static class TYPE {
        public final static int STRING = 0;
        public final static int DATE = 1;
    }

    /**
     * Writes every card in targetList whose record exists to the file at strPath. It returns the
     * flag from the most recent layout call, so false means either that no card was written or
     * that the latest written card failed. A null or empty path returns false at once without
     * creating a file. FileOutputStream replaces any existing content at the path. exportHandler
     * may be null, in which case no progress is sent.
     */
    public static boolean exportCSV (Context context, ArrayList<String> targetList, int nCSVFormat, Handler exportHandler, String strPath) {
        boolean result = false;
        int nExportCount = 0;
        BufferedWriter bw = null;
        String strFile = null;

        strFile =  strPath;

        if (strFile != null && strFile.length() > 0) {
            try {
                // UTF-8 is the fallback for UTF8 and for any unlisted format; the switch only
                // overrides it for formats that need another encoding.
                String charsetName = "UTF-8";

                switch (nCSVFormat) {
                case FORMAT.GMAIL :
                    // Java's UTF-16 encoder writes a byte-order mark at the start of the stream
                    // and then big-endian code units, so the GMAIL file begins with that mark.
                    charsetName = "UTF-16";
                    break;
                case FORMAT.IWORKS :
                    charsetName = "UTF-8";
                    break;
                case FORMAT.EXCEL2003 :
                    // An OutputStreamWriter created from a charset name replaces characters it
                    // cannot map instead of throwing, so with US-ASCII every non-ASCII character
                    // becomes '?' in the file.
                    charsetName = "US-ASCII";
                    break;
                case FORMAT.OUTLOOK :
                    // OUTLOOK files use the same locale-dependent charset that appendValueByLocal
                    // checks each cell against, so the cells that pass that check are written in
                    // the file's encoding.
                    charsetName = getCharSet();
                    break;
                }

                File csvFile = new File(strFile);
                // An unsupported charset name or a file that cannot be opened throws an
                // IOException here, and the catch below then skips the whole loop.
                bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(csvFile), charsetName));
                // nIndex counts every ID processed, skipped ones included, and drives the progress
                // percentage. nExportCount counts only the cards handed to a layout writer and
                // decides which card gets the header.
                int nIndex = 1;

                for (String targetCardID : targetList) {
                    // An ID is skipped when queryCardExist(id, 1) is false or the completed model
                    // is null. A skip leaves result unchanged, so the progress message for that ID
                    // repeats the outcome of the previous card written.
                    if (DBManager.mCard.queryCardExist(targetCardID, 1)) {
                        CardModel targetCard = DBManager.mCard.queryCompletedCard(context, targetCardID);

                        if (targetCard != null) {
                            // Incremented before the layout call, so the first card actually
                            // written gets 1 even when earlier IDs were skipped. That keeps the
                            // header on the first real row.
                            ++nExportCount;

                            switch (nCSVFormat){
                            case FORMAT.GMAIL:
                                // Each writer that takes the running count writes its header only
                                // when that count is 1, so the header appears once at the top of
                                // the file.
                                result = exportCSVForGmail(context, bw, targetCard, nExportCount);
                                break;
                            case FORMAT.IWORKS:
                                result = exportCSVForIWorks(context, bw, targetCard, nExportCount);
                                break;
                            case FORMAT.EXCEL2003:
                                result = exportCSVForExcel(context, bw, targetCard);
                                break;
                            case FORMAT.UTF8:
                                // Shares the IWORKS writer and its running count, so only the
                                // encoding differs between the UTF8 and IWORKS outputs, and UTF8
                                // also gets its header only once.
                                result = exportCSVForIWorks(context, bw, targetCard, nExportCount);    // UTF8 is the same as IWorks
                                break;
                            case FORMAT.OUTLOOK:
                                result = exportCSVForOutlook(context, bw, targetCard, nExportCount);
                                break;
                            }
                        }
                    }

                    // Progress example: with 4 IDs, the message after the third carries 3 * 100 /
                    // 4 = 75. Integer division rounds down, so 3 IDs report 33, 66 and 100. A
                    // false result, including the initial false while leading IDs are skipped,
                    // sends -1 instead of a percentage.
                    if (exportHandler != null) {
                        if (result)
                            exportHandler.obtainMessage(MESSAGE_CSV_STEP_COUNT, nIndex * 100 / targetList.size(), 0).sendToTarget();
                        else
                            exportHandler.obtainMessage(MESSAGE_CSV_STEP_COUNT, -1, 0).sendToTarget();
                    }

                    ++nIndex;
                }

                // Flushing before the close pushes the buffered rows through the encoder to the
                // file. These lines run only when no IOException occurred earlier in the try
                // block.
                bw.flush();
                bw.close();
            } catch (IOException e) {
                // The error is only printed. The method still runs the empty-file check and
                // returns the result reached so far.
                e.printStackTrace();
            }

            // If no data is exported, delete this file.
            if (nExportCount == 0) {
                // This check also runs after an IOException, so a file that was created but got no
                // card is removed. A partly written file that holds at least one card is kept.
                File fNullFile = new File(strFile);
                if (fNullFile.exists())
                    fNullFile.delete();
            }
        }

        return result;
    }

    /**
     * Writes one row in a 76-column layout, preceded by the header when nIndex is 1. Each list in
     * mNormalizedFields is reduced to fixed typed slots: several values of the same type share one
     * cell joined with " ::: ", while name, organization, nickname and note use only their first
     * entry. Returns true when the header and the final newline were written; write errors inside
     * appendValue are caught there and do not change the result.
     */
    private static boolean exportCSVForGmail(Context context, Writer bw, CardModel cardModel, int nIndex) {
        boolean result = false;
        try {
            // Header
            if (nIndex == 1) {
                // The header has 76 titles, and the appendValue calls below fill them in order.
                // The type/value pairs expect the literal type label cell first, so any added or
                // moved cell must be mirrored here.
                bw.append("Given Name,Additional Name,Family Name,Given Name Yomi,Family Name Yomi,Name Prefix,Name Suffix,Birthday,Event 1 - Type,Event 1 - Value,Event 2 - Type,Event 2 - Value,E-mail 1 - Type,E-mail 1 - Value,E-mail 2 - Type,E-mail 2 - Value,E-mail 3 - Type,E-mail 3 - Value,IM 1 - Service,IM 1 - Value,Organization 1 - Name,Organization 1 - Yomi Name,Organization 1 - Title,Organization 1 - Department,Phone 1 - Type,Phone 1 - Value,Phone 2 - Type,Phone 2 - Value,Phone 3 - Type,Phone 3 - Value,Phone 4 - Type,Phone 4 - Value,Phone 5 - Type,Phone 5 - Value,Phone 6 - Type,Phone 6 - Value,Phone 7 - Type,Phone 7 - Value,Phone 8 - Type,Phone 8 - Value,Phone 9 - Type,Phone 9 - Value,Phone 10 - Type,Phone 10 - Value,Website 1 - Type,Website 1 - Value,Website 2 - Type,Website 2 - Value,Website 3 - Type,Website 3 - Value,Website 4 - Type,Website 4 - Value,Website 5 - Type,Website 5 - Value,Website 6 - Type,Website 6 - Value,Address 1 - Type,Address 1 - Street,Address 1 - City,Address 1 - Region,Address 1 - Postal Code,Address 1 - Country,Address 2 - Type,Address 2 - Street,Address 2 - City,Address 2 - Region,Address 2 - Postal Code,Address 2 - Country,Address 3 - Type,Address 3 - Street,Address 3 - City,Address 3 - Region,Address 3 - Postal Code,Address 3 - Country,Nickname,Notes");
                bw.append("\n");
            }

            // Name Detail
            String firstName = "";
            String lastName = "";
            String firstNameYomi = "";
            String lastNameYomi = "";
            String middleName = "";
            String namePrefix = "";
            String nameSuffix = "";
            // Only the first entry of list 0 is read, since the loop breaks after one pass. mData
            // slots 0 to 5 and 7 are taken as prefix, first, middle, last, suffix, first phonetic
            // and last phonetic; slot 6 is not read.
            if (cardModel.mNormalizedFields.get(0).size() > 0) {
                for (CardFieldModel fieldModel : cardModel.mNormalizedFields.get(0)) {
                    // As a side effect, the card's mDisplayName is rebuilt from the model's own
                    // first and last names plus this entry's middle name. None of the exported
                    // cells use it.
                    cardModel.mDisplayName = CardModelManager.getCombinedFullName(context, cardModel.mFirstName, fieldModel.mData[2], cardModel.mLastName);
                    firstName = fieldModel.mData[1];
                    firstNameYomi = fieldModel.mData[5];
                    lastName = fieldModel.mData[3];
                    lastNameYomi = fieldModel.mData[7];
                    middleName = fieldModel.mData[2];
                    namePrefix = fieldModel.mData[0];
                    nameSuffix = fieldModel.mData[4];
                    break;
                }
            }
            // appendValue returns the quote-escaped value, which is stored back into each local
            // but never read again; only what reaches bw matters.
            firstName = appendValue(bw, TYPE.STRING, firstName);
            // The Additional Name column is written empty whatever middle name was read above, and
            // the returned empty string then replaces middleName.
            middleName = appendValue(bw, TYPE.STRING, "");
            lastName = appendValue(bw, TYPE.STRING, lastName);
            firstNameYomi = appendValue(bw, TYPE.STRING, firstNameYomi);
            lastNameYomi = appendValue(bw, TYPE.STRING, lastNameYomi);
            namePrefix = appendValue(bw, TYPE.STRING, namePrefix);
            nameSuffix = appendValue(bw, TYPE.STRING, nameSuffix);

            // Event
            String eventBirthday = "";
            // Every non-empty birthday entry overwrites the previous one, so the last one wins.
            // Example: "1990/05/12T00:00:00" becomes "1990/05/12 00:00:00", then its first
            // space-separated token "1990/05/12", then "1990-05-12".
            if (cardModel.mNormalizedFields.get(7).size() > 0) {
                for (CardFieldModel fieldModel : cardModel.mNormalizedFields.get(7)) {
                    if (fieldModel.mValue != null && fieldModel.mValue.length() > 0) {
                        eventBirthday = fieldModel.mValue.replace('T', ' ');
                        String[] date = eventBirthday.split(" ");
                        if(date != null && date.length > 0) {
                            eventBirthday = date[0].trim();
                        }
                        eventBirthday = eventBirthday.replace('/', '-');
                    }
                }
            }
            // The DATE branch of appendValue parses with a full timestamp pattern. If DateTimeUtil
            // cannot parse the trimmed value that way, the ParseException is caught and the
            // trimmed text is written unquoted.
            eventBirthday = appendValue(bw, TYPE.DATE, eventBirthday);
            String eventAnniversary = "";
            String eventOther = "";
            // Subtype 1002 collects anniversary dates and 1003 other dates, each joining several
            // values with " ::: ". Any other subtype in list 8 is dropped.
            if (cardModel.mNormalizedFields.get(8).size() > 0) {
                for (CardFieldModel fieldModel : cardModel.mNormalizedFields.get(8)) {
                    // dateValue stays empty for a null or empty entry, so the non-empty checks in
                    // the switch skip it.
                    String dateValue = "";
                    if (fieldModel.mValue != null && fieldModel.mValue.length() > 0) {
                        dateValue = fieldModel.mValue.replace('T', ' ');
                        String[] date = dateValue.split(" ");
                        if(date != null && date.length > 0) {
                            dateValue = date[0].trim();
                        }
                    }
                    switch (fieldModel.mSubtype) {
                    case 1002:
                        if (dateValue != null && dateValue.length() > 0) {
                            if (eventAnniversary.length() > 0)
                                eventAnniversary += " ::: ";
                            eventAnniversary += dateValue.replace('/', '-');
                        }
                        break;
                    case 1003:
                        if (dateValue != null && dateValue.length() > 0) {
                            if (eventOther.length() > 0)
                                eventOther += " ::: ";
                            eventOther += dateValue.replace('/', '-');
                        }
                        break;
                    }
                }
            }

            // Each event is written as a pair: the fixed label cell comes before the date cell,
            // matching the "Event n - Type, Event n - Value" titles.
            appendValue(bw, TYPE.STRING, "Anniversary");
            eventAnniversary = appendValue(bw, TYPE.DATE, eventAnniversary);

            appendValue(bw, TYPE.STRING, "Other");
            eventOther = appendValue(bw, TYPE.DATE, eventOther);

            // Email
            String emailWork = "";
            String emailHome = "";
            String emailOther = "";
            // List 2 is split by subtype: 701 into the Work cell, 702 into Home and 703 into
            // Other. Empty values are skipped, repeats are joined with " ::: ", and other subtypes
            // are dropped.
            if (cardModel.mNormalizedFields.get(2).size() > 0) {
                for (CardFieldModel fieldModel : cardModel.mNormalizedFields.get(2)) {
                    switch (fieldModel.mSubtype) {
                    case 701:
                        if (fieldModel.mValue != null && fieldModel.mValue.length() > 0) {
                            if (emailWork.length() > 0)
                                emailWork += " ::: ";
                            emailWork += fieldModel.mValue;
                        }
                        break;
                    case 702:
                        if (fieldModel.mValue != null && fieldModel.mValue.length() > 0) {
                            if (emailHome.length() > 0)
                                emailHome += " ::: ";
                            emailHome += fieldModel.mValue;
                        }
                        break;
                    case 703:
                        if (fieldModel.mValue != null && fieldModel.mValue.length() > 0) {
                            if (emailOther.length() > 0)
                                emailOther += " ::: ";
                            emailOther += fieldModel.mValue;
                        }
                        break;
                    }
                }
            }
            // The output order is Home, Work, Other, not the order in which the values were
            // collected, so "E-mail 1" is always the Home cell.
            appendValue(bw, TYPE.STRING, "Home");
            emailHome = appendValue(bw, TYPE.STRING, emailHome);

            appendValue(bw, TYPE.STRING, "Work");
            emailWork = appendValue(bw, TYPE.STRING, emailWork);

            appendValue(bw, TYPE.STRING, "Other");
            emailOther = appendValue(bw, TYPE.STRING, emailOther);

            // IM
            String imService = "";
            String imValue = "";
            // All IM entries share one service cell and one value cell. The separator is added to
            // both at once whenever a service name is already present. Example: subtype 901 with
            // "a" followed by 905 with "b" gives two names joined by " ::: " and the value "a :::
            // b".
            if (cardModel.mNormalizedFields.get(6).size() > 0) {
                for (CardFieldModel fieldModel : cardModel.mNormalizedFields.get(6)) {
                    if (fieldModel.mValue != null && fieldModel.mValue.length() > 0) {
                        if (imService.length() > 0) {
                            imService += " ::: ";
                            imValue += " ::: ";
                        }

                        // Subtypes 901 to 908 map to fixed service names. Any other subtype adds
                        // no name, but its value is still appended to imValue.
                        switch (fieldModel.mSubtype) {
                        case 901:
                            imService += "Skype";
                            break;
                        case 902:
                            imService += "MSN";
                            break;
                        case 903:
                            imService += "Yahoo!";
                            break;
                        case 904:
                            imService += "ICQ";
                            break;
                        case 905:
                            imService += "QQ";
                            break;
                        case 906:
                            imService += "Jabber";
                            break;
                        case 907:
                            imService += "Google Talk";
                            break;
                        case 908:
                            imService += "Aim";
                            break;
                        }
                        imValue += fieldModel.mValue;
                    }
                }
            }
            imService = appendValue(bw, TYPE.STRING, imService);
            imValue = appendValue(bw, TYPE.STRING, imValue);

            // Organization
            String organizationName = "";
            String organizationYomi = "";
            String organizationTitle = "";
            String organizationDepartment = "";
            // Only the first organization entry is used. mData slot 1 is the name, 2 its phonetic
            // form, 6 the title and 4 the department.
            if (cardModel.mNormalizedFields.get(3).size() > 0) {
                for (CardFieldModel fieldModel : cardModel.mNormalizedFields.get(3)) {
                    organizationName = fieldModel.mData[1];
                    organizationYomi = fieldModel.mData[2];
                    organizationTitle = fieldModel.mData[6];
                    organizationDepartment = fieldModel.mData[4];
                    break;
                }
            }
            organizationName = appendValue(bw, TYPE.STRING, organizationName);
            organizationYomi = appendValue(bw, TYPE.STRING, organizationYomi);
            organizationTitle = appendValue(bw, TYPE.STRING, organizationTitle);
            organizationDepartment = appendValue(bw, TYPE.STRING, organizationDepartment);

            // Phone
            String phoneWork = "";
            String phoneHome = "";
            String phoneWorkFax = "";
            String phoneHomeFax = "";
            String phoneMobile = "";
            String phoneIphone = "";
            String phoneMain = "";
            String phoneOther = "";
            String phonePager = "";
            // Subtypes 601 to 609 are sorted into nine cells, each joining repeats with " ::: ".
            // Empty values and any other subtype are dropped.
            if (cardModel.mNormalizedFields.get(1).size() > 0) {
                for (CardFieldModel fieldModel : cardModel.mNormalizedFields.get(1)) {
                    if (fieldModel.mValue != null && fieldModel.mValue.length() > 0) {
                        switch (fieldModel.mSubtype) {
                        case 601:
                            if (phoneWork.length() > 0)
                                phoneWork += " ::: ";
                            phoneWork += fieldModel.mValue;
                            break;
                        case 603:
                            if (phoneHome.length() > 0)
                                phoneHome += " ::: ";
                            phoneHome += fieldModel.mValue;
                            break;
                        case 605:
                            if (phoneWorkFax.length() > 0)
                                phoneWorkFax += " ::: ";
                            phoneWorkFax += fieldModel.mValue;
                            break;
                        case 602:
                            if (phoneMobile.length() > 0)
                                phoneMobile += " ::: ";
                            phoneMobile += fieldModel.mValue;
                            break;
                        case 607:
                            if (phoneIphone.length() > 0)
                                phoneIphone += " ::: ";
                            phoneIphone += fieldModel.mValue;
                            break;
                        case 609:
                            if (phoneHomeFax.length() > 0)
                                phoneHomeFax += " ::: ";
                            phoneHomeFax += fieldModel.mValue;
                            break;
                        case 606:
                            if (phoneMain.length() > 0)
                                phoneMain += " ::: ";
                            phoneMain += fieldModel.mValue;
                            break;
                        case 608:
                            if (phonePager.length() > 0)
                                phonePager += " ::: ";
                            phonePager += fieldModel.mValue;
                            break;
                        case 604:
                            if (phoneOther.length() > 0)
                                phoneOther += " ::: ";
                            phoneOther += fieldModel.mValue;
                            break;
                        }
                    }
                }
            }
            // Ten type/value pairs follow to fill Phone 1 to Phone 10. The "Google Voice" pair has
            // a label but an empty value, because no subtype is collected for it.
            appendValue(bw, TYPE.STRING, "Work");
            phoneWork = appendValue(bw, TYPE.STRING, phoneWork);

            appendValue(bw, TYPE.STRING, "Home");
            phoneHome = appendValue(bw, TYPE.STRING, phoneHome);

            appendValue(bw, TYPE.STRING, "Work Fax");
            phoneWorkFax = appendValue(bw, TYPE.STRING, phoneWorkFax);

            appendValue(bw, TYPE.STRING, "Home Fax");
            phoneHomeFax = appendValue(bw, TYPE.STRING, phoneHomeFax);

            appendValue(bw, TYPE.STRING, "Mobile");
            phoneMobile = appendValue(bw, TYPE.STRING, phoneMobile);

            appendValue(bw, TYPE.STRING, "iPhone");
            phoneIphone = appendValue(bw, TYPE.STRING, phoneIphone);

            appendValue(bw, TYPE.STRING, "Main");
            phoneMain = appendValue(bw, TYPE.STRING, phoneMain);

            appendValue(bw, TYPE.STRING, "Pager");
            phonePager = appendValue(bw, TYPE.STRING, phonePager);

            appendValue(bw, TYPE.STRING, "Google Voice");
            appendValue(bw, TYPE.STRING, "");

            appendValue(bw, TYPE.STRING, "Other");
            phoneOther = appendValue(bw, TYPE.STRING, phoneOther);

            // Website
            String websiteWork = "";
            String websiteHome = "";
            String websiteHomepage = "";
            String websiteBlog = "";
            String websiteProfile = "";
            String websiteOther = "";
            // Subtypes 801, 802, 803, 804, 809 and 810 fill six website cells. Other subtypes in
            // list 5, and empty values, are dropped.
            if (cardModel.mNormalizedFields.get(5).size() > 0) {
                for (CardFieldModel fieldModel : cardModel.mNormalizedFields.get(5)) {
                    if (fieldModel.mValue != null && fieldModel.mValue.length() > 0) {
                        switch (fieldModel.mSubtype) {
                        case 801:
                            if (websiteHomepage.length() > 0)
                                websiteHomepage += " ::: ";
                            websiteHomepage += fieldModel.mValue;
                            break;
                        case 802:
                            if (websiteWork.length() > 0)
                                websiteWork += " ::: ";
                            websiteWork += fieldModel.mValue;
                            break;
                        case 803:
                            if (websiteHome.length() > 0)
                                websiteHome += " ::: ";
                            websiteHome += fieldModel.mValue;
                            break;
                        case 804:
                            if (websiteOther.length() > 0)
                                websiteOther += " ::: ";
                            websiteOther += fieldModel.mValue;
                            break;
                        case 809:
                            if (websiteBlog.length() > 0)
                                websiteBlog += " ::: ";
                            websiteBlog += fieldModel.mValue;
                            break;
                        case 810:
                            if (websiteProfile.length() > 0)
                                websiteProfile += " ::: ";
                            websiteProfile += fieldModel.mValue;
                            break;
                        }
                    }
                }
            }
            // Here the return values are discarded rather than stored, which changes nothing in
            // the cells written.
            appendValue(bw, TYPE.STRING, "Work");
            appendValue(bw, TYPE.STRING, websiteWork);

            appendValue(bw, TYPE.STRING, "Home");
            appendValue(bw, TYPE.STRING, websiteHome);

            appendValue(bw, TYPE.STRING, "Homepage");
            appendValue(bw, TYPE.STRING, websiteHomepage);

            appendValue(bw, TYPE.STRING, "Blog");
            appendValue(bw, TYPE.STRING, websiteBlog);

            appendValue(bw, TYPE.STRING, "Profile");
            appendValue(bw, TYPE.STRING, websiteProfile);

            appendValue(bw, TYPE.STRING, "Other");
            appendValue(bw, TYPE.STRING, websiteOther);

            // Address: the last address of each type is exported
            String addressWStreet = "";
            String addressWCity = "";
            String addressWState = "";
            String addressWZip = "";
            String addressWCountry = "";

            String addressHStreet = "";
            String addressHCity = "";
            String addressHState = "";
            String addressHZip = "";
            String addressHCountry = "";

            String addressOStreet = "";
            String addressOCity = "";
            String addressOState = "";
            String addressOZip = "";
            String addressOCountry = "";

            // Each address of subtype 301 or 302 overwrites the Work or Home slots, and every
            // other subtype overwrites the Other slots. mData slots 0 to 4 are read as street,
            // city, state, postal code and country.
            if (cardModel.mNormalizedFields.get(4).size() > 0) {
                for (CardFieldModel fieldModel : cardModel.mNormalizedFields.get(4)) {
                    String tmpStreet = fieldModel.mData[0];
                    String tmpCity = fieldModel.mData[1];
                    String tmpState = fieldModel.mData[2];
                    String tmpZip = fieldModel.mData[3];
                    String tmpCountry = fieldModel.mData[4];
                    // When slot 7 is non-empty it must parse as a decimal int. Otherwise
                    // Integer.valueOf throws NumberFormatException, which the IOException handler
                    // here does not catch, so it leaves this method and exportCSV.
                    String tmpRegionId = fieldModel.mData[7];
                    // The region ID is parsed but not exported
                    if (tmpRegionId.length() > 0)
                        Integer.valueOf(tmpRegionId);

                    switch (fieldModel.mSubtype) {
                    case 301:
                        addressWStreet = tmpStreet;
                        addressWCity = tmpCity;
                        addressWState = tmpState;
                        addressWZip = tmpZip;
                        addressWCountry = tmpCountry;
                        break;
                    case 302:
                        addressHStreet = tmpStreet;
                        addressHCity = tmpCity;
                        addressHState = tmpState;
                        addressHZip = tmpZip;
                        addressHCountry = tmpCountry;
                        break;
                    default:
                        addressOStreet = tmpStreet;
                        addressOCity = tmpCity;
                        addressOState = tmpState;
                        addressOZip = tmpZip;
                        addressOCountry = tmpCountry;
                        break;
                    }
                }
            }
            // Three groups of six cells follow, each starting with its fixed type label, to match
            // Address 1 to 3 in the header.
            appendValue(bw, TYPE.STRING, "Work");
            addressWStreet = appendValue(bw, TYPE.STRING, addressWStreet);
            addressWCity = appendValue(bw, TYPE.STRING, addressWCity);
            addressWState = appendValue(bw, TYPE.STRING, addressWState);
            addressWZip = appendValue(bw, TYPE.STRING, addressWZip);
            addressWCountry = appendValue(bw, TYPE.STRING, addressWCountry);

            appendValue(bw, TYPE.STRING, "Home");
            addressHStreet = appendValue(bw, TYPE.STRING, addressHStreet);
            addressHCity = appendValue(bw, TYPE.STRING, addressHCity);
            addressHState = appendValue(bw, TYPE.STRING, addressHState);
            addressHZip = appendValue(bw, TYPE.STRING, addressHZip);
            addressHCountry = appendValue(bw, TYPE.STRING, addressHCountry);

            appendValue(bw, TYPE.STRING, "Other");
            addressOStreet = appendValue(bw, TYPE.STRING, addressOStreet);
            addressOCity = appendValue(bw, TYPE.STRING, addressOCity);
            addressOState = appendValue(bw, TYPE.STRING, addressOState);
            addressOZip = appendValue(bw, TYPE.STRING, addressOZip);
            addressOCountry = appendValue(bw, TYPE.STRING, addressOCountry);

            String nickName = "";
            // Only the first nickname entry is used; list 11 is read the same way for the note.
            if (cardModel.mNormalizedFields.get(9).size() > 0) {
                for (CardFieldModel fieldModel : cardModel.mNormalizedFields.get(9)) {
                    nickName = fieldModel.mValue;
                    break;
                }
            }
            nickName = appendValue(bw, TYPE.STRING, nickName);

            String note = "";
            if (cardModel.mNormalizedFields.get(11).size() > 0) {
                for (CardFieldModel fieldModel : cardModel.mNormalizedFields.get(11)) {
                    note = fieldModel.mValue;
                    break;
                }
            }
            // The note is the last cell, so its trailing comma is suppressed and the row ends with
            // a bare line feed.
            note = appendValue(bw, TYPE.STRING, note, true);
            bw.append("\n");

            result = true;
        } catch (IOException e) {
            // An IOException from the header or the final newline leaves result false, but any
            // cells already written stay in the stream.
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Writes one row in a 40-column layout whose header titles come from string resources,
     * preceded by that header when nIndex is 1. The first value of each kind fills the fixed
     * columns. Values with no free column become labelled lines in notes, which ends up as the
     * final cell together with the card's own note. Cells go through appendValueByLocal, and the
     * method returns true in every case because write errors are caught inside the helpers.
     */
    private static boolean exportCSVForOutlook(Context context, Writer bw, CardModel cardModel, int nIndex) {
        // Header
       if (nIndex == 1) {
            // Each title is quoted by appendValueByTitle and followed by an explicit separator.
            // The titles must stay in the same order as the cells written below, and the header
            // ends with CR LF like every data row.
            appendValueByTitle(bw, context.getResources().getString(R.string.Data_outlook_field_name_prefix));
            appendValueBySeparator(bw, ",");
            appendValueByTitle(bw, context.getResources().getString(R.string.Data_outlook_field_name_first));
            appendValueBySeparator(bw, ",");
            appendValueByTitle(bw, context.getResources().getString(R.string.Data_outlook_field_name_middle));
            appendValueBySeparator(bw, ",");
            appendValueByTitle(bw, context.getResources().getString(R.string.Data_outlook_field_name_last));
            appendValueBySeparator(bw, ",");
            appendValueByTitle(bw, context.getResources().getString(R.string.Data_outlook_field_name_suffix));
            appendValueBySeparator(bw, ",");
            appendValueByTitle(bw, context.getResources().getString(R.string.Data_outlook_field_org_company));
            appendValueBySeparator(bw, ",");
            appendValueByTitle(bw, context.getResources().getString(R.string.Data_outlook_field_org_department));
            appendValueBySeparator(bw, ",");
            appendValueByTitle(bw, context.getResources().getString(R.string.Data_outlook_field_org_job_title));
            appendValueBySeparator(bw, ",");
            appendValueByTitle(bw, context.getResources().getString(R.string.Data_outlook_field_address_work_street));
            appendValueBySeparator(bw, ",");
            appendValueByTitle(bw, context.getResources().getString(R.string.Data_outlook_field_address_work_city));
            appendValueBySeparator(bw, ",");
            appendValueByTitle(bw, context.getResources().getString(R.string.Data_outlook_field_address_work_state));
            appendValueBySeparator(bw, ",");
            appendValueByTitle(bw, context.getResources().getString(R.string.Data_outlook_field_address_work_postal_code));
            appendValueBySeparator(bw, ",");
            appendValueByTitle(bw, context.getResources().getString(R.string.Data_outlook_field_address_work_country));
            appendValueBySeparator(bw, ",");
            appendValueByTitle(bw, context.getResources().getString(R.string.Data_outlook_field_address_home_street));
            appendValueBySeparator(bw, ",");
            appendValueByTitle(bw, context.getResources().getString(R.string.Data_outlook_field_address_home_city));
            appendValueBySeparator(bw, ",");
            appendValueByTitle(bw, context.getResources().getString(R.string.Data_outlook_field_address_home_state));
            appendValueBySeparator(bw, ",");
            appendValueByTitle(bw, context.getResources().getString(R.string.Data_outlook_field_address_home_postal_code));
            appendValueBySeparator(bw, ",");
            appendValueByTitle(bw, context.getResources().getString(R.string.Data_outlook_field_address_home_country));
            appendValueBySeparator(bw, ",");
            appendValueByTitle(bw, context.getResources().getString(R.string.Data_outlook_field_address_other_street));
            appendValueBySeparator(bw, ",");
            appendValueByTitle(bw, context.getResources().getString(R.string.Data_outlook_field_address_other_city));
            appendValueBySeparator(bw, ",");
            appendValueByTitle(bw, context.getResources().getString(R.string.Data_outlook_field_address_other_state));
            appendValueBySeparator(bw, ",");
            appendValueByTitle(bw, context.getResources().getString(R.string.Data_outlook_field_address_other_postal_code));
            appendValueBySeparator(bw, ",");
            appendValueByTitle(bw, context.getResources().getString(R.string.Data_outlook_field_address_other_country));
            appendValueBySeparator(bw, ",");
            appendValueByTitle(bw, context.getResources().getString(R.string.Data_outlook_field_phone_work_fax));
            appendValueBySeparator(bw, ",");
            appendValueByTitle(bw, context.getResources().getString(R.string.Data_outlook_field_phone_work));
            appendValueBySeparator(bw, ",");
            appendValueByTitle(bw, context.getResources().getString(R.string.Data_outlook_field_phone_work2));
            appendValueBySeparator(bw, ",");
            appendValueByTitle(bw, context.getResources().getString(R.string.Data_outlook_field_phone_home_fax));
            appendValueBySeparator(bw, ",");
            appendValueByTitle(bw, context.getResources().getString(R.string.Data_outlook_field_phone_home));
            appendValueBySeparator(bw, ",");
            appendValueByTitle(bw, context.getResources().getString(R.string.Data_outlook_field_phone_home2));
            appendValueBySeparator(bw, ",");
            appendValueByTitle(bw, context.getResources().getString(R.string.Data_outlook_field_phone_pager));
            appendValueBySeparator(bw, ",");
            appendValueByTitle(bw, context.getResources().getString(R.string.Data_outlook_field_phone_main));
            appendValueBySeparator(bw, ",");
            appendValueByTitle(bw, context.getResources().getString(R.string.Data_outlook_field_phone_mobile));
            appendValueBySeparator(bw, ",");
            appendValueByTitle(bw, context.getResources().getString(R.string.Data_outlook_field_email_address));
            appendValueBySeparator(bw, ",");
            appendValueByTitle(bw, context.getResources().getString(R.string.Data_outlook_field_email_address2));
            appendValueBySeparator(bw, ",");
            appendValueByTitle(bw, context.getResources().getString(R.string.Data_outlook_field_email_address3));
            appendValueBySeparator(bw, ",");
            appendValueByTitle(bw, context.getResources().getString(R.string.Data_outlook_field_web));
            appendValueBySeparator(bw, ",");
            appendValueByTitle(bw, context.getResources().getString(R.string.Data_outlook_field_date_birthday));
            appendValueBySeparator(bw, ",");
            appendValueByTitle(bw, context.getResources().getString(R.string.Data_outlook_field_date_anniversary));
            appendValueBySeparator(bw, ",");
            appendValueByTitle(bw, context.getResources().getString(R.string.Data_outlook_categories));
            appendValueBySeparator(bw, ",");
            appendValueByTitle(bw, context.getResources().getString(R.string.Data_outlook_field_note));
            appendValueBySeparator(bw, "\r\n");
        }

        // Name Detail
        String firstName = "";
        String lastName = "";
        String middleName = "";
        String namePrefix = "";
        String nameSuffix = "";
        String notes = "";
        // The first name entry fills the five name columns. Every later entry is spelled out in
        // notes, one non-empty part per CR LF line. The phonetic parts in mData 5 and 7 have no
        // column in this layout and appear only for those later entries.
        if (cardModel.mNormalizedFields.get(0).size() > 0) {
            boolean isFirstSet = true;
            for (CardFieldModel fieldModel : cardModel.mNormalizedFields.get(0)) {
               if(isFirstSet) {
                    firstName = fieldModel.mData[1];
                    lastName = fieldModel.mData[3];
                    middleName = fieldModel.mData[2];
                    namePrefix = fieldModel.mData[0];
                    nameSuffix = fieldModel.mData[4];
                    isFirstSet = false;
                } else {
                    String tmp = fieldModel.mData[1];
                    if (tmp != null && tmp.length() > 0) {
                        notes = notes + "First : " + tmp + "\r\n";
                    }
                    tmp = fieldModel.mData[3];
                    if (tmp != null && tmp.length() > 0) {
                        notes = notes + "Last : " + tmp + "\r\n";
                    }

                    tmp = fieldModel.mData[5];
                    if (tmp != null && tmp.length() > 0) {
                        notes = notes + "First Phonetic : " + tmp + "\r\n";
                    }
                    tmp = fieldModel.mData[7];
                    if (tmp != null && tmp.length() > 0) {
                        notes = notes + "Last Phonetic : " + tmp + "\r\n";
                    }

                    tmp = fieldModel.mData[2];
                    if (tmp != null && tmp.length() > 0) {
                        notes = notes + "Middle : " + tmp + "\r\n";
                    }
                    tmp = fieldModel.mData[0];
                    if (tmp != null && tmp.length() > 0) {
                        notes = notes + "Prefix : " + tmp + "\r\n";
                    }
                    tmp = fieldModel.mData[4];
                    if (tmp != null && tmp.length() > 0) {
                        notes = notes + "Suffix : " + tmp + "\r\n";
                    }
                }
            }
        }
       // Written as prefix, first, middle, last, suffix, to match the header's name titles.
       namePrefix = appendValueByLocal(bw, TYPE.STRING, namePrefix);
       firstName = appendValueByLocal(bw, TYPE.STRING, firstName);
       middleName = appendValueByLocal(bw, TYPE.STRING, middleName);
       lastName = appendValueByLocal(bw, TYPE.STRING, lastName);
       nameSuffix = appendValueByLocal(bw, TYPE.STRING, nameSuffix);

        // Organization
        String organizationName = "";
        String organizationTitle = "";
        String organizationDepartment = "";
        // As with names, the first organization entry fills company, department and title, and
        // later entries go to notes, here with LF line endings. The phonetic company name in mData
        // 2 is exported only for those later entries.
        if (cardModel.mNormalizedFields.get(3).size() > 0) {
            boolean isFirstSet = true;
            for (CardFieldModel fieldModel : cardModel.mNormalizedFields.get(3)) {
                if(isFirstSet) {
                     organizationName = fieldModel.mData[1];
                     organizationTitle = fieldModel.mData[6];
                     organizationDepartment = fieldModel.mData[4];
                     isFirstSet = false;
                } else {
                    String tmp = fieldModel.mData[1];
                    if (tmp != null && tmp.length() > 0) {
                        notes = notes + "Company : " + tmp + "\n";
                    }
                    tmp = fieldModel.mData[2];
                    if (tmp != null && tmp.length() > 0) {
                        notes = notes + "Company Phonetic : " + tmp + "\n";
                    }
                    tmp = fieldModel.mData[6];
                    if (tmp != null && tmp.length() > 0) {
                        notes = notes + "Job Title : " + tmp + "\n";
                    }
                    tmp = fieldModel.mData[4];
                    if (tmp != null && tmp.length() > 0) {
                        notes = notes + "Department : " + tmp + "\n";
                    }
                }
            }
        }
       // Written as company, department, job title, which differs from the order in which the
       // locals were read.
       organizationName = appendValueByLocal(bw, TYPE.STRING, organizationName);
       organizationDepartment = appendValueByLocal(bw, TYPE.STRING, organizationDepartment);
       organizationTitle = appendValueByLocal(bw, TYPE.STRING, organizationTitle);

        // Address
        String addressWStreet = "";
        String addressWCity = "";
        String addressWState = "";
        String addressWZip = "";
        String addressWCountry = "";

        String addressHStreet = "";
        String addressHCity = "";
        String addressHState = "";
        String addressHZip = "";
        String addressHCountry = "";

        String addressOStreet = "";
        String addressOCity = "";
        String addressOState = "";
        String addressOZip = "";
        String addressOCountry = "";

        // Per-type flags keep the first address of subtypes 301, 302 and 303 in the columns. Later
        // addresses of the same subtype are formatted by AddressUtil.getFullAddress with the
        // system language and added to notes. Subtypes other than these three are ignored.
        if (cardModel.mNormalizedFields.get(4).size() > 0) {
            boolean isSetAddressW = false;
            boolean isSetAddressH = false;
            boolean isSetAddressO = false;
            for (CardFieldModel fieldModel : cardModel.mNormalizedFields.get(4)) {
                String tmpStreet = fieldModel.mData[0];
                String tmpCity = fieldModel.mData[1];
                String tmpState = fieldModel.mData[2];
                String tmpZip = fieldModel.mData[3];
                String tmpCountry = fieldModel.mData[4];
                String tmpIso = fieldModel.mData[5];
                String tmpRegionId = fieldModel.mData[7];

                switch (fieldModel.mSubtype) {
                case 301:
                    if (!isSetAddressW) {
                        isSetAddressW = true;
                        addressWStreet = tmpStreet;
                        addressWCity = tmpCity;
                        addressWState = tmpState;
                        addressWZip = tmpZip;
                        addressWCountry = tmpCountry;
                    } else {
                        // An empty region ID becomes -1. A non-empty one must be a decimal int, or
                        // Integer.valueOf throws NumberFormatException, which this method does not
                        // catch.
                        int nRegionID = tmpRegionId.length() > 0 ? Integer.valueOf(tmpRegionId) : -1;
                        String tmpAddress = AddressUtil.getFullAddress(tmpStreet, tmpCity, tmpState, tmpZip, tmpCountry, tmpIso , nRegionID , -1, AddressUtil.getSystemLanguage(), true);
                        if (tmpAddress != null && tmpAddress.length() > 0)
                            notes = notes + "Address (Work) : " + tmpAddress + "\n";
                        break;
                    }
                    break;
                case 302:
                    if (!isSetAddressH) {
                        isSetAddressH = true;
                        addressHStreet = tmpStreet;
                        addressHCity = tmpCity;
                        addressHState = tmpState;
                        addressHZip = tmpZip;
                        addressHCountry = tmpCountry;
                    } else {
                        int nRegionID = tmpRegionId.length() > 0 ? Integer.valueOf(tmpRegionId) : -1;
                        String tmpAddress = AddressUtil.getFullAddress(tmpStreet, tmpCity, tmpState, tmpZip, tmpCountry, tmpIso , nRegionID , -1, AddressUtil.getSystemLanguage(), true);
                        if (tmpAddress != null && tmpAddress.length() > 0)
                            notes = notes + "Address (Home) : " + tmpAddress + "\n";
                    }
                    break;
                case 303:
                    if (!isSetAddressO) {
                        isSetAddressO = true;
                        addressOStreet = tmpStreet;
                        addressOCity = tmpCity;
                        addressOState = tmpState;
                        addressOZip = tmpZip;
                        addressOCountry = tmpCountry;
                    } else {
                        int nRegionID = tmpRegionId.length() > 0 ? Integer.valueOf(tmpRegionId) : -1;
                        String tmpAddress = AddressUtil.getFullAddress(tmpStreet, tmpCity, tmpState, tmpZip, tmpCountry, tmpIso , nRegionID , -1, AddressUtil.getSystemLanguage(), true);
                        if (tmpAddress != null && tmpAddress.length() > 0)
                            notes = notes + "Address (Other) : " + tmpAddress + "\n";
                    }
                    break;
                }
            }
        }
       // Fifteen address cells are written: Work, Home and Other, each as street, city, state,
       // postal code and country, in header order.
       appendValueByLocal(bw, TYPE.STRING, addressWStreet);
       appendValueByLocal(bw, TYPE.STRING, addressWCity);
       appendValueByLocal(bw, TYPE.STRING, addressWState);
       appendValueByLocal(bw, TYPE.STRING, addressWZip);
       appendValueByLocal(bw, TYPE.STRING, addressWCountry);

       appendValueByLocal(bw, TYPE.STRING, addressHStreet);
       appendValueByLocal(bw, TYPE.STRING, addressHCity);
       appendValueByLocal(bw, TYPE.STRING, addressHState);
       appendValueByLocal(bw, TYPE.STRING, addressHZip);
       appendValueByLocal(bw, TYPE.STRING, addressHCountry);

       appendValueByLocal(bw, TYPE.STRING, addressOStreet);
       appendValueByLocal(bw, TYPE.STRING, addressOCity);
       appendValueByLocal(bw, TYPE.STRING, addressOState);
       appendValueByLocal(bw, TYPE.STRING, addressOZip);
       appendValueByLocal(bw, TYPE.STRING, addressOCountry);

       // Phone
        String phoneWork = "";
        String phoneWork2 = "";
        String phoneHome = "";
        String phoneHome2 = "";
        String phoneWorkFax = "";
        String phoneHomeFax = "";
        String phoneMobile = "";
        String phonePager = "";
        String phoneMain = "";
        // Work (601) and home (603) numbers get two columns each; fax, main, mobile and pager get
        // one. Once those are full, and always for 607, 604 and 611, the number goes to notes.
        // Example: three work numbers fill Work and Work2, and the third becomes "Phone (Work) :
        // …".
        if (cardModel.mNormalizedFields.get(1).size() > 0) {
            for (CardFieldModel fieldModel : cardModel.mNormalizedFields.get(1)) {
                if (fieldModel.mValue != null && fieldModel.mValue.length() > 0) {
                    switch (fieldModel.mSubtype) {
                    case 601:
                        if (phoneWork.length() == 0)
                            phoneWork = fieldModel.mValue;
                        else if (phoneWork2.length() == 0)
                            phoneWork2 = fieldModel.mValue;
                        else
                            notes = notes + "Phone (Work) : " + fieldModel.mValue + "\n";
                        break;
                    case 603:
                        if (phoneHome.length() == 0)
                            phoneHome = fieldModel.mValue;
                        else if (phoneHome2.length() == 0)
                            phoneHome2 = fieldModel.mValue;
                        else
                            notes = notes + "Phone (Home) : " + fieldModel.mValue + "\n";
                        break;
                    case 605:
                        if (phoneWorkFax.length() == 0)
                            phoneWorkFax = fieldModel.mValue;
                        else
                            notes = notes + "Phone (Work Fax) : " + fieldModel.mValue + "\n";
                        break;
                    case 606:
                        if (phoneMain.length() == 0)
                            phoneMain = fieldModel.mValue;
                        else
                            notes = notes + "Phone (Main) : " + fieldModel.mValue + "\n";
                        break;
                    case 602:
                        if (phoneMobile.length() == 0)
                            phoneMobile = fieldModel.mValue;
                        else
                            notes = notes + "Phone (Mobile) : " + fieldModel.mValue + "\n";
                        break;
                    case 607:
                        notes = notes + "Phone (iPhone) : " + fieldModel.mValue + "\n";
                        break;
                    case 609:
                        if (phoneHomeFax.length() == 0)
                            phoneHomeFax = fieldModel.mValue;
                        else
                            notes = notes + "Phone (Home Fax) : " + fieldModel.mValue + "\n";
                        break;
                    case 608:
                        if (phonePager.length() == 0)
                            phonePager = fieldModel.mValue;
                        else
                            notes = notes + "Phone (Pager) : " + fieldModel.mValue + "\n";
                        break;
                    case 604:
                        notes = notes + "Phone (Other) : " + fieldModel.mValue + "\n";
                        break;
                    case 611:
                        notes = notes + "Phone (Google Voice) : " + fieldModel.mValue + "\n";
                        break;
                    }
                }
            }
        }
       // Written in the header's phone order: work fax, work, work 2, home fax, home, home 2,
       // pager, main, mobile.
       appendValueByLocal(bw, TYPE.STRING, phoneWorkFax);
       appendValueByLocal(bw, TYPE.STRING, phoneWork);
       appendValueByLocal(bw, TYPE.STRING, phoneWork2);
       appendValueByLocal(bw, TYPE.STRING, phoneHomeFax);
       appendValueByLocal(bw, TYPE.STRING, phoneHome);
       appendValueByLocal(bw, TYPE.STRING, phoneHome2);
       appendValueByLocal(bw, TYPE.STRING, phonePager);
       appendValueByLocal(bw, TYPE.STRING, phoneMain);
       appendValueByLocal(bw, TYPE.STRING, phoneMobile);

       // Email: filled in order regardless of type
       String email1 = "";
       String email2 = "";
       String email3 = "";
        // Subtype is ignored when filling columns: the first three non-empty addresses, in list
        // order, take the three email columns. Only the fourth and later are labelled by subtype
        // in notes.
        if (cardModel.mNormalizedFields.get(2).size() > 0) {
            for (CardFieldModel fieldModel : cardModel.mNormalizedFields.get(2)) {
                switch (fieldModel.mSubtype) {
                case 701:
                    if (fieldModel.mValue != null && fieldModel.mValue.length() > 0) {
                        if (email1.length() == 0)
                            email1 = fieldModel.mValue;
                        else if (email2.length() == 0)
                            email2 = fieldModel.mValue;
                        else if (email3.length() == 0)
                            email3 = fieldModel.mValue;
                        else
                           notes = notes + "Email (Work) : " + fieldModel.mValue + "\n";
                    }
                    break;
                case 702:
                    if (fieldModel.mValue != null && fieldModel.mValue.length() > 0) {
                        if (email1.length() == 0)
                            email1 = fieldModel.mValue;
                        else if (email2.length() == 0)
                            email2 = fieldModel.mValue;
                        else if (email3.length() == 0)
                            email3 = fieldModel.mValue;
                        else
                           notes = notes + "Email (Home) : " + fieldModel.mValue + "\n";
                    }
                    break;
                case 703:
                    if (fieldModel.mValue != null && fieldModel.mValue.length() > 0) {
                        if (email1.length() == 0)
                            email1 = fieldModel.mValue;
                        else if (email2.length() == 0)
                            email2 = fieldModel.mValue;
                        else if (email3.length() == 0)
                            email3 = fieldModel.mValue;
                        else
                           notes = notes + "Email (Other) : " + fieldModel.mValue + "\n";
                    }
                    break;
                }
            }
        }
       appendValueByLocal(bw, TYPE.STRING, email1);
       appendValueByLocal(bw, TYPE.STRING, email2);
       appendValueByLocal(bw, TYPE.STRING, email3);

       // Website
        String websiteHomepage = "";
        // Only the first homepage URL (801) gets a column. Every other listed subtype goes
        // straight to notes, and unlisted subtypes are dropped.
        if (cardModel.mNormalizedFields.get(5).size() > 0) {
            for (CardFieldModel fieldModel : cardModel.mNormalizedFields.get(5)) {
                if (fieldModel.mValue != null && fieldModel.mValue.length() > 0) {
                    switch (fieldModel.mSubtype) {
                    case 801:
                        if (websiteHomepage.length() == 0)
                            websiteHomepage = fieldModel.mValue;
                        else
                             notes = notes + "URL (Homepage) : " + fieldModel.mValue + "\n";
                        break;
                    case 802:
                         notes = notes + "URL (Work) : " + fieldModel.mValue + "\n";
                        break;
                    case 803:
                         notes = notes + "URL (Home) : " + fieldModel.mValue + "\n";
                        break;
                    case 804:
                         notes = notes + "URL (Other) : " + fieldModel.mValue + "\n";
                        break;
                    case 809:
                         notes = notes + "URL (Blog) : " + fieldModel.mValue + "\n";
                        break;
                    case 810:
                         notes = notes + "URL (Profile) : " + fieldModel.mValue + "\n";
                        break;
                    }
                }
            }
        }
       appendValueByLocal(bw, TYPE.STRING, websiteHomepage);

       // Event
       String eventBirthday = "";
       // The last non-empty birthday wins and no overflow is noted. Unlike the GMAIL writer, 'T'
       // is not replaced here, so a value such as "1990-05-12T00:00:00Z" stays whole as the first
       // space-separated token.
       if (cardModel.mNormalizedFields.get(7).size() > 0) {
           for (CardFieldModel fieldModel : cardModel.mNormalizedFields.get(7)) {
               if (fieldModel.mValue != null && fieldModel.mValue.length() > 0) {
                   eventBirthday = fieldModel.mValue;
                   String[] date = fieldModel.mValue.split(" ");
                   if(date != null && date.length > 0) {
                       eventBirthday = date[0].trim();
                   }
               }
           }
       }
       String eventAnniversary = "";
       if (cardModel.mNormalizedFields.get(8).size() > 0) {
           for (CardFieldModel fieldModel : cardModel.mNormalizedFields.get(8)) {
               String dateValue = "";
               if (fieldModel.mValue != null && fieldModel.mValue.length() > 0) {
                   dateValue = fieldModel.mValue;
                   String[] date = fieldModel.mValue.split(" ");
                   if(date != null && date.length > 0) {
                       dateValue = date[0].trim();
                   }
               }
               switch (fieldModel.mSubtype) {
               case 1002:
                   if (dateValue != null && dateValue.length() > 0) {
                       // The first anniversary fills the column. A later one is noted with its raw
                       // mValue rather than the trimmed dateValue, and other dates (1003) always
                       // go to notes.
                       if (eventAnniversary.length() == 0)
                           eventAnniversary = dateValue;
                       else
                           notes = notes + "Date (Anniversary) : " + fieldModel.mValue + "\n";
                   }
                   break;
               case 1003:
                   if (dateValue != null && dateValue.length() > 0)
                       notes = notes + "Date (Other) : " + fieldModel.mValue + "\n";
                   break;
                }
            }
        }
       // DATE cells are parsed and reformatted in UTC through DateTimeUtil with the pattern in
       // appendValueByLocal; text that cannot be parsed is written unquoted as is.
       appendValueByLocal(bw, TYPE.DATE, eventBirthday);
       appendValueByLocal(bw, TYPE.DATE, eventAnniversary);

       // Nickname
        if (cardModel.mNormalizedFields.get(9).size() > 0) {
            // Only the first nickname entry is used, and it has no column of its own, so it is
            // added to notes.
            for (CardFieldModel fieldModel : cardModel.mNormalizedFields.get(9)) {
                 notes = notes + "Nickname : " + fieldModel.mValue + "\n";
                 break;
            }
        }

        // Groups (reserved group IDs are not exported as categories)
        String groupName = "";
        // Groups with IDs 1, 2, 3 and 100 are left out. The mNameExt of each remaining group is
        // joined with ";" into the categories cell.
        if (cardModel.mGroups.size() > 0) {
            for (GroupModel groupModel : cardModel.mGroups) {
                if (groupModel.mID != 1 && groupModel.mID != 100 && groupModel.mID != 2 && groupModel.mID != 3) {
                    if (groupName.length() > 0)
                        groupName += ";";
                    groupName += groupModel.mNameExt;
                }
            }
        }
       appendValueByLocal(bw, TYPE.STRING, groupName);

        // Note
        if (cardModel.mNormalizedFields.get(11).size() > 0) {
            // The card's first note entry is appended after all the overflow lines. The combined
            // text is the last cell, so no comma follows it.
            for (CardFieldModel fieldModel : cardModel.mNormalizedFields.get(11)) {
                 notes = notes + fieldModel.mValue;
                 break;
            }
        }
       appendValueByLocal(bw, TYPE.STRING, notes, true);

        // Data rows end with CR LF, the same terminator the header uses.
        appendValueBySeparator(bw, "\r\n");
        return true;
    }

    /**
     * Writes one row in a 65-column layout, preceded by the header when nIndex is 1. This writer
     * serves the IWORKS, UTF8 and EXCEL2003 formats. Each type gets one or two fixed columns
     * filled first-come; every value without a free column becomes a labelled line in comment.
     * That text ends up in the Note cell, followed by the card's own note. Returns false only if
     * an IOException is thrown by the header write or the final newline.
     */
    private static boolean exportCSVForIWorks(Context context, Writer bw, CardModel cardModel, int nIndex) {
        boolean result = false;
        try {
            // Header
            if (nIndex == 1) {
                // The header has 65 quoted titles, and the appendValue calls below must produce
                // the same number of cells in the same order.
                bw.append("\"Group\",\"First\",\"Last\",\"First Phonetic\",\"Last Phonetic\",\"Middle\",\"Prefix\",\"Suffix\",\"Company\",\"Company Phonetic\",\"Job Title\",\"Department\",\"Phone (Mobile)\",\"Phone (iPhone)\",\"Phone (Home) 0\",\"Phone (Home) 1\",\"Phone (Work) 0\",\"Phone (Work) 1\",\"Phone (Main)\",\"Phone (Home Fax)\",\"Phone (Work Fax)\",\"Phone (Pager)\",\"Phone (Other)\",\"Phone (Google Voice)\",\"Email (Home)\",\"Email (Work)\",\"Email (Other)\",\"URL (Homepage)\",\"URL (Home)\",\"URL (Work)\",\"URL (Other)\",\"URL (Blog)\",\"URL (Profile)\",\"InstantMessage (MSN)\",\"InstantMessage (Skype)\",\"InstantMessage (QQ)\",\"InstantMessage (Yahoo)\",\"InstantMessage (ICQ)\",\"InstantMessage (Google Talk)\",\"InstantMessage (Jabber)\",\"InstantMessage (AIM)\",\"Date (Anniversary)\",\"Date (Birthday)\",\"Date (Other)\",\"Address (Home)\",\"Address - Street (Home)\",\"Address - City (Home)\",\"Address - State (Home)\",\"Address - ZIP (Home)\",\"Address - Country (Home)\",\"Address (Work)\",\"Address - Street (Work)\",\"Address - City (Work)\",\"Address - State (Work)\",\"Address - ZIP (Work)\",\"Address - Country (Work)\",\"Address (Other)\",\"Address - Street (Other)\",\"Address - City (Other)\",\"Address - State (Other)\",\"Address - ZIP (Other)\",\"Address - Country (Other)\",\"UnifiedBusinessNo\",\"NickName\",\"Note\"");
                bw.append("\n");
            }

            // Groups
            String groupName = "";
            // Group names are taken from mName, not the mNameExt used by the OUTLOOK writer, and
            // null or empty names are skipped. They are joined with ","; the quoting keeps those
            // commas inside one field.
            if (cardModel.mGroups.size() > 0) {
                for (GroupModel groupModel : cardModel.mGroups) {
                    if (groupModel.mName != null && groupModel.mName.length() > 0) {
                        if (groupName.length() > 0)
                            groupName += ",";
                        groupName += groupModel.mName;
                    }
                }
            }
            groupName = appendValue(bw, TYPE.STRING, groupName);

            // Name Detail
            String firstName = "";
            String lastName = "";
            String firstNameYomi = "";
            String lastNameYomi = "";
            String middleName = "";
            String namePrefix = "";
            String nameSuffix = "";
            // Only the first name entry is read. The cells follow the header order: first, last,
            // first phonetic, last phonetic, middle, prefix, suffix.
            if (cardModel.mNormalizedFields.get(0).size() > 0) {
                for (CardFieldModel fieldModel : cardModel.mNormalizedFields.get(0)) {
                    firstName = fieldModel.mData[1];
                    firstNameYomi = fieldModel.mData[5];
                    lastName = fieldModel.mData[3];
                    lastNameYomi = fieldModel.mData[7];
                    middleName = fieldModel.mData[2];
                    namePrefix = fieldModel.mData[0];
                    nameSuffix = fieldModel.mData[4];
                    break;
                }
            }
            firstName = appendValue(bw, TYPE.STRING, firstName);
            lastName = appendValue(bw, TYPE.STRING, lastName);
            firstNameYomi = appendValue(bw, TYPE.STRING, firstNameYomi);
            lastNameYomi = appendValue(bw, TYPE.STRING, lastNameYomi);
            middleName = appendValue(bw, TYPE.STRING, middleName);
            namePrefix = appendValue(bw, TYPE.STRING, namePrefix);
            nameSuffix = appendValue(bw, TYPE.STRING, nameSuffix);

            // Organization
            String organizationName = "";
            String organizationYomi = "";
            String organizationTitle = "";
            String organizationDepartment = "";
            // Only the first organization entry is used: slot 1 name, 2 phonetic name, 6 title, 4
            // department, written in that order.
            if (cardModel.mNormalizedFields.get(3).size() > 0) {
                for (CardFieldModel fieldModel : cardModel.mNormalizedFields.get(3)) {
                    organizationName = fieldModel.mData[1];
                    organizationYomi = fieldModel.mData[2];
                    organizationTitle = fieldModel.mData[6];
                    organizationDepartment = fieldModel.mData[4];
                    break;
                }
            }
            organizationName = appendValue(bw, TYPE.STRING, organizationName);
            organizationYomi = appendValue(bw, TYPE.STRING, organizationYomi);
            organizationTitle = appendValue(bw, TYPE.STRING, organizationTitle);
            organizationDepartment = appendValue(bw, TYPE.STRING, organizationDepartment);

            // Phone
            String phoneWork_0 = "";
            String phoneWork_1 = "";
            String phoneHome_0 = "";
            String phoneHome_1 = "";
            String phoneWorkFax = "";
            String phoneHomeFax = "";
            String phoneMobile = "";
            String phoneIphone = "";
            String phoneMain = "";
            String phonePager = "";
            String phoneOther = "";
            String comment = "";
            // Work and home numbers get two columns each, and the other listed subtypes one. A
            // number that arrives when its columns are full is added to comment. Subtypes outside
            // 601 to 609, and empty values, are dropped.
            if (cardModel.mNormalizedFields.get(1).size() > 0) {
                for (CardFieldModel fieldModel : cardModel.mNormalizedFields.get(1)) {
                    if (fieldModel.mValue != null && fieldModel.mValue.length() > 0) {
                        switch (fieldModel.mSubtype) {
                        case 601:
                            if (phoneWork_0.length() == 0)
                                phoneWork_0 = fieldModel.mValue;
                            else if (phoneWork_1.length() == 0)
                                phoneWork_1 = fieldModel.mValue;
                            else
                                comment += "Phone(Work) : " + fieldModel.mValue + "\n";
                            break;
                        case 603:
                            if (phoneHome_0.length() == 0)
                                phoneHome_0 = fieldModel.mValue;
                            else if (phoneHome_1.length() == 0)
                                phoneHome_1 = fieldModel.mValue;
                            else
                                comment += "Phone(Home) : " + fieldModel.mValue + "\n";
                            break;
                        case 605:
                            if (phoneWorkFax.length() == 0)
                                phoneWorkFax = fieldModel.mValue;
                            else
                                comment += "Phone(WorkFax) : " + fieldModel.mValue + "\n";
                            break;
                        case 602:
                            if (phoneMobile.length() == 0)
                                phoneMobile = fieldModel.mValue;
                            else
                                comment += "Phone(Mobile) : " + fieldModel.mValue + "\n";
                            break;
                        case 607:
                            if (phoneIphone.length() == 0)
                                phoneIphone = fieldModel.mValue;
                            else
                                comment += "Phone(iPhone) : " + fieldModel.mValue + "\n";
                            break;
                        case 609:
                            if (phoneHomeFax.length() == 0)
                                phoneHomeFax = fieldModel.mValue;
                            else
                                comment += "Phone(HomeFax) : " + fieldModel.mValue + "\n";
                            break;
                        case 606:
                            if (phoneMain.length() == 0)
                                phoneMain = fieldModel.mValue;
                            else
                                comment += "Phone(Main) : " + fieldModel.mValue + "\n";
                            break;
                        case 608:
                            if (phonePager.length() == 0)
                                phonePager = fieldModel.mValue;
                            else
                                comment += "Phone(Pager) : " + fieldModel.mValue + "\n";
                            break;
                        case 604:
                            if (phoneOther.length() == 0)
                                phoneOther = fieldModel.mValue;
                            else
                                comment += "Phone(Other) : " + fieldModel.mValue + "\n";
                            break;
                        }
                    }
                }
            }
            // Written in header order. The twelfth phone cell, "Phone (Google Voice)", is always
            // empty.
            appendValue(bw, TYPE.STRING, phoneMobile);
            appendValue(bw, TYPE.STRING, phoneIphone);
            appendValue(bw, TYPE.STRING, phoneHome_0);
            appendValue(bw, TYPE.STRING, phoneHome_1);
            appendValue(bw, TYPE.STRING, phoneWork_0);
            appendValue(bw, TYPE.STRING, phoneWork_1);
            appendValue(bw, TYPE.STRING, phoneMain);
            appendValue(bw, TYPE.STRING, phoneHomeFax);
            appendValue(bw, TYPE.STRING, phoneWorkFax);
            appendValue(bw, TYPE.STRING, phonePager);
            appendValue(bw, TYPE.STRING, phoneOther);
            appendValue(bw, TYPE.STRING, "");

            // Email
            String emailWork = "";
            String emailHome = "";
            String emailOther = "";
            // Each email subtype has one column. The first non-empty value of each subtype fills
            // it, and later ones go to comment.
            if (cardModel.mNormalizedFields.get(2).size() > 0) {
                for (CardFieldModel fieldModel : cardModel.mNormalizedFields.get(2)) {
                    if (fieldModel.mValue != null && fieldModel.mValue.length() > 0) {
                        switch (fieldModel.mSubtype) {
                        case 701:
                            if (emailWork.length() == 0)
                                emailWork = fieldModel.mValue;
                            else
                                comment += "Email(Work) : " + fieldModel.mValue + "\n";
                            break;
                        case 702:
                            if (emailHome.length() == 0)
                                emailHome = fieldModel.mValue;
                            else
                                comment += "Email(Home) : " + fieldModel.mValue + "\n";
                            break;
                        case 703:
                            if (emailOther.length() == 0)
                                emailOther = fieldModel.mValue;
                            else
                                comment += "Email(Other) : " + fieldModel.mValue + "\n";
                            break;
                        }
                    }
                }
            }
            appendValue(bw, TYPE.STRING, emailHome);
            appendValue(bw, TYPE.STRING, emailWork);
            appendValue(bw, TYPE.STRING, emailOther);

            // Website
            String websiteHomepage = "";
            String websiteWork = "";
            String websiteHome = "";
            String websiteOther = "";
            String websiteBlog = "";
            String websiteProfile = "";
            // Subtypes 801 to 804, 809 and 810 get one column each. Subtypes 805 to 808 have no
            // column and are always added to comment under their own labels.
            if (cardModel.mNormalizedFields.get(5).size() > 0) {
                for (CardFieldModel fieldModel : cardModel.mNormalizedFields.get(5)) {
                    if (fieldModel.mValue != null && fieldModel.mValue.length() > 0) {
                        switch (fieldModel.mSubtype) {
                        case 801:
                            if (websiteHomepage.length() == 0)
                                websiteHomepage += fieldModel.mValue;
                            else
                                 comment += "URL(Homepage) : " + fieldModel.mValue + "\n";
                            break;
                        case 802:
                            if (websiteWork.length() == 0)
                                websiteWork += fieldModel.mValue;
                            else
                                comment += "URL(Work) : " + fieldModel.mValue + "\n";
                            break;
                        case 803:
                            if (websiteHome.length() == 0)
                                websiteHome += fieldModel.mValue;
                            else
                                comment += "URL(Home) : " + fieldModel.mValue + "\n";
                            break;
                        case 805:
                            comment += "URL(Facebook) : " + fieldModel.mValue + "\n";
                            break;
                        case 804:
                            if (websiteOther.length() == 0)
                                websiteOther += fieldModel.mValue;
                            else
                                comment += "URL(Other) : " + fieldModel.mValue + "\n";
                            break;
                        case 806:
                            comment += "URL(Twitter) : " + fieldModel.mValue + "\n";
                            break;
                        case 807:
                            comment += "URL(Plurk) : " + fieldModel.mValue + "\n";
                            break;
                        case 808:
                            comment += "URL(Linkedin) : " + fieldModel.mValue + "\n";
                            break;
                        case 809:
                            if (websiteBlog.length() == 0)
                                websiteBlog += fieldModel.mValue;
                            else
                                comment += "URL(Blog) : " + fieldModel.mValue + "\n";
                            break;
                        case 810:
                            if (websiteProfile.length() == 0)
                                websiteProfile += fieldModel.mValue;
                            else
                                comment += "URL(Profile) : " + fieldModel.mValue + "\n";
                            break;
                        }
                    }
                }
            }
            // Written in header order (homepage, home, work, other, blog, profile), not in the
            // order of the subtype codes.
            appendValue(bw, TYPE.STRING, websiteHomepage);
            appendValue(bw, TYPE.STRING, websiteHome);
            appendValue(bw, TYPE.STRING, websiteWork);
            appendValue(bw, TYPE.STRING, websiteOther);
            appendValue(bw, TYPE.STRING, websiteBlog);
            appendValue(bw, TYPE.STRING, websiteProfile);

            // IM
            String imMsn = "";
            String imSkype = "";
            String imQq = "";
            String imYahoo = "";
            String imIcq = "";
            String imGoogleTalk = "";
            String imJabber = "";
            String imAim = "";
            // Each IM subtype from 901 to 908 gets one column, and repeats go to comment. The
            // columns are then written in the header's order, which differs from the subtype
            // numbering.
            if (cardModel.mNormalizedFields.get(6).size() > 0) {
                for (CardFieldModel fieldModel : cardModel.mNormalizedFields.get(6)) {
                    if (fieldModel.mValue != null && fieldModel.mValue.length() > 0) {
                        switch (fieldModel.mSubtype) {
                        case 901:
                            if (imSkype.length() == 0)
                                imSkype = fieldModel.mValue;
                            else
                                comment += "InstantMessage(Skype) : " + fieldModel.mValue + "\n";
                            break;
                        case 902:
                            if (imMsn.length() == 0)
                                imMsn = fieldModel.mValue;
                            else
                                comment += "InstantMessage(MSN) : " + fieldModel.mValue + "\n";
                            break;
                        case 903:
                            if (imYahoo.length() == 0)
                                imYahoo = fieldModel.mValue;
                            else
                                comment += "InstantMessage(Yahoo) : " + fieldModel.mValue + "\n";
                            break;
                        case 904:
                            if (imIcq.length() == 0)
                                imIcq = fieldModel.mValue;
                            else
                                comment += "InstantMessage(ICQ) : " + fieldModel.mValue + "\n";
                            break;
                        case 905:
                            if (imQq.length() == 0)
                                imQq = fieldModel.mValue;
                            else
                                comment += "InstantMessage(QQ) : " + fieldModel.mValue + "\n";
                            break;
                        case 906:
                            if (imJabber.length() == 0)
                                imJabber = fieldModel.mValue;
                            else
                                comment += "InstantMessage(Jabber) : " + fieldModel.mValue + "\n";
                            break;
                        case 907:
                            if (imGoogleTalk.length() == 0)
                                imGoogleTalk = fieldModel.mValue;
                            else
                                comment += "InstantMessage(Google Talk) : " + fieldModel.mValue + "\n";
                            break;
                        case 908:
                            if (imAim.length() == 0)
                                imAim = fieldModel.mValue;
                            else
                                comment += "InstantMessage(Aim) : " + fieldModel.mValue + "\n";
                            break;
                        }
                    }
                }
            }
            appendValue(bw, TYPE.STRING, imMsn);
            appendValue(bw, TYPE.STRING, imSkype);
            appendValue(bw, TYPE.STRING, imQq);
            appendValue(bw, TYPE.STRING, imYahoo);
            appendValue(bw, TYPE.STRING, imIcq);
            appendValue(bw, TYPE.STRING, imGoogleTalk);
            appendValue(bw, TYPE.STRING, imJabber);
            appendValue(bw, TYPE.STRING, imAim);

            // Event
            String eventBirthday = "";
            // The first non-empty birthday fills the column and later ones go to comment. Each is
            // cut to its first space-separated token.
            if (cardModel.mNormalizedFields.get(7).size() > 0) {
                for (CardFieldModel fieldModel : cardModel.mNormalizedFields.get(7)) {
                    if (fieldModel.mValue != null && fieldModel.mValue.length() > 0) {
                        String dateValue = fieldModel.mValue;
                        String[] date = fieldModel.mValue.split(" ");
                        if(date != null && date.length > 0) {
                            dateValue = date[0].trim();
                        }
                        if (eventBirthday.length() == 0)
                            eventBirthday = dateValue;
                        else
                             comment += "Date(Birthday) : " + dateValue + "\n";
                    }
                }
            }
            String eventAnniversary = "";
            String eventOther = "";
            // Anniversary (1002) and other (1003) dates get one column each; later dates of either
            // kind are added to comment.
            if (cardModel.mNormalizedFields.get(8).size() > 0) {
                for (CardFieldModel fieldModel : cardModel.mNormalizedFields.get(8)) {
                    String dateValue = "";
                    if (fieldModel.mValue != null && fieldModel.mValue.length() > 0) {
                        dateValue = fieldModel.mValue;
                        String[] date = fieldModel.mValue.split(" ");
                        if(date != null && date.length > 0) {
                            dateValue = date[0].trim();
                        }
                    }
                    switch (fieldModel.mSubtype) {
                    case 1002:
                        if (dateValue != null && dateValue.length() > 0) {
                            if (eventAnniversary.length() == 0)
                                eventAnniversary = dateValue;
                            else
                                comment += "Date(Anniversary) : " + dateValue + "\n";
                        }
                        break;
                    case 1003:
                        if (dateValue != null && dateValue.length() > 0) {
                            if (eventOther.length() == 0)
                                eventOther = dateValue;
                            else
                                comment += "Date(Other) : " + dateValue + "\n";
                        }
                        break;
                    }
                }
            }
            // Header order is anniversary, birthday, other.
            appendValue(bw, TYPE.DATE, eventAnniversary);
            appendValue(bw, TYPE.DATE, eventBirthday);
            appendValue(bw, TYPE.DATE, eventOther);

            // Address
            String addressWork = "";
            String addressWStreet = "";
            String addressWCity = "";
            String addressWState = "";
            String addressWZip = "";
            String addressWCountry = "";

            String addressHome = "";
            String addressHStreet = "";
            String addressHCity = "";
            String addressHState = "";
            String addressHZip = "";
            String addressHCountry = "";

            String addressOther = "";
            String addressOStreet = "";
            String addressOCity = "";
            String addressOState = "";
            String addressOZip = "";
            String addressOCountry = "";

            // Each address is first rendered as one line by AddressUtil.getFullAddress. An address
            // whose rendering is null or empty is skipped entirely, even if some of its parts are
            // filled. The first rendered address of subtypes 301, 302 and 303 fills the combined
            // cell plus five part cells, later ones go to comment, and other subtypes are dropped.
            if (cardModel.mNormalizedFields.get(4).size() > 0) {
                for (CardFieldModel fieldModel : cardModel.mNormalizedFields.get(4)) {
                    String tmpStreet = fieldModel.mData[0];
                    String tmpCity = fieldModel.mData[1];
                    String tmpState = fieldModel.mData[2];
                    String tmpZip = fieldModel.mData[3];
                    String tmpCountry = fieldModel.mData[4];
                    String tmpIso = fieldModel.mData[5];
                    String tmpRegionId = fieldModel.mData[7];
                    // -1 is passed when slot 7 is empty. A non-empty slot must be a decimal int,
                    // or Integer.valueOf throws NumberFormatException, which the IOException
                    // handler does not catch.
                    int nRegionID = -1;
                    if (tmpRegionId.length() > 0)
                        nRegionID = Integer.valueOf(tmpRegionId);
                    String tmpAddress = AddressUtil.getFullAddress(tmpStreet, tmpCity, tmpState, tmpZip, tmpCountry, tmpIso , nRegionID , -1, AddressUtil.getSystemLanguage(), true);
                    if (tmpAddress != null && tmpAddress.length() > 0) {
                        switch (fieldModel.mSubtype) {
                        case 301:
                            if (addressWork.length() == 0) {
                                addressWork = tmpAddress;
                                addressWStreet = tmpStreet;
                                addressWCity = tmpCity;
                                addressWState = tmpState;
                                addressWZip = tmpZip;
                                addressWCountry = tmpCountry;
                            } else {
                                comment += "Address(Work) : " + tmpAddress + "\n";
                            }
                            break;
                        case 302:
                            if (addressHome.length() == 0) {
                                addressHome = tmpAddress;
                                addressHStreet = tmpStreet;
                                addressHCity = tmpCity;
                                addressHState = tmpState;
                                addressHZip = tmpZip;
                                addressHCountry = tmpCountry;
                                break;
                            } else {
                                comment += "Address(Home) : " + tmpAddress + "\n";
                            }
                            break;
                        case 303:
                            if (addressOther.length() == 0) {
                                addressOther = tmpAddress;
                                addressOStreet = tmpStreet;
                                addressOCity = tmpCity;
                                addressOState = tmpState;
                                addressOZip = tmpZip;
                                addressOCountry = tmpCountry;
                            } else {
                                comment += "Address(Other) : " + tmpAddress + "\n";
                            }
                            break;
                        }
                    }
                }
            }
            // Header order is home, work, other, each written as the combined address and then
            // street, city, state, ZIP and country.
            appendValue(bw, TYPE.STRING, addressHome);
            appendValue(bw, TYPE.STRING, addressHStreet);
            appendValue(bw, TYPE.STRING, addressHCity);
            appendValue(bw, TYPE.STRING, addressHState);
            appendValue(bw, TYPE.STRING, addressHZip);
            appendValue(bw, TYPE.STRING, addressHCountry);

            appendValue(bw, TYPE.STRING, addressWork);
            appendValue(bw, TYPE.STRING, addressWStreet);
            appendValue(bw, TYPE.STRING, addressWCity);
            appendValue(bw, TYPE.STRING, addressWState);
            appendValue(bw, TYPE.STRING, addressWZip);
            appendValue(bw, TYPE.STRING, addressWCountry);

            appendValue(bw, TYPE.STRING, addressOther);
            appendValue(bw, TYPE.STRING, addressOStreet);
            appendValue(bw, TYPE.STRING, addressOCity);
            appendValue(bw, TYPE.STRING, addressOState);
            appendValue(bw, TYPE.STRING, addressOZip);
            appendValue(bw, TYPE.STRING, addressOCountry);

            // UnifiedBusinessNo is not stored on the card; keep its column empty
            appendValue(bw, TYPE.STRING, "");

            // Only the first nickname entry is used.
            String nickName = "";
            if (cardModel.mNormalizedFields.get(9).size() > 0) {
                for (CardFieldModel fieldModel : cardModel.mNormalizedFields.get(9)) {
                    nickName = fieldModel.mValue;
                    break;
                }
            }
            nickName = appendValue(bw, TYPE.STRING, nickName);

            // Note: the overflow entries followed by the card's note
            if (cardModel.mNormalizedFields.get(11).size() > 0) {
                // The card's first note entry is appended after the overflow lines. With no
                // overflow and no note, the Note cell is left empty.
                for (CardFieldModel fieldModel : cardModel.mNormalizedFields.get(11)) {
                    comment += fieldModel.mValue;
                    break;
                }
            }
            appendValue(bw, TYPE.STRING, comment);
            // Rows end with a bare line feed, as the header does.
            bw.append("\n");

            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Reuses the IWORKS row writer with the index fixed at 1. The IWORKS header row is therefore
     * written before this card's row on every call, and the running count from exportCSV is not
     * used.
     */
    private static boolean exportCSVForExcel(Context context, Writer bw, CardModel cardModel) {
        return exportCSVForIWorks(context, bw, cardModel, 1);

    }

    /**
     * Shorthand for a cell that is not last in its row, so a comma always follows it.
     */
    private static String appendValue(Writer bw, int nType, String strValue) {
        return appendValue(bw, nType, strValue, false);
    }

    /**
     * Writes one CSV cell and, unless bIsLastValue is set, the comma after it; an empty cell still
     * gets its comma, so later cells keep their columns. STRING: non-empty text has each double
     * quote doubled and is wrapped in quotes, e.g. Bob "B" becomes "Bob ""B""". DATE: text is
     * parsed and reformatted in UTC, then quoted; on a failure the original is written unquoted.
     * Returns the escaped text for STRING and the original for DATE.
     */
    private static String appendValue(Writer bw, int nType, String strValue, boolean bIsLastValue) {
        String tmpStr = strValue;

        if (nType == TYPE.STRING) {
            if (strValue != null && strValue.length() > 0) {
                strValue = strValue.replace("\"", "\"\"");
                tmpStr = "\"" + strValue + "\"";
            } else {
                tmpStr = "";
            }
        }
        else if (nType == TYPE.DATE) {
            // StringUtil.isValid gates the conversion; when it fails, tmpStr keeps the original
            // value.
            if (StringUtil.isValid(strValue)) {
                try {
                    long nUnixTime = DateTimeUtil.convertStringToUnixTime(strValue, "yyyy-MM-dd'T'HH:mm:ss'Z'");
                    tmpStr = DateTimeUtil.convertUnixTimeToString(nUnixTime, "'yyyy'-'MM'-'dd'", TimeZone.getTimeZone("UTC"));
                    if (tmpStr != null && tmpStr.length() > 0) {
                        tmpStr = "\"" + tmpStr + "\"";
                    } else {
                        tmpStr = strValue;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    tmpStr = strValue;
                }
            }
        }

        try {
            // An empty cell writes nothing but the separator, so two commas in a row mark an empty
            // column.
            if (tmpStr.length() > 0)
                bw.append(tmpStr);
            // bIsLastValue suppresses only the comma; the caller writes the row terminator itself.
            if (!bIsLastValue)
                bw.append(",");
        } catch (IOException e) {
            e.printStackTrace();
        }

        return strValue;
    }

    /**
     * Writes the separator unchanged, but only if UTF8ToASCIIString converts it without an
     * exception; the converted copy is discarded. An empty string writes nothing.
     */
    private static void appendValueBySeparator(Writer bw, String strValue) {
        try {
            if (strValue.length() > 0) {
                String tmp = UTF8ToASCIIString(strValue);
                if (tmp != null)
                    bw.append(strValue);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Quotes a header title the same way as a STRING cell, doubling any inner quotes, and writes
     * it without a comma, so callers add the separators. The title is written only if
     * UTF8ToASCIIString returns non-null for the quoted text. Returns the escaped title.
     */
    private static String appendValueByTitle(Writer bw, String strValue) {
        String tmpStr = strValue;

        if (strValue != null && strValue.length() > 0) {
            strValue = strValue.replace("\"", "\"\"");
            tmpStr = "\"" + strValue + "\"";
        } else {
            tmpStr = "";
        }

        try {
            if (tmpStr.length() > 0) {
                String tmp = UTF8ToASCIIString(tmpStr);
                if (tmp != null)
                    bw.append(tmpStr);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return strValue;
    }

    /**
     * Shorthand for a non-final cell in an OUTLOOK row.
     */
    private static String appendValueByLocal(Writer bw, int nType, String strValue) {
        return appendValueByLocal(bw, nType, strValue, false);
    }

    /**
     * Counterpart of appendValue for the OUTLOOK layout: same quoting for STRING, same parse for
     * DATE but a different output pattern. The cell text is written only if UTF8ToASCIIString
     * converts it without error; otherwise the cell is left empty. The comma is still written
     * unless bIsLastValue is set, so the row keeps its column count.
     */
    private static String appendValueByLocal(Writer bw, int nType, String strValue, boolean bIsLastValue) {
        String tmpStr = strValue;

        if (nType == TYPE.STRING) {
            if (strValue != null && strValue.length() > 0) {
                strValue = strValue.replace("\"", "\"\"");
                tmpStr = "\"" + strValue + "\"";
            } else {
                tmpStr = "";
            }

        } else if (nType == TYPE.DATE) {
            tmpStr = strValue;
            if (StringUtil.isValid(tmpStr)) {
                try {
                    long nUnixTime = DateTimeUtil.convertStringToUnixTime(tmpStr, "yyyy-MM-dd'T'HH:mm:ss'Z'");
                    tmpStr = DateTimeUtil.convertUnixTimeToString(nUnixTime, "'MM'/'dd'/'yyyy'", TimeZone.getTimeZone("UTC"));
                    if (tmpStr != null && tmpStr.length() > 0) {
                        tmpStr = "\"" + tmpStr + "\"";
                    } else {
                        tmpStr = strValue;
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                    tmpStr = strValue;
                }
            } else {
                // An invalid date keeps the original text, which is then written unquoted.
                tmpStr = strValue;
            }
        }

        try {
            // The conversion result is only checked for null; the original text, not the
            // round-tripped copy, is what gets written.
            if (tmpStr.length() > 0) {
                String tmp = UTF8ToASCIIString(tmpStr);
                if (tmp != null)
                    bw.append(tmpStr);
            }

            if (!bIsLastValue)
                bw.append(",");
        } catch (IOException e) {
            e.printStackTrace();
        }

        return strValue;
    }

    /**
     * Encodes and decodes the text with a charset picked from the default locale's country: BIG5
     * for TW and HK, GBK for CN, SHIFT-JIS for JP, EUC-KR for KR, US-ASCII otherwise. Returns the
     * decoded string, or null when any exception is thrown, such as UnsupportedEncodingException
     * for the charset name. A null argument also yields null, through the generic catch.
     */
    private static String UTF8ToASCIIString(String strUTF8) {
        byte[] utf8 = null;
        String strASCII = null;
        String charSet = "US-ASCII";

        try {
            // The country code, not the language, picks the charset, and the comparisons ignore
            // case.
            String strLocal = Locale.getDefault().getCountry();
            if (strLocal.compareToIgnoreCase("TW") == 0 || strLocal.compareToIgnoreCase("HK") == 0 )
                charSet = "BIG5";
            else if (strLocal.compareToIgnoreCase("CN") == 0)
                charSet = "GBK";
            else if (strLocal.compareToIgnoreCase("JP") == 0)
                charSet = "SHIFT-JIS";
            else if (strLocal.compareToIgnoreCase("KR") == 0)
                charSet = "EUC-KR";

            utf8 = strUTF8.getBytes(charSet);
            strASCII = new String(utf8, charSet);
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return strASCII;
    }

    /**
     * Returns the same locale-dependent charset name that UTF8ToASCIIString uses, so the OUTLOOK
     * file encoding matches the per-cell check. The country table appears in three methods;
     * changing one without the others makes the file charset and the cell check disagree.
     */
    private static String getCharSet() {
        String charSet = "US-ASCII";

        String strLocal = Locale.getDefault().getCountry();
        if (strLocal.compareToIgnoreCase("TW") == 0 || strLocal.compareToIgnoreCase("HK") == 0 )
            charSet = "BIG5";
        else if (strLocal.compareToIgnoreCase("CN") == 0)
            charSet = "GBK";
        else if (strLocal.compareToIgnoreCase("JP") == 0)
            charSet = "SHIFT-JIS";
        else if (strLocal.compareToIgnoreCase("KR") == 0)
            charSet = "EUC-KR";

        return charSet;
    }

    /**
     * Encodes the text with the same locale-dependent charset and returns the raw bytes. It
     * returns null when the charset name is unsupported, and also when another exception, such as
     * one from a null argument, is printed.
     */
    private static byte[] UTF8ToASCII(String strUTF8) {
        byte[] utf8 = null;
        String charSet = "US-ASCII";

        try {
            String strLocal = Locale.getDefault().getCountry();
            if (strLocal.compareToIgnoreCase("TW") == 0 || strLocal.compareToIgnoreCase("HK") == 0 )
                charSet = "BIG5";
            else if (strLocal.compareToIgnoreCase("CN") == 0)
                charSet = "GBK";
            else if (strLocal.compareToIgnoreCase("JP") == 0)
                charSet = "SHIFT-JIS";
            else if (strLocal.compareToIgnoreCase("KR") == 0)
                charSet = "EUC-KR";

            utf8 = strUTF8.getBytes(charSet);
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
            utf8 = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return utf8;
    }
}
