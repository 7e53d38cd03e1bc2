/*
 * Models a Contact record by adding contact-only fields to the shared ones inherited from
 * BaseClass; Gson fills both sets from one JSON object by matching each @SerializedName key.
 * Addresses come as separate street, city, state, postal code, country, latitude, longitude and
 * geocode-accuracy parts for an Other and a Mailing address, plus a whole-address field for each.
 * Dates, timestamps and coordinates are all kept as unparsed strings, and only IsDeleted and
 * IsEmailBounced are Booleans. The getters and setters read and write the same public fields Gson
 * uses, with no checks or conversion.
 */
package com.zenvetia.ppsalesforcesupport.model;

import com.google.gson.annotations.SerializedName;

/**
 * The type tag is inherited, and nothing here sets it to Contact, so it holds whatever setType or
 * the JSON provided.
 */
public class ContactClass extends BaseClass {
    /**
     * Gson can build instances through this no-argument constructor; it only calls BaseClass's
     * empty constructor, so every field starts null.
     */
    public ContactClass() {
        super();
    }

    /**
     * AccountId, ReportsToId, MasterRecordId, OwnerId, CreatedById and LastModifiedById hold
     * record IDs as plain strings; nothing here checks their length or prefix or loads the related
     * record.
     */
    @SerializedName("AccountId")
    public String AccountId;

    /**
     * Other-address parts are each set on their own, and none is derived from OtherAddress or
     * written into it, so changing OtherStreet leaves OtherAddress unchanged.
     */
    @SerializedName("OtherStreet")
    public String OtherStreet;

    @SerializedName("OtherCity")
    public String OtherCity;

    @SerializedName("OtherState")
    public String OtherState;

    @SerializedName("OtherPostalCode")
    public String OtherPostalCode;

    @SerializedName("OtherCountry")
    public String OtherCountry;

    /**
     * Coordinates are strings: Gson's String handling accepts a JSON number, so "OtherLatitude":
     * 25.03 arrives as the text "25.03". Callers must parse it themselves, for example with
     * Double.parseDouble, which throws on null or non-numeric text.
     */
    @SerializedName("OtherLatitude")
    public String OtherLatitude;

    @SerializedName("OtherLongitude")
    public String OtherLongitude;

    @SerializedName("OtherGeocodeAccuracy")
    public String OtherGeocodeAccuracy;

    @SerializedName("OtherAddress")
    public String OtherAddress;

    /**
     * Mailing-address parts mirror the Other-address fields one for one, including string
     * coordinates and geocode accuracy, and are likewise independent of MailingAddress.
     */
    @SerializedName("MailingStreet")
    public String MailingStreet;

    @SerializedName("MailingCity")
    public String MailingCity;

    @SerializedName("MailingState")
    public String MailingState;

    @SerializedName("MailingPostalCode")
    public String MailingPostalCode;

    @SerializedName("MailingCountry")
    public String MailingCountry;

    @SerializedName("MailingLatitude")
    public String MailingLatitude;

    @SerializedName("MailingLongitude")
    public String MailingLongitude;

    @SerializedName("MailingGeocodeAccuracy")
    public String MailingGeocodeAccuracy;

    @SerializedName("MailingAddress")
    public String MailingAddress;

    /**
     * Extra phone numbers beyond those in BaseClass, stored as given with no format checks.
     */
    @SerializedName("HomePhone")
    public String HomePhone;

    @SerializedName("OtherPhone")
    public String OtherPhone;

    @SerializedName("AssistantPhone")
    public String AssistantPhone;

    @SerializedName("ReportsToId")
    public String ReportsToId;

    @SerializedName("Department")
    public String Department;

    @SerializedName("AssistantName")
    public String AssistantName;

    /**
     * Birthdate is unparsed text, so comparing or sorting birthdates needs parsing first; string
     * order matches date order only when every value uses the same zero-padded year-month-day
     * layout.
     */
    @SerializedName("Birthdate")
    public String Birthdate;

    @SerializedName("PhotoUrl")
    public String PhotoUrl;

    @SerializedName("JigsawContactId")
    public String JigsawContactId;

    /**
     * A Boolean wrapper, so a missing or null JSON value leaves null rather than false. Unboxing
     * it, as in if (c.getDeleted()), then throws NullPointerException, so test with
     * Boolean.TRUE.equals(...).
     */
    @SerializedName("IsDeleted")
    public Boolean IsDeleted;

    @SerializedName("MasterRecordId")
    public String MasterRecordId;

    @SerializedName("OwnerId")
    public String OwnerId;

    /**
     * The date and timestamp fields from CreatedDate through LastReferencedDate are raw strings
     * from the JSON; nothing converts time zones or validates their format.
     */
    @SerializedName("CreatedDate")
    public String CreatedDate;

