package com.zenvetia.bcr.worldcard.managers;

import com.zenvetia.bcr.worldcard.managers.database.Batch;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.Group;
import com.zenvetia.bcr.worldcard.managers.database.Mapping;
import com.zenvetia.bcr.worldcard.managers.database.Sync;

/**
 * Handles to the table classes. Their methods are static and share the connection of
 * DatabaseBase, which is opened with DatabaseBase.openDatabase.
 */
public class DBManager {
	public static Card mCard = new Card();
	public static Batch mBatch = new Batch();
	public static Group mGroup = new Group();
	public static Mapping mMapping = new Mapping();
	public static Sync mSync = new Sync();
}
