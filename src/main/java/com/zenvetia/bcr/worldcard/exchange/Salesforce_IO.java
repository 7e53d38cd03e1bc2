/*
 * Converts locally stored business cards into Salesforce Contact or Lead records and pushes them
 * to Salesforce in batches, reporting progress and errors to an optional Handler. insertSalesforce
 * and updateSalesforce read each card back from the local database by ID, map its normalized
 * fields into a SalesforceDataModel, and send the models through the support library's
 * insertRecords or updateRecords, collecting a map from card ID to Salesforce ID.
 * HandleRecordUpdate is the single-card entry point: it saves the card locally first, decides
 * between the insert and update paths from the card's stored Salesforce ID, and then marks the
 * card's groups as uploaded or unuploaded and broadcasts the change. The two date helpers turn
 * card date strings into WCXFDate values for the birthdate field. All public methods perform
 * network work and are meant to run off the UI thread.
 */
package com.zenvetia.bcr.worldcard.exchange;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.zenvetia.bcr.wcxf.WCXFModel;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.ppbasicsupport.PPLog;
import com.zenvetia.ppsalesforcesupport.Exceptions.RecordContentErrorException;
import com.zenvetia.ppsalesforcesupport.Exceptions.UnknownTypeException;
import com.zenvetia.ppsalesforcesupport.SalesForceOAuthActivity;
import com.zenvetia.ppsalesforcesupport.model.SalesforceDataModel;
import com.zenvetia.ppsalesforcesupport.model.picklistItemClass;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 產生Salesforce 的物件欄位的相關資訊。
 */
public class Salesforce_IO {

    /**
     * Message of the last failed existence query in HandleRecordUpdate; it is static, so it is
     * shared by every call and thread and each failure overwrites it.
     */
    private static String mErrorMessage;

    /**
     * Progress message sent to the Handler; arg1 carries the percentage of the input card list
     * processed so far, computed from the batch counter.
     */
    public static final int MESSAGE_SALESFORCE_STEP_COUNT = 9000;
    public static final int MESSAGE_SALESFORCE_OVER_TIMES = 9001;
    /**
     * Error message sent to the Handler when a batch upload throws RecordContentErrorException;
     * obj carries the exception text with "[Name]" replaced by "[Company]".
     */
    public static final int MESSAGE_SALESFORCE_ERROR_HAPPENED = 9002;

