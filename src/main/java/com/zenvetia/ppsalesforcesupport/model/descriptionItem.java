/*
 * Gson maps one field description onto this class: its name, label and length, whether it can be
 * updated or nulled, and its picklist entries. The Boolean fields stay null when their keys are
 * absent, while length becomes 0.
 */
package com.zenvetia.ppsalesforcesupport.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class descriptionItem {

	@SerializedName("updateable")
	public Boolean updateable;

	@SerializedName("length")
	public int length;

	@SerializedName("label")
	public String label;

	@SerializedName("name")
	public String name;

	@SerializedName("nillable")
	public Boolean nillable;
	
	@SerializedName("picklistValues")
	public ArrayList<picklistItemClass> picklistValues;

}