    @SerializedName("CreatedById")
    public String CreatedById;

    @SerializedName("LastModifiedDate")
    public String LastModifiedDate;

    @SerializedName("LastModifiedById")
    public String LastModifiedById;

    @SerializedName("SystemModstamp")
    public String SystemModstamp;

    @SerializedName("LastActivityDate")
    public String LastActivityDate;

    /**
     * LastCURequestDate and LastCUUpdateDate are kept as strings under their exact JSON key
     * spelling.
     */
    @SerializedName("LastCURequestDate")
    public String LastCURequestDate;

    @SerializedName("LastCUUpdateDate")
    public String LastCUUpdateDate;

    /**
     * When LastViewedDate or LastReferencedDate is missing from the JSON, Gson leaves it null
     * rather than an empty string.
     */
    @SerializedName("LastViewedDate")
    public String LastViewedDate;

    @SerializedName("LastReferencedDate")
    public String LastReferencedDate;

    /**
     * Email-bounce data: EmailBouncedDate is text like the other dates, and IsEmailBounced follows
     * the same null rule as IsDeleted.
     */
    @SerializedName("EmailBouncedReason")
    public String EmailBouncedReason;

    @SerializedName("EmailBouncedDate")
    public String EmailBouncedDate;

    @SerializedName("IsEmailBounced")
    public Boolean IsEmailBounced;

    @SerializedName("WorldCard__aaa__c")
    public String WorldCard__aaa__c;

    @SerializedName("eContacts__Business_Card__c")
    public String eContacts__Business_Card__c;

    @SerializedName("SmartvCard__Organization__c")
    public String SmartvCard__Organization__c;

    @SerializedName("eContacts__Location_Text__c")
    public String eContacts__Location_Text__c;

    @SerializedName("WorldCard__kind_name__c")
    public String WorldCard__kind_name__c;

    @SerializedName("WorldCard__Text_1__c")
    public String WorldCard__Text_1__c;

    /**
     * The __s pair holds the latitude and longitude parts of a location field as strings, separate
     * from eContacts__Location_Text__c; a value set in one is not reflected in the others.
     */
    @SerializedName("eContacts__Location__Latitude__s")
    public String eContacts__Location__Latitude__s;

    @SerializedName("eContacts__Location__Longitude__s")
    public String eContacts__Location__Longitude__s;

    @SerializedName("WorldCard__picklist_1__c")
    public String WorldCard__picklist_1__c;

    @SerializedName("eContacts__Secondary_Image__c")
    public String eContacts__Secondary_Image__c;

    public String getAccountId() {
        return AccountId;
    }

    /**
     * No check that AccountId is a valid record ID. An empty string is stored as-is and differs
     * from null when serialized, since Gson omits null fields by default but writes empty strings.
     */
    public void setAccountId(String AccountId) {
        this.AccountId = AccountId;
    }

    public String getOtherStreet() {
        return OtherStreet;
    }

    public void setOtherStreet(String OtherStreet) {
        this.OtherStreet = OtherStreet;
    }

    public String getOtherCity() {
        return OtherCity;
    }

    public void setOtherCity(String OtherCity) {
        this.OtherCity = OtherCity;
    }

    public String getOtherState() {
        return OtherState;
    }

    public void setOtherState(String OtherState) {
        this.OtherState = OtherState;
    }

    public String getOtherPostalCode() {
        return OtherPostalCode;
    }

    public void setOtherPostalCode(String OtherPostalCode) {
        this.OtherPostalCode = OtherPostalCode;
    }

    public String getOtherCountry() {
        return OtherCountry;
    }

    public void setOtherCountry(String OtherCountry) {
        this.OtherCountry = OtherCountry;
    }

    public String getOtherLatitude() {
        return OtherLatitude;
    }

    public void setOtherLatitude(String OtherLatitude) {
        this.OtherLatitude = OtherLatitude;
    }

    public String getOtherLongitude() {
        return OtherLongitude;
    }

    public void setOtherLongitude(String OtherLongitude) {
        this.OtherLongitude = OtherLongitude;
    }

    public String getOtherGeocodeAccuracy() {
        return OtherGeocodeAccuracy;
    }

    public void setOtherGeocodeAccuracy(String OtherGeocodeAccuracy) {
        this.OtherGeocodeAccuracy = OtherGeocodeAccuracy;
    }

    public String getOtherAddress() {
        return OtherAddress;
    }

    public void setOtherAddress(String OtherAddress) {
        this.OtherAddress = OtherAddress;
    }

    public String getMailingStreet() {
        return MailingStreet;
    }

