/*
 * Wraps one record that is either a LeadClass or a ContactClass behind a single set of accessors,
 * and holds string constants for record types and field names. A caller first calls setType, which
 * creates a fresh empty record of the matching class. Most later setters then check type and cast
 * record to forward the value, so a field that only one class has is dropped without error for the
 * other type. Until setType succeeds, type is null: the checked setters do nothing, and the
 * getters fall back to null or an empty string. CardID, SalesforceID and Company are kept on this
 * object itself, and Company is also copied into a Lead record.
 */
package com.zenvetia.ppsalesforcesupport.model;

import com.zenvetia.ppsalesforcesupport.Exceptions.UnknownTypeException;

/**
 * 存放各資料模型的共用邏輯
 */
public class SalesforceDataModel {

    /**
     * Either null or exactly LEAD or CONTACT. setType is the only writer and accepts just those
     * two spellings, so a value such as "lead" never gets stored here.
     */
    private String type;
    /**
     * The instance that the field setters cast and forward to. setType replaces it with a new
     * empty object on every successful call, and setRecord can swap it for another LeadClass or
     * ContactClass.
     */
    private Object record;
    /**
     * CardID and SalesforceID live only on this wrapper; no method copies them into record.
     */
    private String CardID;
    private String SalesforceID;
    private String Company;

    public String getCardID() {
        return CardID;
    }

    public void setCardID(String cardID) {
        CardID = cardID;
    }

    public String getSalesforceID() {
        return SalesforceID;
    }

    public void setSalesforceID(String salesforceID) {
        SalesforceID = salesforceID;
    }

    public String getCompany() {
        return Company;
    }

    public void setCompany(String company) {
        Company = company;
        // Only a Lead record receives the company. For a Contact the value stays on this object
        // alone, and getCompany always reads this field rather than the record, so it returns the
        // same value for either type.
        if (type != null && LEAD.equalsIgnoreCase(type)) {
            if (record != null && record instanceof LeadClass)
                ((LeadClass) record).setCompany(company);
        }
    }

    public String getType() {
        return type;
    }

    /**
     * The switch is case-sensitive: "Lead" and "Contact" pass, but "lead" reaches default and
     * throws, even though the accessors compare ignoring case. A null argument makes the String
     * switch throw NullPointerException. Each accepted call discards the previous record together
     * with every value set on it, so call this before any field setter, not after.
     */
    public void setType(String type) throws UnknownTypeException {
        // Assigned only after the switch accepts the value. On an unknown value the field and
        // record keep their previous values, and UnknownTypeException is thrown.
        switch (type) {
            case LEAD:
                record = new LeadClass();
                break;
            case CONTACT:
                record = new ContactClass();
                break;
            default:
                throw new UnknownTypeException("不明的紀錄型態");
        }
        this.type = type;
    }

    public Object getRecord() {
        return record;
    }

    public void setRecord(Object obj) {
        // Anything other than a LeadClass or ContactClass, including null, is ignored without
        // error. The type field is left unchanged, and the accessors cast record according to
        // type, so the record passed in has to match the current type.
        if (obj != null && (obj instanceof LeadClass || obj instanceof ContactClass)) {
            record = obj;
        }
    }

    public void setContactAccountId(String accountId) {
        // Like every setContact* method below, this writes only when type is Contact; with a Lead
        // or unset type the value is dropped without error.
        if (CONTACT.equalsIgnoreCase(type)) {
            ((ContactClass)record).setAccountId(accountId);
        }
    }

    public String getId() {
        // Returns null when type is unset, which means setType has never succeeded, because no
        // other method writes type.
        if (LEAD.equalsIgnoreCase(type)) {
            return ((LeadClass)record).getId();
        } else if (CONTACT.equalsIgnoreCase(type)) {
            return ((ContactClass)record).getId();
        }
        return null;
    }

    public void setSalutation(String salutation) {
        if (LEAD.equalsIgnoreCase(type)) {
            ((LeadClass)record).setSalutation(salutation);
        } else if (CONTACT.equalsIgnoreCase(type)) {
            ((ContactClass)record).setSalutation(salutation);
        }
    }

    public String getSalutation() {
        // Falls back to an empty string, not null, when type is unset. getFirstName does the same,
        // while getId and the Lead-only getters return null in that case, so callers must test for
        // both.
        if (LEAD.equalsIgnoreCase(type)) {
            return ((LeadClass)record).getSalutation();
        } else if (CONTACT.equalsIgnoreCase(type)) {
            return ((ContactClass)record).getSalutation();
        }
        return "";
    }

    public void setFirstName(String firstName) {
        if (LEAD.equalsIgnoreCase(type)) {
            ((LeadClass)record).setFirstName(firstName);
        } else if (CONTACT.equalsIgnoreCase(type)) {
            ((ContactClass)record).setFirstName(firstName);
        }
    }

