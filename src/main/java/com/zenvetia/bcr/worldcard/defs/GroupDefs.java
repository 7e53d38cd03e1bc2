package com.zenvetia.bcr.worldcard.defs;

public class GroupDefs {

    /** No contacts group chosen: the contact goes to "My Contacts" (Contact_IO). */
    public static final long LOCAL_CATEGORY_INDEX = -1L;

    /** Title of Android's system group of starred contacts, left out of the category lists. */
    public static final String STARRED_IN_ANDROID = "Starred in Android";
}