    public void setMailingStreet(String MailingStreet) {
        this.MailingStreet = MailingStreet;
    }

    public String getMailingCity() {
        return MailingCity;
    }

    public void setMailingCity(String MailingCity) {
        this.MailingCity = MailingCity;
    }

    public String getMailingState() {
        return MailingState;
    }

    public void setMailingState(String MailingState) {
        this.MailingState = MailingState;
    }

    public String getMailingPostalCode() {
        return MailingPostalCode;
    }

    public void setMailingPostalCode(String MailingPostalCode) {
        this.MailingPostalCode = MailingPostalCode;
    }

    public String getMailingCountry() {
        return MailingCountry;
    }

    public void setMailingCountry(String MailingCountry) {
        this.MailingCountry = MailingCountry;
    }

    public String getMailingLatitude() {
        return MailingLatitude;
    }

    public void setMailingLatitude(String MailingLatitude) {
        this.MailingLatitude = MailingLatitude;
    }

    public String getMailingLongitude() {
        return MailingLongitude;
    }

    public void setMailingLongitude(String MailingLongitude) {
        this.MailingLongitude = MailingLongitude;
    }

    public String getMailingGeocodeAccuracy() {
        return MailingGeocodeAccuracy;
    }

    public void setMailingGeocodeAccuracy(String MailingGeocodeAccuracy) {
        this.MailingGeocodeAccuracy = MailingGeocodeAccuracy;
    }

    public String getMailingAddress() {
        return MailingAddress;
    }

    public void setMailingAddress(String MailingAddress) {
        this.MailingAddress = MailingAddress;
    }

    public String getHomePhone() {
        return HomePhone;
    }

    public void setHomePhone(String HomePhone) {
        this.HomePhone = HomePhone;
    }

    public String getOtherPhone() {
        return OtherPhone;
    }

    public void setOtherPhone(String OtherPhone) {
        this.OtherPhone = OtherPhone;
    }

    public String getAssistantPhone() {
        return AssistantPhone;
    }

    public void setAssistantPhone(String AssistantPhone) {
        this.AssistantPhone = AssistantPhone;
    }

    public String getReportsToId() {
        return ReportsToId;
    }

    public void setReportsToId(String ReportsToId) {
        this.ReportsToId = ReportsToId;
    }

    public String getDepartment() {
        return Department;
    }

    public void setDepartment(String Department) {
        this.Department = Department;
    }

    public void setAssistantName(String AssistantName) {
        this.AssistantName = AssistantName;
    }

    public String getAssistantName() {
        return AssistantName;
    }

    public String getBirthdate() {
        return Birthdate;
    }

    public void setBirthdate(String Birthdate) {
        this.Birthdate = Birthdate;
    }

    /**
     * Returns the photo text exactly as received; nothing resolves a relative value against a
     * host.
     */
    public String getPhotoUrl() {
        return PhotoUrl;
    }

    public void setPhotoUrl(String PhotoUrl) {
        this.PhotoUrl = PhotoUrl;
    }

    public String getJigsawContactId() {
        return JigsawContactId;
    }

    public void setJigsawContactId(String JigsawContactId) {
        this.JigsawContactId = JigsawContactId;
    }

    /**
     * Named getDeleted rather than getIsDeleted. It returns the wrapper, possibly null, so callers
     * must not unbox it blindly.
     */
    public Boolean getDeleted() {
        return IsDeleted;
    }

    /**
     * Accepts null, which restores the unset state Gson produces when the key is missing.
     */
    public void setDeleted(Boolean isDeleted) {
        this.IsDeleted = isDeleted;
    }

    public String getMasterRecordId() {
        return MasterRecordId;
    }

    public void setMasterRecordId(String MasterRecordId) {
        this.MasterRecordId = MasterRecordId;
    }

    public String getOwnerId() {
        return OwnerId;
    }