    public String getFirstName() {
        if (LEAD.equalsIgnoreCase(type)) {
            return ((LeadClass)record).getFirstName();
        } else if (CONTACT.equalsIgnoreCase(type)) {
            return ((ContactClass)record).getFirstName();
        }
        return "";
    }

    public void setContactMailingStreet(String value) {
        if (CONTACT.equalsIgnoreCase(type)) {
            ((ContactClass) record).setMailingStreet(value);
        }
    }
    public void setContactMailingCity(String value) {
        if (CONTACT.equalsIgnoreCase(type)) {
            ((ContactClass) record).setMailingCity(value);
        }
    }
    public void setContactMailingState(String value) {
        if (CONTACT.equalsIgnoreCase(type)) {
            ((ContactClass) record).setMailingState(value);
        }
    }
    public void setContactMailingPostalCode(String value) {
        if (CONTACT.equalsIgnoreCase(type)) {
            ((ContactClass) record).setMailingPostalCode(value);
        }
    }
    public void setContactMailingCountry(String value) {
        if (CONTACT.equalsIgnoreCase(type)) {
            ((ContactClass) record).setMailingCountry(value);
        }
    }
    public void setContactOtherStreet(String value) {
        if (CONTACT.equalsIgnoreCase(type)) {
            ((ContactClass) record).setOtherStreet(value);
        }
    }
    public void setContactOtherCity(String value) {
        if (CONTACT.equalsIgnoreCase(type)) {
            ((ContactClass) record).setOtherCity(value);
        }
    }
    public void setContactOtherState(String value) {
        if (CONTACT.equalsIgnoreCase(type)) {
            ((ContactClass) record).setOtherState(value);
        }
    }
    public void setContactOtherPostalCode(String value) {
        if (CONTACT.equalsIgnoreCase(type)) {
            ((ContactClass) record).setOtherPostalCode(value);
        }
    }
    public void setContactOtherCountry(String value) {
        if (CONTACT.equalsIgnoreCase(type)) {
            ((ContactClass) record).setOtherCountry(value);
        }
    }
    public void setContactDepartment(String value) {
        if (CONTACT.equalsIgnoreCase(type)) {
            ((ContactClass) record).setDepartment(value);
        }
    }
    /**
     * setTitle, setEmail, setMobilePhone, setPhone, setFax, setDescription and setLastName follow
     * one pattern: they forward to whichever class the type selects and do nothing while type is
     * unset.
     */
    public void setTitle(String value) {
        if (LEAD.equalsIgnoreCase(type)) {
            ((LeadClass) record).setTitle(value);
        } else if (CONTACT.equalsIgnoreCase(type)) {
            ((ContactClass) record).setTitle(value);
        }
    }
    public void setEmail(String value) {
        if (LEAD.equalsIgnoreCase(type)) {
            ((LeadClass) record).setEmail(value);
        } else if (CONTACT.equalsIgnoreCase(type)) {
            ((ContactClass) record).setEmail(value);
        }
    }
    public void setMobilePhone(String value) {
        if (LEAD.equalsIgnoreCase(type)) {
            ((LeadClass) record).setMobilePhone(value);
        } else if (CONTACT.equalsIgnoreCase(type)) {
            ((ContactClass) record).setMobilePhone(value);
        }
    }
    public void setPhone(String value) {
        if (LEAD.equalsIgnoreCase(type)) {
            ((LeadClass) record).setPhone(value);
        } else if (CONTACT.equalsIgnoreCase(type)) {
            ((ContactClass) record).setPhone(value);
        }
    }
    public void setContactHomePhone(String value) {
        if (CONTACT.equalsIgnoreCase(type)) {
            ((ContactClass) record).setHomePhone(value);
        }
    }
    public void setFax(String value) {
        if (LEAD.equalsIgnoreCase(type)) {
            ((LeadClass) record).setFax(value);
        } else if (CONTACT.equalsIgnoreCase(type)) {
            ((ContactClass) record).setFax(value);
        }
    }
    public void setContactOtherPhone(String value) {
        if (CONTACT.equalsIgnoreCase(type)) {
            ((ContactClass) record).setOtherPhone(value);
        }
    }
    public void setContactBirthdate(String value) {
        if (CONTACT.equalsIgnoreCase(type)) {
            ((ContactClass) record).setBirthdate(value);
        }
    }
    public void setDescription(String value) {
        if (LEAD.equalsIgnoreCase(type)) {
            ((LeadClass) record).setDescription(value);
        } else if (CONTACT.equalsIgnoreCase(type)) {
            ((ContactClass) record).setDescription(value);
        }
    }
    /**
     * setLeadWebsite and setLeadAddress apply only to a Lead; with a Contact type the value is
     * discarded.
     */
    public void setLeadWebsite(String value) {
        if (LEAD.equalsIgnoreCase(type)) {
            ((LeadClass) record).setWebsite(value);
        }
    }
    public void setLeadAddress(String value) {
        if (LEAD.equalsIgnoreCase(type)) {
            ((LeadClass) record).setAddress(value);
        }
    }
    public void setLastName(String value) {
        if (LEAD.equalsIgnoreCase(type)) {
            ((LeadClass) record).setLastName(value);
        } else if (CONTACT.equalsIgnoreCase(type)) {
            ((ContactClass) record).setLastName(value);
        }
    }
    /**
     * Despite the Lead prefix, this forwards to both record classes. getLeadSource reads the value
     * back only for a Lead, so after setType("Contact") and setLeadSource("Web"), getLeadSource()
     * returns null.
     */
    public void setLeadSource(String value) {
        if (LEAD.equalsIgnoreCase(type)) {
            ((LeadClass) record).setLeadSource(value);
        } else if (CONTACT.equalsIgnoreCase(type)) {
            ((ContactClass) record).setLeadSource(value);
        }
    }

