package com.zenvetia.bcr.worldcard.interfaces.cardeditor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.activities.CardEditorActivity;
import com.zenvetia.bcr.worldcard.exchange.Salesforce_IO;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.FileManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.salesforce.R;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.camera.Camera;
import com.zenvetia.camera.CameraPref;
import com.zenvetia.fileexplorer.FEPref;
import com.zenvetia.fileexplorer.FileExplorerMainActivity;
import com.zenvetia.imageprocess.ImageProcessMain;
import com.zenvetia.imageprocess.ImageProcessPref;
import com.zenvetia.ppbasicsupport.PPLog;

import java.io.File;
import java.util.ArrayList;

public class CardEditorFragment extends Fragment {

	public int mFocusFieldID = -1;
	private Activity mActivity;
	
	private LayoutInflater mLayoutInflater;
	private LinearLayout mProfileFrame;

	private CardFieldImage mFieldImage;

	private float CARD_IMAGE_WIDTH;
	private float CARD_IMAGE_HEIGHT;

	public static boolean mIsFrontImage = true;

	ArrayList<ArrayList<CardFieldSubTypeItem>> mItemsArray = new ArrayList<ArrayList<CardFieldSubTypeItem>>();
	/**
	 * One cached sub-type entry. mSpinnerID is its position in the list, not the sub-type code, so
	 * positions stay contiguous even when some codes are skipped.
	 */
	private class CardFieldSubTypeItem {
		int mSpinnerID;
		int mSubTypeID;
		CardFieldSubTypeItem(int aSpinnerID, int aSubTypeID) {
			mSpinnerID = aSpinnerID;
			mSubTypeID = aSubTypeID;
		}
	}

	/**
	 * Returns the sub-type items for field type 3, 6, 7, 8, 9 or 10, built once per type and
	 * cached in one of six slots. aRefresh drops every cached list so all are rebuilt with current
	 * strings. Any other type gets a fresh empty list that is not cached.
	 */
	private ArrayList<CardFieldSubTypeItem> getSubTypeItems(int aType, boolean aRefresh) {
		if (mItemsArray == null) {
			mItemsArray = new ArrayList<ArrayList<CardFieldSubTypeItem>>();
		}

		if (aRefresh) {
			mItemsArray.clear();
		}

		// Always six slots, one per supported field type, indexed by the switch below.
		if (mItemsArray.size() == 0) {
			mItemsArray = new ArrayList<ArrayList<CardFieldSubTypeItem>>();
			for (int i = 0; i < 6; i++) {
				mItemsArray.add(new ArrayList<CardFieldSubTypeItem>());
			}
		}
		// Slot in mItemsArray that caches the sub-type items of this field type
		int index = -1;
		switch (aType) {
			case 3:
				index = 3;
				break;
			case 6:
				index = 0;
				break;
			case 7:
				index = 1;
				break;
			case 8:
				index = 4;
				break;
			case 9:
				index = 2;
				break;
			case 10:
				index = 5;
				break;
		}

		if (index != -1) {
			// A slot is filled only while it is empty. If no sub-type of a type has a valid
			// string, the slot stays empty and is retried on every call.
			if (mItemsArray.get(index) != null && mItemsArray.get(index).size() == 0) {
				// The order added here is the order the items appear in, e.g. 302 is listed before
				// 301.
				ArrayList<Integer> subTypes = new ArrayList<Integer>();
				switch (aType) {
					case 3:
						subTypes.add(302);
						subTypes.add(301);
						subTypes.add(303);
						break;
					case 6:
						subTypes.add(601);
						subTypes.add(602);
						subTypes.add(603);
						subTypes.add(604);
						subTypes.add(605);
						break;
					case 7:
						subTypes.add(702);
						subTypes.add(701);
						subTypes.add(703);
						break;
					case 8:
						subTypes.add(803);
						subTypes.add(802);
						subTypes.add(801);
						subTypes.add(810);
						subTypes.add(809);
						subTypes.add(804);
						break;
					case 9:
						subTypes.add(908);
						subTypes.add(902);
						subTypes.add(903);
						subTypes.add(901);
						subTypes.add(905);
						subTypes.add(907);
						subTypes.add(904);
						subTypes.add(906);
						subTypes.add(909);
						break;
					case 10:
						subTypes.add(1002);
						subTypes.add(1003);
						break;
				}

				for (int i : subTypes) {
					String SubString = CardModelManager.getCardFieldSubTypeString(mActivity, aType, i);
					if (StringUtil.isValid(SubString)) {
						// The current size becomes the spinner position. If 702 has no valid
						// string, 701 takes position 0 and 703 position 1.
						CardFieldSubTypeItem item = new CardFieldSubTypeItem(mItemsArray.get(index).size(), i);
						mItemsArray.get(index).add(item);
					}
				}
			}
			return mItemsArray.get(index);
		} else {
			return new ArrayList<CardFieldSubTypeItem>();
		}
	}
	
