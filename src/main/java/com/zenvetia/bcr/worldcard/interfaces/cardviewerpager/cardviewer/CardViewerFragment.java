/*
 * Shows one stored card: a header with card image, name and photo that collapses as the field list
 * scrolls, and actions to call, message, mail, map, copy, reorder, favorite, edit, export, search
 * or delete. newInstance fixes the page type and flags; onActivityCreated and
 * onConfigurationChanged inflate the layout and wait for a measured root, then initView sizes the
 * views and createFieldListLayouts fills the rows. AsyncTasks load the image, translate type 1
 * cards, toggle the favorite group and re-run recognition, each finishing on the main thread. Row
 * view IDs pack section and entry indexes so shared listeners can find the field again.
 */
package com.zenvetia.bcr.worldcard.interfaces.cardviewerpager.cardviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.api.services.model.SyncEntry;
import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.activities.CardEditorActivity;
import com.zenvetia.bcr.worldcard.activities.CardViewerActivity;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.activities.NoteActivity;
import com.zenvetia.bcr.worldcard.exchange.Contact_IO;
import com.zenvetia.bcr.worldcard.interfaces.cardeditor.CardEditorFragment;
import com.zenvetia.bcr.worldcard.interfaces.normals.sheets.TopSheet;
import com.zenvetia.bcr.worldcard.interfaces.setting.InfoDetailsAdapter;
import com.zenvetia.bcr.worldcard.managers.ActionManager;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.GroupManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.managers.database.Sync;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.salesforce.R;
import com.zenvetia.bcr.worldcard.utilities.AccountUtil;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.NetworkUtil;
import com.zenvetia.bcr.worldcard.utilities.ParserUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.bcr.worldcard.utilities.SyncUtil;
import com.zenvetia.bcr.worldcard.utilities.WebDictUtil;
import com.zenvetia.cardviewer.CardCount;
import com.zenvetia.cardviewer.CardViewerMain;
import com.zenvetia.cardviewer.CardViewerPref;
import com.zenvetia.license.sdk.pp.PlusCardNumberResponse;
import com.zenvetia.ppbasicsupport.PPLog;
import com.zenvetia.tipsmanager.TipsManager;
import com.zenvetia.tipsmanager.TipsWindow;
import com.zenvetia.tipsmanager.enumlib.FocusRegionType;
import com.zenvetia.tipsmanager.targets.Target;
import com.zenvetia.tipsmanager.targets.ViewTarget;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class CardViewerFragment extends Fragment {
	/**
	 * Read only in onResume: while it stays true, onResume never calls showTips. showTips itself
	 * does not check this flag.
	 */
	private static boolean mDisableTips = true;

	private static final String TAG = "CardViewerFragment";
	/**
	 * Message code the export dialog sends to mExportHandler after a successful contact export;
	 * arg1 carries the export result, which the handler stores as the card's raw contact ID.
	 */
	public static final int EXPORT_SUCCESS = 89839;

	// INDEX
	private static final int INDEX_MULTIPLE_FIELDS_POSITION = 1000000;
	/**
	 * Positional weights that pack a row's section index, entry index, sub-item index and a
	 * clickable flag into one view ID (see calcViewID). The entry and sub-item indexes must each
	 * stay below 100 so their digits never spill into the next part, and the section index must
	 * stay below 2147 for the sum to always fit in an int.
	 */
	private static final int INDEX_MULTIPLE_FIELD_POSITION = 10000;
	private static final int INDEX_MULTIPLE_DATA_POSITION = 100;

	// LayoutInflater
	private LayoutInflater mLayoutInflater;

	// Set by New Instance
	private String mCardID;
	/**
	 * Page type set by newInstance: 0 is editable and actionable, 1 and 2 are neither, 3 is
	 * actionable only, and any other value leaves both flags false. Type 1 also starts
	 * translation, shows the language spinners and hides the favorite, note and menu buttons.
	 */
	private int mType = 0;
	/**
	 * Position of this page in the pager; showTips runs only when it equals
	 * CardViewerActivity.mPagerPosition, so only the page at that position shows tips.
	 */
	private int mPagePosition;
	/**
	 * Editable gates the note button, the overflow menu and the set-as-main option on long press;
	 * editable or actionable gates the tap and long-press listeners on rows and the SMS button.
	 */
	private boolean mIsEditable;
	private boolean mIsActionable;

	// Layout Size
	private int DISPLAY_WIDTH;
	/**
	 * DISPLAY_WIDTH is the root view's measured width and DISPLAY_HEIGHT the display's full pixel
	 * height; both are set in initView and refreshed in showTips.
	 */
	private int DISPLAY_HEIGHT;
	private float CARD_IMAGE_WIDTH;
	private float CARD_IMAGE_HEIGHT;
	/**
	 * Portrait card image height as a share of display height: on a display 1920 pixels high the
	 * image gets 633.6, stored as 633 in its layout params.
	 */
	private static final float CARD_IMAGE_HEIGHT_RATIO = 0.33f;
	/**
	 * Collapse ratio below which the turnover button and the language bar are visible; at an
	 * mRatio of 0.5 or more both are hidden.
	 */
	private static final float CARD_IMAGE_SWITCH_RATIO = 0.50f;
	private int STATUS_BAR_HEIGHT;
	private float TOOLBAR_HEIGHT_MIN;
	private float TOOLBAR_HEIGHT_MAX;
	/**
	 * How far the portrait header has collapsed, from 0 (fully open) to 1 (minimum height). Only
	 * the portrait scroll listener updates it, so it stays 0 until the list is scrolled; onResume
	 * reads it to restore the button visibility.
	 */
	private float mRatio = 0f;

	// Card
	private CardModel mCard;

	/**
	 * Selected positions of the source and destination spinners for type 1 cards. -1 means not
	 * chosen yet, and initView then picks 0 (auto) for the source and the last entry for the
	 * destination; the kept values let rebuilt spinners reopen on the same choice.
	 */
	private int mType1Card_SrcLang = -1;
	/**
	 * Source language code passed to TranslateTask; "auto" until a language is picked in the
	 * source spinner.
	 */
	private String mSrcLang = "auto";
	private int mType1Card_DestLang = -1;

	// Flag to initialize image
	private boolean mIsInitImage;
	/**
	 * Tips-in-progress flag for hosts other than MainActivity; inside MainActivity the activity's
	 * own flag is read and written instead. While either is set, initView leaves the orientation
	 * locked.
	 */
	private boolean mIsShowingTips;

	// Top Sheet
	private TopSheet mTopSheet;

	/**
	 * Set in onAttach and used for every context call, including from AsyncTask callbacks and
	 * listeners; some of those check isFragmentAlive before touching views.
	 */
	private Activity mActivity;

	private RelativeLayout mToolBarButtons;
	public ScrollViewExt mScrollViewFieldList;
	private LinearLayout mFrameName;
	private TextView mTextMainName;
	private TextView mTextMainPhoneticName;
	private LinearLayout mCardFieldListLayout;
	private FrameLayout mButtonBack;
	private ImageView mImageViewFavorites;
	private FrameLayout mButtonFavorites;
	private ImageView mImageViewFavoritesDuplicate;
	private FrameLayout mButtonDuplicatedFavorites;
	private FrameLayout mButtonNote;
	private FrameLayout mButtonOther;
	private FrameLayout mButtonTurnOver;
	private LinearLayout mLayoutLanguage;
	private Spinner mSrcLangSpinner;
	private Spinner mDestLangSpinner;
	private ImageView mImageViewCardImage;
	private TextView mSaveToSalesforceRecordTypeTitle;
	private TextView mSaveToSalesforceRecordTypeValue;
	/**
	 * Value of the first entry in normalized list 20, filled by initView before it calls
	 * createFieldListLayouts. The list builder filters fields with it through
	 * CardEditorFragment.shouldShowThisField and shows a company's slot 4 only when it starts with
	 * "contact" in any letter case.
	 */
	private String mRecordType = "";

	private FrameLayout mToolBar;
	private FrameLayout mToolBarBackground;

	private FrameLayout mFrameLayoutCardImage;
	private ImageView mImageViewProfile;
	private FrameLayout mProfileName;
	private LinearLayout mContainerCardImage;

	private LinearLayout mContainerToolBar;
	private FrameLayout mMask;

	private FrameLayout mContainer;

	private FrameLayout mRootView;
	/**
	 * Layout listeners kept so onPause can remove them: listener 1 is added on configuration
	 * change, 2 in onActivityCreated and 3 on the first resume.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener1 = null;
	private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener2 = null;
	private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener3 = null;
	/**
	 * Bitmap applied by the most recently started LoadCardImageTask; onDestroyView recycles it.
	 */
	private Bitmap mCardImageBitmap = null;
	/**
	 * Number of image loads started. Each task takes the next number, and only the task whose
	 * number still equals this counter applies its bitmap. Example: loads 4 and 5 start, 5
	 * finishes first and is shown, then 4 finishes and is dropped because 4 is not 5.
	 */
	private int mCardImageLoadCount = 0;
	/**
	 * Which side the card image shows; the turnover button flips it, and onResume resets it to the
	 * front when no readable back image exists.
	 */
	private boolean mIsFrontImage = true;
	private View mToolbarShadow;
	/**
	 * Dismissed on configuration change when it is showing and the fragment is alive.
	 */
	private AlertDialog mAlertDialogReReconizing;

	View.OnClickListener mGroupsOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
		}
	};

	// 點擊卡片圖片: 產生虛擬卡片圖片並開啟卡片圖片檢視器
	private View.OnClickListener mImageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Regenerates the rendered card image from the current card data on every tap,
			// deleting any old file first and writing a JPEG at quality 100. Write failures are
			// only logged, and the viewer is still opened with whatever file is at that path.
			FileOutputStream stream = null;
			try {
				File file = new File(ImageManager.getVirtualImagePath(mCardID));
				if (file.exists()) {
					file.delete();
				}
				stream = new FileOutputStream(file);
				ImageManager.createFakeCardImage(mActivity, mActivity.getLayoutInflater(), mCard, true)
						.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Log.d(TAG, "FileNotFoundException: " + e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG, "Exception: " + e.getMessage());
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// The last CardCount argument names the side being shown: 1 for front, 2 for back. The
			// viewer opens only while the card still exists in the database; otherwise a
			// deleted-card toast appears.
			ArrayList<CardCount> cardCounts = new ArrayList<CardCount>();
			cardCounts.add(new CardCount(ImageManager.getVirtualImagePath(mCardID),
					ImageManager.getCardImagePath(mCardID, true),
					ImageManager.getCardImagePath(mCardID, false),
					mIsFrontImage ? 1 : 2));
			CardViewerPref pref = new CardViewerPref(cardCounts);

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("CARDVIEWER", pref);
			intent.putExtras(bundle);
			intent.putExtra("card_id", mCardID);
			intent.setClass(mActivity, CardViewerMain.class);
			if (DBManager.mCard.queryCardExist(mCardID, 1)) {
				mActivity.startActivityForResult(intent, 2001);
			} else {
				Toast.makeText(mActivity, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Fields are set directly and also copied into the arguments bundle, and onCreate reads the
	 * bundle back, so both a fresh and a recreated fragment end up with the same ID, type,
	 * position and flags.
	 */
	public static synchronized CardViewerFragment newInstance(String mCardID, int mType, int mPagePosition) {
		CardViewerFragment fragment = new CardViewerFragment();
		fragment.mCardID = mCardID;
		fragment.mType = mType;
		fragment.mPagePosition = mPagePosition;

		switch (fragment.mType) {
			case 0:
				fragment.mIsEditable = true;
				fragment.mIsActionable = true;
				break;
			case 1:
			case 2:
				fragment.mIsEditable = false;
				fragment.mIsActionable = false;
				break;
			case 3:
				fragment.mIsEditable = false;
				fragment.mIsActionable = true;
				break;
			default:
				break;
		}
		// Kept in the arguments too, which the system restores when it recreates this fragment.
		Bundle args = new Bundle();
		args.putString("card_id", mCardID);
		args.putInt("type", mType);
		args.putInt("page_position", mPagePosition);
		args.putBoolean("is_editable", fragment.mIsEditable);
		args.putBoolean("is_actionable", fragment.mIsActionable);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Only passes through: the image viewer, note and editor are started on mActivity, so their
	 * results are delivered to the activity.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * Stores the host before onCreate, which needs it for the card query.
     */
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mCardID = getArguments().getString("card_id");
			mType = getArguments().getInt("type");
			mPagePosition = getArguments().getInt("page_position");
			mIsEditable = getArguments().getBoolean("is_editable");
			mIsActionable = getArguments().getBoolean("is_actionable");
		}

		mIsShowingTips = false;

		// When no usable card comes back, initLayout and initView show the mask instead of the
		// card.
		mCard = DBManager.mCard.queryCompletedCard(mActivity, mCardID);

		// For type 1 each name entry's display value becomes the combined first, middle and last
		// name, which the list builder shows for that type until TranslateTask overwrites it with
		// a translation.
		if (mType == 1) {
			mType1Card_SrcLang = -1;
			mType1Card_DestLang = -1;

			if (mCard.mNormalizedFields.get(0).size() > 0) {
				for (CardFieldModel field : mCard.mNormalizedFields.get(0)) {
					field.mValue = CardModelManager.getCombinedFullName(mActivity, field.mData[1], field.mData[2], field.mData[3]);
				}
			}
		}
	}
	/**
	 * Returns an empty FrameLayout; the real layout is inflated into it in onActivityCreated and
	 * again on configuration change, so the root view stays the same across rebuilds. The
	 * orientation lock taken here is released at the end of initView. Type 1 pages start
	 * translating at once from the current source language into the device locale's language.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView mPagePosition = " + mPagePosition + " this = " + this);

		mLayoutInflater = inflater;
		mRootView = new FrameLayout(mActivity);
		lockOrientation();

		if (mType == 1) {
			String toLang = WebDictUtil.MappingLangForGoogle(Locale.getDefault().toString());
			String[] params = {mSrcLang, toLang};

			new TranslateTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		}
		return mRootView;
	}
	/**
	 * Inflates the layout and wires views in initLayout, then waits for the first layout where the
	 * root has non-zero width and height, because initView reads the root's measured width. The
	 * listener removes itself before posting so it fires once, and the posted runnable re-posts
	 * itself until the fragment is added.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (mLayoutInflater != null) {
			if (mRootView != null) {
				mRootView.removeAllViews();
			}

			View fragmentCardViewer =  mLayoutInflater.inflate(R.layout.fragment_cardviewer, null);
			mRootView.addView(fragmentCardViewer);
		}
		initLayout();

		mIsInitImage = true;
		mGlobalLayoutListener2 = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (mRootView.getHeight() > 0 && mRootView.getWidth() > 0) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					} else {
						mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
					mRootView.post(new Runnable() {
						@Override
						public void run() {
							if (isAdded() == true) {
								initView();
								refreshCardImage();
							} else {
								mRootView.post(this);
							}
						}
					});
				}
			}
		};
		mRootView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener2);
	}
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}
	/**
	 * On the first resume after creation the image load waits for a laid-out root and then clears
	 * mIsInitImage; later resumes reload the image at once. In both paths showTips runs only for
	 * type 0 pages outside MainActivity and only while mDisableTips is false. The turnover button
	 * and language bar then take their visibility from the last collapse ratio.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if(mIsInitImage)
		{
			// The null check means this listener is added at most once per fragment instance.
			if (mGlobalLayoutListener3 == null) {
				mGlobalLayoutListener3 = new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (mRootView.getHeight() > 0) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
								mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							} else {
								mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
							}
							refreshCardImage();
							mIsInitImage = false;

							if (mType == 0) {
								if (!(mActivity instanceof MainActivity) && !mDisableTips) {
									showTips();
								}
							}
						}
					}
				};
				mRootView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener3);
			}
		} else {
			refreshCardImage();
			if (mType == 0) {
				if (!(mActivity instanceof MainActivity) && !mDisableTips) {
					showTips();
				}
			}
		}

		// The turnover button needs a readable back image file; without one the page falls back to
		// the front side and hides the button.
		if (mButtonTurnOver != null && FileUtil.isReadableFile(ImageManager.getCardImagePath(mCardID, false))) {
			mButtonTurnOver.setVisibility(mRatio < CARD_IMAGE_SWITCH_RATIO ? FrameLayout.VISIBLE : FrameLayout.GONE);
		} else {
			mIsFrontImage = true;
			if (mButtonTurnOver != null) {
				mButtonTurnOver.setVisibility(FrameLayout.GONE);
			}
		}

		if (mLayoutLanguage != null && mType == 1) {
			mLayoutLanguage.setVisibility(mRatio < CARD_IMAGE_SWITCH_RATIO ? LinearLayout.VISIBLE : LinearLayout.GONE);
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	/**
	 * Runs while the host handles the change itself, so the fragment is kept: it re-inflates the
	 * layout into the same root, re-wires views and waits for the new layout before initView
	 * resizes everything for the new orientation. Locking again to the new orientation holds it
	 * until initView finishes.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (mAlertDialogReReconizing != null && mAlertDialogReReconizing.isShowing() && isFragmentAlive() == true) {
			mAlertDialogReReconizing.dismiss();
		}
		lockOrientation();

		if (mRootView != null) {
			mRootView.removeAllViews();
		}
		if (mLayoutInflater != null) {
			View fragmentCardViewer =  mLayoutInflater.inflate(R.layout.fragment_cardviewer, null);
			mRootView.addView(fragmentCardViewer);
		}
		initLayout();

		mGlobalLayoutListener1 = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (mRootView.getHeight() > 0  && mRootView.getWidth() > 0) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					} else {
						mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}

					PPLog.debugLog("20190325", "檢測狀態 : 還活著嗎? " + isFragmentAlive());
					PPLog.debugLog("20190325", "檢測狀態 : Activity 是? " + getActivity());
					PPLog.debugLog("20190325", "檢測狀態 : 已經加入了嗎? " + isAdded());
					PPLog.debugLog("20190325", "檢測狀態 : 已經斷開連線了嗎? " + isDetached());
					PPLog.debugLog("20190325", "檢測狀態 : 隱藏嗎? " + isHidden());
					PPLog.debugLog("20190325", "檢測狀態 : 在版面上嗎? " + isInLayout());
					PPLog.debugLog("20190325", "檢測狀態 : 正在移除中嗎? " + isRemoving());
					PPLog.debugLog("20190325", "檢測狀態 : 已經復原了嗎? " + isResumed());
					PPLog.debugLog("20190325", "檢測狀態 : 畫面可見嗎? " + isVisible());
					PPLog.debugLog("20190325", "檢測狀態 : 狀態已經儲存了嗎? " + isStateSaved());

					mRootView.post(new Runnable() {
						@Override
						public void run() {
							if (isAdded() == true) {
								initView();
								refreshCardImage();
							} else {
								mRootView.post(this);
							}
						}
					});
				}
			}
		};
		mRootView.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener1);

		// An existing sheet is dismissed and replaced; portrait uses mode 3 and landscape mode 6,
		// the same values initView passes.
		if (mTopSheet != null) {
			switch (newConfig.orientation) {
				case Configuration.ORIENTATION_PORTRAIT:
					if (mTopSheet.isShowing()) {
						mTopSheet.dismiss();
					}
					createTopSheet(3);
					break;

				case Configuration.ORIENTATION_LANDSCAPE:
					if (mTopSheet.isShowing()) {
						mTopSheet.dismiss();
					}
					createTopSheet(6);
					break;
				default:
					break;
			}
		}
	}
	@Override
	public void onPause() {
		// 移除偵聽器避免記憶體洩漏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener1);
			mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener2);
			mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener3);
		} else {
			mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener1);
			mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener2);
			mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener3);
		}

		super.onPause();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// 回收卡片圖片的記憶體
		if (mCardImageBitmap != null && mCardImageBitmap.isRecycled() == false) {
			mCardImageBitmap.recycle();
			mCardImageBitmap = null;
		}
		// The views are cleared as well so none keeps a reference to the bitmap that was just
		// recycled; the next initView and image load fill them again.
		if (mImageViewProfile != null) {
			mImageViewProfile.setImageBitmap(null);
		}
		if (mImageViewCardImage != null) {
			mImageViewCardImage.setImageBitmap(null);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * True only while the host exists and is not finishing and the fragment is added, not being
	 * removed and not detached; async callbacks check it before dismissing dialogs or applying
	 * results.
	 */
	private boolean isFragmentAlive() {
		if (mActivity == null || mActivity.isFinishing() == true || (isAdded() == false || isRemoving() == true || isDetached() == true)) {
			return false;
		}
		return true;
	}

	/**
	 * Lock screen orientation.
	 */
	private void lockOrientation() {
		// Inside MainActivity the activity owns the lock. Elsewhere the lock uses the sensor
		// variant of the current orientation, so the screen can still turn 180 degrees but not
		// switch between portrait and landscape; any orientation other than landscape locks to
		// portrait.
		if (mActivity instanceof MainActivity) {
			((MainActivity) mActivity).lockOrientation();
		} else {
			if (mActivity.getResources().getConfiguration().orientation ==
	 	               Configuration.ORIENTATION_LANDSCAPE) {
				mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}else{
				mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
		}
	}

	/**
	 * Looks up the inflated views and sets their starting visibility from the card and flags, then
	 * re-parents the main blocks into the current orientation's arrangement. It must run after the
	 * layout is inflated into mRootView and before initView, which sizes these same views.
	 */
	public void initLayout() {
		// 宣告 UI
		if (mRootView != null) {
			mContainer = (FrameLayout) mRootView.findViewById(R.id.frameLayout_Container);
			mContainerCardImage = (LinearLayout) mRootView.findViewById(R.id.container_CardImage);
			mScrollViewFieldList = (ScrollViewExt) mRootView.findViewById(R.id.scrollView_FieldList);
			mContainerToolBar	= (LinearLayout) mRootView.findViewById(R.id.container_ToolBar);
			mMask = (FrameLayout) mRootView.findViewById(R.id.frameLayout_Mask);
			// The mask covers the page when no card was loaded or its ID is invalid; initView
			// shows it again and stops early in that case.
			if(mMask != null){
				if(mCard != null && StringUtil.isValid(mCard.mID))
					mMask.setVisibility(View.GONE);
				else
					mMask.setVisibility(View.VISIBLE);
			}
			mToolBar = (FrameLayout) mRootView.findViewById(R.id.frameLayout_ToolBar);
			mToolBarBackground = (FrameLayout) mRootView.findViewById(R.id.frameLayout_ToolBarBackground);
			mToolBarButtons	= (RelativeLayout) mRootView.findViewById(R.id.relativeLayout_ToolBarButtons);
			mProfileName = (FrameLayout) mRootView.findViewById(R.id.frameLayout_ProfileName);
			mToolbarShadow = mRootView.findViewById(R.id.view_ToolbarShadow);
			mGradientBackground = (FrameLayout) mRootView.findViewById(R.id.background_Gradient);
			mFrameLayoutCardImage = (FrameLayout)mRootView.findViewById(R.id.frameLayout_CardImage);
			mImageViewProfile = (ImageView) mRootView.findViewById(R.id.imageView_Profile);
			mFrameName = (LinearLayout) mRootView.findViewById(R.id.linearLayout_Name);
			mTextMainName = (TextView) mRootView.findViewById(R.id.textView_Name);
			mTextMainPhoneticName = (TextView) mRootView.findViewById(R.id.textView_PhoneticName);
			mCardFieldListLayout = (LinearLayout) mRootView.findViewById(R.id.linearLayout_FieldList);
			mButtonBack = (FrameLayout) mRootView.findViewById(R.id.frameLayout_BackButton);
			if (mActivity instanceof CardViewerActivity && mCard != null)
				mButtonBack.setVisibility(View.VISIBLE);
			else
				mButtonBack.setVisibility(View.INVISIBLE);
			mImageViewFavorites = (ImageView) mRootView.findViewById(R.id.imageView_FavoritesButton);
			mButtonFavorites = (FrameLayout) mRootView.findViewById(R.id.frameLayout_FavoritesButton);
			if ((mIsEditable || mIsActionable) && mCard != null)
				mButtonFavorites.setVisibility(View.VISIBLE);
			else
				mButtonFavorites.setVisibility(View.GONE);

			mButtonFavorites.setVisibility(View.GONE);
			mImageViewFavoritesDuplicate = (ImageView) mRootView.findViewById(R.id.imageView_duplicated_FavoritesButton);
			mButtonDuplicatedFavorites = (FrameLayout) mRootView.findViewById(R.id.frameLayout_duplicated_FavoritesButton);
			if ((mIsEditable || mIsActionable) || mCard == null)
				mButtonDuplicatedFavorites.setVisibility(View.GONE);
			else
				mButtonDuplicatedFavorites.setVisibility(View.VISIBLE);

			mButtonNote = (FrameLayout) mRootView.findViewById(R.id.frameLayout_NoteButton);
			if (mIsEditable && mCard != null)
				mButtonNote.setVisibility(View.VISIBLE);
			else
				mButtonNote.setVisibility(View.GONE);
			mButtonOther = (FrameLayout) mRootView.findViewById(R.id.frameLayout_OtherButton);
			if (mIsEditable && mCard != null)
				mButtonOther.setVisibility(View.VISIBLE);
			else
				mButtonOther.setVisibility(View.GONE);
			mButtonTurnOver = (FrameLayout) mRootView.findViewById(R.id.frameLayout_TurnOverButton);

			mLayoutLanguage = (LinearLayout) mRootView.findViewById(R.id.frameLayout_LangSpinner);
			mSrcLangSpinner = (Spinner) mRootView.findViewById(R.id.src_lang_spinner);
			mDestLangSpinner = (Spinner) mRootView.findViewById(R.id.dest_lang_spinner);
			if (mType == 1) {
				mLayoutLanguage.setVisibility(View.VISIBLE);
				mSrcLangSpinner.setVisibility(View.VISIBLE);
				mDestLangSpinner.setVisibility(View.VISIBLE);
			} else {
				mLayoutLanguage.setVisibility(View.GONE);
				mSrcLangSpinner.setVisibility(View.GONE);
				mDestLangSpinner.setVisibility(View.GONE);
			}

			mImageViewCardImage = (ImageView) mRootView.findViewById(R.id.imageView_CardImage);

			mSaveToSalesforceRecordTypeTitle = (TextView) mRootView.findViewById(R.id.textView_Record_Type_Title);
			mSaveToSalesforceRecordTypeValue = (TextView) mRootView.findViewById(R.id.textView_Record_Type_Value);

			// 移除所有的 Views
			mContainer.removeAllViews();
			// Both containers are emptied before their blocks are added back, since addView throws
			// for a view that still has a parent.
			mToolBar.removeAllViews();

			// Layout
			switch (mActivity.getResources().getConfiguration().orientation) {
				// Portrait stacks the card image, the field list and the toolbar in one frame,
				// with the profile name and turnover button inside the toolbar so they move with
				// the collapsing header.
				case Configuration.ORIENTATION_PORTRAIT:
					mContainer.addView(mContainerCardImage);
					mContainer.addView(mScrollViewFieldList);
					mContainer.addView(mContainerToolBar);

					mToolBar.addView(mToolBarBackground);
					mToolBar.addView(mToolBarButtons);
					mToolBar.addView(mProfileName);
					mToolBar.addView(mButtonTurnOver);
					break;
				// Landscape puts the toolbar on top and a row below holding the card image and the
				// field list, whose weights 2 and 3 share the row's spare width in a 2:3 ratio.
				// The profile name and turnover button are left out of the toolbar here;
				// createFieldListLayouts places them at the top of the field list.
				case Configuration.ORIENTATION_LANDSCAPE:
					LinearLayout H_LinearLayout = new LinearLayout(mActivity);
					H_LinearLayout.setOrientation(LinearLayout.VERTICAL);

					LinearLayout V_LinearLayout = new LinearLayout(mActivity);
					V_LinearLayout.setOrientation(LinearLayout.HORIZONTAL);
					V_LinearLayout.addView(mContainerCardImage);
					V_LinearLayout.addView(mScrollViewFieldList);

					LinearLayout.LayoutParams cardImageParams =
							(LinearLayout.LayoutParams)mContainerCardImage.getLayoutParams();
						cardImageParams.weight = 2;
					mContainerCardImage.setLayoutParams(cardImageParams);
					LinearLayout.LayoutParams scrollParams =
							(LinearLayout.LayoutParams)mScrollViewFieldList.getLayoutParams();
						scrollParams.weight = 3;
					mScrollViewFieldList.setLayoutParams(scrollParams);

					H_LinearLayout.addView(mContainerToolBar);
					H_LinearLayout.addView(V_LinearLayout);

					mContainer.addView(H_LinearLayout);

					mToolBar.addView(mToolBarBackground);
					mToolBar.addView(mToolBarButtons);
					break;

				default:
					break;
			}
		}
	}

	/**
	 * Sizes the header, card image and name area from the measured root, wires the
	 * collapse-on-scroll behaviour and the toolbar buttons, fills the field list, and for type 1
	 * sets up both language spinners. It needs initLayout to have run and the root to have a
	 * non-zero size. It ends by releasing the orientation lock unless tips are showing.
	 */
	private void initView() {
		if (mRootView != null) {
			final int orientation = mActivity.getResources().getConfiguration().orientation;

			if(orientation == Configuration.ORIENTATION_PORTRAIT)
				mGradientBackground.setVisibility(View.VISIBLE);
			else
				mGradientBackground.setVisibility(View.INVISIBLE);

			// 遮罩
			if(mMask != null){
				// With no usable card only the mask is shown, the lock is released unless tips are
				// showing, and everything below is skipped, so sizes, rows and buttons stay unset.
				if(mCard == null || !StringUtil.isValid(mCard.mID)){
					mMask.setVisibility(View.VISIBLE);
					if (mActivity instanceof MainActivity) {
						if (!((MainActivity) mActivity).mIsShowingTips) {
							unlockOrientation();
						}
					} else {
						if (!mIsShowingTips) {
							unlockOrientation();
						}
					}
					return;
				}
				else{
					mMask.setVisibility(View.GONE);
					// The card image opens the viewer only in landscape; in portrait the same
					// listener goes on the toolbar further down, whose open height spans the image
					// plus the title.
					if(mIsEditable && StringUtil.isValid(mCardID))
					{
						if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
							mImageViewCardImage.setOnClickListener(mImageClickListener);
						}
					}
				}
			}

			// 畫面的尺寸
			DISPLAY_WIDTH = mRootView.getWidth();
			// Worked sizes: a 1080 x 1920 portrait root gives an image 1080 wide and 633.6 high; a
			// 1920 x 1080 landscape display with, for example, a 72-pixel status bar and a
			// 168-pixel toolbar gives 960 wide and 1080 - 168 - 72 = 840 high.
			DISPLAY_HEIGHT = mActivity.getResources().getDisplayMetrics().heightPixels;

			// 取得狀態列的高度
			STATUS_BAR_HEIGHT = getStatusBarHeight();

			// 見資源檔(dimens.xml)
			TOOLBAR_HEIGHT_MIN = mActivity.getResources().getDimension(
					com.zenvetia.license.sdk.R.dimen.height_toolbar);

			// 計算卡片圖片及工具列的尺寸
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				CARD_IMAGE_WIDTH = DISPLAY_WIDTH;
				CARD_IMAGE_HEIGHT = DISPLAY_HEIGHT * CARD_IMAGE_HEIGHT_RATIO;
			} else {
				CARD_IMAGE_WIDTH = DISPLAY_WIDTH / 2;
				CARD_IMAGE_HEIGHT = DISPLAY_HEIGHT - TOOLBAR_HEIGHT_MIN - STATUS_BAR_HEIGHT;
			}

			// 卡片圖片的尺寸
			mImageViewCardImage.getLayoutParams().height = (int) CARD_IMAGE_HEIGHT;
			mImageViewCardImage.requestLayout();

			// 計算工具列的尺寸
			float TITLE_HEIGHT = mActivity.getResources().getDimension(R.dimen.height_cardviewer_title);
			// In portrait the header starts tall enough for the image plus the title and shrinks
			// while scrolling; in landscape it stays at the minimum height.
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				TOOLBAR_HEIGHT_MAX = CARD_IMAGE_HEIGHT + TITLE_HEIGHT;
			} else {
				TOOLBAR_HEIGHT_MAX = TOOLBAR_HEIGHT_MIN;
			}

			// 工具列的尺寸
			mToolBar.getLayoutParams().height = (int) TOOLBAR_HEIGHT_MAX;
			if(mIsEditable && StringUtil.isValid(mCardID))
			{
				if(orientation == Configuration.ORIENTATION_PORTRAIT)
					mToolBar.setOnClickListener(mImageClickListener);
			}

			mToolBar.requestLayout();

			// 工具列背景的透明度
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				// The portrait header background starts transparent so the card image shows
				// through, and the scroll listener fades it in with mRatio; landscape keeps it
				// opaque.
				mToolBarBackground.setAlpha(0f);
			} else {
				mToolBarBackground.setAlpha(1f);
			}

			// 工具列背景的尺寸
			mToolBarBackground.getLayoutParams().height = (int) TOOLBAR_HEIGHT_MAX;
			mToolBarBackground.requestLayout();

			if(mCard != null && mSaveToSalesforceRecordTypeTitle != null && mSaveToSalesforceRecordTypeValue != null)
			{
				// The record type must be set before createFieldListLayouts below, which filters
				// and formats rows with it; a missing or empty list leaves it empty and logs a
				// release message.
				ArrayList<CardFieldModel> list_RecordType = mCard.mNormalizedFields.get(20);

				if(list_RecordType != null && list_RecordType.size() > 0)
				{
					mRecordType = list_RecordType.get(0).mValue;
				}
				else
				{
					PPLog.releaseLog("DevDebug", "mCard.SalesforceRecordType should be not null or empty here!");
					mRecordType = "";
				}
				mSaveToSalesforceRecordTypeTitle.setText(getString(R.string.Com_Save_ToGroup));
				mSaveToSalesforceRecordTypeValue.setText(mRecordType);
			} else {
				PPLog.releaseLog("DevDebug", "mCard should be not null here!");
			}

			// 工具列陰影
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				mToolbarShadow.setVisibility(View.INVISIBLE);
			} else {
				mToolbarShadow.setVisibility(View.VISIBLE);
			}

			// 卡片圖片的外框
			mFrameLayoutCardImage.getLayoutParams().height = (int)TOOLBAR_HEIGHT_MAX;

			// 大頭貼的尺寸
			final float PROFILE_WIDTH = mActivity.getResources().getDimension(R.dimen.width_cardviewer_profile);
			// The full profile size is kept for the scroll listener, which scales the photo by (1
			// - mRatio); with no stored photo a placeholder drawable is shown.
			final float PROFILE_HEIGHT = mActivity.getResources().getDimension(R.dimen.height_cardviewer_profile);

			// 大頭貼圖片
			Bitmap photo = ImageManager.loadProfileImageForLayout(mCardID, (int)mActivity.getResources().getDimension(R.dimen.width_cardviewer_profile), (int)mActivity.getResources().getDimension(R.dimen.height_cardviewer_profile));

			if (photo == null) {
				mImageViewProfile.setImageResource(R.drawable.ic_no_profile_viewer);
			} else {
				mImageViewProfile.setImageBitmap(photo);
			}

			// 名字區
			final float NAME_WIDTH_MAX = CARD_IMAGE_WIDTH
					- mActivity.getResources().getDimension(R.dimen.width_cardviewer_profile_area)
					- ImageManager.convertDpToPixel(8, mActivity);
			// The name area is widest with the header open (image width less the profile area and
			// 8 dp) and narrowest when collapsed (image width less four toolbar button areas); the
			// scroll listener interpolates between the two.
			final float NAME_WIDTH_MIN = CARD_IMAGE_WIDTH
					- mActivity.getResources().getDimension(R.dimen.width_toolbar_button_area) * 4;
			mFrameName.getLayoutParams().width = (int)NAME_WIDTH_MAX;
			ViewGroup.MarginLayoutParams nameFrame_LayoutParams = (ViewGroup.MarginLayoutParams) mFrameName.getLayoutParams();
			nameFrame_LayoutParams.setMargins((int)mActivity.getResources().getDimension(R.dimen.width_cardviewer_profile_area), 0, 0, 0);
			mFrameName.setLayoutParams(nameFrame_LayoutParams);

			// Long-pressing the header name copies the main name and then the phonetic name, with
			// a line break only when the main name is non-empty. It relies on the two texts being
			// the first and second children of the name frame.
			if((mIsEditable || mIsActionable)&& mCard != null)
			{
				// 長按名字區複製姓名與姓名發音到剪貼簿
				mFrameName.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						LinearLayout layout = (LinearLayout) view;
						View viewName = layout.getChildAt(0);
						View viewPhoneticName = layout.getChildAt(1);

						String textName = ((TextView) viewName).getText().toString();
						String textNameAndPhoneticName = textName;
						if (StringUtil.isValid(textName)) {
							textNameAndPhoneticName += System.getProperty("line.separator");
						}
						textNameAndPhoneticName += ((TextView) viewPhoneticName).getText().toString();

						// 複製到剪貼簿
						ClipData clip = ClipData.newPlainText(CardModelManager.getCardFieldTypeString(mActivity, 1), textNameAndPhoneticName);
						ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Activity.CLIPBOARD_SERVICE);
						clipboard.setPrimaryClip(clip);
						Toast.makeText(mActivity, mActivity.getResources().getString(R.string.Tip_TextCopiedToClipboard), Toast.LENGTH_LONG).show();
						return true;
					}
				});
			}

			// 姓名大小
			mTextMainName.setTextSize(20);
			mTextMainPhoneticName.setTextSize(20);
			mFrameName.setVisibility(View.VISIBLE);

			// Scroll distance over which the header collapses. In portrait it equals
			// TOOLBAR_HEIGHT_MAX minus TOOLBAR_HEIGHT_MIN, so the background reaches full opacity
			// exactly when the toolbar reaches its minimum height.
			final float ANIMATION_HEIGHT_MAX = CARD_IMAGE_HEIGHT + TITLE_HEIGHT - TOOLBAR_HEIGHT_MIN;

			mScrollViewFieldList.smoothScrollTo(0, 0);
			mScrollViewFieldList.setHorizontalScrollBarEnabled(false);
			mScrollViewFieldList.setScrollViewListener(new ScrollViewExt.ScrollViewListener() {
				@Override
				public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldX, int oldY) {
					if(orientation == Configuration.ORIENTATION_PORTRAIT)
					{
						// 卡片圖片的垂直偏移
						ViewGroup.MarginLayoutParams cardImageMargin = (ViewGroup.MarginLayoutParams)mImageViewCardImage.getLayoutParams();
						// Only portrait reacts to scrolling. The card image moves up at 0.3 of the
						// scroll speed, so at y = 300 its top margin is -90.
						cardImageMargin.setMargins(0, (int) (-y * 0.3), 0, 0);
						mImageViewCardImage.setLayoutParams(cardImageMargin);

						// 工具列的高度
						mToolBar.getLayoutParams().height = (int) Math.max(TOOLBAR_HEIGHT_MIN, TOOLBAR_HEIGHT_MAX - y);
						// 工具列背景的高度
						mToolBarBackground.getLayoutParams().height = (int) Math.max(TOOLBAR_HEIGHT_MIN, TOOLBAR_HEIGHT_MAX - y);
						// Worked example with a 633.6-pixel image, a 150-pixel title and a
						// 168-pixel minimum: the span is 615.6, so at y = 307.8 the ratio is 0.5,
						// the toolbar is 475 high, the phonetic name is 10 sp, and the turnover
						// button and language bar hide. From y = 615.6 on, the ratio stays 1.
						mRatio = Math.min(ANIMATION_HEIGHT_MAX - 0, y) / (ANIMATION_HEIGHT_MAX - 0);
						mToolBarBackground.setAlpha(mRatio);
						// The shadow appears only at full collapse, when the alpha is exactly 1.
						mToolbarShadow.setVisibility(mToolBarBackground.getAlpha() == 1.0f ? View.VISIBLE : View.INVISIBLE);
						// 英文字母大小
						mTextMainPhoneticName.setTextSize(20 * (1 - mRatio));
						// 大頭貼大小
						mImageViewProfile.getLayoutParams().width = (int) (PROFILE_WIDTH * (1 - mRatio));
						mImageViewProfile.getLayoutParams().height = (int) (PROFILE_HEIGHT * (1 - mRatio));
						mImageViewProfile.requestLayout();

						if (mButtonTurnOver != null && FileUtil.isReadableFile(ImageManager.getCardImagePath(mCardID, false))) {
							mButtonTurnOver.setVisibility(mRatio < CARD_IMAGE_SWITCH_RATIO ? FrameLayout.VISIBLE : FrameLayout.GONE);
						}

						if (mLayoutLanguage != null && mType == 1) {
							mLayoutLanguage.setVisibility(mRatio < CARD_IMAGE_SWITCH_RATIO ? LinearLayout.VISIBLE : LinearLayout.GONE);
						}

						// 名字大小
						mFrameName.getLayoutParams().width = (int) (NAME_WIDTH_MAX - (NAME_WIDTH_MAX - NAME_WIDTH_MIN) * mRatio);

						// 名字的位移(預防名字與大頭貼重疊)
						ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) mFrameName.getLayoutParams();
						// The name's left margin is the larger of 48 dp and the current photo
						// width plus 32 dp, so the name stays clear of the shrinking photo.
						mp.setMargins((int)Math.max(ImageManager.convertDpToPixel(48, mActivity), mImageViewProfile.getLayoutParams().width + ImageManager.convertDpToPixel(16, mActivity) * 2), 0, 0, 0);
						mFrameName.setLayoutParams(mp);
					}
				}
			});

			// 建立卡片欄位表
			createFieldListLayouts();

			// 按鈕
			if (mActivity instanceof CardViewerActivity && mCard != null)
				mButtonBack.setVisibility(View.VISIBLE);
			else
				mButtonBack.setVisibility(View.INVISIBLE);
			// Back returns RESULT_OK and finishes the host; the button is visible only inside
			// CardViewerActivity with a loaded card.
			mButtonBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mActivity.setResult(Activity.RESULT_OK);
					mActivity.finish();
				}
			});

			if ((mIsEditable || mIsActionable )&& mCard != null)
			{
				mButtonFavorites.setVisibility(View.VISIBLE);

				if (!mIsEditable && mIsActionable)
				{
					RelativeLayout.LayoutParams mFrameLayout_FavoritesButton_LayoutParams = (RelativeLayout.LayoutParams) mButtonFavorites.getLayoutParams();
					mFrameLayout_FavoritesButton_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
					mButtonFavorites.setLayoutParams(mFrameLayout_FavoritesButton_LayoutParams);
				}
			} else
				mButtonFavorites.setVisibility(View.GONE);

			mButtonFavorites.setVisibility(View.GONE);
			mButtonFavorites.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Passes the current favorite state to SetFavoritesTask, which removes or adds
					// the favorite group; a card deleted in the meantime gets a toast instead.
					if (DBManager.mCard.queryCardExist(mCardID, 1))
						new SetFavoritesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
								CardModelManager.isFavorite(mCard.mGroups));
					else
						Toast.makeText(mActivity, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
				}
			});

			if ((mIsEditable || mIsActionable )|| mCard == null)
				mButtonDuplicatedFavorites.setVisibility(View.GONE);
			else
				mButtonDuplicatedFavorites.setVisibility(View.VISIBLE);
			// The duplicate favorites button only displays the state on pages that can neither
			// edit nor act; it takes no clicks.
			mButtonDuplicatedFavorites.setClickable(false);

			refreshFavoritesTag();

			if (mIsEditable && mCard != null)
			{
				mButtonNote.setVisibility(View.VISIBLE);
				// Opens NoteActivity for this card with edit_mode 0, started on the activity so
				// the activity receives the result.
				mButtonNote.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (DBManager.mCard.queryCardExist(mCardID, 1))
						{
							Intent intent = new Intent(mActivity, NoteActivity.class);
							intent.putExtra("edit_mode", 0);
							intent.putExtra("card_id", mCardID);
							mActivity.startActivityForResult(intent, NoteActivity.REQUEST_CODE_NOTE);
						}
						else
							Toast.makeText(mActivity, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
					}
				});
			}
			else
				mButtonNote.setVisibility(View.GONE);

			// 初始化工具列的 Top Sheet
			switch (orientation) {
				// The overflow sheet is rebuilt on every initView; mode 3 for portrait and 6 for
				// landscape are passed to TopSheet as they stand.
				case Configuration.ORIENTATION_PORTRAIT:
					createTopSheet(3);
					break;
				case Configuration.ORIENTATION_LANDSCAPE:
					createTopSheet(6);
					break;
				default:
					break;
			}

			if ((mIsEditable)&& mCard != null)
			{
				mButtonOther.setVisibility(View.VISIBLE);
				mButtonOther.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mTopSheet.show(mToolBar, 0);
					}
				});
			}
			else
				mButtonOther.setVisibility(View.GONE);

			// The turnover button is shown when a back image file is readable. A tap flips
			// mIsFrontImage and reloads the image, or hides the button if the card has been
			// deleted in the meantime.
			if (FileUtil.isReadableFile(ImageManager.getCardImagePath(mCardID, false))) {
				mButtonTurnOver.setVisibility(View.VISIBLE);
			}
			mButtonTurnOver.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (DBManager.mCard.queryCardExist(mCardID, 1)) {
						mIsFrontImage = !mIsFrontImage;
						refreshCardImage();
					} else {
						mButtonTurnOver.setVisibility(View.INVISIBLE);
					}
				}
			});

			// 外部分享進來的 UI 需要修改
			if (mType == 1) { // 從外部分享進來的
				mButtonDuplicatedFavorites.setVisibility(View.GONE);
				mButtonFavorites.setVisibility(View.GONE);
				mButtonOther.setVisibility(View.GONE);
				mButtonNote.setVisibility(View.GONE);
			}

			if (mLayoutLanguage != null) {
				if (mType == 1) {
					mLayoutLanguage.setVisibility(View.VISIBLE);

					// The source spinner lists this app version's recognition languages with an
					// "auto" entry inserted in front; the listener inserts a matching placeholder
					// into the kernel ID list, so spinner position p maps to index p there.
					ArrayList<Byte> languageKernelIDs = CardModelManager.getRecognitionLanguageKernelIDsFromAppVersion(mActivity);
					ArrayList<Integer> resIDs = CardModelManager.getRecognitionLanguageResIDsFromLanguageKernelIDs(languageKernelIDs);

					ArrayList<String> langResIDsStrList = new ArrayList<String>();
					for(Integer resID: resIDs) {
						langResIDsStrList.add(mActivity.getResources().getString(resID));
					}
					langResIDsStrList.add(0, mActivity.getResources().getString(R.string.Com_translate_lang_auto));

					if (mType1Card_SrcLang == -1) {
						mType1Card_SrcLang = 0;
					}
					ArrayAdapter<String> srcLangAdapter = new ArrayAdapter<String>(mActivity,
							R.layout.item_spinner_translation_lang, langResIDsStrList);
					mSrcLangSpinner.setAdapter(srcLangAdapter);
					mSrcLangSpinner.setSelection(mType1Card_SrcLang);

					// zh_CN devices use the Baidu language tables and translator, every other
					// locale uses Google's; TranslateTask repeats the same check.
					final boolean isCNLanguage = "zh".equals(Locale.getDefault().getLanguage()) && "CN".equals(Locale.getDefault().getCountry());

					// The listener is attached in a posted runnable after the adapter and
					// selection are set; the selected text view may not exist yet at that point,
					// hence the null check. Each selection restyles the shown item as white text
					// on a transparent background.
					mSrcLangSpinner.post(new Runnable() {
						public void run() {
							TextView spinnerText = (TextView) mSrcLangSpinner.getChildAt(0);
							if (spinnerText != null) {
								spinnerText.setBackgroundColor(Color.TRANSPARENT);
								spinnerText.setTextColor(Color.WHITE);
							}
							mSrcLangSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								@Override
								public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
									mType1Card_SrcLang = position;
									parent.getChildAt(0).setBackgroundColor(Color.TRANSPARENT);
									((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);

									boolean useGoogleLang = isCNLanguage ? false: true;

									ArrayList<Byte> languageKernelIDs = CardModelManager.getRecognitionLanguageKernelIDsFromAppVersion(mActivity);
									// (byte) -1 is inserted to line up with the "auto" entry; in
									// Java (byte) 255 equals -1, so position 0 takes the "auto"
									// branch below.
									languageKernelIDs.add(0, (byte) -1);
									Byte fromLang = languageKernelIDs.get(position);

									// 第一個選項(-1)為自動偵測
									if (fromLang == (byte) 255) {
										mSrcLang = "auto";
									} else {
										if (useGoogleLang == true) {
											mSrcLang = WebDictUtil.queryLangByGoogle(fromLang);
										} else {
											mSrcLang = WebDictUtil.queryLangByBaidu(fromLang);
										}
									}

									// A new source language always retranslates into the device
									// locale's language, not into the destination spinner's
									// choice.
									String toLang = WebDictUtil.MappingLangForGoogle(Locale.getDefault().toString());
									String[] params = {mSrcLang, toLang};
									new TranslateTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
								}
								@Override
								public void onNothingSelected(AdapterView<?> adapterView) {
								}
							});
						}
					});

					boolean useGoogleLang = isCNLanguage ? false: true;
					String destLang = null;

					final ArrayList<String> destLangIDArray = new ArrayList<String>();
					ArrayList<String> destLangValArray = new ArrayList<String>();

					// The destination list always starts with English; the locale's language is
					// added second when it maps to something other than en and has a name
					// resource. Example: a locale mapping to "ja" with a resource gives the list
					// en, ja and default index 1; one mapping to en gives just en and index 0.
					destLangIDArray.add("en");
					destLangValArray.add(mActivity.getResources().getString(R.string.Lang_EN));

					destLang = Locale.getDefault().toString();
					destLang = WebDictUtil.MappingLangForGoogle(destLang);
					if (!destLang.equalsIgnoreCase("en")) {
						int langResourceID = -1;
						if (useGoogleLang == true) {
							langResourceID = WebDictUtil.queryLangResourceIDByGoogle(destLang);
						} else {
							langResourceID = WebDictUtil.queryLangResourceIDByBaidu(destLang);
						}
						if (langResourceID > 0) {
							String langResourceStr = mActivity.getResources().getString(langResourceID);
							if (langResourceStr != null && langResourceStr.length() > 0) {
								destLangValArray.add(langResourceStr);
								destLangIDArray.add(destLang);
							}
						}
					}

					if (mType1Card_DestLang == -1) {
						mType1Card_DestLang = destLangValArray.size() - 1;
					}
					ArrayAdapter<String> destLangAdapter = new ArrayAdapter<String>(mActivity,
							R.layout.item_spinner_translation_lang, destLangValArray);
					mDestLangSpinner.setAdapter(destLangAdapter);
					mDestLangSpinner.setSelection(mType1Card_DestLang);

					mDestLangSpinner.post(new Runnable() {
						public void run() {
							TextView spinnerText = (TextView) mDestLangSpinner.getChildAt(0);
							if (spinnerText != null) {
								spinnerText.setBackgroundColor(Color.TRANSPARENT);
								spinnerText.setTextColor(Color.WHITE);
							}
							mDestLangSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								@Override
								public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
									mType1Card_DestLang = position;
									parent.getChildAt(0).setBackgroundColor(Color.TRANSPARENT);
									((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);

									// destLangIDArray holds the codes in the same order as the
									// shown names, so the chosen position gives the code; a change
									// retranslates from the current source language into it.
									String toLang = destLangIDArray.get(position);
									String[] params = {mSrcLang, toLang};
									new TranslateTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
								}
								@Override
								public void onNothingSelected(AdapterView<?> adapterView) {
								}
							});
						}
					});
				} else {
					mLayoutLanguage.setVisibility(View.GONE);
				}
			}
		}

		// Also reached when the root is null. While tips are playing the lock is kept, and the
		// tips' own end callback releases it.
		if (mActivity instanceof MainActivity) {
			if (!((MainActivity) mActivity).mIsShowingTips) {
				unlockOrientation();
			}
		} else {
			if (!mIsShowingTips) {
				unlockOrientation();
			}
		}
	}

	/**
	 * Each call starts a new load on the thread pool; overlapping loads are settled by
	 * mCardImageLoadCount so only the last one started is shown. Nothing happens before initLayout
	 * has found the image view.
	 */
	private void refreshCardImage() {
		if (mImageViewCardImage != null) {
			// 載入卡片圖片
			Log.d(TAG, "refreshCardImage LoadCardImageTask this = " + this);
			new LoadCardImageTask(mImageViewCardImage, mCardID).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mIsFrontImage);
		}
	}

	/**
	 * Loads the chosen side at the current card image size on a worker thread and shows it, or a
	 * generated placeholder when no image loads. The size fields are read when the background work
	 * runs, so they hold the values from the last initView, or 0 before the first.
	 */
	public class LoadCardImageTask extends AsyncTask<Boolean, Integer, Void> {
		private ImageView mImageViewCardImage;
		private String mCardID;
		private Bitmap mBitmap;
		private int mLoadNumber;

		public LoadCardImageTask(ImageView imageViewCardImage, String cardID) {
			mImageViewCardImage = imageViewCardImage;
			mCardID = cardID;
			mLoadNumber = ++mCardImageLoadCount;
		}

		@Override
		protected Void doInBackground(Boolean... isFrontImage) {
			// Each task keeps its own result. Only the most recently started task hands it to the
			// fragment's mCardImageBitmap.
			mBitmap = ImageManager.loadCardImageForLayout(mCardID, isFrontImage[0], (int) CARD_IMAGE_WIDTH, (int) CARD_IMAGE_HEIGHT);
			// A missing back image falls back to the front; only when that is missing too does
			// onPostExecute draw a placeholder.
			if (mBitmap == null && isFrontImage[0] == false) {
				mBitmap = ImageManager.loadCardImageForLayout(mCardID, true, (int) CARD_IMAGE_WIDTH, (int) CARD_IMAGE_HEIGHT);
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			if (isFragmentAlive() == true && mLoadNumber == mCardImageLoadCount) {
				mCardImageBitmap = mBitmap;
				if (mImageViewCardImage != null) {
					if (mCardImageBitmap != null) {
						mImageViewCardImage.setImageBitmap(mCardImageBitmap);
					} else {
						// Placeholder choice: type 1 gets a card rendered from mCard with the
						// false flag, an invalid ID gets the no-card image, a card still in the
						// database gets a rendering with the true flag, and any other card gets
						// the deleted-card image.
						if (mType == 1) {
							mImageViewCardImage.setImageBitmap(ImageManager.createFakeCardImage(mActivity, mActivity.getLayoutInflater(), mCard, false));
						} else if (!StringUtil.isValid(mCardID)) {
							mImageViewCardImage.setImageBitmap(ImageManager.createNoCardImage(mActivity, mActivity.getLayoutInflater()));
						} else if (DBManager.mCard.queryCardExist(mCardID, 1)) { // 沒有圖檔, 但仍存在的名片
							mImageViewCardImage.setImageBitmap(ImageManager.createFakeCardImage(mActivity, mActivity.getLayoutInflater(), mCard, true));
						} else { // 已經被刪除的名片
							mImageViewCardImage.setImageBitmap(ImageManager.createDeletedCardImage(mActivity, mActivity.getLayoutInflater()));
						}
					}
					mImageViewCardImage.requestLayout();
				}
			}
			super.onPostExecute(null);
		}
	}

	/**
	 * Translates entries of normalized lists 0, 4 and 3 in place while a spinner dialog shows and
	 * the screen is kept on, then rebuilds the rows and the card image from the changed model. The
	 * parameter array holds the source and destination codes in that order.
	 */
	public class TranslateTask extends AsyncTask<String[], Integer, Boolean> {
		private ProgressDialog mProgressDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			mProgressDialog = new ProgressDialog(mActivity);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage(mActivity.getResources().getString(R.string.Tip_sentence_translate_PleaseWait));
			mProgressDialog.show();
		}
		@Override
		protected Boolean doInBackground(String[]... langIDs) {
			boolean result = true;

			String srcLangID = langIDs[0][0];
			String destLangID = langIDs[0][1];
			String srcVal = null;

			boolean useGoogleLang = true;
			// On a zh_CN device Baidu is used and the destination is replaced by the locale's
			// Baidu code, whatever destination was passed.
			if ("zh".equals(Locale.getDefault().getLanguage()) && "CN".equals(Locale.getDefault().getCountry())) {
				useGoogleLang = false;
				destLangID = Locale.getDefault().toString();
				destLangID = WebDictUtil.MappingLangForBaidu(destLangID);
			}

			// Each name entry gets the translated combined name as its display value; the name
			// parts themselves stay untranslated.
			if (mCard.mNormalizedFields.get(0).size() > 0) {
				for (CardFieldModel field : mCard.mNormalizedFields.get(0)) {
					String first_name = field.mData[1];
					String middle_name = field.mData[2];
					String last_name = field.mData[3];
					srcVal = CardModelManager.getCombinedFullName(mActivity, first_name, middle_name, last_name);

					field.mValue = doTranslate(useGoogleLang, srcLangID, destLangID, srcVal);
				}
			}

			if (mCard.mNormalizedFields.get(4).size() > 0) {
				for (CardFieldModel field : mCard.mNormalizedFields.get(4)) {
					if (field.mValue == null || field.mValue.length() == 0)
						field.mValue = CardModelManager.getCombinedFullAddress(field.mData);

					// Each list 4 display value is rebuilt from its parts before translating, and
					// the parts are not changed, so a later translation starts from the original
					// text rather than an earlier result.
					field.mValue = CardModelManager.getCombinedFullAddress(field.mData);
					field.mValue = doTranslate(useGoogleLang, srcLangID, destLangID, field.mValue);
				}
			}

			// For list 3 entries the texts in slots 1, 4 and 6 are replaced in place; these are
			// the same slots the list builder joins for type 100 rows.
			if (mCard.mNormalizedFields.get(3).size() > 0) {
				for (CardFieldModel field : mCard.mNormalizedFields.get(3)) {
					String mData1 = field.mData[1];
					field.mData[1] = doTranslate(useGoogleLang, srcLangID, destLangID, mData1);

					String mData4 = field.mData[4];
					field.mData[4] = doTranslate(useGoogleLang, srcLangID, destLangID, mData4);

					String mData6 = field.mData[6];
					field.mData[6] = doTranslate(useGoogleLang, srcLangID, destLangID, mData6);
				}
			}
			return result;
		}

		/**
		 * Returns an empty string for null or empty input, the service's translation when it gives
		 * a non-empty one, and otherwise the input unchanged, so a failed lookup keeps the
		 * original text.
		 */
		private String doTranslate(boolean useGoogleLang, String srcLangID, String destLangID, String string) {
			String ret = "";
			if (StringUtil.isValid(string)) {
				if (useGoogleLang == true) {
					ret = WebDictUtil.searchGoogleDic(srcLangID, destLangID, string);
				} else {
					ret = WebDictUtil.searchBaiduDic(srcLangID, destLangID, string);
				}
				if (!StringUtil.isValid(ret)) {
					ret = string;
				}
			}
			return ret;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mProgressDialog != null && mProgressDialog.isShowing() == true) {
				try {
					mProgressDialog.dismiss();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}

			mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			// Rows and image are rebuilt because both are drawn from mCard's now-translated
			// values.
			createFieldListLayouts();
			refreshCardImage();

			super.onPostExecute(result);
		}
	}

	/**
	 * On a worker thread, toggles the card's membership in the favorite group, updates the card's
	 * sync entry, recomputes its hide-field values and broadcasts the change. The parameter is the
	 * state before the toggle; the result tells whether the database change succeeded, and a card
	 * missing from the database gives false with nothing changed.
	 */
	public class SetFavoritesTask extends AsyncTask<Boolean, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Boolean... isFavorite) {
			boolean wasFavorite = isFavorite[0];
			boolean result;
			if (DBManager.mCard.queryCardExist(mCardID, 1)) {
				if (wasFavorite) {
					// 從最愛移除
					result = DBManager.mCard.deleteGroupOfCard(mCardID, 2);
					// Removal counts as successful if either the group link or the favorite
					// preference is deleted.
					if (DBManager.mCard.deleteFavoritePref(mCardID)) {
						result = true;
					}
				} else {
					// 加入最愛
					GroupModel favoriteGroup = new GroupModel();
					// Group ID 2 is the one this code uses as the favorites group; updateGroupName
					// fills in its name before it is appended to mCard.mGroups and written with
					// the other groups.
					favoriteGroup.mID = 2;
					GroupManager.updateGroupName(mActivity, favoriteGroup);
					mCard.mGroups.add(favoriteGroup);
					result = DBManager.mCard.updateGroupsOfCard(mCard, mCard.mGroups);
					if (result) {
						DBManager.mCard.insertFavoritePrefIfNotExist(mCardID);
					}
				}

				// The sync entry gets action 1, status 1 and the current sync time whether or not
				// the group change succeeded.
				SyncEntry entry = DBManager.mSync.querySyncContact(mCardID);
				entry.mAction = 1;
				entry.mStatus = 1;
				entry.mModifiedTime = DateTimeUtil.getSyncNowDate();
				DBManager.mSync.updateSyncContactByLocal(entry);

				if (result) {
					mCard.mGroups = DBManager.mCard.queryGroupsOfCard(mCardID);
				}

				// After a success the groups are re-read from the database; membership in groups 2
				// and 3 then decides the value SyncUtil.getHideField writes back for each list 15
				// entry.
				boolean isInGroup2 = false;
				boolean isInGroup3 = false;
				for (GroupModel group : mCard.mGroups) {
					if (2 == group.mID) {
						isInGroup2 = true;
						continue;
					}
					if (3 == group.mID) {
						isInGroup3 = true;
					}
				}

				ArrayList<CardFieldModel> hideFields = mCard.mNormalizedFields.get(15);
				if (hideFields != null) {
					for (CardFieldModel field : hideFields) {
						String hideFieldInfo = SyncUtil.parserHideFieldInfo(field.mValue);
						field.mValue = SyncUtil.getHideField(mCard, isInGroup2, isInGroup3, hideFieldInfo);
						DBManager.mCard.updateField(field);
					}
				}

				// The update broadcast carries this card's ID under card_modified; a send failure
				// is only logged.
				String[] cardIDs = new String[] {mCardID};
				Intent intent = new Intent();
				intent.setAction("com.zenvetia.update");
				intent.putExtra("card_modified", cardIDs);
				try {
					mActivity.sendBroadcast(intent);
				} catch (Exception e) {
					PPLog.debugLog("20190402", e.getMessage(), e);
				}
			} else {
				result = false;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				refreshFavoritesTag();
				createFieldListLayouts();
			}
			// The toast depends only on whether the card still exists, not on the task result.
			if (DBManager.mCard.queryCardExist(mCardID, 1)) {
				Toast.makeText(mActivity, R.string.Tip_Saved, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(mActivity, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Re-runs recognition on the stored card images, one language per side, and parses each result
	 * into mCard itself, since mNewCardModel is the same object; then opens the editor with that
	 * model. Index 0 of the array is the front's language and index 1 the back's.
	 */
	public class RecognizeCardTask extends AsyncTask<Byte, Integer, Boolean> {
		private CardModel mNewCardModel;
		private ProgressDialog mProgressDialog = null;

		@Override
		protected Boolean doInBackground(Byte... recogLangs) {
			boolean result = false;
			try {
				Signature[] signatures = mActivity.getPackageManager()
						.getPackageInfo(mActivity.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
				String dataDir = mActivity.getApplicationInfo().dataDir + File.separator;
				mNewCardModel = mCard;

				ParserUtil.PARSER_PARAM param = new ParserUtil.PARSER_PARAM();
				param.mUILanguage = VersionManager.getUILanguage(mActivity);
				param.mCardType = 0;
				param.mIsPhoneFormat = AppPreferenceManager.getAutoPhoneFormatValue(mActivity);
				param.mIsAddCountryCode = AppPreferenceManager.getAutoPhoneCountryCodeValue(mActivity);

				// One 2048-char result buffer serves both sides; each side's result is parsed
				// before the next side overwrites it.
				char[] kernelResult = new char[2048];
				int side = 0;
				for (; side < recogLangs.length; side++) {
					// 0: 正面, 1: 背面
					byte[] imageBytes;
					if (side == 0) {
						imageBytes = FileUtil.readBytesFromFile(ImageManager.getCardImagePath(mCardID, true));
					} else {
						imageBytes = FileUtil.readBytesFromFile(ImageManager.getCardImagePath(mCardID, false));
					}
					// The loop stops at a missing image or a negative return from the recognition
					// call. The result is true only if every requested side was processed: with
					// two languages and no back image the loop stops at side 1, and 1 >= 2 is
					// false.
					if (imageBytes == null) {
						break;
					}
					byte exportLang = (byte) AppPreferenceManager.getInstance().getExportLang(mActivity);
					if (JNISDK.Understanding_BizCard_Batch(dataDir.getBytes(), imageBytes, 1, 1, kernelResult, (byte) 0,
							recogLangs[side], exportLang, signatures[0].toCharsString().getBytes()) < 0) {
						break;
					}
					if (side == 0) {
						// The language used is recorded on the model per side and passed to the
						// parser together with the side number.
						mNewCardModel.mFrontRecognizedLang = String.valueOf(recogLangs[side]);
						param.mCardSide = 0;
					} else {
						mNewCardModel.mRearRecognizedLang = String.valueOf(recogLangs[side]);
						param.mCardSide = 1;
					}
					param.mRecogLang = recogLangs[side];
					ParserUtil.parseKernelResult(mActivity, mNewCardModel, kernelResult, param);
				}
				result = side >= recogLangs.length;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(mActivity);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialog.setMessage(mActivity.getResources().getString(R.string.Tip_PleaseWait));
			mProgressDialog.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mProgressDialog != null && mProgressDialog.isShowing() && isFragmentAlive()) {
				mProgressDialog.dismiss();
			}
			if (result) {
				// On success, empty or duplicate fields are filtered and the model reaches
				// CardEditorActivity through its static mCard field, with new_mode 5 and this
				// card's ID in the intent.
				CardModelManager.filterEmptyOrDuplicateFields(mNewCardModel.mNormalizedFields);
				Intent intent = new Intent(mActivity, CardEditorActivity.class);
				intent.putExtra("card_id", mCardID);
				intent.putExtra("new_mode", 5);
				CardEditorActivity.mCard = mNewCardModel;
				mActivity.startActivityForResult(intent, CardEditorActivity.REQUEST_CODE_EDITOR);
			} else {
				Toast.makeText(mActivity, R.string.Ker_sentence_RecognitionFailed, Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Builds the overflow sheet with four items whose positions map to edit, save to system
	 * contacts, social search and delete; icons, labels and the switch cases must keep that order.
	 * The sheet is dismissed after any item is handled.
	 */
	private void createTopSheet(int mode) {
		mTopSheet = new TopSheet(mActivity, mLayoutInflater, new int[]{
				R.drawable.selector_sheet_item_edit,
				R.drawable.selector_sheet_item_save_sys_contacts,
				R.drawable.selector_sheet_item_search_social,
				R.drawable.selector_sheet_item_delete,
			}, new int[]{
				R.string.Data_Edit,
				R.string.Data_SaveToContacts,
				R.string.Data_SocialSearch,
				R.string.Data_Delete,
			}, mode, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				switch (position) {
					case 0: // 編輯
						if (DBManager.mCard.queryCardExist(mCardID, 1)) {
							Intent intent = new Intent(mActivity, CardEditorActivity.class);
							intent.putExtra("card_id", mCardID);
							intent.putExtra("new_mode", 0);
							mActivity.startActivityForResult(intent, CardEditorActivity.REQUEST_CODE_EDITOR);
						} else {
							Toast.makeText(mActivity, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
						}
						break;
					case 1: // 匯出至系統聯絡人
						if (DBManager.mCard.queryCardExist(mCardID, 1)) {
							// Export needs a network: it first calls
							// MainActivity.updateOfflineUsedCardNumberOnServer with
							// mExportHandler, then shows the account picker, which reports a
							// successful export to the same handler. Without a network only an
							// alert is shown, and only while the activity is not finishing.
							if (NetworkUtil.isConnected(getActivity()) == true) {
								MainActivity.updateOfflineUsedCardNumberOnServer(getActivity(), mExportHandler);
								ExportAccountFragment expandList = ExportAccountFragment.newInstance(mCardID, mExportHandler);
								expandList.show(mActivity.getFragmentManager(), "export_account");
							} else {
								if (getActivity() != null && getActivity().isFinishing() == false) {
									MainActivity.DisplayDefaultStyleAlertDialog(getActivity(), null, true, true, "", getActivity().getString(R.string.Net_network_error_unavailable),
											getActivity().getString(com.zenvetia.ppsalesforcesupport.R.string.Com_Button_OK), null, null, null, null, null);
								}
							}
						} else {
							Toast.makeText(mActivity, R.string.Tip_NoCard_Deleted, Toast.LENGTH_LONG).show();
						}
						break;
					case 2: // 搜尋社群網站
						AlertDialog.Builder mNameSearch_Alert = new AlertDialog.Builder(mActivity, R.style.WCSF_DialogStyle);
						mNameSearch_Alert.setCancelable(true);
						mNameSearch_Alert.setTitle(R.string.Data_SocialSearch);
						mNameSearch_Alert.setItems(
							new String[] {
								mActivity.getResources().getString(R.string.Com_Facebook),
								mActivity.getResources().getString(R.string.Com_Twitter),
								mActivity.getResources().getString(R.string.Com_LinkedIn),
							},
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// 預設以姓名搜尋
									String searchKeyword = "";
									// The keyword defaults to the first name entry's combined
									// name. Facebook then falls back to an email entry of subtype
									// 702, then 701, then the first list 3 entry's slot 1; Twitter
									// falls back only to the two email subtypes; LinkedIn uses
									// slots 1 and 3 of the first name entry separately.
									if (mCard.mNormalizedFields.get(0).size() > 0) {
										searchKeyword = CardModelManager.getCombinedFullName(mActivity, mCard.mNormalizedFields.get(0).get(0).mData[1], mCard.mNormalizedFields.get(0).get(0).mData[2], mCard.mNormalizedFields.get(0).get(0).mData[3]);
									}
									switch (which) {
										case 0: // Facebook
											if (StringUtil.isValid(searchKeyword) == false) { // 電子郵件
												for (CardFieldModel field : mCard.mNormalizedFields.get(2)) {
													if (field.mSubtype == 702) {
														searchKeyword = field.mValue;
														break;
													}
												}
											}
											if (StringUtil.isValid(searchKeyword) == false) { // 電子郵件
												for (CardFieldModel field : mCard.mNormalizedFields.get(2)) {
													if (field.mSubtype == 701) {
														searchKeyword = field.mValue;
														break;
													}
												}
											}
											if (StringUtil.isValid(searchKeyword) == false && mCard.mNormalizedFields.get(3).size() > 0) { // 公司
												searchKeyword = mCard.mNormalizedFields.get(3).get(0).mData[1];
											}
											if (StringUtil.isValid(searchKeyword)) {
												Log.d(TAG, searchKeyword);
												// Uri.encode escapes the keyword so spaces and
												// symbols survive in the query parameter.
												Uri uri = Uri.parse("https://m.facebook.com/findfriends/search/?q=" + Uri.encode(searchKeyword));
												Intent intent = new Intent(Intent.ACTION_VIEW, uri);
												mActivity.startActivity(intent);
											} else {
												Toast.makeText(mActivity, R.string.Tip_NoEmailOrNameOrCompany, Toast.LENGTH_LONG).show();
											}
											break;
										case 1: // Twitter
											if (StringUtil.isValid(searchKeyword) == false) {
												for (CardFieldModel field : mCard.mNormalizedFields.get(2)) {
													if (field.mSubtype == 702) {
														searchKeyword = field.mValue;
														break;
													}
												}
											}
											if (StringUtil.isValid(searchKeyword) == false) {
												for (CardFieldModel field : mCard.mNormalizedFields.get(2)) {
													if (field.mSubtype == 701) {
														searchKeyword = field.mValue;
														break;
													}
												}
											}
											if (StringUtil.isValid(searchKeyword)) {
												Log.d(TAG, searchKeyword);
												Uri uri = Uri.parse("http://mobile.twitter.com/search?q=" + Uri.encode(searchKeyword));
												Intent intent = new Intent(Intent.ACTION_VIEW, uri);
												mActivity.startActivity(intent);
											} else {
												Toast.makeText(mActivity, R.string.Tip_NoNameOrEmail, Toast.LENGTH_LONG).show();
											}
											break;
										case 2: // LinkedIn
											String firstName = null;
											if (mCard.mNormalizedFields.get(0).size() > 0) {
												firstName = StringUtil.filterNull(mCard.mNormalizedFields.get(0).get(0).mData[1]);
											}
											String lastName = null;
											if (mCard.mNormalizedFields.get(0).size() > 0) {
												lastName = StringUtil.filterNull(mCard.mNormalizedFields.get(0).get(0).mData[3]);
											}
											// LinkedIn needs at least one of the two name parts;
											// each is encoded on its own into its own parameter.
											if (StringUtil.isValid(firstName) || StringUtil.isValid(lastName)) {
												Uri uri = Uri.parse("http://www.linkedin.com/pub/dir/?first=" + Uri.encode(firstName) + "&last=" + Uri.encode(lastName));
												Intent intent = new Intent(Intent.ACTION_VIEW, uri);
												mActivity.startActivity(intent);
											} else {
												Toast.makeText(mActivity, R.string.Tip_NoName, Toast.LENGTH_LONG).show();
											}
											break;
										default:
											break;
									}
								}
							}
						);
						mNameSearch_Alert.show();
						break;
					case 3: // 刪除
						AlertDialog.Builder mDeleteCard_Alert = new AlertDialog.Builder(mActivity, R.style.WCSF_DialogStyle);
						mDeleteCard_Alert
							.setMessage(R.string.Tip_AskDeleteCardOrNot)
							.setPositiveButton(R.string.Data_Delete, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The deletion broadcast goes out before the card and its
									// images are removed; only a CardViewerActivity host is
									// finished afterwards, other hosts keep the page.
									String[] cardIDs = new String[] {mCardID};
									Intent intent = new Intent();
									intent.setAction("com.zenvetia.update");
									intent.putExtra("card_deleted", cardIDs);
									try {
										mActivity.sendBroadcast(intent);
									} catch (Exception e) {
										PPLog.debugLog("20190402", e.getMessage(), e);
									}

									// 刪除
									DBManager.mCard.deleteCompletedCard(mCardID);
									ImageManager.deleteCardAllImage(mCardID);

									// 結束這頁
									if (mActivity instanceof CardViewerActivity) {
										mActivity.setResult(Activity.RESULT_OK);
										mActivity.finish();
									}
								}
							})
							.setNegativeButton(R.string.Com_Button_Cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							})
							.show();
						break;
					default:
						break;
				}
				if (mTopSheet != null) {
					if (mTopSheet.isShowing()) {
						mTopSheet.dismiss();
					}
				}
			}
		});
	}

	/**
	 * Hands control back to MainActivity, or elsewhere returns to the user's rotation setting.
	 */
	private void unlockOrientation() {
		if (mActivity instanceof MainActivity) {
			((MainActivity) mActivity).unlockOrientation();
		} else {
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		}
	}

	// 取得狀態列的高度
	public int getStatusBarHeight() {
		// Reads the platform's status bar height dimension; when the resource is not found it
		// returns 0, and the landscape image height and list padding then count no status bar.
		int result = 0;
		int resourceId = mActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = mActivity.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Shows checked or unchecked favorites on both the active and duplicate buttons from the
	 * card's current groups; does nothing without a card.
	 */
	private void refreshFavoritesTag() {
		if (mCard == null) {
			return;
		}
		if (mImageViewFavorites != null) {
			mImageViewFavorites.setBackgroundResource(CardModelManager.isFavorite(mCard.mGroups)
					? R.drawable.selector_toolbar_button_favorites_checked
					: R.drawable.selector_toolbar_button_favorites_unchecked);
		}
		if (mImageViewFavoritesDuplicate != null) {
			mImageViewFavoritesDuplicate.setBackgroundResource(CardModelManager.isFavorite(mCard.mGroups)
					? R.drawable.selector_toolbar_button_favorites_checked
					: R.drawable.selector_toolbar_button_favorites_unchecked);
		}
	}

	/**
	 * Queues first-run tips for the card image, the swipe gesture, the turnover button and
	 * long-pressing a row, then plays them after 50 ms with the orientation locked. Each tip needs
	 * its first-run preference set and its target present, and the preference is cleared once
	 * checked. Only type 0 pages at the pager's current position with a valid card ID qualify;
	 * otherwise the lock and flag are released.
	 */
	public void showTips() {
		boolean isShowingTips;
		if (mActivity instanceof MainActivity) {
			isShowingTips = ((MainActivity) mActivity).mIsShowingTips;
		} else {
			isShowingTips = mIsShowingTips;
		}
		if (isShowingTips) {
			return;
		}

		if (mType == 0 && mPagePosition == CardViewerActivity.mPagerPosition && StringUtil.isValid(mCardID)) {
			final ArrayList<String> tipsTitleArray = new ArrayList<String>();
			final ArrayList<String> tipsMessageArray = new ArrayList<String>();
			final ArrayList<Integer> tipsViewIDArray = new ArrayList<Integer>();

			if (AppPreferenceManager.getInstance().getIsFirstOpenCardViewer(mActivity)) {
				ImageView cardImage = (ImageView) mRootView.findViewById(R.id.imageView_CardImage);
				if (cardImage != null && cardImage.getVisibility() != View.GONE) {
					tipsTitleArray.add(getString(R.string.Tip_title_cardviewer_clickCardImage));
					tipsMessageArray.add(getString(R.string.Tip_content_cardviewer_clickCardImage));
					tipsViewIDArray.add(cardImage.getId());
				}
				if (mActivity instanceof CardViewerActivity
						&& ContextCompat.getDrawable(mActivity, R.drawable.ic_tips_sliding_gesture) != null) {
					tipsTitleArray.add(getString(R.string.Tip_title_cardviewer_sliding_gesture));
					tipsMessageArray.add(getString(R.string.Tip_content_cardviewer_sliding_gesture));
					// -1 marks the swipe tip, which has no target view and is drawn around the
					// screen centre instead.
					tipsViewIDArray.add(-1);
				}
				AppPreferenceManager.getInstance().setIsFirstOpenCardViewer(mActivity, false);
			}

			if (AppPreferenceManager.getInstance().getIsFirstOpenCardViewerWithTurnOverButton(mActivity)
					&& FileUtil.isFileExists(ImageManager.getCardImagePath(mCardID, true))
					&& FileUtil.isFileExists(ImageManager.getCardImagePath(mCardID, false))) {
				mButtonTurnOver = (FrameLayout) mRootView.findViewById(R.id.frameLayout_TurnOverButton);
				if (mButtonTurnOver != null && mButtonTurnOver.getVisibility() != View.GONE) {
					tipsTitleArray.add(getString(R.string.Tip_title_cardviewer_turnover_image));
					tipsMessageArray.add(getString(R.string.Tip_content_cardviewer_turnover_image));
					tipsViewIDArray.add(R.id.frameLayout_TurnOverButton);
				}
				AppPreferenceManager.getInstance().setIsFirstOpenCardViewerWithTurnOverButton(mActivity, false);
			}

			// 長按欄位的提示對象: 第二筆姓名或第二筆欄位
			int longClickViewID;
			// The long-press tip points at the second name row, ID calcViewID(0, 1, 0, true) =
			// 10001, or else the second row of list 1, ID 1010001; with neither there is no such
			// tip.
			if (mCard != null && mCard.mNormalizedFields != null) {
				if (mCard.mNormalizedFields.get(0).size() >= 2) {
					longClickViewID = calcViewID(0, 1, 0, true);
				} else if (mCard.mNormalizedFields.get(1).size() >= 2) {
					longClickViewID = calcViewID(1, 1, 0, true);
				} else {
					longClickViewID = -1;
				}
			} else {
				longClickViewID = -1;
			}
			if (AppPreferenceManager.getInstance().getIsFirstOpenCardViewerWithLongClickItem(mActivity)
					&& longClickViewID != -1) {
				tipsTitleArray.add(getString(R.string.Tip_title_cardviewer_long_click_item));
				tipsMessageArray.add(getString(R.string.Tip_content_cardviewer_long_click_item));
				tipsViewIDArray.add(longClickViewID);
				AppPreferenceManager.getInstance().setIsFirstOpenCardViewerWithLongClickItem(mActivity, false);
			}

			if (tipsTitleArray.size() > 0) {
				if (mActivity instanceof MainActivity) {
					((MainActivity) mActivity).mIsShowingTips = true;
				} else {
					mIsShowingTips = true;
				}
				lockOrientation();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// If the fragment is no longer added when the delayed runnable runs,
						// nothing plays.
						if (isAdded()) {
							// The manager's handler is called when the tips end; it releases the
							// orientation lock and clears whichever tips flag was set.
							TipsManager tipsManager = new TipsManager(new Handler() {
								@Override
								public void handleMessage(Message msg) {
									unlockOrientation();
									if (mActivity instanceof MainActivity) {
										((MainActivity) mActivity).mIsShowingTips = false;
									} else {
										mIsShowingTips = false;
									}
									super.handleMessage(msg);
								}
							});
							for (int i = 0; i < tipsTitleArray.size(); i++) {
								TipsWindow tipsWindow = new TipsWindow(mActivity);
								tipsWindow.setTitle(tipsTitleArray.get(i));
								tipsWindow.setDescription(tipsMessageArray.get(i));
								// The swipe tip is recognised by its title text; it gets a fixed
								// target around the gesture icon at the screen centre, with the
								// target itself hidden and the icon animated there.
								if (tipsTitleArray.get(i).equals(getString(R.string.Tip_title_cardviewer_sliding_gesture))) {
									// 滑動手勢提示顯示於畫面中央
									Drawable drawable = ContextCompat.getDrawable(mActivity, R.drawable.ic_tips_sliding_gesture);
									DISPLAY_WIDTH = mRootView.getWidth();
									DISPLAY_HEIGHT = mActivity.getResources().getDisplayMetrics().heightPixels;
									final int iconWidth = drawable.getIntrinsicWidth();
									final int iconHeight = drawable.getIntrinsicHeight();
									// Example: a 1080 x 1920 root and a 200 x 200 icon give a
									// target rectangle from (440, 860) to (640, 1060).
									final int iconLeft = DISPLAY_WIDTH / 2 - iconWidth / 2;
									final int iconTop = DISPLAY_HEIGHT / 2 - iconHeight / 2;
									Target centerTarget = new Target() {
										@Override
										public Point getPoint() {
											return new Point(DISPLAY_WIDTH / 2, DISPLAY_HEIGHT / 2);
										}

										@Override
										public Rect getRect() {
											return new Rect(iconLeft, iconTop, iconLeft + iconWidth, iconTop + iconHeight);
										}

										@Override
										public int getWidth() {
											return iconWidth;
										}

										@Override
										public int getHeight() {
											return iconHeight;
										}

										@Override
										public void refreshTarget() {
										}
									};
									tipsWindow.setMainTarget(centerTarget);
									tipsWindow.setMainTargetVisible(false);
									tipsWindow.setTranslateAnimation(ContextCompat.getDrawable(mActivity, R.drawable.ic_tips_sliding_gesture),
											centerTarget, centerTarget, -1, 1000);
								} else {
									// Other tips target the view with the stored ID inside this
									// fragment's view: a rounded rectangle for the long-press row,
									// a circle otherwise.
									tipsWindow.setMainTarget(new ViewTarget(tipsViewIDArray.get(i), mActivity, getView()));
									tipsWindow.setMainTargetVisible(true);
									tipsWindow.setButtonDismiss(true);
									if (tipsTitleArray.get(i).equals(getString(R.string.Tip_title_cardviewer_long_click_item))) {
										tipsWindow.setDrawType(FocusRegionType.ROUND_RECT);
									} else {
										tipsWindow.setDrawType(FocusRegionType.CIRCLE);
									}
								}
								tipsManager.add(tipsWindow);
							}
							tipsManager.play();
						}
					}
				}, 50L);
			} else {
				unlockOrientation();
				if (mActivity instanceof MainActivity) {
					((MainActivity) mActivity).mIsShowingTips = false;
				} else {
					mIsShowingTips = false;
				}
			}
		} else {
			unlockOrientation();
			if (mActivity instanceof MainActivity) {
				((MainActivity) mActivity).mIsShowingTips = false;
			} else {
				mIsShowingTips = false;
			}
		}
	}

	/**
	 * Section index from a packed ID: 3020001 / 1000000 = 3.
	 */
	private int getFieldsPosition(int ID) {
		return ID / INDEX_MULTIPLE_FIELDS_POSITION;
	}
	/**
	 * Entry index: (3020001 % 1000000) / 10000 = 20001 / 10000 = 2.
	 */
	private int getFieldPosition(int ID) {
		return (ID % INDEX_MULTIPLE_FIELDS_POSITION) / INDEX_MULTIPLE_FIELD_POSITION;
	}
	/**
	 * Sub-item index: (3020001 % 10000) / 100 = 1 / 100 = 0; the clickable flag in the lowest
	 * digits is dropped.
	 */
	@SuppressWarnings("unused")
	private int getDataPosition(int ID) {
		return (ID % INDEX_MULTIPLE_FIELD_POSITION) / INDEX_MULTIPLE_DATA_POSITION;
	}

	/**
	 * Packs the parts into one ID. Example: section 3, entry 2, sub-item 0, clickable gives
	 * 3000000 + 20000 + 0 + 1 = 3020001.
	 */
	private int calcViewID(int fieldsPosition, int fieldPosition, int dataPosition, boolean isClickable) {
		return fieldsPosition * INDEX_MULTIPLE_FIELDS_POSITION
				+ fieldPosition * INDEX_MULTIPLE_FIELD_POSITION
				+ dataPosition * INDEX_MULTIPLE_DATA_POSITION
				+ (isClickable ? 1 : 0);
	}
	/**
	 * Rebuilds the rows from mCard: the header name from the first name entry, one section per
	 * normalized list with rows, dividers and an icon, then filler posted after layout. It runs
	 * again after translation, favorite changes and reordering, so it first clears the list and
	 * moves the profile name and turnover button to where the orientation needs them. initLayout
	 * and initView must have set the views and sizes.
	 */
	private void createFieldListLayouts() {
		if (mCard == null) {
			return;
		}
		mCardFieldListLayout.removeAllViews();
		if (mToolBar != null) {
			mToolBar.removeView(mProfileName);
			mToolBar.removeView(mButtonTurnOver);
		}
		if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// In landscape the profile name and turnover button live in a frame created once and
			// placed first in the list; each is added only when it has no parent, since addView
			// throws otherwise.
			if (mNameLandscapeFrame == null) {
				mNameLandscapeFrame = new FrameLayout(mActivity);
				if (mProfileName.getParent() == null) {
					mNameLandscapeFrame.addView(mProfileName);
				}
				if (mButtonTurnOver.getParent() == null) {
					mNameLandscapeFrame.addView(mButtonTurnOver);
				}
			}
			if (mNameLandscapeFrame.getParent() != null) {
				mCardFieldListLayout.removeView(mNameLandscapeFrame);
			}
			if (mNameLandscapeFrame.getParent() == null) {
				mCardFieldListLayout.addView(mNameLandscapeFrame);
			}
		} else {
			// In portrait any landscape frame is emptied and dropped so both views can return to
			// the toolbar; the first row is the card image frame, whose height initView set to
			// TOOLBAR_HEIGHT_MAX, so rows start below the open header.
			if (mNameLandscapeFrame != null) {
				mNameLandscapeFrame.removeAllViews();
				mNameLandscapeFrame = null;
			}
			if (mToolBar != null) {
				mToolBar.addView(mProfileName);
				mToolBar.addView(mButtonTurnOver);
			}
			mCardFieldListLayout.addView(mFrameLayoutCardImage);
		}

		ArrayList<CardFieldModel> type101Fields = new ArrayList<CardFieldModel>();
		CardFieldModel firstType105Field = null;
		CardFieldModel firstType14Field = null;

		ArrayList<CardFieldModel> fields;
		boolean alreadyPutOtherIcon = false;
		for (int i = 0; i < mCard.mNormalizedFields.size(); i++) {
			fields = mCard.mNormalizedFields.get(i);

			// 取得屬性類型
			int type = CardModelManager.getFieldTypeByNormalizedFieldsOrdinal(i);
			// 不在欄位表中顯示的屬性類型
			if (type == 0 || type == 11 || type == 103 || type == 12) {
				// Sections whose type is 0, 11, 103 or 12 are never listed.
				continue;
			}
			// Only the first name entry feeds the header; type 1 pages use its display value as
			// the full name so a translation shows, other pages build the full name from slots 1
			// to 3.
			if (type == 1 && fields.size() > 0) { // 屬性類型為姓名且存在時
				CardFieldModel nameField = fields.get(0);
				// 取得全名
				String fullName, phoneticName, displayName;
				if(mType == 1)
				{
					fullName = nameField.mValue;
				}
				else
				{
					fullName = CardModelManager.getCombinedFullName(mActivity,
							nameField.mData[1], nameField.mData[2], nameField.mData[3]);
					CardModelManager.isWesternName(mActivity, nameField.mData[1], nameField.mData[2], nameField.mData[3]);
				}

				phoneticName = CardModelManager.getCombinedFullName(mActivity, nameField.mData[5], "", nameField.mData[7]);

				// 取得顯示名稱
				displayName = "";
				// The header joins slot 0, slot 4 and the full name with single spaces, skipping
				// empty parts: slot 0 "X", an empty slot 4 and full name "Y Z" give "X Y Z".
				if (StringUtil.isValid(nameField.mData[0])) {
					displayName += nameField.mData[0];
				}
				if (StringUtil.isValid(nameField.mData[4])) {
					if(StringUtil.isValid(displayName)) {
						displayName += " ";
					}
					displayName += nameField.mData[4];
				}
				if (StringUtil.isValid(fullName)) {
					if(StringUtil.isValid(displayName)) {
						displayName += " ";
					}
					displayName += fullName;
				}

				mTextMainName.setText(displayName);
				if (StringUtil.isValid(phoneticName)) {
					mTextMainPhoneticName.setVisibility(View.VISIBLE);
					mTextMainPhoneticName.setText(phoneticName);
				} else {
					mTextMainPhoneticName.setVisibility(View.GONE);
				}
			}

			// Counts rows drawn in this section; it decides the leading divider, the section icon
			// and the closing line.
			int shownCount = 0;
			for (int j = 0; j < fields.size(); j++) {
				if (type == 1 && j == 0) // 第一筆姓名顯示於名字區
					continue;

				CardFieldModel field = fields.get(j);

				// Type 105 and 14 entries are never drawn as rows; only the first of each is
				// remembered.
				if (type == 105) {
					if (firstType105Field == null) {
						firstType105Field = field;
					}
					continue;
				} else if (type == 14) {
					if (firstType14Field == null) {
						firstType14Field = field;
					}
					continue;
				}

				if (!CardEditorFragment.shouldShowThisField(mRecordType, type, field.mSubtype)) {
					continue;
				}

				// Rows without text are skipped: type 100 needs any of slots 1, 4 and 6, every
				// other type a non-empty display value.
				if (type != 100) { // 不是多重欄位的屬性時
					// 空的存值字串時
					if (!StringUtil.isValid(field.mValue)) {
						continue;
					}
				} else { // 是多重欄位的屬性時
					// 空的所有存值字串時
					if (!StringUtil.isValid(field.mData[1]) &&
						!StringUtil.isValid(field.mData[4]) &&
						!StringUtil.isValid(field.mData[6])) {
						continue;
					}
				}

				if (type == 101) {
					type101Fields.add(field);
				}

				// 欄位間的橫線
				if (shownCount != 0 || type == 17 || type == 16 || type == 18)
				{
					// A sub-divider goes before every row but a section's first, and before the
					// first too for types 16, 17 and 18. With no closing line for 15, 16 and 17,
					// consecutive sections 15 to 18 read as one block closed after 18.
					LinearLayout fieldDiviser = (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardviewer_section_sub, new FrameLayout(mActivity), false);
					mCardFieldListLayout.addView(fieldDiviser);
				}

				LinearLayout fieldDetails = null;

				// The row layout is chosen by the entry's own type, while skipping and dividers
				// above use the section type; an entry whose type matches no case gets no row and
				// does not count as shown.
				switch (field.mType) {
					case 1: { // 姓名
						String phoneticName, displayName;
						if(mType == 1)
						{
							displayName = field.mValue;
						}
						else
						{
							displayName = CardModelManager.getCombinedFullName(mActivity, field.mData[1], field.mData[2], field.mData[3]);
						}

						phoneticName = CardModelManager.getCombinedFullName(mActivity, field.mData[5], "", field.mData[7]);

						fieldDetails = (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardviewer_entry_singletext, new LinearLayout(mActivity), false);

						// On pages that can edit or act the row gets a packed view ID and the
						// shared tap and long-press listeners, which decode the ID back into
						// section and entry.
						if ((mIsEditable || mIsActionable) && mCard != null) {
							// 設定 View ID 以便在監聽器中使用
							fieldDetails.setId(calcViewID(i, j, 0, true));
							// 設定一般點擊與長按點擊監聽器
							fieldDetails.setOnClickListener(mTextClickListener);
							fieldDetails.setOnLongClickListener(mTextLongClickListener);
						}

						TextView mTextViewName = (TextView) fieldDetails.findViewById(R.id.textView_Text);

						// A name row shows the name, then slot 4 after a space, then the phonetic
						// name on a new line.
						String displayInfomation_Name = "";

						if(StringUtil.isValid(displayName))
						{
							displayInfomation_Name += displayName;
						}

						if (StringUtil.isValid(field.mData[4])) {
							if(StringUtil.isValid(displayInfomation_Name)) {
								displayInfomation_Name += " ";
							}
							displayInfomation_Name += field.mData[4];
						}

						if (StringUtil.isValid(phoneticName))
						{
							if(StringUtil.isValid(displayInfomation_Name)) {
								displayInfomation_Name += System.getProperty("line.separator");
							}
							displayInfomation_Name += phoneticName;
						}
						mTextViewName.setText(displayInfomation_Name);
						break;
					}
					case 100: { // 公司
						fieldDetails = (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardviewer_entry_singletext, new LinearLayout(mActivity), false);
						if ((mIsEditable || mIsActionable) && mCard != null) {
							// 設定 View ID 以便在監聽器中使用
							fieldDetails.setId(calcViewID(i, j, 0, true));
							// 設定一般點擊與長按點擊監聽器
							fieldDetails.setOnClickListener(mTextClickListener);
							fieldDetails.setOnLongClickListener(mTextLongClickListener);
						}

						String strOrganization_InForamtion = "";
						if (StringUtil.isValid(field.mData[1])) {
							strOrganization_InForamtion += field.mData[1];
						}

						// Company rows join slot 1, slot 4 (only when the record type starts with
						// "contact" in any case) and slot 6 with line breaks.
						if (mRecordType.toLowerCase().startsWith("Contact".toLowerCase())
								&& StringUtil.isValid(field.mData[4]))
						{
							if(StringUtil.isValid(strOrganization_InForamtion))
							{
								strOrganization_InForamtion += System.getProperty("line.separator");
							}
							strOrganization_InForamtion += field.mData[4];
						}

						if (StringUtil.isValid(field.mData[6]))
						{
							if(StringUtil.isValid(strOrganization_InForamtion))
							{
								strOrganization_InForamtion += System.getProperty("line.separator");
							}
							strOrganization_InForamtion += field.mData[6];
						}

						((TextView) fieldDetails.findViewById(R.id.textView_Text))
								.setText(strOrganization_InForamtion);
						break;
					}
					case 104: { // 日期
						fieldDetails = (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardviewer_entry_singletext, new LinearLayout(mActivity), false);
						if ((mIsEditable || mIsActionable) && mCard != null) {
							// 設定 View ID 以便在監聽器中使用
							fieldDetails.setId(calcViewID(i, j, 0, true));
							// 設定一般點擊與長按點擊監聽器
							fieldDetails.setOnClickListener(mTextClickListener);
							fieldDetails.setOnLongClickListener(mTextLongClickListener);
						}
						TextView mTextViewDate = (TextView) fieldDetails.findViewById(R.id.textView_Text);
						// A date that cannot be converted is logged and the row keeps the layout's
						// default text.
						try {
							mTextViewDate.setText(DateTimeUtil.convertViewerDateToString(field.mValue));
						} catch (Exception e) {
							PPLog.releaseLog("DevDebug", "無法轉換字串", e);
						}
						break;
					}
					case 6: { // Phone
						fieldDetails = (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardviewer_entry, new LinearLayout(mActivity), false);
						if ((mIsEditable || mIsActionable) && mCard != null) {
							// 設定 View ID 以便在監聽器中使用
							fieldDetails.setId(calcViewID(i, j, 0, true));
							// 設定一般點擊與長按點擊監聽器
							fieldDetails.setOnClickListener(mTextClickListener);
							fieldDetails.setOnLongClickListener(mTextLongClickListener);
						}

						((TextView) fieldDetails.findViewById(R.id.textView_PrimaryTextLeft))
								.setText(field.mValue);
						((TextView) fieldDetails.findViewById(R.id.textView_SecondaryText)).setText(CardModelManager.getCardFieldSubTypeString(mActivity, field.mType, field.mSubtype));

						// 動作按鈕(簡訊)
						FrameLayout mActionButton = (FrameLayout) fieldDetails.findViewById(R.id.frameLayout_ActionButton);
						// The SMS button shows only on pages that can act, for non-empty numbers
						// whose subtype is not 605, 608 or 609 and that ActionManager finds no
						// extension in; it carries the row's packed ID.
						if ((!mIsEditable && !mIsActionable) || mCard == null) {
							mActionButton.setVisibility(View.GONE);
						} else if (StringUtil.isValid(field.mValue)
								&& field.mSubtype != 609
								&& field.mSubtype != 605
								&& field.mSubtype != 608
								&& !ActionManager.hasPhoneExtension(field.mValue)) {
							((ImageView) fieldDetails.findViewById(R.id.imageView_ActionIcon)).setBackgroundResource(
									CardModelManager.getActionResourceID(2));
							mActionButton.setId(calcViewID(i, j, 0, true));
							mActionButton.setOnClickListener(mActionButtonListener);
							mActionButton.setVisibility(View.VISIBLE);
						} else {
							mActionButton.setVisibility(View.GONE);
						}
						break;
					}
					case 3: // 地址
					case 7: // 電子郵件
					case 8: { // 網站
						fieldDetails = (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardviewer_entry, new LinearLayout(mActivity), false);
						if ((mIsEditable || mIsActionable) && mCard != null) {
							// 設定 View ID 以便在監聽器中使用
							fieldDetails.setId(calcViewID(i, j, 0, true));
							// 設定一般點擊與長按點擊監聽器
							fieldDetails.setOnClickListener(mTextClickListener);
							fieldDetails.setOnLongClickListener(mTextLongClickListener);
						}

						TextView mTextViewPrimary = (TextView) fieldDetails.findViewById(R.id.textView_PrimaryTextLeft);
						if (type == 10) {
							mTextViewPrimary.setText(DateTimeUtil.convertViewerDateToString(field.mValue));
						} else {
							mTextViewPrimary.setText(field.mValue);
						}
						((TextView) fieldDetails.findViewById(R.id.textView_SecondaryText)).setText(CardModelManager.getCardFieldSubTypeString(mActivity, field.mType, field.mSubtype));
						break;
					}
					case 15:
					case 16:
					case 17:
					case 18: { // 其他
						// These rows show the value and, as secondary text, the field type's name
						// rather than a subtype name.
						fieldDetails = (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardviewer_entry, new LinearLayout(mActivity), false);
						if ((mIsEditable || mIsActionable) && mCard != null) {
							// 設定 View ID 以便在監聽器中使用
							fieldDetails.setId(calcViewID(i, j, 0, true));
							// 設定一般點擊與長按點擊監聽器
							fieldDetails.setOnClickListener(mTextClickListener);
							fieldDetails.setOnLongClickListener(mTextLongClickListener);
						}

						String otherValue = "";
						if (StringUtil.isValid(field.mValue)) {
							otherValue += field.mValue;
						}
						((TextView) fieldDetails.findViewById(R.id.textView_PrimaryTextLeft))
								.setText(otherValue);
						((TextView) fieldDetails.findViewById(R.id.textView_SecondaryText)).setText(CardModelManager.getCardFieldTypeString(mActivity, field.mType));
						break;
					}
					default:
						break;
				}

				// 加入欄位內容顯示
				if (fieldDetails != null) {

					// Only a section's first row gets an icon; for types 15 to 18 only the first
					// such row across all those sections gets one, tracked by alreadyPutOtherIcon.
					if (shownCount == 0) { // 每段的第一個欄位
						// 圖標
						ImageView icon = (ImageView) fieldDetails.findViewById(R.id.imageView_Profile);
						switch (field.mType) {
							case 1:
								icon.setImageResource(R.drawable.ic_name);
								break;
							case 100:
								icon.setImageResource(R.drawable.ic_organization);
								break;
							case 3:
								icon.setImageResource(R.drawable.ic_adderss);
								break;
							case 7:
								icon.setImageResource(R.drawable.ic_email);
								break;
							case 6:
								icon.setImageResource(R.drawable.ic_phone);
								break;
							case 8:
								icon.setImageResource(R.drawable.ic_link);
								break;
							case 104:
								icon.setImageResource(R.drawable.ic_birthday);
								break;
							case 15:
							case 16:
							case 17:
							case 18:
								if (StringUtil.isValid(field.mValue) && !alreadyPutOtherIcon) {
									icon.setImageResource(R.drawable.ic_other);
									alreadyPutOtherIcon = true;
								}
								break;
							default:
								break;
						}
					}

					mCardFieldListLayout.addView(fieldDetails);
					shownCount++;
				}
			}
			// A closing line follows every section that drew rows, except sections 15, 16 and 17.
			if (shownCount > 0 && type != 15 && type != 16 && type != 17) {
				LinearLayout fieldDiviser = (LinearLayout) mLayoutInflater.inflate(R.layout.item_cardviewer_section_end, new FrameLayout(mActivity), false);
				mCardFieldListLayout.addView(fieldDiviser);
			}
		}
		mCardFieldListLayout.post(new Runnable() {

			@Override
			public void run() {
				if (isFragmentAlive() == true) {
					// 欄位表不足一頁時補上空白, 讓工具列能完整收合
					int añadirHeight = DISPLAY_HEIGHT - STATUS_BAR_HEIGHT - (int) TOOLBAR_HEIGHT_MIN - (mCardFieldListLayout.getHeight() - (int) TOOLBAR_HEIGHT_MAX);
					// A white filler is appended when the list is too short for the header to
					// collapse fully. Example: display 1920, status bar 72, minimum toolbar 168,
					// maximum toolbar 783, list 1200 high: 1920 - 72 - 168 - (1200 - 783) = 1263
					// pixels. A rebuild removes the old filler along with the rows.
					if (añadirHeight > 0) {
						View mAdd = new View(mActivity);
						mAdd.setBackgroundColor(mActivity.getResources().getColor(com.zenvetia.tipsmanager.R.color.white));
						mAdd.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, añadirHeight));
						mCardFieldListLayout.addView(mAdd);
					}
				}
			}
		});
	}

	/**
	 * Gradient behind the header, found in initLayout and shown only in portrait.
	 */
	private FrameLayout mGradientBackground;

	/**
	 * Landscape holder for the profile name and turnover button at the top of the field list; null
	 * in portrait.
	 */
	private FrameLayout mNameLandscapeFrame = null;

	private View.OnClickListener mActionButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Decodes the row's packed ID into section and entry, records action 2 as the card's
			// last action, then opens SMS to the entry's value.
			CardFieldModel field = mCard.mNormalizedFields
					.get(getFieldsPosition(view.getId()))
					.get(getFieldPosition(view.getId()));
			DBManager.mCard.updateLastAction(mCardID, 2);
			ActionManager.doActionIntentSMS(mActivity, field.mValue);
		}
	};
	private View.OnClickListener mTextClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			CardFieldModel field = mCard.mNormalizedFields.get(getFieldsPosition(view.getId())).get(getFieldPosition(view.getId()));
			// getActionByFieldType maps type and subtype to an action; 0 means none and nothing is
			// recorded. Any other value is stored as the last action before the matching intent
			// starts.
			final int action = CardModelManager.getActionByFieldType(field.mType, field.mSubtype);
			String address;
			if (action != 0) {
				DBManager.mCard.updateLastAction(mCardID, action);
				switch(action)
				{
					case 1: // 撥打電話
						ActionManager.doActionIntentPhone(mActivity, field.mValue);
						break;

					case 3: // 寄送郵件
						ActionManager.doActionIntentEmail(mActivity, field.mValue);
						break;

					case 4: // 地圖
						// Maps get an address built from the entry's parts rather than its display
						// value.
						address = CardModelManager.getMapSearchableAddress(field.mData);
						ActionManager.doActionIntentAddress(mActivity, address);
						break;

					case 5: // 網站
						ActionManager.doActionIntentWebsite(mActivity, field.mValue);
						break;
					default:
						break;
				}
			}
		}
	};

	private View.OnLongClickListener mTextLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(final View view) {

			LinearLayout layout = ((LinearLayout) view);
			// The copied text is read from the row itself, the second child of the row's second
			// child, so it must match the row layouts inflated in createFieldListLayouts.
			LinearLayout l = (LinearLayout)layout.getChildAt(1);
			View viewDescription = l.getChildAt(1);

			// 複製到剪貼簿
			final ArrayList<CardFieldModel> fields = mCard.mNormalizedFields.get(getFieldsPosition(view.getId()));
			final CardFieldModel field = fields.get(getFieldPosition(view.getId()));
			final ClipboardManager clipboard = (ClipboardManager)mActivity.getSystemService(Activity.CLIPBOARD_SERVICE);
			final ClipData clip = ClipData.newPlainText(CardModelManager.getCardFieldTypeString(mActivity, field.mType), ((TextView)viewDescription).getText());
			// Copies at once on pages that cannot edit, in single-entry sections or on a section's
			// first entry; otherwise a dialog offers copy or set as main entry.
			if(!mIsEditable || fields.size() == 1 || getFieldPosition(view.getId()) == 0)
			{
				clipboard.setPrimaryClip(clip);
				Toast.makeText(mActivity, mActivity.getResources().getString(R.string.Tip_TextCopiedToClipboard), Toast.LENGTH_LONG).show();
			} else {
				String[] options = new String[] {
					mActivity.getResources().getString(R.string.Data_CopyToClipboard),
					mActivity.getResources().getString(R.string.Data_SetAsMainField),
				};
				new AlertDialog.Builder(mActivity, R.style.WCSF_DialogStyle)
					.setItems(options, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
								case 0: // 複製到剪貼簿
									clipboard.setPrimaryClip(clip);
									Toast.makeText(mActivity, mActivity.getResources().getString(R.string.Tip_TextCopiedToClipboard), Toast.LENGTH_LONG).show();
									break;
								case 1: // 設定為主要欄位
									// Set as main swaps the chosen entry with the first rather
									// than moving it to the front: entries A, B, C with C chosen
									// become C, B, A. The order is saved, the rows are rebuilt and
									// a card_modified broadcast is sent.
									Collections.swap(fields, 0, getFieldPosition(view.getId()));
									DBManager.mCard.updateFieldsOrder(mActivity, mCardID, fields);
									createFieldListLayouts();

                                    String[] cardIDs = new String[] {mCardID};
                                    Intent intent = new Intent();
                                    intent.setAction("com.zenvetia.update");
                                    intent.putExtra("card_modified", cardIDs);
                                    try {
                                        mActivity.sendBroadcast(intent);
                                    } catch (Exception e) {
										PPLog.debugLog("20190402", e.getMessage(), e);
                                    }
									break;
								default:
									break;
							}
						}
					})
					.show();
			}
			return true;
		}

	};

	/**
	 * Dialog listing the accounts and groups AccountUtil returns; picking a group exports the card
	 * there and reports success to the given handler. It is static and receives the card ID and
	 * handler through newInstance.
	 */
	public static class ExportAccountFragment extends DialogFragment {

		private ExpandableListView mExpandList;
		private ArrayList<String> mAccountNameList;
		private ArrayList<String> mAccountTypeList;
		private ArrayList<ArrayList<String>> mGroupList;
		private ArrayList<ArrayList<Long>> mGroupIDList;
		private InfoDetailsAdapter mAdapter;
		private int mExpandID = 0;

		private String mExportCardID;
		private Handler mHandler;

		public static synchronized ExportAccountFragment newInstance(String mExportCardID, Handler mHandler){
			ExportAccountFragment f = new ExportAccountFragment();
			f.mExportCardID = mExportCardID;
			f.mHandler = mHandler;
			return f;
		}
		/**
		 * FragmentManager throws IllegalStateException when showing after the activity has saved
		 * its state; the dialog is then not shown and only the trace is printed.
		 */
		@Override
		public void show(FragmentManager manager, String tag) {
			try{
				super.show(manager, tag);
			}catch(IllegalStateException e){
				e.printStackTrace();
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			mAccountNameList = new ArrayList<String>();
			mAccountTypeList = new ArrayList<String>();
			mGroupList = new ArrayList<ArrayList<String>>();
			mGroupIDList = new ArrayList<ArrayList<Long>>();

			// AccountUtil fills four index-aligned lists (account names, account types, group
			// names per account, group IDs per account) and returns the account index to expand
			// first.
			mExpandID = AccountUtil.getAccountExpandList(getActivity(),null , mAccountNameList, mAccountTypeList, mGroupList, mGroupIDList, null);

			LayoutInflater inflater = getActivity().getLayoutInflater();
			LinearLayout infoDetails = null;
			if(inflater != null)
			{
				infoDetails = (LinearLayout)inflater.inflate(R.layout.account_expand_list, null);

				if(infoDetails != null)
				{
					infoDetails.setBackgroundResource(com.zenvetia.tipsmanager.R.color.white);
					final float scale = getActivity().getResources().getDisplayMetrics().density;

					mExpandList = (ExpandableListView)infoDetails.findViewById(R.id.accountexpand);

					mExpandList.setBackgroundResource(com.zenvetia.tipsmanager.R.color.white);

					mAdapter = new InfoDetailsAdapter(getActivity(), mAccountNameList, mAccountTypeList, mGroupList, scale);

			        if(mExpandList != null && mAdapter != null){
			        	mExpandList.setAdapter(mAdapter);
			        	mExpandList.expandGroup(mExpandID);

						// 同時只展開一個帳號
						mExpandList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

							@Override
							public void onGroupExpand(int groupPosition) {

								// Keeps at most one account open: expanding another collapses the
								// previous one and remembers the new index.
								if(mExpandID != groupPosition)
								{
									mExpandList.collapseGroup(mExpandID);
									mExpandID = groupPosition;
								}
							}
						});

						mExpandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
							@Override
							public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
								return false;
							}
						});

						mExpandList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

							@Override
							public boolean onChildClick(ExpandableListView parent,
									View v, int groupPosition, int childPosition,
									long id) {

								ArrayList<String> Singlecard = new ArrayList<String>();
								Singlecard.add(mExportCardID);

								// The account name and type at the group position and the group ID
								// at the child position pick the target; a result of 0 or more
								// counts as success and is sent with EXPORT_SUCCESS in arg1.
								int Result = Contact_IO.exportContactAPI(getActivity(), Singlecard, mAccountNameList.get(groupPosition), mAccountTypeList.get(groupPosition), mGroupIDList.get(groupPosition).get(childPosition), null, false, false);
								if(Result >= 0){
									Message message = new Message();
									message.what = EXPORT_SUCCESS;
									message.arg1 = Result;
									mHandler.sendMessage(message);
									// 成功
									Toast.makeText(getActivity(), R.string.Tip_ExportFinished, Toast.LENGTH_SHORT).show();
								}
								else
								{
									// 失敗
									Toast.makeText(getActivity(), R.string.Tip_ExportFailed, Toast.LENGTH_SHORT).show();
								}

								// The dialog closes after any child click, whether the export
								// succeeded or not.
								ExportAccountFragment.this.dismiss();

								return false;
							}
						});
			         }
				}

			}

			AlertDialog mAlertDialog =  new AlertDialog.Builder(getActivity(), R.style.WCSF_DialogStyle)
			        .setTitle(R.string.Menu_export_contact_title)
			        .setView(infoDetails) // 自定义跳出框的布局
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							// Back closes the dialog; search and menu are consumed so they do
							// nothing while it shows, and other keys pass through.
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								dialog.dismiss();
								return true;
							}
							return (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_MENU);
						}
					})
			        .create();

	         return mAlertDialog;
		}
	}

	/**
	 * Created with no looper argument, so it handles messages on the looper of the thread that
	 * constructs the fragment. It receives the card count result from the export menu item and
	 * EXPORT_SUCCESS from the account dialog.
	 */
	private Handler mExportHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg != null)
			{
				switch(msg.what)
				{
					case 4: // 離線名片數量同步結果
						// Limits are stored only when arg1 is 0 and the response has no message;
						// the evaluation status is then reset to 0, with the values logged before
						// and after.
						if(msg.arg1 == 0) {
							PlusCardNumberResponse response = (PlusCardNumberResponse)msg.obj;

							if(response != null && (!StringUtil.isValid(response.message))) {
								PPLog.debugLog("20190315", "最大評估數量 = " + AppPreferenceManager.getMaxCardLimit(getActivity()));
								PPLog.debugLog("20190315", "已經使用的評估數量 = " + AppPreferenceManager.getUsedCardNumber(getActivity()));
								PPLog.debugLog("20190315", "offline的名片數量 = " + AppPreferenceManager.getEvaluationStatus(getActivity()));

							    AppPreferenceManager.setMaxCardLimit(getActivity(), response.data.maxCardLimit);
							    AppPreferenceManager.setUsedCardNumber(getActivity(), response.data.currentCardNumber);
							    AppPreferenceManager.setEvaluationStatus(getActivity(), 0);

								PPLog.debugLog("20190315", "最大評估數量 = " + AppPreferenceManager.getMaxCardLimit(getActivity()));
								PPLog.debugLog("20190315", "已經使用的評估數量 = " + AppPreferenceManager.getUsedCardNumber(getActivity()));
								PPLog.debugLog("20190315", "offline的名片數量 = " + AppPreferenceManager.getEvaluationStatus(getActivity()));
							}
						}
						break;

					case EXPORT_SUCCESS:
						// 保存到系統聯絡人後，記住在系統聯絡人中的位置
						mCard.mRawContactID = String.valueOf(msg.arg1);
						// Keeps the raw contact ID from arg1 on the in-memory card and writes it
						// to the database for this card.
						DBManager.mCard.updateCardRawContactID(mCardID, mCard.mRawContactID);
						break;
				}
			}
			super.handleMessage(msg);
		}
	};
}