    public String getLeadSource() {
        if (LEAD.equalsIgnoreCase(type)) {
            return ((LeadClass) record).getLeadSource();
        }
        return null;
    }

    /**
     * Industry, status and rating exist only on the Lead path. Their setters ignore a Contact or
     * unset type, and their getters return null in that case.
     */
    public void setIndustry(String value) {
        if (LEAD.equalsIgnoreCase(type)) {
            ((LeadClass) record).setIndustry(value);
        }
    }

    public String getIndustry() {
        if (LEAD.equalsIgnoreCase(type)) {
            return ((LeadClass) record).getIndustry();
        }
        return null;
    }

    public void setStatus(String value) {
        if (LEAD.equalsIgnoreCase(type)) {
            ((LeadClass) record).setStatus(value);
        }
    }

    public String getStatus() {
        if (LEAD.equalsIgnoreCase(type)) {
            return ((LeadClass) record).getStatus();
        }
        return null;
    }

    public void setRating(String value) {
        if (LEAD.equalsIgnoreCase(type)) {
            ((LeadClass) record).setRating(value);
        }
    }

    public String getRating() {
        if (LEAD.equalsIgnoreCase(type)) {
            return ((LeadClass) record).getRating();
        }
        return null;
    }

    /**
     * The setLead* address setters make no type check and cast directly. type must already be
     * Lead: a ContactClass record throws ClassCastException, and an unset record throws
     * NullPointerException.
     */
    public void setLeadStreet(String value) {
        ((LeadClass) record).setStreet(value);
    }
    public void setLeadCity(String value) {
        ((LeadClass) record).setCity(value);
    }
    public void setLeadState(String value) {
        ((LeadClass) record).setState(value);
    }
    public void setLeadPostalCode(String value) {
        ((LeadClass) record).setPostalCode(value);
    }
    public void setLeadCountry(String value) {
        ((LeadClass) record).setCountry(value);
    }




    /**
     * These are the only two values setType accepts, and they must match its spelling exactly. The
     * accessors compare against them ignoring case.
     */
    public static final String LEAD = "Lead";
    public static final String CONTACT = "Contact";
    /**
     * setType rejects ACCOUNT and COMPAIGN with UnknownTypeException, so a wrapper can never hold
     * records of those types.
     */
    public static String ACCOUNT = "Account";
    public static final String COMPAIGN = "Compaign";

    /**
     * String constants for record field names. The methods of this class do not read them; each
     * value holds the exact, case-sensitive name.
     */
    public static final String ID = "Id";
    public static final String IS_DELETED = "IsDeleted";
    public static final String NAME = "Name";
    public static final String ACCOUNT_ID = "AccountId";
    public static final String LAST_NAME = "LastName";
    public static final String FIRST_NAME = "FirstName";
    public static final String SALUTATION  = "Salutation";
    public static final String COMPANY = "Company";
    public static final String TITLE = "Title";
    public static final String LEAD_SOURCE = "LeadSource";
    public static final String PHONE = "Phone";
    public static final String MOBILE_PHONE = "MobilePhone";
    public static final String FAX = "Fax";
    public static final String EMAIL = "Email";
    public static final String WEBSITE = "Website";
    public static final String STATUS = "Status";
    public static final String INDUSTRY = "Industry";
    public static final String RATING = "Rating";
    public static final String ANNUAL_REVENUE = "AnnualRevenue";
    public static final String NUMBER_OF_EMPLOYEES = "NumberOfEmployees";
    public static final String OWNER_ID = "OwnerId";
    public static final String CREATED_DATE = "CreatedDate";
    public static final String CREATED_BY = "CreatedBy";
    public static final String CREATED_BY_ID = "CreatedById";
    public static final String LAST_MODIFIED_DATE = "LastModifiedDate";
    public static final String LAST_MODIFIED_BY = "LastModifiedBy";
    public static final String LAST_MODIFIED_BY_ID = "LastModifiedById";
    public static final String SYSTEM_MODESTAMP = "SystemModstamp";
    public static final String LAST_ACTIVITY_DATE = "LastActivityDate";
    public static final String LAST_VIEWED_DATE = "LastViewedDate";
    public static final String LAST_REFERENCED_DATE = "LastReferencedDate";
    public static final String JIG_SAW = "Jigsaw";
    public static final String JIG_SAW_CONTACT_ID = "JigsawContactId";
    public static final String REPORTS_TO_ID = "ReportsToId";
    public static final String BORTH_DATE = "Birthdate";


