/*
 * Models a Lead record by adding company, single-address, status and opt-out fields to the shared
 * fields of BaseClass; Gson fills them from JSON keys via @SerializedName. Every field here is a
 * String, including counts, revenue and yes/no flags, so values are kept as text and callers must
 * parse them. The accessors only read or write the public fields. The address parts Street, City,
 * PostalCode, State and Country have setters only.
 */
package com.zenvetia.ppsalesforcesupport.model;

import com.google.gson.annotations.SerializedName;

public class LeadClass extends BaseClass {

    @SerializedName("Company")
    public String Company;

    /**
     * Address is a separate string from the Street, City, PostalCode, State and Country parts;
     * setting one does not change the others.
     */
    @SerializedName("Address")
    public String Address;

    @SerializedName("Street")
    public String Street;

    @SerializedName("City")
    public String City;

    @SerializedName("PostalCode")
    public String PostalCode;

    @SerializedName("State")
    public String State;

    @SerializedName("Country")
    public String Country;

    @SerializedName("Rating")
    public String Rating;

    /**
     * NumberOfEmployees and AnnualRevenue are text: Gson turns a JSON number such as 250 into
     * "250". Arithmetic needs Integer.parseInt or new BigDecimal, which both throw on null or
     * non-numeric input.
     */
    @SerializedName("NumberOfEmployees")
    public String NumberOfEmployees;

    @SerializedName("Owner")
    public String Owner;

    @SerializedName("Status")
    public String Status;

    @SerializedName("AnnualRevenue")
    public String AnnualRevenue;

    @SerializedName("LastModifiedBy")
    public String LastModifiedBy;

    @SerializedName("LastTransferDate")
    public String LastTransferDate;

    /**
     * Flag fields such as HasOptedOutOfFax, DoNotCall and HasOptedOutOfEmail are strings too, so a
     * JSON true becomes "true"; test them with "true".equalsIgnoreCase(...).
     */
    @SerializedName("HasOptedOutOfFax")
    public String HasOptedOutOfFax;

    @SerializedName("CreatedBy")
    public String CreatedBy;

    @SerializedName("Website")
    public String Website;

    @SerializedName("Industry")
    public String Industry;

    /**
     * The JSON key is Compaign, spelled exactly so; the field and accessors must keep that
     * spelling or Gson will not match the key.
     */
    @SerializedName("Compaign")
    public String Compaign;

    @SerializedName("DoNotCall")
    public String DoNotCall;

    @SerializedName("HasOptedOutOfEmail")
    public String HasOptedOutOfEmail;

    /**
     * No-argument constructor used when Gson creates instances; all fields start null.
     */
    public LeadClass() {
        super();
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String Address) {
        this.Address = Address;
    }

    public String getLastModifiedBy() {
        return LastModifiedBy;
    }

    public void setLastModifiedBy(String LastModifiedBy) {
        this.LastModifiedBy = LastModifiedBy;
    }

    public String getLastTransferDate() {
        return LastTransferDate;
    }

    public void setLastTransferDate(String LastTransferDate) {
        this.LastTransferDate = LastTransferDate;
    }

    public String getHasOptedOutOfFax() {
        return HasOptedOutOfFax;
    }

    public void setHasOptedOutOfFax(String HasOptedOutOfFax) {
        this.HasOptedOutOfFax = HasOptedOutOfFax;
    }

    public String getCompany() {
        return Company;
    }

    public void setCompany(String Company) {
        this.Company = Company;
    }

    public String getRating() {
        return Rating;
    }

    public void setRating(String Rating) {
        this.Rating = Rating;
    }

    public String getNumberOfEmployees() {
        return NumberOfEmployees;
    }

    public void setNumberOfEmployees(String NumberOfEmployees) {
        this.NumberOfEmployees = NumberOfEmployees;
    }

    public String getOwner() {
        return Owner;
    }

    public void setOwner(String Owner) {
        this.Owner = Owner;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String Status) {
        this.Status = Status;
    }

    public String getAnnualRevenue() {
        return AnnualRevenue;
    }

    public void setAnnualRevenue(String AnnualRevenue) {
        this.AnnualRevenue = AnnualRevenue;
    }

    public String getCreatedBy() {
        return CreatedBy;
    }

    public void setCreatedBy(String CreatedBy) {
        this.CreatedBy = CreatedBy;
    }

    public String getWebsite() {
        return Website;
    }

    public void setWebsite(String Website) {
        this.Website = Website;
    }

    public String getIndustry() {
        return Industry;
    }

    public void setIndustry(String Industry) {
        this.Industry = Industry;
    }

    public String getCompaign() {
        return Compaign;
    }

    public void setCompaign(String Compaign) {
        this.Compaign = Compaign;
    }

    public String getDoNotCall() {
        return DoNotCall;
    }

    public void setDoNotCall(String doNotCall) {
        this.DoNotCall = doNotCall;
    }

    public String getHasOptedOutOfEmail() {
        return HasOptedOutOfEmail;
    }

    public void setHasOptedOutOfEmail(String hasOptedOutOfEmail) {
        this.HasOptedOutOfEmail = hasOptedOutOfEmail;
    }

    /**
     * These address-part setters have no getters; read the values through the public Street, City,
     * PostalCode, State and Country fields.
     */
    public void setStreet(String Street) {
        this.Street = Street;
    }

    public void setCity(String City) {
        this.City = City;
    }

    public void setPostalCode(String PostalCode) {
        this.PostalCode = PostalCode;
    }

    public void setCountry(String Country) {
        this.Country = Country;
    }

    public void setState(String State) {
        this.State = State;
    }

}
