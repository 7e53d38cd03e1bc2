/*
 * Shared model of the fields that Lead and Contact records have in common. Gson fills it from JSON
 * through the @SerializedName keys, and LeadClass and ContactClass extend it. Gson writes the
 * public fields directly, so data read from JSON bypasses the setters, including the type check in
 * setType; that check runs only when code calls setType itself. Id and Name have getters but no
 * setters, so code outside the class can change them only through the public fields.
 */
package com.zenvetia.ppsalesforcesupport.model;

import com.google.gson.annotations.SerializedName;
import com.zenvetia.ppsalesforcesupport.Exceptions.UnknownTypeException;

public class BaseClass {

    @SerializedName("Id")
    public String Id;

    @SerializedName("Salutation")
    public String Salutation;

    @SerializedName("FirstName")
    public String FirstName;

    @SerializedName("LastName")
    public String LastName;

    @SerializedName("Name")
    public String Name;

    @SerializedName("Title")
    public String Title;

    @SerializedName("Description")
    public String Description;

    @SerializedName("Phone")
    public String Phone;

    @SerializedName("Fax")
    public String Fax;

    @SerializedName("MobilePhone")
    public String MobilePhone;

    @SerializedName("Email")
    public String Email;

    @SerializedName("LeadSource")
    public String LeadSource;

    @SerializedName("Jigsaw")
    public String Jigsaw;

    @SerializedName("eContacts__Created_By_eContacts__c")
    public String eContacts__Created_By_eContacts__c;

    @SerializedName("url")
    public String url;

    /**
     * Holds the record kind. When set through setType it is Lead or Contact in any letter case,
     * but Gson deserialization can leave any string or null here.
     */
    @SerializedName("type")
    public String type;

    public BaseClass() {
    }

    public String getSalutation() {
        return Salutation;
    }

    public void setSalutation(String Salutation) {
        this.Salutation = Salutation;
    }

    public String getType() {
        return type;
    }

    // Only "Lead" and "Contact" records are accepted
    public void setType(String type) throws UnknownTypeException {
        // The null test comes first, so a null type throws UnknownTypeException instead of a
        // NullPointerException. The comparison ignores case and the value is stored as given, so
        // setType("lead") keeps "lead"; callers comparing getType() should also ignore case.
        if ((type != null) && (type.equalsIgnoreCase("Lead") || type.equalsIgnoreCase("Contact"))) {
            this.type = type;
        } else {
            throw new UnknownTypeException("不明的紀錄型態");
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getId() {
        return Id;
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String FirstName) {
        this.FirstName = FirstName;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public String getName() {
        return Name;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String Phone) {
        this.Phone = Phone;
    }

    public String getFax() {
        return Fax;
    }

    public void setFax(String Fax) {
        this.Fax = Fax;
    }

    public String getMobilePhone() {
        return MobilePhone;
    }

    public void setMobilePhone(String MobilePhone) {
        this.MobilePhone = MobilePhone;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String Email) {
        this.Email = Email;
    }

    public String getLeadSource() {
        return LeadSource;
    }

    public void setLeadSource(String LeadSource) {
        this.LeadSource = LeadSource;
    }

    public String getJigsaw() {
        return Jigsaw;
    }

    public void setJigsaw(String Jigsaw) {
        this.Jigsaw = Jigsaw;
    }

    public String geteContacts__Created_By_eContacts__c() {
        return eContacts__Created_By_eContacts__c;
    }

    public void seteContacts__Created_By_eContacts__c(String eContacts__Created_By_eContacts__c) {
        this.eContacts__Created_By_eContacts__c = eContacts__Created_By_eContacts__c;
    }
}
