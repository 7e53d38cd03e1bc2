/*
 * Holds one entry of a Salesforce object listing as Gson reads it: the object's names, key prefix,
 * capability flags and its urls sub-object.
 */
package com.zenvetia.ppsalesforcesupport.model;

import com.google.gson.annotations.SerializedName;

public class SObject {
    @SerializedName("name")
    public String name;

    @SerializedName("label")
    public String label;

    /**
     * keyPrefix is kept as text and stays null when the JSON omits it or sends null.
     */
    @SerializedName("keyPrefix")
    public String keyPrefix;

    @SerializedName("labelPlural")
    public String labelPlural;

    /**
     * Boolean wrappers distinguish an absent flag, which reads as null, from an explicit false.
     */
    @SerializedName("custom")
    public Boolean custom;

    @SerializedName("layoutable")
    public Boolean layoutable;

    @SerializedName("activateable")
    public Boolean activateable;

    @SerializedName("urls")
    public URLS urls;

    @SerializedName("searchable")
    public Boolean searchable;

    @SerializedName("updateable")
    public Boolean updateable;

    @SerializedName("createable")
    public Boolean createable;

    @SerializedName("deprecatedAndHidden")
    public Boolean deprecatedAndHidden;

    @SerializedName("customSetting")
    public Boolean customSetting;

    @SerializedName("deletable")
    public Boolean deletable;

    @SerializedName("feedEnabled")
    public Boolean feedEnabled;

    @SerializedName("mergeable")
    public Boolean mergeable;

    /**
     * queryable is a primitive boolean, unlike its Boolean neighbours, so a missing or null value
     * reads as false while the wrapper flags read as null.
     */
    @SerializedName("queryable")
    public boolean queryable;

    @SerializedName("replicateable")
    public Boolean replicateable;

    @SerializedName("hasSubtypes")
    public Boolean hasSubtypes;

    @SerializedName("isSubtype")
    public Boolean isSubtype;

    @SerializedName("triggerable")
    public Boolean triggerable;

    @SerializedName("undeletable")
    public Boolean undeletable;

    @SerializedName("mruEnabled")
    public Boolean mruEnabled;

}
