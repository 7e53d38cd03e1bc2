/*
 * Top-level listing response holding the encoding, maxBatchSize (a primitive, so 0 when absent)
 * and the SObject entries, which are null when absent.
 */
package com.zenvetia.ppsalesforcesupport.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SObjects {
    @SerializedName("encoding")
    public String encoding;

    @SerializedName("maxBatchSize")
    public int maxBatchSize;

    @SerializedName("sobjects")
    public ArrayList<SObject> sobjects;
}