	/**
	 * Does nothing until the profile frame and inflater exist. Call it again whenever the profile
	 * or card images change, because the menu and button state are captured here.
	 */
	public void refreshProfileFrame() {
		if (mLayoutInflater == null || mProfileFrame == null) return;

		FrameLayout area = (FrameLayout) mProfileFrame.findViewById(R.id.frameLayout_ProfileArea);

		final ArrayList<String> itemStrings = new ArrayList<String>();
		itemStrings.add(mActivity.getResources().getString(R.string.Data_TakePhoto));
		itemStrings.add(mActivity.getResources().getString(R.string.Data_CropPhoto));
		itemStrings.add(mActivity.getResources().getString(R.string.Data_ChoosePhoto));
		// Delete is offered only when a profile image exists, so dialog item 3 is reachable only
		// in that case.
		if (FileUtil.isFileExists(ImageManager.getProfileImagePath(CardEditorActivity.mCard.mID))) {
			itemStrings.add(mActivity.getResources().getString(R.string.Data_Delete));
		}
		// itemStrings is fixed when this method runs. A profile image added later shows Delete
		// only after the next refresh.
		area.setOnClickListener(new FrameLayout.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.WCSF_DialogStyle);
				builder.setItems(itemStrings.toArray(new CharSequence[itemStrings.size()]), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// Item positions match the order of itemStrings: take, crop, choose,
						// delete.
						switch(item) {
							case 0:
							{
								ArrayList<Byte> languageKernelIDs = CardModelManager.getRecognitionLanguageKernelIDsFromAppVersion(mActivity);
								ArrayList<Integer> languageResIDs = CardModelManager.getRecognitionLanguageResIDsFromLanguageKernelIDs(languageKernelIDs);
								boolean showTips = false;
								String fileNames[] = {"temp_image.jpg"};
								CameraPref cp = new CameraPref(FileManager.TEMP_PATH,
										fileNames,
										languageResIDs,
										languageKernelIDs,
										(byte) 0,
										CardModelManager.getResIDFromKernelID((byte)0),
										2,
										showTips);
								Bundle data = new Bundle();
								data.putSerializable("CAMERA_PREF", cp);
								Intent intent = new Intent();
								intent.putExtras(data);
								intent.setClass(mActivity, Camera.class);
								// The activity receives the camera result under request code 2003.
								mActivity.startActivityForResult(intent, 2003);
								break;
							}
							case 1:
							{
								// Cropping needs the front card image. It is passed first and the
								// profile path second, so the processed image goes to the profile
								// file.
								if (FileUtil.isFileExists(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID,true))) {
									final ArrayList<String> editingPhotoArray = new ArrayList<String>();
									editingPhotoArray.add(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID,true));
									editingPhotoArray.add(ImageManager.getProfileImagePath(CardEditorActivity.mCard.mID));
									ImageProcessPref photoProcess = new ImageProcessPref(editingPhotoArray, 1, mActivity.getApplicationInfo().dataDir +
											File.separator);
									Bundle bundle = new Bundle();
									bundle.putSerializable("ImageProcessPref", photoProcess);

									Intent processIntent = new Intent();
									processIntent.putExtras(bundle);
									processIntent.setClass(mActivity, ImageProcessMain.class);
									// The activity receives the crop result under request code
									// 1000.
									mActivity.startActivityForResult(processIntent, 1000);
								}
								else {
									Toast.makeText(mActivity, com.zenvetia.bcr.worldcard.salesforce.R.string.Tip_cardviewerMain_plz_add_card, Toast.LENGTH_LONG).show();
								}
								break;
							}
							case 2:
							{
								CardEditorActivity.mFileExplorerResultType = 0;
								FEPref fePref = new FEPref(
										1,
										0,
										999,
										Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath(),
										"jpg",
										com.zenvetia.fileexplorer.R.layout.mobile_file_explorer_main_layout,
										0,
										0,
										R.drawable.cardviewer_sort_selector,
										0,
										0,
										0,
										R.drawable.file_explorer_select_all,
										R.drawable.file_explorer_un_select_all,
										R.drawable.zoom_view_selector,
										R.drawable.zoom_view_open_selector,
										false,
										2000,
										false,
										true);

								Bundle bundle = new Bundle();
								bundle.putSerializable("FILE_EXPLORER_PREF", fePref);
								Intent intent = new Intent();
								intent.putExtras(bundle);
								intent.setClass(mActivity, FileExplorerMainActivity.class);
								// The activity receives the selected file under request code 2000.
								mActivity.startActivityForResult(intent, 2000);
								break;
							}
							case 3:
							{
								android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mActivity, R.style.WCSF_DialogStyle);
								builder.setMessage(com.zenvetia.bcr.worldcard.salesforce.R.string.Tip_DeleteImage)
										.setPositiveButton(com.zenvetia.bcr.worldcard.salesforce.R.string.Data_Delete,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														ImageManager.deleteProfileImage(CardEditorActivity.mCard.mID);
														ImageManager.deleteThumbnail(CardEditorActivity.mCard.mID);
														// Refreshing rebuilds the menu without Delete and
														// shows the placeholder image.
														refreshProfileFrame();
														PPLog.debugLog("BorisDebug","Call HandleRecordUpdate");
														Salesforce_IO.HandleRecordUpdate(mActivity, CardEditorActivity.mCard,false, false,((CardEditorActivity)mActivity).mHandler);
														((CardEditorActivity)mActivity).mIsImageEdited = true;
													}
												})
										.setNegativeButton(com.zenvetia.bcr.worldcard.salesforce.R.string.Com_Button_Cancel, null)
										.setCancelable(false)
										.setOnKeyListener(new DialogInterface.OnKeyListener() {

											@Override
											public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
												if (keyCode == KeyEvent.KEYCODE_BACK) {
													dialog.dismiss();
													return true;
												}
												if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH) {
													return true;
												}
												return false;
											}
										}).show();
								break;
							}
							default:
								break;
						}
					}
				});
				builder.show();
			}
		});

		ImageView imageView = (ImageView) mProfileFrame.findViewById(R.id.imageView_Profile);
		Bitmap profileBitmap = ImageManager.loadProfileImageForLayout(CardEditorActivity.mCard.mID, (int)mActivity.getResources().getDimension(R.dimen.width_cardditor_profile), (int)mActivity.getResources().getDimension(R.dimen.height_cardeditor_profile));
		// No profile image, or one that failed to load, falls back to the placeholder drawable.
		if (profileBitmap == null) {
			imageView.setImageResource(R.drawable.ic_no_profile_editor);
		} else {
			imageView.setImageBitmap(profileBitmap);
		}

		FrameLayout frameTurnOverButton = (FrameLayout) mProfileFrame.findViewById(R.id.frameLayout_TurnOverButton);
		final ImageView buttonTurnOver = (ImageView) mProfileFrame.findViewById(R.id.imageView_TurnOverButton);
		frameTurnOverButton.setVisibility(View.VISIBLE);
		frameTurnOverButton.setOnClickListener(new FrameLayout.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With both faces present the button flips between them. With only the front it
				// asks for the back, and with neither it asks for the front.
				if (FileUtil.isFileExists(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, true)) &&
				FileUtil.isFileExists(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, false))) {
					// Field focus is cleared because the other face is about to be shown.
					mFocusFieldID = -1;
					// mIsFrontImage is static, so the shown face is shared by every instance of
					// this fragment.
					mIsFrontImage = !mIsFrontImage;
					refreshCardImage();
				}
				else if (FileUtil.isFileExists(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, true))) {
					showSelectCardImageDialog("Back");
				}
				else {
					showSelectCardImageDialog("Front");
					ImageView turnOverButton = (ImageView) mProfileFrame.findViewById(R.id.imageView_TurnOverButton);
					// setBackground exists only from API 16, so older devices use the deprecated
					// setBackgroundDrawable.
					if(Build.VERSION.SDK_INT < 16) {
						turnOverButton.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.selector_toolbar_button_add_frontcard_editor));
					} else {
						turnOverButton.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.selector_toolbar_button_add_frontcard_editor));
					}
				}
			}
		});
		if(FileUtil.isFileExists(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, true)) &&
				FileUtil.isFileExists(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, false))){
			if(Build.VERSION.SDK_INT < 16) {
				buttonTurnOver.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.selector_toolbar_button_turnover_editor));
			} else{
				buttonTurnOver.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.selector_toolbar_button_turnover_editor));
			}
			// Posted to the UI queue so the tip check runs after this refresh has finished and the
			// button has its new background.
			buttonTurnOver.post(new Runnable() {
				@Override
				public void run() {
					CheckIfDisplayTips();
				}
			});
		}else if(FileUtil.isFileExists(ImageManager.getCardImagePath(CardEditorActivity.mCard.mID, true))){
			if(Build.VERSION.SDK_INT < 16) {
				buttonTurnOver.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.selector_toolbar_button_add_backcard_editor));
			} else {
				buttonTurnOver.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.selector_toolbar_button_add_backcard_editor));
			}
			buttonTurnOver.post(new Runnable() {
				@Override
				public void run() {
					CheckIfDisplayTips();
				}
			});
		}else{
			if(Build.VERSION.SDK_INT < 16) {
				buttonTurnOver.setBackgroundDrawable(ContextCompat.getDrawable(mActivity,R.drawable.selector_toolbar_button_add_frontcard_editor));
			} else{
				buttonTurnOver.setBackground(ContextCompat.getDrawable(mActivity,R.drawable.selector_toolbar_button_add_frontcard_editor));
			}
			buttonTurnOver.post(new Runnable() {
				@Override
				public void run() {
					CheckIfDisplayTips();
				}
			});
		}
	}

	/**
	 * Size is recomputed for the current orientation before the layout params are set. Nothing
	 * happens if the card image view does not exist.
	 */
	public void refreshCardImage() {
		calcCardImageSize(mActivity.getResources().getConfiguration().orientation);
		if (mFieldImage != null) {
			mFieldImage.setLayoutParams(new FrameLayout.LayoutParams((int)CARD_IMAGE_WIDTH, (int)CARD_IMAGE_HEIGHT));
			LoadCardImageTask loadCardTask = new LoadCardImageTask();
			// Runs on the thread pool instead of the default serial executor, so this load does
			// not wait behind other AsyncTasks.
			loadCardTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
}