    /**
     * 新增名片到系統中<br>
     * 本處將會大量透過update Salesforce ,請務必在非UI 線程中操作 <br>
     * <br>
     */
    public static Map<String, String> insertSalesforce(Context context, ArrayList<String> mCardID,
                                              Handler mH) {
        // Filled from each batch result with card ID to Salesforce ID entries (HandleRecordUpdate
        // looks entries up by card ID); a batch that throws contributes nothing, so its cards are
        // absent from the returned map.
        Map<String, String> mIntegrationData = new HashMap<String, String>();

        // Batch buffer of models waiting to be sent; it is flushed and cleared every time Count
        // reaches a multiple of 100 and once more after the loop.
        List<SalesforceDataModel> m = new ArrayList<SalesforceDataModel>();

        // Count starts at 1 and is pre-incremented after each added model, so the first flush
        // happens after the 99th model (Count becomes 100) and later flushes after every further
        // 100 models.
        int Count = 1;
        for (String CardID : mCardID) {
            // Cards that do not pass queryCardExist with flag 1 get no model and do not advance
            // Count, but the progress percentage still divides by the full input size, so skipped
            // cards keep the final figure below 100.
            if (!Card.queryCardExist(CardID, 1)) {
                continue;
            }
            SalesforceDataModel model = new SalesforceDataModel();
            // When the full card cannot be loaded the model is still added to the batch, but with
            // no card ID or fields set.
            CardModel CM = Card.queryCompletedCard(context, CardID);
            // 檢查名片是不是存在
            if (CM == null) {
                // 沉默
            } else {
                // Remembers the raw record-type text so the address mapping below can choose
                // between Contact and Lead fields.
                String modeControl = null;
                try {
                    // Key 20 holds the record type; each non-empty entry overwrites the previous
                    // one, so the last one wins. Matching is a case-insensitive prefix test, so
                    // "leads" becomes Lead; text matching neither prefix leaves the type unset but
                    // still becomes modeControl.
                    if (CM.mNormalizedFields.get(20).size() > 0) {
                        for (CardFieldModel type : CM.mNormalizedFields.get(20)) {
                            if (type.mValue != null && type.mValue.length() > 0) {
                                modeControl = type.mValue;
                                if (type.mValue.toLowerCase().startsWith("Contact".toLowerCase())) {
                                    model.setType("Contact");
                                } else if (type.mValue.toLowerCase().startsWith(
                                        "Lead".toLowerCase())) {

                                    model.setType("Lead");
                                }
                            }
                        }
                    }
                } catch (UnknownTypeException e1) {
                    // A failure while setting the type is only printed; the card is still mapped
                    // and uploaded with whatever type the model already had.
                    e1.printStackTrace();
                }
                model.setCardID(CardID);
                if (CM.mModifiedTime != null && CM.mModifiedTime.length() > 0
                        && !CM.mModifiedTime.startsWith("0000-00-00")) {
                    getWCXFDateByString(CM.mModifiedTime);
                }

                // Name entries store prefix, first, middle, last and suffix in mData slots 0 to 4;
                // only first and last go to the model, and with several name entries the last one
                // wins.
                if (CM.mNormalizedFields.get(0).size() > 0) {
                    for (CardFieldModel name : CM.mNormalizedFields.get(0)) {
                        WCXFModel.WCCardName cardName = new WCXFModel.WCCardName();

                        cardName.mPrefix = name.mData[0];
                        cardName.mFirst = name.mData[1];
                        model.setFirstName(cardName.mFirst);
                        cardName.mMiddle = name.mData[2];
                        cardName.mLast = name.mData[3];
                        model.setLastName(cardName.mLast);
                        cardName.mFull = CardModelManager.getCombinedFullName(context, cardName.mFirst,
                                cardName.mMiddle, cardName.mLast);

                        cardName.mSuffix = name.mData[4];
                        // On insert the suffix text is sent as the salutation unchanged, without
                        // checking it against the Salutation picklist the way updateSalesforce
                        // does.
                        if (SalesForceOAuthActivity.getSalutationListStatus()) {
                            if (cardName.mSuffix != null && !cardName.mSuffix.isEmpty()) {
                                model.setSalutation(cardName.mSuffix);
                            } else {
                                model.setSalutation("");
                            }
                        } else {

                            // Null rather than an empty string is set when the org's salutation
                            // list is unavailable, keeping the two cases apart for the support
                            // library.
                            model.setSalutation(null);
                        }
                    }
                }

                // The guard checks the address list (key 4) that the loop reads, so addresses
                // are mapped whenever the card has at least one address entry.
                if (CM.mNormalizedFields.get(4).size() > 0) {

                    // Address entries keep street, city, state, ZIP, country, country code, GPS
                    // and format in mData slots 0 to 7; only street through country reach
                    // Salesforce.
                    for (CardFieldModel name : CM.mNormalizedFields.get(4)) {
                        WCXFModel.WCCardAddressDetail cardAddressDetail = new WCXFModel.WCCardAddressDetail();

                        cardAddressDetail.mStreet = name.mData[0];

                        cardAddressDetail.mCity = name.mData[1];

                        cardAddressDetail.mState = name.mData[2];

                        cardAddressDetail.mZIP = name.mData[3];

                        cardAddressDetail.mCountry = name.mData[4];

                        cardAddressDetail.mCountryCode = name.mData[5];

                        cardAddressDetail.mGPS = name.mData[6];

                        String format = name.mData[7];
                        if (format != null && format.length() > 0) {
                            // Integer.valueOf throws NumberFormatException for non-numeric format
                            // text; it is not caught in this method, so it propagates to the
                            // caller.
                            cardAddressDetail.mFormat = Integer.valueOf(format);
                        }

                        // 工作地址依類型放到 Contact 的郵寄地址或 Lead 的地址，其他地址放到 Contact 的其他地址
                        if (name.mSubtype == 301) {
                            if (modeControl != null && modeControl.toLowerCase().startsWith(
                                    "Contact".toLowerCase())) {
                                model.setContactMailingStreet(cardAddressDetail.mStreet);
                                model.setContactMailingCity(cardAddressDetail.mCity);
                                model.setContactMailingState(cardAddressDetail.mState);
                                model.setContactMailingPostalCode(cardAddressDetail.mZIP);
                                model.setContactMailingCountry(cardAddressDetail.mCountry);
                            } else if (modeControl != null && modeControl.toLowerCase().startsWith(
                                    "Lead".toLowerCase())) {
                                model.setLeadStreet(cardAddressDetail.mStreet);
                                model.setLeadCity(cardAddressDetail.mCity);
                                model.setLeadState(cardAddressDetail.mState);
                                model.setLeadPostalCode(cardAddressDetail.mZIP);
                                model.setLeadCountry(cardAddressDetail.mCountry);
                            }
                        } else if (name.mSubtype == 303) {
                            model.setContactOtherStreet(cardAddressDetail.mStreet);
                            model.setContactOtherCity(cardAddressDetail.mCity);
                            model.setContactOtherState(cardAddressDetail.mState);
                            model.setContactOtherPostalCode(cardAddressDetail.mZIP);
                            model.setContactOtherCountry(cardAddressDetail.mCountry);

                        }
                    }

                }

                if (CM.mNormalizedFields.get(3).size() > 0) {
                    // Company entries keep the name in mData[1], its phonetic form in [2], the
                    // department in [4] and the title in [6]; each entry overwrites the values set
                    // by the previous one.
                    for (CardFieldModel company : CM.mNormalizedFields.get(3)) {

                        String companyName = null;
                        companyName = company.mData[1];
                        if (companyName != null && companyName.length() > 0) {
                            WCXFModel.WCCardCompany cardCompany = new WCXFModel.WCCardCompany();
                            cardCompany.mName = company.mData[1];
                            cardCompany.mPhonetic = company.mData[2];

                            model.setCompany(cardCompany.mName);

                        } else {
                            // An empty company name is sent as "" instead of being left unset, so
                            // a later entry without a name clears a name set by an earlier one.
                            model.setCompany("");
                        }


                        String contactDeparetment = company.mData[4];
                        if (contactDeparetment != null && contactDeparetment.length() > 0) {
                            model.setContactDepartment(contactDeparetment);

                        }

                        String title = company.mData[6];
                        if (title != null && title.length() > 0) {
                            model.setTitle(title);

                        }

                    }
                }

                if (CM.mNormalizedFields.get(2).size() > 0) {
                    for (CardFieldModel email : CM.mNormalizedFields.get(2)) {
                        if (email.mValue != null && email.mValue.length() > 0) {
                            // Only subtype 701 emails are exported; any other email subtype on the
                            // card is not sent, and among several 701 entries the last wins.
                            if (email.mSubtype == 701) {
                                model.setEmail(email.mValue);

                            }
                        }
                    }
                }

                if (CM.mNormalizedFields.get(1).size() > 0) {
                    for (CardFieldModel phone : CM.mNormalizedFields.get(1)) {
                        if (phone.mValue != null && phone.mValue.length() > 0) {
                            // Phone subtypes map as 601 to Phone, 602 to MobilePhone, 603 to home,
                            // 604 to other and 605 to Fax; other subtypes are dropped, and a later
                            // number of the same subtype replaces an earlier one.
                            if (phone.mSubtype == 602) {
                                model.setMobilePhone(phone.mValue);

                            } else if (phone.mSubtype == 601) {
                                model.setPhone(phone.mValue);


                            } else if (phone.mSubtype == 603) {
                                model.setContactHomePhone(phone.mValue);

                            } else if (phone.mSubtype == 605) {

                                model.setFax(phone.mValue);


                            } else if (phone.mSubtype == 604) {
                                model.setContactOtherPhone(phone.mValue);

                            }
                        }
                    }
                }

                if (CM.mNormalizedFields.get(5).size() > 0) {
                    for (CardFieldModel website : CM.mNormalizedFields.get(5)) {
                        if (website.mValue != null && website.mValue.length() > 0) {
                            // Only subtype 802 websites are exported, and they go to the Lead
                            // website field whatever the record type.
                            if (website.mSubtype == 802) {
                                model.setLeadWebsite(website.mValue);

                            }
                        }
                    }
                }

                if (CM.mNormalizedFields.get(7).size() > 0) {
                    for (CardFieldModel phone : CM.mNormalizedFields.get(7)) {
                        if (phone.mValue != null && phone.mValue.length() > 0) {
                            // Key 7 values are parsed with getWCXFDateByString; a value it cannot
                            // parse returns null and the birthdate is simply not set.
                            WCXFModel.WCXFDate date = getWCXFDateByString(phone.mValue);
                            if (date != null) {
                                model.setContactBirthdate(date.getDateString());

                            }
                        }
                    }
                }

                if (CM.mNormalizedFields.get(11).size() > 0) {
                    for (CardFieldModel notes : CM.mNormalizedFields.get(11)) {
                        if (notes.mValue != null && notes.mValue.length() > 0) {
                            // Notes overwrite one another, so only the last non-empty note becomes
                            // the description.
                            model.setDescription(notes.mValue);

                        }
                    }
                }


                // On insert each picklist field (source 17, industry 18, status 16, rating 19) is
                // reset to null only when the card has an entry for it and the org's list is
                // unavailable; a card without entries leaves the field untouched.
                if (CM.mNormalizedFields.get(17).size() > 0) {
                    if (SalesForceOAuthActivity.getLeadSourceListStatus()) {
                        for (CardFieldModel ScannedSource : CM.mNormalizedFields.get(17)) {

                            // Only null is rejected here, so an empty lead source string is still
                            // sent; status below also rejects empty strings.
                            if (ScannedSource.mValue != null ) {
                                PPLog.debugLog("20190407", "清空 Lead Source");
                                model.setLeadSource(ScannedSource.mValue);
                            }
                        }
                    } else {
                        model.setLeadSource(null);
                    }
                }

                if (CM.mNormalizedFields.get(18).size() > 0) {
                    if (SalesForceOAuthActivity.getLeadIndustryListStatus()) {
                        for (CardFieldModel industry : CM.mNormalizedFields.get(18)) {
                            if (industry.mValue != null ) {
                                PPLog.debugLog("20190407", "清空 Industry");
                                model.setIndustry(industry.mValue);

                            }
                        }
                    } else {
                        model.setIndustry(null);
                    }
                }

                if (CM.mNormalizedFields.get(16).size() > 0) {
                    if (SalesForceOAuthActivity.getLeadStatusListStatus()) {
                        for (CardFieldModel status : CM.mNormalizedFields.get(16)) {
                            if (status.mValue != null && status.mValue.length() > 0) {
                                model.setStatus(status.mValue);

                            }
                        }
                    } else {
                        model.setStatus(null);
                    }
                }

                if (CM.mNormalizedFields.get(19).size() > 0) {
                    if (SalesForceOAuthActivity.getLeadRatingListStatus()) {
                        for (CardFieldModel rating : CM.mNormalizedFields.get(19)) {
                            if (rating.mValue != null ) {
                                PPLog.debugLog("20190407", "清空 Rating");
                                model.setRating(rating.mValue);
                            }
                        }
                    } else {
                        model.setRating(null);
                    }
                }


            }


            // Every card that passed the existence check ends up in the batch, including those
            // whose full data could not be loaded.
            m.add(model);
            // Count is always positive at this point, so only the multiple-of-100 test decides
            // whether the batch is flushed.
            if (++Count > 0 && Count % 100 == 0) {
                try {
                    mIntegrationData.putAll(com.zenvetia.ppsalesforcesupport.Salesforce_IO.insertRecords(
                            m, context));
                } catch (RecordContentErrorException e) {
                    e.printStackTrace();
                    if (mH != null) {
                        Message message = mH.obtainMessage(MESSAGE_SALESFORCE_ERROR_HAPPENED);
                        String mesg = e.getMessage();
                        // The renamed text is what the UI shows, so messages that mention the Name
                        // field refer to the Company field instead.
                        if (mesg.contains("[Name]")) {
                            mesg = mesg.replace("[Name]", "[Company]");
                        }
                        message.obj = mesg;
                        mH.sendMessage(message);
                    }
                }

                // Progress is reported even when the batch failed. Example: 250 existing cards
                // flush at Count 100 and 200, giving 40 and 80 percent.
                if (mH != null) {
                    mH.obtainMessage(MESSAGE_SALESFORCE_STEP_COUNT, Count * 100 / mCardID.size(), 0)
                            .sendToTarget();
                }
                // Clearing after the send means a failed batch is not retried; its cards are
                // neither returned nor sent again.
                m.clear();

            }
        }
        // Sends whatever is left after the loop; when the loop ended exactly on a flush, Count is
        // a multiple of 100 and the empty buffer is skipped.
        if (Count > 0 && Count % 100 != 0) {
            try {
                mIntegrationData.putAll(com.zenvetia.ppsalesforcesupport.Salesforce_IO.insertRecords(
                        m, context));
            } catch (RecordContentErrorException e) {
                e.printStackTrace();
                if (mH != null) {
                    Message message = mH.obtainMessage(MESSAGE_SALESFORCE_ERROR_HAPPENED);
                    String mesg = e.getMessage();
                    if (mesg.contains("[Name]")) {
                        mesg = mesg.replace("[Name]", "[Company]");
                    }
                    message.obj = mesg;
                    mH.sendMessage(message);
                }
            }

            if (mH != null) {
                // Count is one ahead of the number of models, so one is taken off: for the 250
                // card example the final Count is 251, the remainder of 50 is sent, and (251 - 1)
                // * 100 / 250 reports 100 percent.
                mH.obtainMessage(MESSAGE_SALESFORCE_STEP_COUNT, (Count - 1) * 100 / mCardID.size(), 0)
                        .sendToTarget();
            }
            m.clear();
        }
        return mIntegrationData;
    }

