/*
 * Stand-in for the maker's basic-support library (com.zenvetia.ppbasicsupport), which can't be had:
 * the database backup that DatabaseBase.openDatabase asks for, a copy of the database file
 * beside it ("<name>.bak"), or back from that copy when backup is false. It never throws.
 */
package com.zenvetia.ppbasicsupport;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class Utility {
	public static boolean backupDatabase(Context context, boolean backup, String dbName) {
		File db = context.getDatabasePath(dbName);
		File copy = new File(db.getPath() + ".bak");
		File from = backup ? db : copy, to = backup ? copy : db;
		if (!from.exists()) return false;
		try (FileChannel src = new FileInputStream(from).getChannel();
			 FileChannel dst = new FileOutputStream(to).getChannel()) {
			dst.transferFrom(src, 0, src.size());
			return true;
		} catch (Exception e) {
			Log.d("Utility", "backupDatabase: " + e.getMessage());
			return false;
		}
	}
}