    public static final String TYPE = "type";
    public static final String URL = "url";
    public static final String HAS_OPTED_OUT_OF_EMAIL = "HasOptedOutOfEmail";
    public static final String HAS_OPTED_OUT_OF_FAX = "HasOptedOutOfFax";
    public static final String DO_NOT_CALL = "DoNotCall";
    public static final String MASTER_RECORD_ID = "MasterRecordId";
    public static final String DEPARTMENT = "Department";
    public static final String OWNER = "Owner";

    public static final String EMAIL_BOUNCED_REASON = "EmailBouncedReason";
    public static final String EMAIL_BOUNCED_DATE = "EmailBouncedDate";
    public static final String IS_EMAIL_BOUNCED = "IsEmailBounced";

    public static final String LAST_TRANSFER_DATE = "LastTransferDate";
    public static final String LAST_CU_UPDATE_DATE = "LastCUUpdateDate";
    public static final String LAST_CU_REQUEST_DATE = "LastCURequestDate";

    public static final String MAILING_STREET = "MailingStreet";
    public static final String MAILING_CITY = "MailingCity";
    public static final String MAILING_STATE = "MailingState";
    public static final String MAILING_POSTAL_CODE = "MailingPostalCode";
    public static final String MAILING_COUNTRY = "MailingCountry";
    public static final String MAILING_LATITUDE = "MailingLatitude";
    public static final String MAILING_LONGITUDE = "MailingLongitude";
    public static final String MAILING_GEOCODE_ACCURACY = "MailingGeocodeAccuracy";
    public static final String MAILING_ADDRESS = "MailingAddress";
    public static final String PHOTO_URL = "PhotoUrl";
    public static final String HOME_PHONE = "HomePhone";
    public static final String OTHER_PHONE = "OtherPhone";
    public static final String ASSISTANT_NAME = "AssistantName";
    public static final String ASSISTANT_PHONE = "AssistantPhone";
    public static final String OTHER_STREET = "OtherStreet";
    public static final String OTHER_CITY = "OtherCity";
    public static final String OTHER_STATE = "OtherState";
    public static final String OTHER_POSTAL_CODE = "OtherPostalCode";
    public static final String OTHER_COUNTRY = "OtherCountry";
    public static final String OTHER_LATITUDE = "OtherLatitude";
    public static final String OTHER_LONGITUDE = "OtherLongitude";
    public static final String OTHER_GEOCOD_ACCURACY = "OtherGeocodeAccuracy";
    public static final String OTHER_ADDRESS = "OtherAddress";
    public static final String DESCRIPTION = "Description";

    /**
     * The values ending in __c and __s follow the Salesforce naming convention for custom fields
     * and for the latitude and longitude parts of a compound location field. The prefix before the
     * first double underscore is the package namespace.
     */
    public static final String ECONTACTS__BUSINESS_CARD__C = "eContacts__Business_Card__c";
    public static final String ECONTACTS__SECONDARY_IMAGE__C = "eContacts__Secondary_Image__c";
    public static final String ECONTACTS__LOCATION__C = "eContacts__Location__c";
    public static final String ECONTACTS__LOCATION__LATITUDE__S = "eContacts__Location__Latitude__s";
    public static final String ECONTACTS__LOCATION__LONGITUDE__S = "eContacts__Location__Longitude__s";
    public static final String ECONTACTS__LOCATION_TEXT__C = "eContacts__Location_Text__c";
    public static final String ECONTACTS__CREATED_BY_ECONTACTS__C = "eContacts__Created_By_eContacts__c";

    public static final String SMARTVCARD__ORGANIZATION__C = "SmartvCard__Organization__c";

    public static final String WORLDCARD__PICKLIST_1__C = "WorldCard__picklist_1__c";
    public static final String WORLDCARD__KIND_NAME__C = "WorldCard__kind_name__c";
    public static final String WORLDCARD__AAA__C = "WorldCard__aaa__c";
    public static final String WORLDCARD__TEXT_1__C = "WorldCard__Text_1__c";

    public static final String UNSUBSCRIPTION_LIMITATION = "Unsubscription_Limitation";
}