    public void setOwnerId(String OwnerId) {
        this.OwnerId = OwnerId;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    public void setCreatedDate(String CreatedDate) {
        this.CreatedDate = CreatedDate;
    }

    public String getCreatedById() {
        return CreatedById;
    }

    public void setCreatedById(String CreatedById) {
        this.CreatedById = CreatedById;
    }

    public String getLastModifiedDate() {
        return LastModifiedDate;
    }

    public void setLastModifiedDate(String lastModifiedDate) {
        this.LastModifiedDate = lastModifiedDate;
    }

    public String getLastModifiedById() {
        return LastModifiedById;
    }

    public void setLastModifiedById(String lastModifiedById) {
        this.LastModifiedById = lastModifiedById;
    }

    public String getSystemModstamp() {
        return SystemModstamp;
    }

    public void setSystemModstamp(String systemModstamp) {
        this.SystemModstamp = systemModstamp;
    }

    public String getLastActivityDate() {
        return LastActivityDate;
    }

    public void setLastActivityDate(String lastActivityDate) {
        this.LastActivityDate = lastActivityDate;
    }

    public String getLastCURequestDate() {
        return LastCURequestDate;
    }

    public void setLastCURequestDate(String LastCURequestDate) {
        this.LastCURequestDate = LastCURequestDate;
    }

    public String getLastCUUpdateDate() {
        return LastCUUpdateDate;
    }

    public void setLastCUUpdateDate(String LastCUUpdateDate) {
        this.LastCUUpdateDate = LastCUUpdateDate;
    }

    public String getLastViewedDate() {
        return LastViewedDate;
    }

    public void setLastViewedDate(String LastViewedDate) {
        this.LastViewedDate = LastViewedDate;
    }

    public String getLastReferencedDate() {
        return LastReferencedDate;
    }

    public void setLastReferencedDate(String LastReferencedDate) {
        this.LastReferencedDate = LastReferencedDate;
    }

    public String getEmailBouncedReason() {
        return EmailBouncedReason;
    }

    public void setEmailBouncedReason(String EmailBouncedReason) {
        this.EmailBouncedReason = EmailBouncedReason;
    }

    public String getEmailBouncedDate() {
        return EmailBouncedDate;
    }

    public void setEmailBouncedDate(String emailBouncedDate) {
        this.EmailBouncedDate = emailBouncedDate;
    }

    /**
     * Like getDeleted, returns the Boolean wrapper of IsEmailBounced, so null means the flag was
     * never set or arrived as JSON null.
     */
    public Boolean getEmailBounced() {
        return IsEmailBounced;
    }

    public void setEmailBounced(Boolean emailBounced) {
        this.IsEmailBounced = emailBounced;
    }

    public String getWorldCard__aaa__c() {
        return WorldCard__aaa__c;
    }

    public void setWorldCard__aaa__c(String worldCard__aaa__c) {
        this.WorldCard__aaa__c = worldCard__aaa__c;
    }

    public String geteContacts__Business_Card__c() {
        return eContacts__Business_Card__c;
    }

    public void seteContacts__Business_Card__c(String eContacts__Business_Card__c) {
        this.eContacts__Business_Card__c = eContacts__Business_Card__c;
    }

    public String getSmartvCard__Organization__c() {
        return SmartvCard__Organization__c;
    }

    public void setSmartvCard__Organization__c(String SmartvCard__Organization__c) {
        this.SmartvCard__Organization__c = SmartvCard__Organization__c;
    }

    public String geteContacts__Location_Text__c() {
        return eContacts__Location_Text__c;
    }

    public void seteContacts__Location_Text__c(String eContacts__Location_Text__c) {
        this.eContacts__Location_Text__c = eContacts__Location_Text__c;
    }

    public String getWorldCard__kind_name__c() {
        return WorldCard__kind_name__c;
    }

    public void setWorldCard__kind_name__c(String worldCard__kind_name__c) {
        this.WorldCard__kind_name__c = worldCard__kind_name__c;
    }

    public String getWorldCard__Text_1__c() {
        return WorldCard__Text_1__c;
    }

    public void setWorldCard__Text_1__c(String worldCard__Text_1__c) {
        this.WorldCard__Text_1__c = worldCard__Text_1__c;
    }

    /**
     * Returns the latitude component as text; parse it before doing arithmetic, as with the other
     * coordinate fields.
     */
    public String geteContacts__Location__Latitude__s() {
        return eContacts__Location__Latitude__s;
    }

    public void seteContacts__Location__Latitude__s(String eContacts__Location__Latitude__s) {
        this.eContacts__Location__Latitude__s = eContacts__Location__Latitude__s;
    }

    public String geteContacts__Location__Longitude__s() {
        return eContacts__Location__Longitude__s;
    }

    public void seteContacts__Location__Longitude__s(String eContacts__Location__Longitude__s) {
        this.eContacts__Location__Longitude__s = eContacts__Location__Longitude__s;
    }

    /**
     * The picklist value is kept as a free string; nothing here checks it against allowed entries.
     */
    public String getWorldCard__picklist_1__c() {
        return WorldCard__picklist_1__c;
    }

    public void setWorldCard__picklist_1__c(String worldCard__picklist_1__c) {
        this.WorldCard__picklist_1__c = worldCard__picklist_1__c;
    }

    public String geteContacts__Secondary_Image__c() {
        return eContacts__Secondary_Image__c;
    }

    public void seteContacts__Secondary_Image__c(String eContacts__Secondary_Image__c) {
        this.eContacts__Secondary_Image__c = eContacts__Secondary_Image__c;
    }


}
