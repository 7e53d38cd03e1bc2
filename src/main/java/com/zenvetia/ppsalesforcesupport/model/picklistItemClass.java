/*
 * Gson maps one picklist entry onto this class: its value, label, active and default flags, and
 * validFor string. The primitive boolean fields read as false when their keys are absent.
 */
package com.zenvetia.ppsalesforcesupport.model;

import com.google.gson.annotations.SerializedName;

public class picklistItemClass {

	@SerializedName("active")
	public boolean active;

	@SerializedName("label")
	public String label;
	
	@SerializedName("value")
	public String value;
	
	@SerializedName("defaultValue")
	public boolean defaultValue;
	
	@SerializedName("validFor")
	public String validFor;
}