    /**
     * 更新名片到系統中<br>
     * 本處將會大量透過update Salesforce ,請務必在非UI 線程中操作 <br>
     * <br>
     *
     * @param context
     * @param mCardID
     *            欲上傳的名片<br>
     * @param mIDList
     *            名片對應的 Salesforce ID<br>
     * @return 名片 ID 對應的 Salesforce ID<br>
     */

    public static Map<String, String> updateSalesforce(Context context, ArrayList<String> mCardID, ArrayList<String> mIDList,
                                                      Handler mH) {
        // Same card ID to Salesforce ID map as in insertSalesforce, filled from updateRecords
        // results; HandleRecordUpdate compares the returned ID with the stored one to confirm
        // success.
        Map<String, String> mIntegrationData = new HashMap<String, String>();

        List<SalesforceDataModel> m = new ArrayList<SalesforceDataModel>();

        // mID_index walks mIDList separately from mCardID, advancing only for cards that pass the
        // existence check.
        int Count = 1;
        int mID_index = 0;
        for (String CardID : mCardID) {
            if (!Card.queryCardExist(CardID, 1)) {
                continue;
            }
            SalesforceDataModel model = new SalesforceDataModel();
            // The Salesforce ID is taken before the card is loaded, so mIDList must list one ID
            // per existing card, in input order; a card skipped by queryCardExist does not consume
            // an ID, and a shorter list throws IndexOutOfBoundsException.
            model.setSalesforceID(mIDList.get(mID_index++));
            CardModel CM = Card.queryCompletedCard(context, CardID);
            // 檢查名片是不是存在
            if (CM == null) {
                // 沉默
            } else {
                String modeControl = null;
                try {
                    if (CM.mNormalizedFields.get(20).size() > 0) {
                        for (CardFieldModel type : CM.mNormalizedFields.get(20)) {
                            if (type.mValue != null && type.mValue.length() > 0) {
                                modeControl = type.mValue;
                                if (type.mValue.toLowerCase().startsWith("Contact".toLowerCase())) {
                                    model.setType("Contact");
                                } else if (type.mValue.toLowerCase().startsWith(
                                        "Lead".toLowerCase())) {

                                    model.setType("Lead");
                                }
                            }
                        }
                    }
                } catch (UnknownTypeException e1) {
                    e1.printStackTrace();
                }

                model.setCardID(CardID);
                if (CM.mCreatedTime != null && CM.mCreatedTime.length() > 0
                        && !CM.mCreatedTime.startsWith("0000-00-00")) {
                    getWCXFDateByString(CM.mCreatedTime);
                }

                if (CM.mModifiedTime != null && CM.mModifiedTime.length() > 0
                        && !CM.mModifiedTime.startsWith("0000-00-00")) {
                    getWCXFDateByString(CM.mModifiedTime);
                }
                if (CM.mNormalizedFields.get(0).size() > 0) {
                    for (CardFieldModel name : CM.mNormalizedFields.get(0)) {
                        WCXFModel.WCCardName cardName = new WCXFModel.WCCardName();

                        cardName.mPrefix = name.mData[0];
                        cardName.mFirst = name.mData[1];
                        model.setFirstName(cardName.mFirst);
                        cardName.mMiddle = name.mData[2];
                        cardName.mLast = name.mData[3];
                        model.setLastName(cardName.mLast);
                        cardName.mFull = CardModelManager.getCombinedFullName(context, cardName.mFirst,
                                cardName.mMiddle, cardName.mLast);

                        cardName.mSuffix = name.mData[4];
                        // Unlike insert, the suffix is matched against the labels of the Contact
                        // Salutation picklist, when that picklist is loaded, and the matching
                        // label is sent in place of the raw text.
                        if (SalesForceOAuthActivity.getSalutationListStatus()) {
                            boolean status = false;
                            if (SalesForceOAuthActivity.mContactPickList != null
                                    && SalesForceOAuthActivity.mContactPickList.containsKey("Salutation")) {
                                if (cardName.mSuffix != null && !cardName.mSuffix.isEmpty()) {
                                    for (picklistItemClass mPicklist : SalesForceOAuthActivity.mContactPickList.get("Salutation").picklistValues) {
                                        // Matching is a case-insensitive prefix test on the label,
                                        // and the first match wins: a suffix "mr" picks a label
                                        // "Mr." if it comes first in picklistValues.
                                        if (mPicklist.label.toLowerCase().startsWith(cardName.mSuffix.toLowerCase())) {

                                            model.setSalutation(mPicklist.label);
                                            status = true;
                                            break;
                                        }
                                    }

                                }
                            }
                            // An empty suffix clears the salutation with "", while a non-empty
                            // suffix that matched no label leaves the salutation unset, so the
                            // value already in Salesforce is not overwritten.
                            if (status == false) {
                                if (cardName.mSuffix == null || cardName.mSuffix.isEmpty()) {

                                    model.setSalutation("");
                                }
                            }
                        } else {

                            model.setSalutation(null);

                        }

                    }
                }

                // As in insertSalesforce, addresses are read only when the card has an address entry.
                if (CM.mNormalizedFields.get(4).size() > 0) {

                    for (CardFieldModel name : CM.mNormalizedFields.get(4)) {
                        WCXFModel.WCCardAddressDetail cardAddressDetail = new WCXFModel.WCCardAddressDetail();

                        cardAddressDetail.mStreet = name.mData[0];

                        cardAddressDetail.mCity = name.mData[1];

                        cardAddressDetail.mState = name.mData[2];

                        cardAddressDetail.mZIP = name.mData[3];

                        cardAddressDetail.mCountry = name.mData[4];

                        cardAddressDetail.mCountryCode = name.mData[5];

                        cardAddressDetail.mGPS = name.mData[6];

                        String format = name.mData[7];
                        if (format != null && format.length() > 0) {
                            cardAddressDetail.mFormat = Integer.valueOf(format);
                        }

                        // 工作地址依類型放到 Contact 的郵寄地址或 Lead 的地址，其他地址放到 Contact 的其他地址
                        if (name.mSubtype == 301) {
                            if (modeControl != null && modeControl.toLowerCase().startsWith(
                                    "Contact".toLowerCase())) {
                                model.setContactMailingStreet(cardAddressDetail.mStreet);
                                model.setContactMailingCity(cardAddressDetail.mCity);
                                model.setContactMailingState(cardAddressDetail.mState);
                                model.setContactMailingPostalCode(cardAddressDetail.mZIP);
                                model.setContactMailingCountry(cardAddressDetail.mCountry);
                            } else if (modeControl != null && modeControl.toLowerCase().startsWith(
                                    "Lead".toLowerCase())) {
                                model.setLeadStreet(cardAddressDetail.mStreet);
                                model.setLeadCity(cardAddressDetail.mCity);
                                model.setLeadState(cardAddressDetail.mState);
                                model.setLeadPostalCode(cardAddressDetail.mZIP);
                                model.setLeadCountry(cardAddressDetail.mCountry);
                            }
                        } else if (name.mSubtype == 303) {
                            model.setContactOtherStreet(cardAddressDetail.mStreet);
                            model.setContactOtherCity(cardAddressDetail.mCity);
                            model.setContactOtherState(cardAddressDetail.mState);
                            model.setContactOtherPostalCode(cardAddressDetail.mZIP);
                            model.setContactOtherCountry(cardAddressDetail.mCountry);
                        }
                    }

                }

                if (CM.mNormalizedFields.get(3).size() > 0) {
                    for (CardFieldModel company : CM.mNormalizedFields.get(3)) {

                        String companyName = company.mData[1];
                        if (companyName != null && companyName.length() > 0) {
                            WCXFModel.WCCardCompany cardCompany = new WCXFModel.WCCardCompany();
                            cardCompany.mName = company.mData[1];
                            cardCompany.mPhonetic = company.mData[2];

                            model.setCompany(cardCompany.mName);

                        } else {
                            model.setCompany("");
                        }

                        String contactDeparetment = company.mData[4];
                        if (contactDeparetment != null && contactDeparetment.length() > 0) {
                            model.setContactDepartment(contactDeparetment);

                        }

                        String title = company.mData[6];
                        if (title != null && title.length() > 0) {
                            model.setTitle(title);

                        }

                    }
                }

                if (CM.mNormalizedFields.get(2).size() > 0) {
                    for (CardFieldModel email : CM.mNormalizedFields.get(2)) {
                        if (email.mValue != null && email.mValue.length() > 0) {
                            if (email.mSubtype == 701) {

                                model.setEmail(email.mValue);

                            }
                        }
                    }
                }

                if (CM.mNormalizedFields.get(1).size() > 0) {
                    for (CardFieldModel phone : CM.mNormalizedFields.get(1)) {
                        if (phone.mValue != null && phone.mValue.length() > 0) {
                            if (phone.mSubtype == 602) {
                                model.setMobilePhone(phone.mValue);

                            } else if (phone.mSubtype == 601) {

                                model.setPhone(phone.mValue);

                            } else if (phone.mSubtype == 603) {
                                model.setContactHomePhone(phone.mValue);

                            } else if (phone.mSubtype == 605) {

                                model.setFax(phone.mValue);

                            } else if (phone.mSubtype == 604) {
                                model.setContactOtherPhone(phone.mValue);

                            }
                        }
                    }
                }

                if (CM.mNormalizedFields.get(5).size() > 0) {
                    for (CardFieldModel website : CM.mNormalizedFields.get(5)) {
                        if (website.mValue != null && website.mValue.length() > 0) {
                            if (website.mSubtype == 802) {
                                model.setLeadWebsite(website.mValue);

                            }
                        }
                    }
                }

                if (CM.mNormalizedFields.get(7).size() > 0) {
                    for (CardFieldModel phone : CM.mNormalizedFields.get(7)) {
                        if (phone.mValue != null && phone.mValue.length() > 0) {
                            WCXFModel.WCXFDate date = getWCXFDateByString(phone.mValue);
                            if (date != null) {
                                model.setContactBirthdate(date.getDateString());

                            }
                        }
                    }
                }

                if (CM.mNormalizedFields.get(11).size() > 0) {
                    for (CardFieldModel notes : CM.mNormalizedFields.get(11)) {
                        if (notes.mValue != null && notes.mValue.length() > 0) {
                            model.setDescription(notes.mValue);

                        }
                    }
                }

                // Here the list status is checked first, so an unavailable list resets the field
                // to null even when the card has no entry for it; on insert the reset happens only
                // when an entry exists.
                if (SalesForceOAuthActivity.getLeadSourceListStatus() ) {
                    if (CM.mNormalizedFields.get(17).size() > 0) {
                        for (CardFieldModel ScannedSource : CM.mNormalizedFields.get(17)) {
                            if (ScannedSource.mValue != null ) {
                                model.setLeadSource(ScannedSource.mValue);
                            }
                        }
                    }
                } else {
                    model.setLeadSource(null);
                }


                if (SalesForceOAuthActivity.getLeadIndustryListStatus() ) {
                    if (CM.mNormalizedFields.get(18).size() > 0) {
                        for (CardFieldModel industry : CM.mNormalizedFields.get(18)) {
                            if (industry.mValue != null ) {
                                model.setIndustry(industry.mValue);
                            }
                        }
                    }
                } else {
                    model.setIndustry(null);
                }


                if (SalesForceOAuthActivity.getLeadStatusListStatus() ) {
                    if (CM.mNormalizedFields.get(16).size() > 0) {
                        for (CardFieldModel status : CM.mNormalizedFields.get(16)) {
                            if (status.mValue != null && status.mValue.length() > 0) {
                                model.setStatus(status.mValue);
                            }
                        }
                    }
                } else {
                    model.setStatus(null);
                }

                if (SalesForceOAuthActivity.getLeadRatingListStatus() ) {
                    if (CM.mNormalizedFields.get(19).size() > 0) {
                        for (CardFieldModel rating : CM.mNormalizedFields.get(19)) {
                            if (rating.mValue != null ) {
                                model.setRating(rating.mValue);
                            }
                        }
                    }
                } else {
                    model.setRating(null);
                }

            }

            m.add(model);
            // Batching, error reporting and progress follow the same rules as in insertSalesforce,
            // with updateRecords in place of insertRecords.
            if (++Count > 0 && Count % 100 == 0) {
                try {
                    mIntegrationData.putAll(com.zenvetia.ppsalesforcesupport.Salesforce_IO.updateRecords(
                            m, context));
                } catch (RecordContentErrorException e) {
                    e.printStackTrace();
                    if (mH != null) {
                        Message message = mH.obtainMessage(MESSAGE_SALESFORCE_ERROR_HAPPENED);
                        String mesg = e.getMessage();
                        if (mesg.contains("[Name]")) {
                            mesg = mesg.replace("[Name]", "[Company]");
                        }
                        message.obj = mesg;
                        mH.sendMessage(message);
                    }
                }

                if (mH != null) {
                    mH.obtainMessage(MESSAGE_SALESFORCE_STEP_COUNT, Count * 100 / mCardID.size(), 0)
                            .sendToTarget();
                }
                m.clear();
            }
        }
        if (Count > 0 && Count % 100 != 0) {
            try {
                mIntegrationData.putAll(com.zenvetia.ppsalesforcesupport.Salesforce_IO.updateRecords(
                        m, context));
            } catch (RecordContentErrorException e) {
                e.printStackTrace();
                if (mH != null) {
                    Message message = mH.obtainMessage(MESSAGE_SALESFORCE_ERROR_HAPPENED);
                    String mesg = e.getMessage();
                    if (mesg.contains("[Name]")) {
                        mesg = mesg.replace("[Name]", "[Company]");
                    }
                    message.obj = mesg;
                    mH.sendMessage(message);
                }
            }

            if (mH != null) {
                mH.obtainMessage(MESSAGE_SALESFORCE_STEP_COUNT, (Count - 1) * 100 / mCardID.size(), 0)
                        .sendToTarget();
            }
            m.clear();
        }
        return mIntegrationData;
    }

