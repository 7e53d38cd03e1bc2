package com.zenvetia.bcr.worldcard.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.salesforce.R;
import com.zenvetia.bcr.worldcard.utilities.BitmapUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.ppbasicsupport.PPLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageManager {
private static final String TAG = "ImageManager";
	
	/**
	 * Get the path of an image for a temporal card, which had not been added to
	 * card database
	 * 
	 * @param aCardID ID of the card
	 * @return The absolute path of the image
	 */
	public static String getVirtualImagePath(String aCardID) {
		return FileManager.IMAGES_PATH + aCardID + ".jpg";
	}

	/**
	 * Get the path of the image which would be used to do card sync
	 * 
	 * @param aCardID ID of the card
	 * @return The absolute path of the image
	 */
	public static String getSyncCardImagePath(String aCardID) {
		return FileManager.IMAGES_PATH + aCardID + "Sync.jpg";
	}

	/**
	 * Get the path of the temporary image used while loading a card
	 * 
	 * @param aCardID ID of the card
	 * @return The absolute path of the image
	 */
	public static String getTempLoadImagePath(String aCardID) {
		return FileManager.IMAGES_PATH + aCardID + "Load.jpg";
	}
	
	/**
	 * Get the path of the temporary image of one side of a card
	 * 
	 * @param aCardID ID of the card
	 * @param front The face of a card. True is front side, false is back side
	 * @return The absolute path of the image
	 */
	public static String getTempCardImagePath(String aCardID, boolean front) {
		// The "_TMP_" infix keeps a face's temporary image apart from the saved one at
		// getCardImagePath for the same ID.
		String path = FileManager.IMAGES_PATH + aCardID + "_TMP_" + (front ? "Front" : "Back") + ".jpg";	
		return path;
	}

	/**
	 * Load the image of the side of a card
	 * 
	 * @param aCardID ID of the card
	 * @param front The face of a card. True is front side, false is back side
	 * @param width The max width of the output bitmap
	 * @param height The max height of the output bitmap
	 * @return
	 */
	public static Bitmap loadCardImageForLayout(String aCardID, boolean front, int width, int height) {
		Bitmap result = null;
		String filePath = getCardImagePath(aCardID, front);
		// This returns null when the face image file does not exist.
		if (FileUtil.isFileExists(filePath))
			result = BitmapUtil.loadBitmapAndSizeLimitBySampling(filePath, width, height);
		
		return result;
	}

	/**
	 * Get the absolute path of card image
	 * 
	 * @param aCardID ID of the card
	 * @param front The face of a card. True is front side, false is back side
	 * @return The absolute path of the image
	 */
	public static String getCardImagePath(String aCardID, boolean front) {
		String path = FileManager.IMAGES_PATH + aCardID + (front ? "Front" : "Back") + ".jpg";
		return path;
	}

	public static Bitmap loadClearCardImageForLayout(String aCardID, boolean front, int width, int height) {
		Bitmap result = null;
		String filePath = getCardImagePath(aCardID, front);
		// This returns null when the face image is missing. The size handling differs from
		// loadCardImageForLayout only through the BitmapUtil loader used.
		if (FileUtil.isFileExists(filePath))
			result = BitmapUtil.loadClearBitmapForLayout(filePath, width, height);
		
		return result;
	}
	
	/**
	 * Load tumbnail with appropriate sizes for thumbailImageView
	 * 
	 * @param context For getting resources
	 * @param aCardID ID of the card
	 * @return
	 */
	public static Bitmap loadThumbnailForLayout(Context context, String aCardID) {
		int avatarWidth;
		int avatarHeight;
		int avatarMaxValue = 600;
		
		Bitmap avatar = null;
						
		String thumbnailPath = getThumbnailPath(aCardID);
		PPLog.debugLog("20190402", "即將載入名片縮圖, aCardID = " + aCardID + ", 路徑為 " + thumbnailPath);
		// A cached thumbnail wins outright. It is never regenerated here, even if the profile or
		// front image changes later; deleteThumbnail has to remove it first.
		if (FileUtil.isFileExists(thumbnailPath)) {
			PPLog.debugLog("20190402", "即將載入名片縮圖, 縮圖已經存在, 直接使用");
			avatar = BitmapUtil.loadBitmapAndSizeLimitBySampling(thumbnailPath, 1);
			return avatar;
		} else {		
			// Find out the avatar photo in sequence :
			// 1. Real avatar photo
			// 2. The image of front side of a card
			String avatarPhotoPath = getProfileImagePath(aCardID);		
			String frontSideImagePath = getCardImagePath(aCardID, true);		
			PPLog.debugLog("20190402", "即將載入名片縮圖, 大頭貼路徑 : " + avatarPhotoPath + ", 正面名片圖檔路徑 : " + frontSideImagePath);
	
			avatarWidth = (int) context.getResources().getDimension(R.dimen.width_cardholder_entry_avatar);
			avatarHeight = (int) context.getResources().getDimension(R.dimen.height_cardholder_entry_avatar);
			// Each side is capped at 600 px on its own, so the aspect ratio of the dimension pair
			// can change. For example, 800 x 400 becomes 600 x 400.
			if (avatarWidth > avatarMaxValue || avatarHeight > avatarMaxValue) {
				avatarWidth = Math.min(avatarWidth, avatarMaxValue);
				avatarHeight = Math.min(avatarHeight, avatarMaxValue);
			}

			// The profile photo is tried before the front side of the card. A photo that fails to
			// decode falls through to the front image.
			if (FileUtil.isFileExists(avatarPhotoPath)) {
				PPLog.debugLog("20190402", "大頭貼檔案存在");
				avatar = BitmapUtil.loadClearBitmapForLayout(avatarPhotoPath, avatarWidth, avatarHeight);
				PPLog.debugLog("20190402", "大頭貼檔案存在, bitmap = " + avatar);
				if (avatar != null) {
					/*
					 * Save a copy to thumbnail directory to speed up the
					 * loading
					 */
					BitmapUtil.saveBitmapToJPG(avatar, FileManager.THUMBNAILS_PATH, aCardID + "_thumb.jpg");
					return avatar;
				}
			}

			if (FileUtil.isFileExists(frontSideImagePath)) {
				PPLog.debugLog("20190402", "正面名片檔案存在");
				avatar = BitmapUtil.loadClearBitmapForLayout(frontSideImagePath, avatarWidth, avatarHeight);
				PPLog.debugLog("20190402", "正面名片檔案存在, bitmap = " + avatar);
				if (avatar != null) {
					/*
					 * Save a copy to thumbnail directory to speed up the
					 * loading
					 */
					BitmapUtil.saveBitmapToJPG(avatar, FileManager.THUMBNAILS_PATH, aCardID + "_thumb.jpg");
					return avatar;
				}
			}
		}
		PPLog.debugLog("20190402", "找不到縮圖, 大頭貼, 正面名片, 或者是 bitmap 產生不出來");
		// Null means there is no cached thumbnail, profile photo or front image, or that none of
		// them decoded.
		return avatar;
	}


	/**
	 * Get the absolute path of the thumbnail
	 * 
	 * @param aCardID ID of the card
	 * @return The absolute path of the thumbnail
	 */
	public static String getThumbnailPath(String aCardID) {
		String path = FileManager.THUMBNAILS_PATH + aCardID + "_thumb.jpg";
		return path;
	}

	/**
	 * Get the absolute path of profile image
	 * 
	 * @param aCardID ID of the card
	 * @return The absolute path of the profile image
	 */
	public static String getProfileImagePath(String aCardID) {
		String path = FileManager.IMAGES_PATH + aCardID + "Photo.jpg";
		return path;
	}

	/**
	 * Delete one side image of a card
	 * 
	 * @param aCardID ID of the card
	 * @param front The face of a card. True is front side, false is back side
	 * @return
	 */
	public static boolean deleteCardImage(String aCardID, boolean front) {
		return FileUtil.deleteFile(getCardImagePath(aCardID, front));
	}

	/**
	 * Delete all images related to a card
	 * 
	 * @param aCardID
	 */
	public static void deleteCardAllImage(String aCardID) {
		// Only the two face images, the two bitmap files, the profile photo and the thumbnail are
		// deleted. The virtual, sync, load and temporary paths are not touched.
		FileUtil.deleteFile(getCardImagePath(aCardID, true));
		FileUtil.deleteFile(getCardImagePath(aCardID, false));

		FileUtil.deleteFile(getCardBitmapPath(aCardID, true));
		FileUtil.deleteFile(getCardBitmapPath(aCardID, false));

		deleteProfileImage(aCardID);
		deleteThumbnail(aCardID);
	}

	/**
	 * Get the bitmap data path of card image
	 * 
	 * @param aCardID ID of the card
	 * @param front The face of a card. True is front side, false is back side
	 * @return The absolute path of the bitmap
	 */
	public static String getCardBitmapPath(String aCardID, boolean front)
	{
		// Unlike the other card paths, this one has no file extension and lives under
		// BITMAPS_PATH.
		return FileManager.BITMAPS_PATH + aCardID + (front ? "Front" : "Back");
	}


	/**
	 * Delete the profile image of a card
	 * 
	 * @param aCardID ID of the card
	 * @return
	 */
	public static boolean deleteProfileImage(String aCardID) {
		return FileUtil.deleteFile(getProfileImagePath(aCardID));
	}

	/**
	 * Delete the thumbnail of a card image
	 * 
	 * @param aCardID ID of the card
	 * @return
	 */
	public static boolean deleteThumbnail(String aCardID) {
		return FileUtil.deleteFile(getThumbnailPath(aCardID));
	}

	public static String getLogoPhotoPath(int aIndex) {
		// Unlike the other paths, this adds a "/" after TEMP_PATH and is keyed by index rather
		// than card ID.
		String path = FileManager.TEMP_PATH + "/photo" + aIndex + ".jpg";
		return path;
	}
	
	public static Bitmap createDeletedCardImage(Context context, LayoutInflater inflater) {
		
		// The view is inflated without a parent. The output size comes only from the
		// width_FakeCard and height_FakeCard dimensions passed to createBitmapFromView.
		ViewGroup deletedCard = (ViewGroup)inflater.inflate(R.layout.deleted_card, null);
		
		ImageView thumbnail = (ImageView)deletedCard.findViewById(R.id.fake_card_thumbnail);
		thumbnail.setImageResource(R.drawable.ic_no_profile_editor);
		
		TextView fakeCardName = (TextView)deletedCard.findViewById(R.id.fake_card_name);
		fakeCardName.setText(R.string.Tip_NoCard_Deleted);
		
		int scaledWidth = (int)context.getResources().getDimension(R.dimen.width_FakeCard);
		int scaledHeight = (int)context.getResources().getDimension(R.dimen.height_FakeCard);
		return BitmapUtil.createBitmapFromView(deletedCard,
				scaledWidth, scaledHeight);
	}
	
	
	public static Bitmap createNoCardImage(Context context, LayoutInflater inflater) {
		
		// This uses the same layout as createDeletedCardImage, with the name left blank instead of
		// the deleted-card tip.
		ViewGroup deletedCard = (ViewGroup)inflater.inflate(R.layout.deleted_card, null);
		
		ImageView thumbnail = (ImageView)deletedCard.findViewById(R.id.fake_card_thumbnail);
		thumbnail.setImageResource(R.drawable.ic_no_profile_editor);
		
		TextView fakeCardName = (TextView)deletedCard.findViewById(R.id.fake_card_name);
		fakeCardName.setText("");
		
		int scaledWidth = (int)context.getResources().getDimension(R.dimen.width_FakeCard);
		int scaledHeight = (int)context.getResources().getDimension(R.dimen.height_FakeCard);
		return BitmapUtil.createBitmapFromView(deletedCard,
				scaledWidth, scaledHeight);
	}
	
	public static Bitmap createFakeCardImage(Context context, LayoutInflater inflater, CardModel aCard, boolean aShouldAdjustName) {
		
		ViewGroup fakeCard = (ViewGroup)inflater.inflate(R.layout.fake_card, null);
		
		ImageView fakeCardThumbnail = (ImageView)fakeCard.findViewById(R.id.fake_card_thumbnail);
		Bitmap thumbnail = ImageManager.loadProfileImageForLayout(aCard.mID,
				(int)context.getResources().getDimension(R.dimen.width_cardviewer_profile),
				(int)context.getResources().getDimension(R.dimen.height_cardviewer_profile));
		if (thumbnail == null)
			fakeCardThumbnail.setImageResource(R.drawable.ic_no_profile_editor);
		else
			fakeCardThumbnail.setImageBitmap(thumbnail);
		
		TextView fakeCardName = (TextView)fakeCard.findViewById(R.id.fake_card_name);
		
		CardFieldModel cardNameField;
		// The index into mNormalizedFields picks the field group. This method reads the name from
		// 0, phones from 1, e-mails from 2, company from 3, addresses from 4 and websites from 5.
		// Only the first entry of the name and company groups is shown.
		if (aCard.mNormalizedFields.get(0).size() > 0) {
			cardNameField = aCard.mNormalizedFields.get(0).get(0);
			if(aShouldAdjustName) {
				String aCombinedFullName = CardModelManager.getCombinedFullName(context,
						cardNameField.mData[1],	// first
						cardNameField.mData[2],	// middle
						cardNameField.mData[3]	// last
						);
				fakeCardName.setText(aCombinedFullName);
			} else {
				fakeCardName.setText(cardNameField.mValue);
			}
		}
		
		TextView fakeCardCompany = (TextView)fakeCard.findViewById(R.id.fake_card_company);
		TextView fakeCardDepartment = (TextView)fakeCard.findViewById(R.id.fake_card_department);
		TextView fakeCardJobTitle = (TextView)fakeCard.findViewById(R.id.fake_card_job_title);
		
		CardFieldModel cardCompanyField;
		if (aCard.mNormalizedFields.get(3).size() > 0) {
			cardCompanyField = aCard.mNormalizedFields.get(3).get(0);
			fakeCardCompany.setText(cardCompanyField.mData[1]);		// organization
			fakeCardDepartment.setText(cardCompanyField.mData[4]);	// e.g. Development
			fakeCardJobTitle.setText(cardCompanyField.mData[6]);	// e.g. Sr. Engineer
		}
		
		
		TextView fakeCardMobile = (TextView)fakeCard.findViewById(R.id.fake_card_mobile);
		
		// Mobile phone subtype
		for (CardFieldModel field: aCard.mNormalizedFields.get(1)){				
			if (field.mSubtype == 602)
			{            				
				fakeCardMobile.setText(field.mValue);
			}
		}
		
		int addressCount = aCard.mNormalizedFields.get(4).size();
		String addressDefault = "", addressWork="";
		// The first work address wins. If none exists, the first entry of any subtype is used. An
		// empty group leaves the text empty.
		for (int i = 0; i < addressCount; i++)
		{
			CardFieldModel field = aCard.mNormalizedFields.get(4).get(i);
			if (i==0) {
				addressDefault = field.mValue;
			}
			
			// Work address subtype
			if (field.mSubtype == 301)
			{
				addressWork = field.mValue;
				break;
			}
            		
		}
		TextView address=(TextView)fakeCard.findViewById(R.id.fake_card_address1);
		if (StringUtil.isValid(addressWork))
			address.setText(addressWork);
		else
			address.setText(addressDefault);

		TextView fakeCardPhone = (TextView)fakeCard.findViewById(R.id.fake_card_phone);
		String phone = "";
		String fax = "";
		String finalStatus = "";
		int phoneCount = aCard.mNormalizedFields.get(1).size();
		String phoneDefault = "";
		// Phone and fax each take the first matching entry. If there is no phone match, the first
		// entry is used unprefixed, unless it is the fax already shown.
		for (int i = 0; i < phoneCount; i++)
		{
			CardFieldModel field = aCard.mNormalizedFields.get(1).get(i);
			if(i==0) {
				phoneDefault = field.mValue;
			}
            // Phone subtypes
            if((!StringUtil.isValid(phone)) && (field.mSubtype
                    == 601 || field.mSubtype == 603))
            {
                phone = "Tel: " + field.mValue;
            }
            // Fax subtypes
            if((!StringUtil.isValid(fax)) && (field.mSubtype
                    == 605 || field.mSubtype == 609))
            {
                fax = "Fax: " + field.mValue;
            }
		}
		if (!StringUtil.isValid(phone) && !fax.equals("Fax: " + phoneDefault))
		{
			phone = phoneDefault;
		}
		// This gives, for example, "Tel: 123  Fax: 456". With no phone it is only "Fax: 456", and
		// the two spaces are added only when a phone exists.
		finalStatus = phone;
		if(StringUtil.isValid(phone))
		{
			finalStatus = finalStatus + "  ";
		}
		if(StringUtil.isValid(fax))
		{
			finalStatus = finalStatus + fax;
		}
		fakeCardPhone.setText(finalStatus);
		
		
		TextView email=(TextView)fakeCard.findViewById(R.id.fake_card_email);
		int emailCount = aCard.mNormalizedFields.get(2).size();
		String emailDefault = "", emailWork="";
		// The first work e-mail wins, and otherwise the first entry is used. The website loop
		// below follows the same rule.
		for (int i = 0; i < emailCount; i++)
		{
			CardFieldModel field = aCard.mNormalizedFields.get(2).get(i);
			if (i==0) {
				emailDefault = field.mValue;
			}
			
			// Work e-mail subtype
			if (field.mSubtype == 701)
			{
				emailWork = field.mValue;
				break;
			}
            		
		}
		if (StringUtil.isValid(emailWork))
			email.setText(emailWork);
		else
			email.setText(emailDefault);

		TextView fakeCardWebsite = (TextView)fakeCard.findViewById(R.id.fake_card_website);
		int webCount = aCard.mNormalizedFields.get(5).size();
		String websiteDefault = "";
		String website = "";
		for (int i = 0; i < webCount; i++)
		{
			CardFieldModel field = aCard.mNormalizedFields.get(5).get(i);
			if (i==0) {
				websiteDefault = field.mValue;
			}
			
			// Work website subtype
			if (field.mSubtype == 802)
			{
				website = field.mValue;
				break;
			}
		}
		if (StringUtil.isValid(website))
			fakeCardWebsite.setText(website);
		else
			fakeCardWebsite.setText(websiteDefault);
		
		
			
		return BitmapUtil.createBitmapFromView(fakeCard,
				(int)context.getResources().getDimension(R.dimen.width_FakeCard),
				(int)context.getResources().getDimension(R.dimen.height_FakeCard));
	}
	
	/**
	 * Load profile image in cardviewer with appropriate sizes
	 * 
	 * @param aCardID ID of the card
	 * @return
	 */
	public static Bitmap loadProfileImageForLayout(String aCardID, int width, int height) {
		Bitmap result = null;
		
		String filePath = getProfileImagePath(aCardID);
		// This returns null when the card has no profile photo. createFakeCardImage relies on that
		// to show its placeholder icon.
		if (FileUtil.isFileExists(filePath))
			result = BitmapUtil.loadClearBitmapForLayout(filePath, width, height);
		
		return result;
	}
	
	/**
	 * This method converts device specific pixels to density independent pixels.
	 * 
	 * @param aPx A value in px (pixels) unit. Which we need to convert into db
	 * @param aContext Context to get resources and device specific display metrics
	 * @return A float value to represent dp equivalent to px value
	 */
	public static float convertPixelsToDp(float aPx, Context aContext)
	{
	    DisplayMetrics metrics = aContext.getResources().getDisplayMetrics();
	    // 160 dpi is the baseline where 1 dp equals 1 px. For example, at 480 dpi the factor is 3,
	    // so 30 px gives 10 dp.
	    float dp = aPx / (metrics.densityDpi / 160f);
	    return dp;
	}
	
	/**
	 * This method converts dp unit to equivalent pixels, depending on device density. 
	 * 
	 * @param aDp A value in dp (density independent pixels) unit. Which we need to convert into pixels
	 * @param aContext Context to get resources and device specific display metrics
	 * @return A float value to represent px equivalent to dp depending on device density
	 */
	public static float convertDpToPixel(float aDp, Context aContext)
	{
	    DisplayMetrics metrics = aContext.getResources().getDisplayMetrics();
	    // This is the inverse of convertPixelsToDp. At 480 dpi, 10 dp gives 30 px.
	    float px = aDp * (metrics.densityDpi / 160f);
	    return px;
	}
	
	/**
	 * Re-size the card image until it is not larger than 150 KB
	 * @param aSourcePath
	 * @param aMaxAttempt
	 * @param aTargetPath
	 */
	public static void limitCardImageSize(String aSourcePath, int aMaxAttempt, String aTargetPath) {
		
		if (FileUtil.isFileExists(aSourcePath)) {
			
			// The target starts as an exact copy, so a source already under the limit is kept byte
			// for byte.
			FileUtil.copyFile(aSourcePath, aTargetPath);
			
			int attempt = 0;
			while (attempt < aMaxAttempt) {
				File file = new File(aTargetPath);
				// The limit is 160 * 960 = 153600 bytes, which is 150 KB. The loop stops as soon
				// as the target file is at or under it, or after aMaxAttempt rounds. Any
				// aMaxAttempt of 0 or less leaves the plain copy in place.
				if (file.length() > 160 * 960) {
					Bitmap bitmap = null;
					FileOutputStream fos = null;
					try {
						// Each round decodes the untouched source again rather than the last
						// output, so quality losses don't build up between attempts.
						bitmap = BitmapFactory.decodeFile(aSourcePath);
						if (bitmap == null)
							break;
						
						fos = new FileOutputStream(new File(aTargetPath));
						
						// Quality drops by 15 per attempt: 70, 55, 40, 25, 10, and then stays
						// clamped at 5 from the sixth attempt on.
						int quality = 70 - 15 * attempt; 
						if (quality < 5)
							quality = 5;
						
						bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
						
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						// The bitmap is recycled every round because a new full-size decode
						// follows on the next attempt.
						if (bitmap != null)
							bitmap.recycle();
						
						if (fos != null)
							try {
								fos.flush();
								fos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
					}
					
					++attempt;
				} else {
					break;
				}
			}
		}
	}
}
