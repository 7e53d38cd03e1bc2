/*
 * Gson maps a JSON object of named URL strings onto this class, one public String field per key.
 * The @SerializedName annotations fix the JSON keys, so renaming a Java field leaves the mapping
 * unchanged.
 */
package com.zenvetia.ppsalesforcesupport.model;

import com.google.gson.annotations.SerializedName;

public class URLS {

	@SerializedName("compactLayouts")
	public String compactLayouts;

	@SerializedName("rowTemplate")
	public String rowTemplate;

	@SerializedName("approvalLayouts")
	public String approvalLayouts;

	@SerializedName("listviews")
	public String listviews;

	@SerializedName("describe")
	public String describe;

	@SerializedName("quickActions")
	public String quickActions;

	@SerializedName("defaultValues")
	public String defaultValues;

	@SerializedName("layouts")
	public String layouts;

	@SerializedName("sobject")
	public String sobject;

}