    /**
     * Returns null on any failure, including a null argument or unparseable text, because every
     * exception is caught here; callers treat null as no date.
     */
    private static WCXFModel.WCXFDate getWCXFDateByString(String Data) {
        SimpleDateFormat df = null;
        Date mDate;
        try {
            // Normalizes ISO-style text: the T separator becomes a space and the trailing Z is
            // removed, so yyyy-MM-ddTHH:mm:ssZ becomes yyyy-MM-dd HH:mm:ss, and the presence of
            // the space then selects the date-time pattern.
            String dateString = Data.replace("T", " ");
            dateString = dateString.replace("Z", "");
            if (dateString.contains(" ")) {
                df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            } else {
                df = new SimpleDateFormat("yyy-MM-dd");
            }
            // SimpleDateFormat is lenient by default, so out-of-range fields roll over into the
            // next unit instead of failing.
            mDate = df.parse(dateString);
            return getWCXFDate(mDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies a Date into a WCXFDate using the deprecated Date getters, which read fields in the
     * device's default time zone.
     */
    private static WCXFModel.WCXFDate getWCXFDate(Date data) {
        WCXFModel.WCXFDate now = new WCXFModel.WCXFDate();
        // getYear counts years since 1900 and getMonth counts from 0, hence the two corrections;
        // the day, hour, minute and second getters need none.
        now.mYear = data.getYear() + 1900;
        now.mMonth = data.getMonth() + 1; // 必須加上１ Date ＝０為一月
        now.mDay = data.getDate();
        now.mHour = data.getHours();
        now.mMinute = data.getMinutes();
        now.mSecond = data.getSeconds();
        return now;
    }
    /**
     * 一定要放到非UI 的執行序下作
     */
    public static void HandleRecordUpdate(Context context1, CardModel CM, boolean isNew, boolean isRemove, Handler mHandler) {

        // Contact is the default type; only a first record-type entry starting with "lead" in any
        // case switches to Lead.
        String mRecordType = "Contact";
        boolean DataUploaded = false;
        ArrayList<String> mUpID = new ArrayList<String>();
        ArrayList<String> mIDList = new ArrayList<String>();
        String mID = null;
        // The card must be saved locally before upload because insertSalesforce and
        // updateSalesforce load it back by ID and skip cards that queryCardExist rejects.
        if (isNew) {
            Card.insertCompletedCard(context1, CM, false, isNew, false);
            PPLog.debugLog("SalesforceDebug", "新增名片的 ID 是 " + CM.mID);

            // 名片評估版計數器
            boolean authStatus = MainActivity.CheckSubscriptionStatus(context1);
            // Trial counter: a new card is counted only when there is no active subscription and
            // the remaining card allowance is above zero.
            int LeftCards = MainActivity.getLeftCardCount(context1);
            if (authStatus == false && LeftCards > 0) {
                int CardCount = AppPreferenceManager.getEvaluationStatus(context1);
                CardCount += 1;
                AppPreferenceManager.setEvaluationStatus(context1, CardCount);
            }
        } else {
            Card.updateCompletedCard(context1, CM);
        }
        mUpID.add(CM.mID);
        // mReserved1 holds the card's Salesforce record ID from an earlier upload; empty or null
        // means the card was never linked to a record.
        mID = CM.mReserved1;
        ArrayList<CardFieldModel> data = CM.mNormalizedFields.get(20);
        // Only the first record-type entry is checked here, whereas the mapping methods use the
        // last non-empty entry, so cards with several type entries can be queried with one type
        // and mapped with another.
        if (data != null && !data.isEmpty()) {
            CardFieldModel cardField = data.get(0);
            if (cardField.mValue != null && !cardField.mValue.isEmpty()
                    && cardField.mValue.toLowerCase().startsWith("Lead".toLowerCase())) {
                mRecordType = "Lead";
            }
        }
        boolean exist = false;
        try {
            // The existence query runs only for cards with a stored ID; otherwise exist stays
            // false and the insert path is taken.
            if (CM.mReserved1 != null && !CM.mReserved1.isEmpty()) {
                exist = com.zenvetia.ppsalesforcesupport.Salesforce_IO.queryRecordExistingByIdAndValue("Id", mID,
                        mRecordType, context1);
            }
        } catch (RecordContentErrorException e) {
            e.printStackTrace();
            PPLog.releaseLog("SalesforceDebug", e.getMessage());
            // A failed query leaves exist false, so the card is inserted as a new record instead
            // of updating the linked one.
            mErrorMessage = e.getMessage();

        }
        // Insert when there is no stored ID or the stored record was not found in Salesforce;
        // otherwise update the linked record.
        if (mID == null || mID.isEmpty() || !exist) {
            Map<String, String> mIntegrationData = new HashMap<String, String>();
            try {
                mIntegrationData = Salesforce_IO.insertSalesforce(context1, mUpID, mHandler);
                // The batch result is keyed by card ID; a new non-empty Salesforce ID is written
                // to mReserved1 so later calls take the update path.
                mID = mIntegrationData.get(CM.mID);
                if (mID == null || mID.isEmpty()) {
                    DataUploaded = false;
                } else {
                    CM.mReserved1 = mID;
                    DataUploaded = true;
                }
            } catch (Exception e) {
                DataUploaded = false;
                PPLog.releaseLog("SalesforceDebug", "無法將名片更新到 Salesforce", e);
            }
        } else {
            // The single-element ID list lines up with the single card in mUpID, as
            // updateSalesforce requires.
            mIDList.add(mID);
            try {
                Map<String, String> mIntegrationData = Salesforce_IO.updateSalesforce(context1, mUpID, mIDList, mHandler);

                mID = mIntegrationData.get(CM.mID);
                if (mID == null || mID.isEmpty()) {
                    DataUploaded = false;
                } else {
                    // The update counts as uploaded only when Salesforce returns the same ID that
                    // is stored on the card, ignoring case.
                    if (CM.mReserved1 != null && !CM.mReserved1.isEmpty() && mID != null && !mID.isEmpty()
                            && CM.mReserved1.equalsIgnoreCase(mID)) {
                        DataUploaded = true;
                    } else {
                        DataUploaded = false;
                    }
                }
            } catch (Exception e) {
                DataUploaded = false;
                PPLog.releaseLog("SalesforceDebug", "無法更新名片到 Salesforce", e);
            }
        }
        // Group tags mirror the outcome: a failed upload moves the card's groups to unuploaded, a
        // successful one to uploaded, and either way the card is saved again so the new mReserved1
        // and group changes persist.
        if (DataUploaded == false) {
            CardModelManager.addUnuploaded(CM.mGroups);
            CardModelManager.removeUploaded(CM.mGroups);
            Card.updateCompletedCard(context1, CM);
        } else {
            CardModelManager.removeUnuploaded(CM.mGroups);
            CardModelManager.addUploaded(CM.mGroups);

            Card.updateCompletedCard(context1, CM);
        }

        // 結束準備廣播給UI
        String[] mCardModified = new String[1];
        mCardModified[0] = CM.mID;
        Intent i = new Intent();
        i.setAction("com.zenvetia.update");
        i.putExtra("card_modified", mCardModified);
        try {
            context1.sendBroadcast(i);
        } catch (Exception e) {
            PPLog.debugLog("20190402", e.getMessage(), e);
        }
    }

}
