/*
 * Copies business cards from the app database into the Android contacts provider as batches of
 * ContentProviderOperation. exportContactAPI walks the card IDs and decides for each card whether
 * to insert a new raw contact or to rewrite the data rows of one it already knows, found through
 * the card's sync and raw IDs or through the mapping table. It picks the account type and name,
 * with separate branches for the device families that getDeviceModel detects, and then lets
 * doExportContact append one insert per card field. The static counter notWithYlielAllowed is
 * shared by both methods: each queued data row raises it, and exportContactAPI uses it together
 * with a 100-card limit to decide when to apply a batch. After each applied batch the new raw
 * contact IDs are written back to the card table or the mapping table, and the handler gets a
 * progress message.
 */
package com.zenvetia.bcr.worldcard.exchange;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import com.zenvetia.bcr.worldcard.defs.GroupDefs;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.database.MySetting;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.salesforce.R;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.LogUtil;
import com.zenvetia.ppbasicsupport.PPLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class Contact_IO {
	/**
	 * Label stored with TYPE_CUSTOM on address, e-mail and phone rows whose subtype has no
	 * mapping. These rows are written on the GOOGLE path only.
	 */
	private final static String UNKNOW_LABEL = "Unknow";

	// Group columns, indexed by GROUP_INDEX
	private static final String[] GROUP_PROJECTION = new String[] {
			Groups.ACCOUNT_TYPE, Groups.ACCOUNT_NAME, Groups.DELETED,
			Groups.TITLE, Groups._ID, Groups.SYNC1, Groups.SYNC3 };

	/**
	 * Used as Message.what for the progress message sent after each applied batch. arg1 carries
	 * the 1-based batch number.
	 */
	public static int MESSAGE_CONTACT_STEP_COUNT = 2000;
	/**
	 * Largest number of cards in one batch. When nPerBatch reaches a multiple of this value, the
	 * batch is applied and the next card starts a new one.
	 */
	private static int MAX_PER_BATCH = 100;
	/**
	 * Threshold on the number of data rows queued in the current batch. Once notWithYlielAllowed
	 * passes it, the batch is applied after the current card, even if it holds fewer than
	 * MAX_PER_BATCH cards.
	 */
	private static int SAMPLE_PER_BATCH = 300;
	/**
	 * Running count of data rows queued since the last batch start, raised by both
	 * exportContactAPI and doExportContact. Because it is static, its value carries across calls
	 * until exportContactAPI resets it, at its start and at each new batch.
	 */
	private static int notWithYlielAllowed = 0;
	/**
	 * Device families returned by getDeviceModel. Each one selects a different way of choosing the
	 * account and the sync columns of a new raw contact.
	 */
	private static final class DEVICE_MODEL_TYPE {
		public static final int MODEL_GENERAL = 0;
		public static final int MODEL_MOTO_DEFY = 1;
		public static final int MODEL_MOTO_DROID = 2;
		public static final int MODEL_MOTO_DROID_PRO = 3;
	}

	/*
	 * Return value: -2 no card was found.
	 * 			      0 at least one batch was applied.
	 * 			     -1 otherwise.
	 */
	public static int exportContact(final Context context,
			final ArrayList<String> proIDs, final Handler handler,
			final boolean isLocalCategory) {
		// Reads the saved export target (group ID, account type and account name) and passes it on
		// with allowSyncSetting true. The device-specific branches may therefore overwrite the
		// saved group ID.
		final Long nCategoryID = AppPreferenceManager.getInstance()
				.getTargetAccountCategoryID(context);
		final String category_type = AppPreferenceManager.getInstance()
				.getTargetAccountType(context);
		final String category_name = AppPreferenceManager.getInstance()
				.getTargetAccountName(context);

		return exportContactAPI(context, proIDs, category_name,category_type, nCategoryID, 
				handler, isLocalCategory, true);
	}
	
	/**
	 * accountName and accountType select the target account. On general devices, an empty
	 * accountName together with isLocalCategory writes contacts that belong to no account. An
	 * nCategoryID of -1 puts cards in the My Contacts group instead. allowSyncSetting lets the
	 * device-specific branches store a group ID back into preferences, and progress goes to
	 * handler when it is non-null.
	 */
	public static int exportContactAPI(final Context context,
			final ArrayList<String> proIDs, final String accountName, final String accountType,
			final Long nCategoryID, final Handler handler,
			final boolean isLocalCategory, final boolean allowSyncSetting) {

		LogUtil.writeToLogFile(context, "exportContactAPI Start\n");
		
		// Get "My Contacts" group id
		PPLog.debugLog("20190304", "getActivity() = "+context);
		PPLog.debugLog("20190304", "getActivity().getContentResolver() = "+context.getContentResolver());
		// Looks up the ID of the group titled My Contacts. It stays -1 when no such group exists,
		// and it is then still used both in the delete selection for existing contacts and as the
		// fallback membership group.
		Cursor c1 = context.getContentResolver().query(
				Groups.CONTENT_URI,
				new String[] { Groups._ID }, Groups.TITLE + "='My Contacts'",
				null, null);
		int nMyContactsGroupID = -1;
		if (c1.moveToFirst()) {
			nMyContactsGroupID = Integer.valueOf((c1.getString(0)));
		}
		c1.close();

		// Stays -1 unless some applyBatch call returns without an exception, in which case it
		// becomes 0. At the end, -2 replaces it when no card was loaded.
		int errorMessage = -1;
		int nCnt = 0;
		// 1-based number of the next batch, sent as arg1 of the progress message.
		int nBatchIndex = 1;
		// Number of cards in the current batch, and also the index of the next free slot in the
		// four parallel arrays below.
		int nPerBatch = 0;
		int nPerSample = 0;
		int nCardCount = 0;
		// True while operationList holds recorded cards that are not yet applied; the block after
		// the loop applies them.
		boolean bPending = false;
		// One slot per card in the batch. arrOPLength holds the index in operationList of the
		// card's first operation (the raw contact insert or the delete). arrAction holds its mType
		// (1 for a new contact, 2 for an existing one), arrRawID its existing raw contact ID, and
		// arrCardID its card ID. They are read after applyBatch to map the results back to cards.
		int[] arrOPLength = new int[MAX_PER_BATCH];
		int[] arrAction = new int[MAX_PER_BATCH];
		String[] arrRawID = new String[MAX_PER_BATCH];
		String[] arrCardID = new String[MAX_PER_BATCH];

		ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();

		// Resets the shared row counter, so a count left over from a previous call cannot force an
		// early batch.
		notWithYlielAllowed = 0;
		for (String strProcardID : proIDs) {
			boolean hasStarredGroup = false;

			// Cards that queryCardExist reports as absent are skipped before any counting, so they
			// raise neither nCardCount nor nCnt.
			if (DBManager.mCard.queryCardExist(strProcardID, 1) == false)
				continue;

			CardModel myCard = DBManager.mCard.queryCompletedCard(context,
					strProcardID);

			if (myCard != null) {
				nCardCount += 1;
				// A group whose mID is 2 sets hasStarredGroup. That flag sets STARRED on a new raw
				// contact and, for com.google targets, adds membership in the starred group.
				for (GroupModel groupModel : myCard.mGroups) {
					if (groupModel.mID == 2) {
						hasStarredGroup = true;
						break;
					}
				}

				// Type Default 1
				myCard.mType = 1;

				// When the target account equals the value of MySetting.queryData(100), the
				// existing raw contact is looked for through the card's own mSync1 and mRawId.
				// Otherwise it comes from the mapping table, keyed by card and account name. In
				// both cases mType 2 means an existing raw contact was found and will be
				// rewritten, while 1 means a new one is inserted.
				if (accountName.equals("") == false
						&& MySetting.queryData(100)
								.equals(accountName)) {
					if (myCard.mType == 1 && !myCard.mSync1.equals("")) {
						// Takes the last '/'-separated segment of mSync1, so "a/b/123" gives
						// "123". It then looks for a raw contact whose SYNC1 ends with that
						// segment, through LIKE '%123'.
						String solID = myCard.mSync1.split("/")[myCard.mSync1
								.split("/").length - 1];
						Cursor c = context.getContentResolver().query(
								RawContacts.CONTENT_URI,
								new String[] { RawContacts._ID },
								RawContacts.SYNC1 + " LIKE ?",
								new String[] { "%" + solID }, null);
						if (c.moveToFirst()) {
							myCard.mRawId = c.getString(0);
							myCard.mType = 2;
						}
						c.close();
					}

					// Falls back to the stored mRawId. If the card has no sync ID, any raw contact
					// with that ID matches. If it has one, the raw contact's sync1 must also be
					// empty.
					if (myCard.mType == 1) {
						if (!myCard.mRawId.equals("")) {
							ContentResolver cr = context.getContentResolver();
							if (myCard.mSync1.equals("")) {
								Cursor c = cr.query(RawContacts.CONTENT_URI,
										new String[] { RawContacts._ID },
										RawContacts._ID + " =?",
										new String[] { myCard.mRawId }, null);
								if (c.moveToFirst()) {
									myCard.mRawId = c.getString(0);
									myCard.mType = 2;
								}
								c.close();
							} else {
								Cursor c = cr.query(
										RawContacts.CONTENT_URI,
										new String[] { RawContacts._ID },
										RawContacts._ID + " =? "
												+ "AND sync1=''",
										new String[] { myCard.mRawId }, null);
								if (c.moveToFirst()) {
									myCard.mRawId = c.getString(0);
									myCard.mType = 2;
								}
								c.close();
							}
						}
					}
				} else {
					// Tries each mapped raw ID in order and uses the first one that still exists
					// and is not marked deleted. Mapped IDs whose row is gone or deleted are
					// removed from the mapping table, so later runs do not check them again.
					String[] rawIDArray = DBManager.mMapping
							.queryRawId(strProcardID, accountName, context);
					for (String rawID : rawIDArray) {
						if (rawID != null && rawID.equals("") == false) {
							Cursor c = context.getContentResolver().query(
									RawContacts.CONTENT_URI,
									new String[] { RawContacts._ID },
									RawContacts._ID + " =? "
											+ "AND " + RawContacts.DELETED
											+ "!=1",
									new String[] { rawID }, null);
							if (c != null) {
								if (c.moveToFirst() == true) {
									myCard.mRawId = c.getString(0);
									myCard.mType = 2;
									c.close();
									break;
								}

								DBManager.mMapping.deleteRawId(rawID, context);
								c.close();
							}
						}
					}
				}

				// Starts a new batch when the row counter is above SAMPLE_PER_BATCH, or when
				// nPerBatch is a multiple of 100, which includes the very first card (0 % 100 ==
				// 0). The check runs before the card's operations are added, so one card's
				// operations never land in two batches. Otherwise arrOPLength records where this
				// card's first operation will sit; for example, it is 37 when 37 operations are
				// already queued.
				if (notWithYlielAllowed > SAMPLE_PER_BATCH
						|| nPerBatch % MAX_PER_BATCH == 0) {
					// start a new batch
					arrOPLength = new int[MAX_PER_BATCH];
					arrAction = new int[MAX_PER_BATCH];
					arrRawID = new String[MAX_PER_BATCH];
					arrCardID = new String[MAX_PER_BATCH];
					nPerSample = 0;
					notWithYlielAllowed = 0;
					operationList.clear();
					operationList = new ArrayList<ContentProviderOperation>();

					// nPerSample is 0 here, so the first card of a new batch starts at operation
					// index 0.
					arrOPLength[nPerSample] = 0;
					nPerBatch = 0;
				} else {
					arrOPLength[nPerBatch] = operationList.size();
				}
				
				// First operation of each card. For mType 1 it inserts the raw contact, and its
				// index is the back reference that every data row of that card points to.
				ContentProviderOperation.Builder builder = ContentProviderOperation
						.newInsert(RawContacts.CONTENT_URI);

				if (myCard.mType == 1) {
					builder.withValue(RawContacts.STARRED,
							(hasStarredGroup == true) ? 1 : 0);
					
					// The account for the new raw contact depends on the device family that
					// getDeviceModel reports.
					int deviceModel = getDeviceModel(context);
					
					if (deviceModel == DEVICE_MODEL_TYPE.MODEL_MOTO_DEFY) {
						// On MODEL_MOTO_DEFY, the account at position 0 of AccountManager serves
						// local targets and MOTO_BLUR_TYPE targets. Other target types keep their
						// own account type and name.
						Account account = getMotoModelAccount(context, 0);
						
						// Defy account
						boolean defyAccount=false;
						if (isLocalCategory)
						{
							defyAccount = true;
						}
						else if (accountType.compareToIgnoreCase(MOTO_BLUR_TYPE) == 0)
						{
							defyAccount = true;
						}
						
						if (defyAccount == true)
						{
							if (isLocalCategory)
							{
								// local only
								builder.withValue(RawContacts.ACCOUNT_TYPE, account.type);
								builder.withValue(RawContacts.ACCOUNT_NAME, account.name);
								// SYNC1 and SYNC3 are set only when getMotoBlurLocalID found a
								// group. That lookup accepts only SYNC1 0, so groupID is either 0
								// or -1, and either value is saved as the target group when
								// allowSyncSetting is true.
								Long groupID=getMotoBlurLocalID(context, accountType);
								if (groupID>=0)
								{
									builder.withValue(RawContacts.SYNC1, groupID);
									builder.withValue(RawContacts.SYNC3, "blur");
								}
								if (allowSyncSetting==true)
								{
									AppPreferenceManager.getInstance().setTargetAccountCategoryID(context, groupID);	
								}
							}
							else {
								if (accountType.compareToIgnoreCase("com.google") == 0)
								{
									// Google
									builder.withValue(RawContacts.ACCOUNT_TYPE, accountType);
									builder.withValue(RawContacts.ACCOUNT_NAME, accountName);									
								}
								else {  
									// Exchange, but Defy treat it as Local
									builder.withValue(RawContacts.ACCOUNT_TYPE, account.type);
									builder.withValue(RawContacts.ACCOUNT_NAME, account.name);
									// The group whose title followed by ':' starts the account
									// name supplies SYNC1. SYNC3 is written as "EAS:" plus that
									// value, for example "EAS:5".
									Long groupID=getMotoDefyGroupID(context, accountName);
									if (groupID>=0)
									{
										builder.withValue(RawContacts.SYNC1, groupID);
										builder.withValue(RawContacts.SYNC3, "EAS:"+groupID);
									}
									if (allowSyncSetting==true)
									{
										AppPreferenceManager.getInstance().setTargetAccountCategoryID(context, groupID);	
									}
								}																
							}
						}
						else
						{
							builder.withValue(RawContacts.ACCOUNT_TYPE, accountType);
							builder.withValue(RawContacts.ACCOUNT_NAME, accountName);
						}						
					}
					else if (deviceModel == DEVICE_MODEL_TYPE.MODEL_MOTO_DROID 
							|| deviceModel == DEVICE_MODEL_TYPE.MODEL_MOTO_DROID_PRO) {
						// Local targets use the first account of type MOTO_DROIDX_LOCAL, or
						// position 0 if no such account exists.
						if(isLocalCategory) {
							int accountIDX = findMotoAccount(context, MOTO_DROIDX_LOCAL);
							if (accountIDX == -1){
								accountIDX = 0;
							}
							Account account = getMotoModelAccount(context, accountIDX);
							builder.withValue(RawContacts.ACCOUNT_TYPE, account.type);
							builder.withValue(RawContacts.ACCOUNT_NAME, account.name);		
						}
						else {
							if (accountType.compareToIgnoreCase("com.google") == 0)
							{
								// Google
								builder.withValue(RawContacts.ACCOUNT_TYPE, accountType);
								builder.withValue(RawContacts.ACCOUNT_NAME, accountName);																
							}
							else {
								// Targets other than com.google use the first account of type
								// MOTO_DROIDX_EXCHANGE, or position 1 if none is found.
								int accountIDX = findMotoAccount(context, MOTO_DROIDX_EXCHANGE);
								if (accountIDX == -1){
									accountIDX = 1;
								}
								Account account = getMotoModelAccount(context, accountIDX);
								builder.withValue(RawContacts.ACCOUNT_TYPE, account.type);
								builder.withValue(RawContacts.ACCOUNT_NAME, account.name);					
								Long groupID=-1L;
								// Droid X need treat plural exchange accounts
								int nExchangeNum = getMotoDroidExchangeCount(context);
								// With exactly one MOTO_BLUR_TYPE account, the ID comes from the
								// groups table. Otherwise it is looked up among the saved EAS
								// slots by name, then by position in the account list. SYNC1 and
								// SYNC3 are written even when the result is -1.
								if (nExchangeNum == 1) {
									groupID = getMotoDroidExchangeID(context);	
								}
								else {
									groupID=getMotoDroidAccountID(context, accountName, accountType, true);
									if (groupID==-1)
									{
										groupID=getMotoDroidAccountID(context, accountName, accountType, false);
									}
								}
								builder.withValue(RawContacts.SYNC1, groupID);
								builder.withValue(RawContacts.SYNC3, "EAS:"+groupID);
								// The saved target group becomes the first non-deleted group of
								// the chosen account's type, not groupID.
								Long MotoBlurGroupID = getMotoDroidGroupID(context, account.type);
								if (allowSyncSetting==true)
								{									
									AppPreferenceManager.getInstance().setTargetAccountCategoryID(context, MotoBlurGroupID);
								}								
							}							
						}
					}else {
						// A local target with an empty account name gets a null account type and
						// name, which creates a raw contact bound to no account. A null
						// accountName falls through to the else branch.
						if (isLocalCategory && accountName != null && accountName.length() == 0) {
							builder.withValue(RawContacts.ACCOUNT_TYPE, null);
							builder.withValue(RawContacts.ACCOUNT_NAME, null);
						}
						else
						{
							builder.withValue(RawContacts.ACCOUNT_TYPE, accountType);
							builder.withValue(RawContacts.ACCOUNT_NAME, accountName);
						}
					}
					operationList.add(builder.build());
				} 
				else {
					// For an existing raw contact, the first operation deletes its rows of the
					// listed MIME types so the card's fields can be inserted fresh. SQL binds AND
					// tighter than OR, so the last term matches only group-membership rows whose
					// DATA1 equals the My Contacts group ID, and other memberships stay. The 15
					// arguments line up with the 15 placeholders: raw ID, account name, twelve
					// MIME types and the group ID.
					builder = ContentProviderOperation
							.newDelete(Data.CONTENT_URI)
							.withSelection(
									Data.RAW_CONTACT_ID + " =? AND " + 
									RawContacts.ACCOUNT_NAME + "=? AND ("+
									Data.MIMETYPE + "=? OR " + 
									Data.MIMETYPE + "=? OR " + 									 
									Data.MIMETYPE + "=? OR " + 
									Data.MIMETYPE + "=? OR " + 
									 Data.MIMETYPE + "=? OR " + 
									 Data.MIMETYPE + "=? OR " + 
									 Data.MIMETYPE + "=? OR " +
									 Data.MIMETYPE + "=? OR " + 
									 Data.MIMETYPE + "=? OR " + 
									 Data.MIMETYPE + "=? OR " + 
									 Data.MIMETYPE + "=? OR " + 
									 Data.MIMETYPE + "=? AND "+ Data.DATA1+"=?)",									 
									 new String[] { 
										 myCard.mRawId,
										 accountName,										
										 Email.CONTENT_ITEM_TYPE, 
										 Im.CONTENT_ITEM_TYPE,
										 Nickname.CONTENT_ITEM_TYPE,																				
										 Organization.CONTENT_ITEM_TYPE,
										 Phone.CONTENT_ITEM_TYPE,
										 StructuredName.CONTENT_ITEM_TYPE, 
										 StructuredPostal.CONTENT_ITEM_TYPE, 
										 Note.CONTENT_ITEM_TYPE, 
										 Website.CONTENT_ITEM_TYPE,
										 Photo.CONTENT_ITEM_TYPE,
										 Event.CONTENT_ITEM_TYPE,
										 GroupMembership.CONTENT_ITEM_TYPE,
										 String.valueOf(nMyContactsGroupID)});
					operationList.add(builder.build());
				}

				boolean bResult = false;
				try {
					// Local targets and com.google accounts (case ignored) get the GOOGLE field
					// set. Any other account type gets the EXCHANGE set, which limits entries per
					// type and drops IM entries, events and several subtypes.
					if (accountType.compareToIgnoreCase("com.google") == 0 || isLocalCategory)
					{													
						bResult = doExportContact(context, myCard, operationList, builder,
								arrOPLength[nPerBatch], EXPORT_TYPE.GOOGLE);
					}
					else
					{
						bResult = doExportContact(context, myCard, operationList, builder,
								arrOPLength[nPerBatch], EXPORT_TYPE.EXCHANGE);
					}												
				} catch (RemoteException e1) {
					e1.printStackTrace();
				} catch (OperationApplicationException e1) {
					e1.printStackTrace();
				}

				// bResult is true whenever doExportContact returns. If one of the exceptions above
				// is thrown, it stays false and the card is not recorded in the parallel arrays.
				if (bResult == true) {
					// Add group-gmail-starred
					if (getSDKVersionNumber() >= 14) {
						// gmail starred phone/apps only
						if ((isLocalCategory==false && hasStarredGroup == true)) {
							// For a starred card in a com.google account on API 14 or later, adds
							// membership in that account's starred group. A new raw contact gets a
							// membership row by back reference. For an existing one, the group row
							// ID of each of its membership rows is rewritten; this runs before the
							// category row below is inserted, so that row keeps its group.
							long googleGmailStarredGroupId = getGmailStarredID(context, accountName, accountType);
							if (googleGmailStarredGroupId != -1) {
								if (myCard.mType == 1) { 
									builder = ContentProviderOperation
											.newInsert(Data.CONTENT_URI)
											.withValueBackReference(Data.RAW_CONTACT_ID,
													arrOPLength[nPerBatch]);
									builder.withValue(Data.MIMETYPE,
											GroupMembership.CONTENT_ITEM_TYPE);

								}else
								{
									builder = ContentProviderOperation
											.newUpdate(Data.CONTENT_URI)
											.withSelection(
													Data.RAW_CONTACT_ID + " =? AND " + 
													Data.MIMETYPE + "=?",
													new String[] { myCard.mRawId, 
													GroupMembership.CONTENT_ITEM_TYPE});															
								}
								notWithYlielAllowed+=1;
								builder.withValue(GroupMembership.GROUP_ROW_ID,
										googleGmailStarredGroupId);
								operationList.add(builder.build());
							}
						}
					}

					// Add group
					if (nCategoryID != -1) {
						ContentProviderOperation.Builder b1 = ContentProviderOperation
								.newInsert(Data.CONTENT_URI);

						if (myCard.mType == 1) {
							b1.withValueBackReference(Data.RAW_CONTACT_ID,
									arrOPLength[nPerBatch]);
						} else {
							b1.withValue(Data.RAW_CONTACT_ID, myCard.mRawId);
						}
						b1.withValue(Data.MIMETYPE,
								GroupMembership.CONTENT_ITEM_TYPE);
						notWithYlielAllowed+=1;
						b1.withValue(GroupMembership.GROUP_ROW_ID, nCategoryID);
						operationList.add(b1.build());
					} else {
						ContentProviderOperation.Builder b1 = ContentProviderOperation
								.newInsert(Data.CONTENT_URI);
						if (myCard.mType == 1) {
							b1.withValueBackReference(Data.RAW_CONTACT_ID,
									arrOPLength[nPerBatch]);
						} else {
							b1.withValue(Data.RAW_CONTACT_ID, myCard.mRawId);
						}
						b1.withValue(Data.MIMETYPE,
								GroupMembership.CONTENT_ITEM_TYPE);
						notWithYlielAllowed+=1;
						b1.withValue(GroupMembership.GROUP_ROW_ID,
								nMyContactsGroupID);
						operationList.add(b1.build());
					}

					// Define Card Info
					arrRawID[nPerBatch] = myCard.mRawId;
					arrAction[nPerBatch] = myCard.mType;
					arrCardID[nPerBatch] = strProcardID;
					nPerBatch += 1;
					bPending = true;
					
					// Applies the batch when the row counter passes 300, when a multiple of 100
					// cards is queued, or when nCnt reaches the size of proIDs. For example, cards
					// adding 4 rows each reach 300 rows after 75 cards and 304 after 76, so that
					// batch holds 76 cards.
					nCnt += 1;
					if (notWithYlielAllowed > SAMPLE_PER_BATCH
							|| nPerBatch % MAX_PER_BATCH == 0
							|| proIDs.size() == nCnt) {

						// Cleared before applying, so a batch whose applyBatch fails is not
						// applied again after the loop.
						bPending = false;
						ContentProviderResult[] results;
						try {
							// applyBatch runs the operations in list order, and results[k] belongs
							// to operationList[k]. Both the back references and the arrOPLength
							// indexes rely on that order.
							results = context.getContentResolver()
									.applyBatch(
											ContactsContract.AUTHORITY,
											operationList);
							
							// touch operationList[x]
							for (int X = 0; X < nPerBatch; X++)
							{
								operationList.get(X).toString().length();
							}		
							errorMessage = 0;

							// For each card in the batch, with the saved target account its raw ID
							// goes into the card table. The ID comes from arrRawID for existing
							// contacts, or from the last path segment of its raw contact insert
							// URI, so ".../raw_contacts/842" gives 842. With any other account,
							// only newly inserted contacts get a mapping row.
							String pref_TargetName = MySetting
									.queryData(100);

							for (int i = 0; i < nPerBatch; i++) {
								if (accountName.equals("") == false
										&& pref_TargetName
												.equals(accountName)) {
									if (arrAction[i] == 2) {
										DBManager.mCard.updateRawId(Integer
												.valueOf(arrRawID[i]),
												arrCardID[i], context);
									} else {
										DBManager.mCard.updateRawId(Integer.valueOf(results[arrOPLength[i]].uri.getLastPathSegment()), arrCardID[i], context);
									}
								} else if (arrAction[i] != 2) {
									DBManager.mMapping.insertMappingTable(
											arrCardID[i],
											results[arrOPLength[i]].uri.getLastPathSegment(),
											"", accountName, context);
								}
							}

							// nBatchIndex is increased after use, so successive messages carry 1,
							// 2, 3 and so on.
							if (handler != null) {
								handler.obtainMessage(
										MESSAGE_CONTACT_STEP_COUNT, nBatchIndex++, 0)
										.sendToTarget();
							}
						} catch (RemoteException e) {
							e.printStackTrace();
						} catch (OperationApplicationException e) {
							e.printStackTrace();
						} catch (SQLiteException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		// A skipped card keeps nCnt below the input size, so the loop leaves the last batch unapplied.
		if (bPending) {
			// Same write-back as inside the loop. nBatchIndex is not increased here because no
			// batch follows.
			try {
				ContentProviderResult[] results = context.getContentResolver()
						.applyBatch(ContactsContract.AUTHORITY, operationList);
				errorMessage = 0;

				String pref_TargetName = MySetting.queryData(100);
				for (int i = 0; i < nPerBatch; i++) {
					if (accountName.equals("") == false
							&& pref_TargetName.equals(accountName)) {
						if (arrAction[i] == 2) {
							DBManager.mCard.updateRawId(Integer
									.valueOf(arrRawID[i]),
									arrCardID[i], context);
						} else {
							DBManager.mCard.updateRawId(Integer.valueOf(results[arrOPLength[i]].uri.getLastPathSegment()), arrCardID[i], context);
						}
					} else if (arrAction[i] != 2) {
						DBManager.mMapping.insertMappingTable(
								arrCardID[i],
								results[arrOPLength[i]].uri.getLastPathSegment(),
								"", accountName, context);
					}
				}

				if (handler != null) {
					handler.obtainMessage(
							MESSAGE_CONTACT_STEP_COUNT, nBatchIndex, 0)
							.sendToTarget();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}

		// -2 replaces the result only when no card was loaded, which also covers an empty proIDs.
		if (nCardCount == 0)
			errorMessage = -2;

		LogUtil.writeToLogFile(context, "exportContactAPI End\n");
		return errorMessage;
	}

	/**
	 * Account types matched in AccountManager and in the groups table to pick accounts and sync
	 * columns on the special device families.
	 */
	private final static String MOTO_DROIDX_LOCAL = "com.motorola.android.buacontactadapter";
	private final static String MOTO_DROIDX_EXCHANGE = "com.motorola.blur.provider.activesync";

	private final static String MOTO_BLUR_TYPE = "com.motorola.blur";
	private final static String MOTO_DROID_TYPE = "com.motorola.blur.service.bsutils.MOTHER_USER_CREDS_TYPE";

	/**
	 * Values for getDeviceModel: TYPE1 is compared with Build.MODEL, while TYPE2 and TYPE3 are
	 * compared with account types.
	 */
	private static final String SPECIAL_MODEL_TYPE1 = "DROID PRO";
	private static final String SPECIAL_MODEL_TYPE2 = "com.motorola.blur.contacts.DEBLUR_ACCOUNT";
	private static final String SPECIAL_MODEL_TYPE3 = "com.motorola.android.buacontactadapter";

	/**
	 * Returns MODEL_MOTO_DROID_PRO when Build.MODEL equals SPECIAL_MODEL_TYPE1, ignoring case.
	 * Otherwise it scans accounts in AccountManager order, and the first one of type
	 * SPECIAL_MODEL_TYPE2 or SPECIAL_MODEL_TYPE3 decides between DEFY and DROID. With neither type
	 * present, the result is MODEL_GENERAL.
	 */
	private static int getDeviceModel(
			final Context context) {
		if (Build.MODEL.compareToIgnoreCase(SPECIAL_MODEL_TYPE1) == 0) {
			return DEVICE_MODEL_TYPE.MODEL_MOTO_DROID_PRO;
		} else {
			int nModel = DEVICE_MODEL_TYPE.MODEL_GENERAL;
			AccountManager am = AccountManager.get(context);
			if (am != null) {
				Account[] accounts = am.getAccounts();
				if (accounts != null) {
					for (Account acc : accounts) {
						// Check if Blur Account
						if (acc.type
								.compareToIgnoreCase(SPECIAL_MODEL_TYPE2) == 0) {							
							// Defy
							nModel = DEVICE_MODEL_TYPE.MODEL_MOTO_DEFY;
							break;
						} else if (acc.type
								.compareToIgnoreCase(SPECIAL_MODEL_TYPE3) == 0) {
							// Droid X
							nModel = DEVICE_MODEL_TYPE.MODEL_MOTO_DROID;
							break;
						}
					}
				}
			}
			return nModel;
		}

	}

	/**
	 * Returns the account at the given position in AccountManager's list. A position past the end
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private static Account getMotoModelAccount(
			final Context context, final int accountID) {
		AccountManager am = AccountManager.get(context);
		Account[] accounts = am.getAccounts();
		return accounts[accountID];
	}

	/**
	 * Scans groups in _ID order for the first one whose account type equals strProvider and whose
	 * SYNC1 reads as 0, and returns that SYNC1. The result is therefore 0 when such a group is
	 * found and -1 otherwise.
	 */
	private static Long getMotoBlurLocalID(
			final Context context, final String strProvider) {
		Long groupID = -1L;
		Cursor c = context.getContentResolver().query(Groups.CONTENT_URI,
				GROUP_PROJECTION, null, null, Groups._ID);

		if (c != null) {
			while (c.moveToNext()) {	
				if (c.getString(0) != null
						&& c.getString(0).compareTo(strProvider) == 0
						&& c.getLong(GROUP_INDEX.SYNC1) == 0) {
					groupID = c.getLong(GROUP_INDEX.SYNC1);
					break;
				}
			}
			c.close();
		}
		return groupID;
	}

	/**
	 * Returns SYNC1 of the non-deleted group whose title plus ':' starts accountName; for example,
	 * title "Corp" matches "Corp:user". The loop does not stop at a match, so with several matches
	 * the one with the highest _ID wins, and the result is -1 if none matches.
	 */
	private static Long getMotoDefyGroupID(
			final Context context, final String accountName) {
		Long groupID = -1L;
		Cursor c = context.getContentResolver().query(Groups.CONTENT_URI,
				GROUP_PROJECTION, null, null, Groups._ID);

		if (c != null) {
			while (c.moveToNext()) {
				// NOT deleted
				if (c.getLong(GROUP_INDEX.DELETED) == 0) {
					if (c.getString(GROUP_INDEX.TITLE) != null
							&& accountName.startsWith(c.getString(GROUP_INDEX.TITLE)
									+ ":")) {
						groupID = c.getLong(GROUP_INDEX.SYNC1);
					}
				}
			}
			c.close();
		}
		return groupID;
	}

	/**
	 * Position in AccountManager's list of the first account of the given type, ignoring case, or
	 * -1. The position is later passed to getMotoModelAccount.
	 */
	private static int findMotoAccount(final Context ct,
			final String strProvider) {
		AccountManager am = AccountManager.get(ct);
		Account[] accounts = am.getAccounts();
		for (int xxx = 0; xxx < accounts.length; xxx++) {
			Account ac = accounts[xxx];
			if (ac.type.equalsIgnoreCase(strProvider)) {
				return xxx;
			}
		}
		return -1;
	}

	/**
	 * Counts accounts whose type equals MOTO_BLUR_TYPE exactly, with case taken into account.
	 */
	private static int getMotoDroidExchangeCount(
			final Context context) {
		int count = 0;
		AccountManager am = AccountManager.get(context);
		if (am != null) {
			Account[] accounts = am.getAccounts();
			for (Account acc : accounts) {
				// Check if Exchange Account
				if (acc.type.compareTo(MOTO_BLUR_TYPE) == 0) {
					count++;
				}
			}
		}
		return count;
	}
	
	/**
	 * Parses SYNC1 of the groups whose account type is MOTO_DROID_TYPE, and the last such group in
	 * _ID order wins. The result is 1 when no group matches, and Long.valueOf throws
	 * NumberFormatException if SYNC1 is not a number.
	 */
	private static Long getMotoDroidExchangeID(
			final Context context) {
		Long accountID = 1L;
		Cursor c = context.getContentResolver().query(Groups.CONTENT_URI,
				GROUP_PROJECTION, null, null, Groups._ID);

		if (c != null) {
			while (c.moveToNext()) { 
				String accountType = c.getString(0);
				if ((accountType != null)
						&& (accountType.compareToIgnoreCase(MOTO_DROID_TYPE) == 0)
						&& (c.getString(5) != null)) {						
						accountID = Long.valueOf(c.getString(5));
				}
			}
			c.close();
		}

		return accountID;
	}

	/**
	 * With isEAS, it checks the eight saved EAS slots 0 to 7 for a name equal to accountName,
	 * ignoring case, and returns that slot's saved ID. Without it, it counts the accounts after
	 * the MOTO_DROID_TYPE account up to the target. For accounts [A, mother, X, target] the value
	 * stays -1 at A and at mother, becomes 0 at X and 1 at target, so the result is 1. With no
	 * mother account the result stays -1.
	 */
	private static Long getMotoDroidAccountID(
			final Context context, final String accountName,
			final String accountType, final boolean isEAS) {
		Long accountID = -1L;
		boolean mother_found = false;
		if (isEAS == false) {
			AccountManager am = AccountManager.get(context);
			if (am != null) {
				Account[] accounts = am.getAccounts();
				for (Account acc : accounts) {
					if (mother_found == true)
						accountID += 1;

					// Check if Blur Account
					if (acc.type.compareToIgnoreCase(MOTO_DROID_TYPE) == 0) {
						mother_found = true;
					}

					if (acc.type.compareTo(accountType) == 0
							&& acc.name.compareTo(accountName) == 0) {
						break;
					}
				}
			}
		} else {
			// Check our Exchanges
			for (int XXX = 0; XXX < 8; XXX++) {
				String tmp = AppPreferenceManager.getInstance().getEASAccountName(context, XXX);
				if ((tmp != null)
						&& (accountName.compareToIgnoreCase(AppPreferenceManager
								.getInstance().getEASAccountName(context, XXX)) == 0)) {
					accountID = AppPreferenceManager
							.getInstance().getEASAccountID(context, XXX);
					break;
				}
			}
		}
		return accountID;
	}

	/**
	 * Returns the _ID of the first non-deleted group, in _ID order, whose account type equals
	 * strProvider exactly, or -1 when none does.
	 */
	private static Long getMotoDroidGroupID(
			final Context context, final String strProvider) {
		Long groupID = -1L;
		Cursor c = context.getContentResolver().query(Groups.CONTENT_URI,
				GROUP_PROJECTION, null, null, Groups._ID);

		if (c != null) {
			while (c.moveToNext()) {

				// NOT deleted
				if (c.getLong(GROUP_INDEX.DELETED) == 0) {
					if (c.getString(GROUP_INDEX.ACCOUNT_TYPE) != null
							&& strProvider.compareTo(c.getString(GROUP_INDEX.ACCOUNT_TYPE)) == 0) {
						groupID = c.getLong(GROUP_INDEX._ID);
						break;
					}
				}
			}
			c.close();
		}
		return groupID;
	}

	/**
	 * Appends inserts to op_list in this order: photo, name, nickname, addresses, organization,
	 * e-mails, phones, web sites, IM entries, events and note. op_list must already hold the
	 * card's first operation at index nRawMainIdx. Each row points to its raw contact by back
	 * reference to that index for mType 1, or by mRawId otherwise. mNormalizedFields is read at
	 * positions 0 to 11 by field type, and the method returns true unless an exception escapes.
	 */
	public static boolean doExportContact(
			final Context context, final CardModel myCard,
			final ArrayList<ContentProviderOperation> op_list,
			ContentProviderOperation.Builder builder,
			final int nRawMainIdx, final int nExportType)
			throws RemoteException, OperationApplicationException {

		// Process Image
		String strFileName;

		// A profile image file, if present, becomes the super-primary photo row, and its bytes are
		// read into memory in one buffer.
		strFileName = ImageManager.getProfileImagePath(myCard.mID);
		if (strFileName != null && strFileName.length() > 0) {
			File file = new File(strFileName);
			if (file.exists() == true) {

				builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
				if (myCard.mType == 1) {
					builder.withValueBackReference(Data.RAW_CONTACT_ID,
							nRawMainIdx);
				} else {
					builder.withValue(Data.RAW_CONTACT_ID, myCard.mRawId);
				}

				builder.withValue(Data.IS_SUPER_PRIMARY, 1);
				builder.withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
				notWithYlielAllowed+=1;

				InputStream inputStream = null;
				try {
					inputStream = new FileInputStream(file);
					byte imageByte[] = new byte[inputStream.available()];

					while (inputStream.available() > 0) {
						if (inputStream.read(imageByte) == -1) {
							break;
						}
					}

					builder.withValue(Photo.PHOTO, imageByte);
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				op_list.add(builder.build());
			}
		}

		// Localized "Other" label, used for other-type addresses and for IM rows with an unknown
		// protocol.
		String strOtherLabel = context.getResources().getString(
				R.string.Com_Other);

		// Structure Name
		if (myCard.mNormalizedFields.get(0).size() > 0) {

			// Only the first entry of list 0 is exported, because count stops the loop after it.
			// The mData slots are: 0 prefix, 1 given, 2 middle, 3 family, 4 suffix, 5 phonetic
			// given, 7 phonetic family.
			int count = 0;
			for (CardFieldModel field : myCard.mNormalizedFields.get(0)) {
				if (count >= 1) {
					break;
				}
				builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
				if (myCard.mType == 1) {
					builder.withValueBackReference(Data.RAW_CONTACT_ID,
							nRawMainIdx);
				} else {
					builder.withValue(Data.RAW_CONTACT_ID, myCard.mRawId);
				}

				builder.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
				notWithYlielAllowed+=1;
				builder.withValue(StructuredName.FAMILY_NAME, field.mData[3]);
				builder.withValue(StructuredName.GIVEN_NAME, field.mData[1]);
				builder.withValue(StructuredName.MIDDLE_NAME, field.mData[2]);
				builder.withValue(StructuredName.PREFIX, field.mData[0]);
				builder.withValue(StructuredName.SUFFIX, field.mData[4]);

				// Phonetic names are written on the GOOGLE path only.
				if (nExportType == EXPORT_TYPE.GOOGLE) {
					// Phonetic fields
					builder.withValue(StructuredName.PHONETIC_GIVEN_NAME, field.mData[5]);
					builder.withValue(StructuredName.PHONETIC_FAMILY_NAME, field.mData[7]);
				}
				op_list.add(builder.build());
				count++;
			}
		}

		// Nick
		if (myCard.mNormalizedFields.get(9).size() > 0) {
			for (CardFieldModel field : myCard.mNormalizedFields.get(9)) {
				// Null or empty nicknames are skipped.
				if (field.mValue != null && field.mValue.length() > 0) {
					builder = ContentProviderOperation
							.newInsert(Data.CONTENT_URI);
					if (myCard.mType == 1) {
						builder.withValueBackReference(Data.RAW_CONTACT_ID,
								nRawMainIdx);
					} else {
						builder.withValue(Data.RAW_CONTACT_ID, myCard.mRawId);
					}

					builder.withValue(Data.MIMETYPE, Nickname.CONTENT_ITEM_TYPE);
					notWithYlielAllowed+=1;
					builder.withValue(Nickname.NAME, field.mValue);
					builder.withValue(Nickname.TYPE, Nickname.TYPE_DEFAULT);
					op_list.add(builder.build());
				}
			}
		}

		// Address //work home other
		if (myCard.mNormalizedFields.get(4).size() > 0) {
			// Quotas for the EXCHANGE path. Each starts at 1, so only the first work, home and
			// other address are kept, and two work addresses give one row. The GOOGLE path ignores
			// the quotas and also keeps unknown subtypes under UNKNOW_LABEL, which the EXCHANGE
			// path drops.
			int addr_work = 1;
			int addr_home = 1;
			int addr_other = 1;
			for (CardFieldModel field : myCard.mNormalizedFields.get(4)) {
				builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
				if (myCard.mType == 1) {
					builder.withValueBackReference(Data.RAW_CONTACT_ID,
							nRawMainIdx);
				} else {
					builder.withValue(Data.RAW_CONTACT_ID, myCard.mRawId);
				}

				builder.withValue(Data.MIMETYPE,
						StructuredPostal.CONTENT_ITEM_TYPE);
				// The counter rises before the subtype check. Rows later dropped by a quota or by
				// the EXCHANGE path therefore still count toward SAMPLE_PER_BATCH, and the same
				// holds for e-mails, phones and web sites.
				notWithYlielAllowed+=1;
				// Slots 0 to 4 of mData hold street, city, region, postcode and country, in that
				// order.
				builder.withValue(StructuredPostal.STREET, field.mData[0]);
				builder.withValue(StructuredPostal.CITY, field.mData[1]);
				builder.withValue(StructuredPostal.REGION, field.mData[2]);
				builder.withValue(StructuredPostal.COUNTRY, field.mData[4]);
				builder.withValue(StructuredPostal.POSTCODE, field.mData[3]);

				switch (field.mSubtype) {
				case 301:
					builder.withValue(StructuredPostal.TYPE,
							StructuredPostal.TYPE_WORK);

					// Exchange keeps only one address of each type
					if (nExportType == EXPORT_TYPE.GOOGLE) {
						op_list.add(builder.build());				
					} else if (nExportType == EXPORT_TYPE.EXCHANGE && addr_work > 0) {					
						op_list.add(builder.build());	
						addr_work--;
					}
					break;
				case 302:
					builder.withValue(StructuredPostal.TYPE,
							StructuredPostal.TYPE_HOME);

					if (nExportType == EXPORT_TYPE.GOOGLE) {
						op_list.add(builder.build());				
					} else if (nExportType == EXPORT_TYPE.EXCHANGE && addr_home > 0) {					
						op_list.add(builder.build());	
						addr_home--;
					}
					break;
				case 303:
					builder.withValue(StructuredPostal.TYPE,
							StructuredPostal.TYPE_OTHER);
					builder.withValue(StructuredPostal.LABEL,
							strOtherLabel);

					if (nExportType == EXPORT_TYPE.GOOGLE) {
						op_list.add(builder.build());				
					} else if (nExportType == EXPORT_TYPE.EXCHANGE && addr_other > 0) {									
						op_list.add(builder.build());									
						addr_other--;
					}
					break;
				default:
					if (nExportType == EXPORT_TYPE.GOOGLE) {
						builder.withValue(StructuredPostal.LABEL,
								UNKNOW_LABEL);
						builder.withValue(StructuredPostal.TYPE,
								StructuredPostal.TYPE_CUSTOM);
						op_list.add(builder.build());				
					} 
					break;
				}				
			}
		}

		// Organization
		if (myCard.mNormalizedFields.get(3).size() > 0) {
			// Only the first organization entry is used: mData slot 6 as title, 1 as company and 4
			// as department.
			for (CardFieldModel field : myCard.mNormalizedFields.get(3)) {
				builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
				if (myCard.mType == 1) {
					builder.withValueBackReference(Data.RAW_CONTACT_ID,
							nRawMainIdx);
				} else {
					builder.withValue(Data.RAW_CONTACT_ID, myCard.mRawId);
				}

				builder.withValue(Data.MIMETYPE,
						Organization.CONTENT_ITEM_TYPE);
				notWithYlielAllowed+=1;
				builder.withValue(Organization.TITLE, field.mData[6]);
				builder.withValue(Organization.COMPANY, field.mData[1]);
				builder.withValue(Organization.DEPARTMENT, field.mData[4]);
				builder.withValue(Organization.TYPE,
						Organization.TYPE_WORK);

				op_list.add(builder.build());
				break; // only one
			}
		}

		// Email  //work home other
		if (myCard.mNormalizedFields.get(2).size() > 0) {
			// Same quota scheme as for addresses: one work, one home and one other e-mail on the
			// EXCHANGE path, and unknown subtypes on GOOGLE only.
			int email_work = 1;
			int email_home = 1;
			int email_other = 1;
			for (CardFieldModel field : myCard.mNormalizedFields.get(2)) {
				builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
				if (myCard.mType == 1) {
					builder.withValueBackReference(Data.RAW_CONTACT_ID,
							nRawMainIdx);
				} else {
					builder.withValue(Data.RAW_CONTACT_ID, myCard.mRawId);
				}

				builder.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
				notWithYlielAllowed+=1;
				builder.withValue(Email.ADDRESS, field.mValue);

				switch (field.mSubtype) {
				case 701:
					builder.withValue(Email.TYPE, Email.TYPE_WORK);
					
					// Exchange keeps only one e-mail of each type
					if (nExportType == EXPORT_TYPE.GOOGLE) {
						op_list.add(builder.build());				
					} else if (nExportType == EXPORT_TYPE.EXCHANGE && email_work > 0) {	
						op_list.add(builder.build());			
						email_work--;
					}
					break;
				case 702:
					builder.withValue(Email.TYPE, Email.TYPE_HOME);
					if (nExportType == EXPORT_TYPE.GOOGLE) {
						op_list.add(builder.build());				
					} else if (nExportType == EXPORT_TYPE.EXCHANGE && email_home > 0) {	
						op_list.add(builder.build());			
						email_home--;						
					}
					break;
				case 703:
					builder.withValue(Email.TYPE, Email.TYPE_OTHER);
					if (nExportType == EXPORT_TYPE.GOOGLE) {
						op_list.add(builder.build());				
					} else if (nExportType == EXPORT_TYPE.EXCHANGE && email_other > 0) {	
						op_list.add(builder.build());			
						email_other--;
					}
					break;
				default:
					if (nExportType == EXPORT_TYPE.GOOGLE) {
						builder.withValue(Email.LABEL,
								UNKNOW_LABEL);
						builder.withValue(Email.TYPE,
								Email.TYPE_CUSTOM);
						op_list.add(builder.build());				
					} 																				
					break;
				}
			}
		}

		// Phone Number 
		if (myCard.mNormalizedFields.get(1).size() > 0) {
			// EXCHANGE quotas per phone type: one mobile, two work, two home, one work fax, one
			// home fax and one pager. Subtypes 604, 606, 607 and unknown ones are written on the
			// GOOGLE path only. For example, three 601 numbers sent to EXCHANGE keep the first
			// two.
			int tel_cell = 1;
			int tel_work = 2;
			int tel_home = 2;
			
			int tel_work_fax = 1;
			int tel_home_fax = 1;
			int tel_pager = 1;
			
			for (CardFieldModel field : myCard.mNormalizedFields.get(1)) {
				builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
				if (myCard.mType == 1) {
					builder.withValueBackReference(Data.RAW_CONTACT_ID,
							nRawMainIdx);
				} else {
					builder.withValue(Data.RAW_CONTACT_ID, myCard.mRawId);
				}
				
				builder.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
				notWithYlielAllowed+=1;
				builder.withValue(Phone.NUMBER, field.mValue);

				switch (field.mSubtype) {
				case 601:
					builder.withValue(Phone.TYPE, Phone.TYPE_WORK);
					// Exchange keeps a limited number of phones per type
					if (nExportType == EXPORT_TYPE.GOOGLE) {
						op_list.add(builder.build());				
					} else if (nExportType == EXPORT_TYPE.EXCHANGE && tel_work > 0) {
						op_list.add(builder.build());	
						tel_work--;
					}
					break;
				case 602:
					builder.withValue(Phone.TYPE, Phone.TYPE_MOBILE);
					if (nExportType == EXPORT_TYPE.GOOGLE) {
						op_list.add(builder.build());				
					} else if (nExportType == EXPORT_TYPE.EXCHANGE && tel_cell > 0) {
						op_list.add(builder.build());	
						tel_cell--;
					}
					break;
				case 603:
					builder.withValue(Phone.TYPE, Phone.TYPE_HOME);
					if (nExportType == EXPORT_TYPE.GOOGLE) {
						op_list.add(builder.build());				
					} else if (nExportType == EXPORT_TYPE.EXCHANGE && tel_home > 0) {
						op_list.add(builder.build());	
						tel_home--;
					}
					break;
				case 604:
					builder.withValue(Phone.TYPE, Phone.TYPE_OTHER);
					if (nExportType == EXPORT_TYPE.GOOGLE) {
						op_list.add(builder.build());				
					}
					break;
				case 605:
					builder.withValue(Phone.TYPE, Phone.TYPE_FAX_WORK);
					if (nExportType == EXPORT_TYPE.GOOGLE) {
						op_list.add(builder.build());				
					} else if (nExportType == EXPORT_TYPE.EXCHANGE && tel_work_fax > 0) {
						op_list.add(builder.build());	
						tel_work_fax--;
					}
					break;
				case 606:
					builder.withValue(Phone.TYPE, Phone.TYPE_MAIN);
					if (nExportType == EXPORT_TYPE.GOOGLE) {
						op_list.add(builder.build());				
					}
					break;
				case 607:
					// iPhone numbers are exported to Google only
					if (nExportType == EXPORT_TYPE.GOOGLE) {
						builder.withValue(
								Phone.LABEL,
								context.getResources().getString(
										R.string.Com_FieldSubType_IPhone));
						builder.withValue(Phone.TYPE, Phone.TYPE_CUSTOM);
						op_list.add(builder.build());				
					}
					break;
				case 608:
					builder.withValue(Phone.TYPE, Phone.TYPE_PAGER);
					if (nExportType == EXPORT_TYPE.GOOGLE) {
						op_list.add(builder.build());				
					} else if (nExportType == EXPORT_TYPE.EXCHANGE && tel_pager > 0) {
						op_list.add(builder.build());	
						tel_pager--;
					}
					break;
				case 609:
					builder.withValue(Phone.TYPE, Phone.TYPE_FAX_HOME);
					if (nExportType == EXPORT_TYPE.GOOGLE) {
						op_list.add(builder.build());				
					} else if (nExportType == EXPORT_TYPE.EXCHANGE && tel_home_fax > 0) {
						op_list.add(builder.build());	
						tel_home_fax--;
					}
					break;
				default:
					if (nExportType == EXPORT_TYPE.GOOGLE) {
						builder.withValue(Phone.LABEL,
								UNKNOW_LABEL);
						builder.withValue(Phone.TYPE,
								Phone.TYPE_CUSTOM);
						op_list.add(builder.build());				
					} 
					break;
				}
			}
		}

		// Web
		if (myCard.mNormalizedFields.get(5).size() > 0) {
			for (CardFieldModel field : myCard.mNormalizedFields.get(5)) {
				
				// Subtypes 801, 809 and 810 are kept on both paths. Subtypes 802, 803 and unmapped
				// ones are kept on GOOGLE only, the unmapped ones as TYPE_OTHER.
				if (myCard.mType == 1) {
					builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
					builder.withValueBackReference(Data.RAW_CONTACT_ID, nRawMainIdx);
					builder.withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);					
				} else {
					builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
					builder.withValue(Data.RAW_CONTACT_ID, myCard.mRawId)
							.withValue(Data.MIMETYPE,
									Website.CONTENT_ITEM_TYPE);		
				}
				
				notWithYlielAllowed+=1;

				builder.withValue(Website.URL, field.mValue);

				switch (field.mSubtype) {
				case 801:
					builder.withValue(Website.TYPE, Website.TYPE_HOMEPAGE);
					op_list.add(builder.build());
					break;
				case 802:
					builder.withValue(Website.TYPE, Website.TYPE_WORK);
					if (nExportType == EXPORT_TYPE.GOOGLE) {
						op_list.add(builder.build());				
					} 
					break;
				case 803:
					builder.withValue(Website.TYPE, Website.TYPE_HOME);
					if (nExportType == EXPORT_TYPE.GOOGLE) {
						op_list.add(builder.build());				
					} 
					break;
				case 809:
					builder.withValue(Website.TYPE, Website.TYPE_BLOG);
					op_list.add(builder.build());
					break;
				case 810:
					builder.withValue(Website.TYPE, Website.TYPE_PROFILE);
					op_list.add(builder.build());
					break;
				default:
					if (nExportType == EXPORT_TYPE.GOOGLE) {
						builder.withValue(Website.TYPE, Website.TYPE_OTHER);
						op_list.add(builder.build());
					}
					break;
				}
			}
		}

		// Instant Messenger
		if (nExportType == EXPORT_TYPE.GOOGLE) {
			if (myCard.mNormalizedFields.get(6).size() > 0) {
				for (CardFieldModel field : myCard.mNormalizedFields.get(6)) {
					builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
					if (myCard.mType == 1) {
						builder.withValueBackReference(Data.RAW_CONTACT_ID,
								nRawMainIdx);
					} else {
						builder.withValue(Data.RAW_CONTACT_ID, myCard.mRawId);
					}

					builder.withValue(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE);
					notWithYlielAllowed+=1;
					builder.withValue(Im.DATA, field.mValue);
					switch (field.mSubtype) {
					case 901:
						builder.withValue(Im.PROTOCOL, Im.PROTOCOL_SKYPE);
						op_list.add(builder.build());
						break;
					case 902:
						builder.withValue(Im.PROTOCOL, Im.PROTOCOL_MSN);
						op_list.add(builder.build());
						break;
					case 903:
						builder.withValue(Im.PROTOCOL, Im.PROTOCOL_YAHOO);
						op_list.add(builder.build());
						break;
					case 904:
						builder.withValue(Im.PROTOCOL, Im.PROTOCOL_ICQ);
						op_list.add(builder.build());
						break;
					case 905:
						builder.withValue(Im.PROTOCOL, Im.PROTOCOL_QQ);
						op_list.add(builder.build());
						break;
					case 906:
						builder.withValue(Im.PROTOCOL, Im.PROTOCOL_JABBER);
						op_list.add(builder.build());
						break;
					case 907:
						builder.withValue(Im.PROTOCOL, Im.PROTOCOL_GOOGLE_TALK);
						op_list.add(builder.build());
						break;
					case 908:
						builder.withValue(Im.PROTOCOL, Im.PROTOCOL_AIM);
						op_list.add(builder.build());
						break;
					default:
						builder.withValue(Im.TYPE, Im.TYPE_OTHER);
						builder.withValue(Im.LABEL, strOtherLabel);
						builder.withValue(Im.PROTOCOL, Im.PROTOCOL_CUSTOM);
						builder.withValue(Im.CUSTOM_PROTOCOL, strOtherLabel);
						op_list.add(builder.build());
						break;
					}
				}
			}
		}

		// Events / Birthdays
		if (nExportType == EXPORT_TYPE.GOOGLE) {

			// Birthday
			if (myCard.mNormalizedFields.get(7).size() > 0) {
				for (CardFieldModel field : myCard.mNormalizedFields.get(7)) {
					builder = ContentProviderOperation
							.newInsert(Data.CONTENT_URI);
					if (myCard.mType == 1) {
						builder.withValueBackReference(Data.RAW_CONTACT_ID,
								nRawMainIdx);
					} else {
						builder.withValue(Data.RAW_CONTACT_ID, myCard.mRawId);
					}

					builder.withValue(Data.MIMETYPE,
							Event.CONTENT_ITEM_TYPE);
					notWithYlielAllowed+=1;
					String strBirthday = DateTimeUtil.convertSystemContactDateToString(field.mValue);
					builder.withValue(Event.DATA1, strBirthday);
					builder.withValue(Event.TYPE, Event.TYPE_BIRTHDAY);
					op_list.add(builder.build());
				}
			}

			// Anniversary
			if (myCard.mNormalizedFields.get(8).size() > 0) {
				for (CardFieldModel field : myCard.mNormalizedFields.get(8)) {
					builder = ContentProviderOperation
							.newInsert(Data.CONTENT_URI);
					if (myCard.mType == 1) {
						builder.withValueBackReference(Data.RAW_CONTACT_ID,
								nRawMainIdx);
					} else {
						builder.withValue(Data.RAW_CONTACT_ID, myCard.mRawId);
					}

					builder.withValue(Data.MIMETYPE,
							Event.CONTENT_ITEM_TYPE);
					notWithYlielAllowed+=1;
					String strAnniversary = DateTimeUtil.convertSystemContactDateToString(field.mValue);
					builder.withValue(Event.DATA1, strAnniversary);

					// Only subtypes 1002 and 1003 are written. Other entries of list 8 are
					// dropped, although the counter was already raised for them.
					switch (field.mSubtype) {
					case 1002:
						builder.withValue(Event.TYPE,
								Event.TYPE_ANNIVERSARY);
						op_list.add(builder.build());
						break;
					case 1003:
						builder.withValue(Event.TYPE, Event.TYPE_OTHER);
						op_list.add(builder.build());
						break;
					default:
						break;
					}
				}
			}
		}

		// Both note sources merge into one Note row. Each registration number becomes "label:
		// value" on its own line, followed by the plain notes joined with no separator, so number
		// 123 and note "VIP" give "Label: 123\nVIP".
		StringBuilder strNote=new StringBuilder("");

		// Company ID notes
		if (myCard.mNormalizedFields.get(10).size() > 0) {
			for (CardFieldModel field : myCard.mNormalizedFields.get(10)) {
				if (field.mValue != null && field.mValue.length() > 0) {
					strNote.append(context.getResources().getString(
							R.string.Com_FieldType_CompanyRegistrationNumber));
					strNote.append(": ");
					strNote.append(field.mValue);
					strNote.append('\n');
				}
			}
		}

		// Notes
		if (myCard.mNormalizedFields.get(11).size() > 0) {
			for (CardFieldModel field : myCard.mNormalizedFields.get(11)) {
				if (field.mValue != null && field.mValue.length() > 0) {
					strNote.append(field.mValue);
				}
			}
		}

		// No Note row is added when both sources are empty.
		if (strNote.length() > 0) {
			builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
			if (myCard.mType == 1) {
				builder.withValueBackReference(Data.RAW_CONTACT_ID,
						nRawMainIdx);
			} else {
				builder.withValue(Data.RAW_CONTACT_ID, myCard.mRawId);
			}
			builder.withValue(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE);
			notWithYlielAllowed+=1;
			builder.withValue(Note.NOTE, strNote.toString());
			op_list.add(builder.build());
		}
		return true;
	}

	/**
	 * Field-set selector passed to doExportContact. GOOGLE writes the full field set, while
	 * EXCHANGE caps entries per type and skips IM entries and events.
	 */
	private final static class EXPORT_TYPE {
		public static final int GOOGLE = 0;
		public static final int EXCHANGE = 1;
	}

	/**
	 * Column positions within GROUP_PROJECTION; they must follow that array's order whenever it
	 * changes.
	 */
	private final static class GROUP_INDEX {
		public static final int ACCOUNT_TYPE = 0;
		public static final int ACCOUNT_NAME = 1;
		public static final int DELETED = 2;
		public static final int TITLE = 3;
		public static final int _ID = 4;
		public static final int SYNC1 = 5;
		public static final int SYNC3 = 6;
	}

	/**
	 * Returns Build.VERSION.SDK_INT. The caller uses it to add starred-group membership only on
	 * API 14 and later.
	 */
	private static int getSDKVersionNumber() {
		int sdkVersion = 0;
		try {
			sdkVersion = Integer.valueOf(Build.VERSION.SDK_INT);
		} catch (NumberFormatException nfe) {

		}
		return sdkVersion;
	}

	/**
	 * Only for account type exactly "com.google". It returns the _ID of the first group, in
	 * account-type order, whose account name equals account_name and whose title equals
	 * GroupDefs.STARRED_IN_ANDROID, and -1 otherwise.
	 */
	private static long getGmailStarredID(
			final Context context, final String account_name, final String account_type) {
		long nID = -1;
		if (account_type.compareTo("com.google") == 0) {
			String[] GMAIL_GROUP_PROJECTION = { Groups.ACCOUNT_TYPE,
					Groups.ACCOUNT_NAME, Groups.TITLE, Groups._ID };

			Cursor mCursor = context.getContentResolver()
					.query(Groups.CONTENT_URI, GMAIL_GROUP_PROJECTION, null,
							null, Groups.ACCOUNT_TYPE);

			if (mCursor != null) {
				while (mCursor.moveToNext()) {
					if (mCursor.getString(1) != null
							&& mCursor.getString(1).compareTo(account_name) == 0) {
						if (mCursor.getString(2) != null
								&& mCursor.getString(2).compareTo(GroupDefs.STARRED_IN_ANDROID) == 0) {
							if (mCursor.getString(3) != null) {
								nID = mCursor.getLong(3);
								break;
							}
						}
					}
				}
				mCursor.close();
			}
		}
		return nID;
	}
}
