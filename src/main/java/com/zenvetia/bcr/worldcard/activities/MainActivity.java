/*
 * Runs the signed-in main screen. It first checks for a Salesforce session and hands over to
 * sign-in when there is none, then builds the adapters, the two-tab pager, the favorites pane and
 * both drawers. ReloadCardHoldersTask loads the card lists on every resume and on update
 * broadcasts, then publishes the new lists and sorted items to the static fields and adapters in
 * one UI-thread step. Picked photos are copied and queued by QueueImagesTask within the card
 * quota, and BatchRecognizeService, bound in onCreate, is told to start. Licence replies arrive on
 * mHandler and are stored in the preferences, where the static quota and subscription checks read
 * them.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;

import com.zenvetia.bcr.worldcard.aidl.IRecognize;
import com.zenvetia.bcr.worldcard.interfaces.Salesforce.SalesforceCardAdapter;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.CardHolderAdapter;
import com.zenvetia.bcr.worldcard.interfaces.cardholder.CardHolderFragment;
import com.zenvetia.bcr.worldcard.interfaces.cardviewerpager.cardviewer.CardViewerFragment;
import com.zenvetia.bcr.worldcard.interfaces.favorites.FavoritesAdapter;
import com.zenvetia.bcr.worldcard.interfaces.favorites.FavoritesFragment;
import com.zenvetia.bcr.worldcard.interfaces.main.LeftDrawerFragment;
import com.zenvetia.bcr.worldcard.interfaces.main.MainFragmentPagerAdapter;
import com.zenvetia.bcr.worldcard.interfaces.main.RightDrawerAdapter;
import com.zenvetia.bcr.worldcard.interfaces.main.RightDrawerFragment;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.models.batch.BatchModel;
import com.zenvetia.bcr.worldcard.models.batch.ModelInfo;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.salesforce.R;
import com.zenvetia.bcr.worldcard.services.BatchRecognizeService;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.NetworkUtil;
import com.zenvetia.bcr.worldcard.utilities.ParserUtil;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.emailsignaturecomponent.ESDefine;
import com.zenvetia.fileexplorer.FEResult;
import com.zenvetia.license.sdk.pp.CreateAccountResponse;
import com.zenvetia.license.sdk.pp.CreateAccountTask;
import com.zenvetia.license.sdk.pp.InfoDetail;
import com.zenvetia.license.sdk.pp.PlusNumberTask;
import com.zenvetia.license.sdk.pp.QueryInfoResponse;
import com.zenvetia.license.sdk.pp.SubscriptionInfoTask;
import com.zenvetia.ppbasicsupport.PPLog;
import com.zenvetia.ppsalesforcesupport.SalesForceOAuthActivity;

import java.text.ParseException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * 名片夾主畫面: the two tabs of cards (uploaded / not uploaded to Salesforce), the favorites, the
 * account drawer on the left and the function drawer on the right. The lists and adapters are
 * static because the tab fragments and the other screens read them directly.
 */
public class MainActivity extends FragmentActivity {
    /**
     * Log tag for this class's PPLog.debugLog calls.
     */
    private static final String TAG = "MainActivity";

    /** Messages of the Salesforce resource tasks; 1 to 4 belong to the licence tasks. */
    private static final int MSG_SALESFORCE_SHOW_DIALOG = 100;
    private static final int MSG_SALESFORCE_HIDE_DIALOG = 101;
    /**
     * The arg1 of this message tells which step finished; mHandler branches on it.
     */
    private static final int MSG_SALESFORCE_RESULT = 102;

    /** Format of the stored subscription dates. */
    private static final String SUBSCRIPTION_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    /** BatchRecognizeService notifies it when a recognition task ends. */
    public static final Object mBatchSignal = new Object();
    /** Group that new cards go to; 1 is all cards. */
    public static int mGroupID = 1;

    /**
     * Both tab adapters are SalesforceCardAdapter instances made in onCreate; being static, they
     * are replaced each time the screen is created again.
     */
    public static CardHolderAdapter mUploadedGroupCardAdapter;
    public static CardHolderAdapter mUnuploadedGroupCardAdapter;
    /**
     * Replaced as whole lists in ReloadCardHoldersTask.onPostExecute and never edited in place
     * here; the click listeners index them by typePosition.
     */
    public static LinkedList<CardModel> mUploadedGroupCardList = new LinkedList<>();
    public static LinkedList<CardModel> mUnuploadedGroupCardList = new LinkedList<>();
    public static FavoritesAdapter mFavoritesAdapter;
    public static RightDrawerAdapter mRightDrawerAdapter;

    /** 0 uploaded tab, 1 not uploaded tab. */
    public static int mSlidingTabPosition = 0;
    /**
     * Set in onCreate from whether the layout has the viewer pane; every two-pane branch checks
     * it.
     */
    public static boolean mIsCardViewerLayoutExist = false;
    /**
     * The card shown in the pane; the update receiver clears it when that card is deleted.
     */
    public static String mSelectedGroupCardID;
    public static String mSelectedUploadedGroupCardID;
    public static String mSelectedUnuploadedGroupCardID;
    public static String mFinalLetter = "";
    /**
     * A settings broadcast resets this to 0 and sets mIsIndexBarReload true.
     */
    public static int mSelectedIndexLetterPosition = 0;
    public static boolean mIsIndexBarReload = true;
    /**
     * True from reloadCardHolders until that reload's onPostExecute, even when the screen is
     * finishing.
     */
    public static boolean mIsReloading = false;

    /** The bound batch recognition service, null while unbound. */
    private static IRecognize mRecognizeService;

    public boolean mIsShowingTips = false;

    private DrawerLayout mDrawerLayout;
    private ViewPager mViewPager;
    private MainFragmentPagerAdapter mPagerAdapter;
    /**
     * Tab icons in pager order, so index i matches page i.
     */
    private ImageView[] mTabViews;
    private View mFavoritesContainer;
    private ImageView mFavoritesButton;
    private FavoritesFragment mFavoritesFragment;
    /**
     * Belongs to each instance, unlike the tab lists; only the favorites click listener reads it.
     */
    private LinkedList<CardModel> mFavoritesCardList = new LinkedList<>();
    private LeftDrawerFragment mLeftDrawerFragment;
    /**
     * Made by a reload that shows progress; dismissed after loading or in onDestroy.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Only the first onResume after creation shows the progress dialog.
     */
    private boolean mIsFirstLoad = true;
    /**
     * These flags let onDestroy undo only what onCreate did; after the early return for sign-in,
     * both stay false.
     */
    private boolean mIsServiceBound = false;
    private boolean mIsReceiverRegistered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a Salesforce session the sign-in screen comes first; it starts this screen again.
        if (SalesForceOAuthActivity.getSalesforceClient(this) == null) {
            // finish inside onCreate takes the activity straight to onDestroy without onResume, so
            // nothing below has to exist.
            startSignIn();
            return;
        }

        setContentView(R.layout.activity_main);
        // Large screens in landscape show the card viewer beside the list.
        mIsCardViewerLayoutExist = findViewById(R.id.frameLayout_CardViewerPane) != null;

        // The adapters must exist before the tab fragments bind them in onActivityCreated.
        mUploadedGroupCardAdapter = new SalesforceCardAdapter(this);
        mUnuploadedGroupCardAdapter = new SalesforceCardAdapter(this);
        // The constructor argument picks the list in CardListClickListener.getList: 0 for
        // uploaded, 1 for not uploaded, 2 for favorites.
        mUploadedGroupCardAdapter.setOnItemClickListener(new CardListClickListener(0));
        mUnuploadedGroupCardAdapter.setOnItemClickListener(new CardListClickListener(1));
        mFavoritesAdapter = new FavoritesAdapter(this);
        mFavoritesAdapter.setOnItemClickListener(new CardListClickListener(2));
        mRightDrawerAdapter = new RightDrawerAdapter(this);
        mRightDrawerAdapter.setOnItemClickListener(new RightDrawerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int viewType, int position, int typePosition) {
                // Only entry rows act; taps on other row types do nothing.
                if (viewType != RightDrawerAdapter.TYPE_ENTRY) {
                    return;
                }
                // The drawers close before the chosen screen starts.
                mDrawerLayout.closeDrawers();
                switch (typePosition) {
                    case 0: // Feedback
                        sendFeedback();
                        break;
                    case 1: // Settings
                        startActivityForResult(new Intent(MainActivity.this, SettingActivity.class),
                                SettingActivity.REQUEST_CODE_SETTING);
                        break;
                    case 2: // Import
                        startActivity(new Intent(MainActivity.this, ImportActivity.class));
                        break;
                    case 3: // Unverified cards
                        startActivityForResult(new Intent(MainActivity.this, UnverifiedContactsActivity.class),
                                UnverifiedContactsActivity.REQUEST_CODE_UNVERIFIED_CONTACTS);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public boolean onItemLongClick(View view, int viewType, int position, int typePosition) {
                return false;
            }
        });

        mDrawerLayout = findViewById(R.id.drawerLayout_Main);
        findViewById(R.id.imageView_LeftDrawerButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refreshes the account drawer's content just before it opens.
                mLeftDrawerFragment.updateContent(MainActivity.this);
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
        });
        findViewById(R.id.imageView_RightDrawerButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(GravityCompat.END);
            }
        });

        // 名片夾分頁 ..............................................................................
        mPagerAdapter = new MainFragmentPagerAdapter(getSupportFragmentManager());
        mViewPager = findViewById(R.id.viewPager_CardHolder);
        mViewPager.setAdapter(mPagerAdapter);
        // Swipes and tab taps both end here, keeping the static tab position and the selected icon
        // in step.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mSlidingTabPosition = position;
                selectTab(position);
            }
        });
        mTabViews = new ImageView[] {findViewById(R.id.imageView_UploadedTab), findViewById(R.id.imageView_UnuploadedTab)};
        for (int i = 0; i < mTabViews.length; i++) {
            final int position = i;
            mTabViews[i].setImageResource(mPagerAdapter.getTabIconID(i));
            mTabViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
        }
        // The static position survives recreation, so a rotated screen reopens on the same tab.
        mViewPager.setCurrentItem(mSlidingTabPosition);
        selectTab(mSlidingTabPosition);

        // 我的最愛 ................................................................................
        mFavoritesContainer = findViewById(R.id.frameLayout_FavoritesFragment);
        mFavoritesButton = findViewById(R.id.imageView_FavoritesButton);
        mFavoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works as a toggle: visible favorites are hidden, any other state shows them.
                showFavorites(mFavoritesContainer.getVisibility() != View.VISIBLE);
            }
        });

        mFavoritesFragment = FavoritesFragment.newInstance();
        mLeftDrawerFragment = new LeftDrawerFragment();
        // All three panels are placed in one transaction.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameLayout_FavoritesFragment, mFavoritesFragment)
                .replace(R.id.frameLayout_LeftDrawer, mLeftDrawerFragment)
                .replace(R.id.frameLayout_RightDrawer, new RightDrawerFragment())
                .commit();

        // Only broadcasts with this action reach mUpdateReceiver.
        IntentFilter filter = new IntentFilter("com.zenvetia.update");
        // Context.RECEIVER_NOT_EXPORTED exists from API 33 and stops other apps from sending to
        // this receiver; older releases use the two-argument call.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mUpdateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mUpdateReceiver, filter);
        }
        mIsReceiverRegistered = true;

        // bindService returns false when the bind cannot be made, and then onDestroy has nothing
        // to unbind.
        mIsServiceBound = bindService(new Intent(this, BatchRecognizeService.class), mServiceConnection, Context.BIND_AUTO_CREATE);

        // Right after the sign-in: the Salesforce objects and pick lists the editor offers, and the
        // account's quota and subscription from the licence server.
        if (savedInstanceState == null) {
            new SalesForceOAuthActivity.GetResourcesAsyncTask(this, mHandler,
                    MSG_SALESFORCE_SHOW_DIALOG, MSG_SALESFORCE_HIDE_DIALOG, MSG_SALESFORCE_RESULT).execute();
            if (NetworkUtil.isConnected(this)) {
                CreateAccountTask task = new CreateAccountTask();
                task.setHandler(mHandler);
                // The thread pool lets this run alongside tasks started with execute, which share
                // one serial executor.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getLicenseArgs(this));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The session can end while the screen is in the background, for example through a logout
        // with TryToStop.
        if (SalesForceOAuthActivity.getSalesforceClient(this) == null) {
            startSignIn();
            return;
        }
        // Progress shows only on the first load after creation; later resumes reload quietly.
        reloadCardHolders(true, false, true, mIsFirstLoad);
        mIsFirstLoad = false;
        mLeftDrawerFragment.updateContent(this);
    }

    @Override
    protected void onDestroy() {
        if (mIsReceiverRegistered) {
            unregisterReceiver(mUpdateReceiver);
            mIsReceiverRegistered = false;
        }
        if (mIsServiceBound) {
            unbindService(mServiceConnection);
            mIsServiceBound = false;
            // Cleared together with the bind, so startRecognize and TryToStop find no service.
            mRecognizeService = null;
        }
        // A dialog still showing here would leak its window once the activity is gone.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The lists are reloaded in onResume, which follows every result.
        switch (requestCode) {
            // After the subscription screen the subscription is queried again and the drawer is
            // refreshed at once from stored data; the handler refreshes it again when the reply
            // comes.
            case 8888: // SubscriptionActivity
                querySubscription();
                mLeftDrawerFragment.updateContent(this);
                break;
            // FEResult.mAllPath holds the picked file paths; without data nothing happens.
            case 9006: // FileExplorerMainActivity: photos to recognize
                if (data != null) {
                    FEResult result = (FEResult) data.getSerializableExtra("FERESULT");
                    if (result != null && result.mAllPath != null) {
                        // Copying and queuing run off the UI thread, on the thread pool.
                        new QueueImagesTask(result.mAllPath).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
                break;
            // These screens may have changed or deleted the pane's card, so the pane is rebuilt.
            case 2001: // the pane's card images, editor and note screens
            case CardEditorActivity.REQUEST_CODE_EDITOR:
            case NoteActivity.REQUEST_CODE_NOTE:
                showCardInPane();
                break;
            case 1001: // EmailSignatureMain: a new card from the signature's records
                if (resultCode == RESULT_OK && data != null
                        && data.getCharArrayExtra(ESDefine.Result.INTENT_ID_RECORD_BUFFER) != null) {
                    // The parser settings come from the preferences: UI language, recognition
                    // language cut to a byte, phone formatting and country code.
                    ParserUtil.PARSER_PARAM param = new ParserUtil.PARSER_PARAM();
                    param.mUILanguage = VersionManager.getUILanguage(this);
                    param.mCardType = ParserUtil.CARD_TYPE.ESIGNATURE;
                    param.mRecogLang = (byte) AppPreferenceManager.getRecognizeLanguage(this, false);
                    param.mIsPhoneFormat = AppPreferenceManager.getAutoPhoneFormatValue(this);
                    param.mIsAddCountryCode = AppPreferenceManager.getAutoPhoneCountryCodeValue(this);
                    param.mResult = data.getCharArrayExtra(ESDefine.Result.INTENT_ID_RECORD_BUFFER);
                    Intent intent = new Intent(this, CardEditorActivity.class);
                    // The editor opens in new-contact mode with the signature's record buffer and
                    // its text.
                    intent.putExtra(CardEditorActivity.INTENT_ID_NEW_MODE, CardEditorActivity.CARD_EDIT_MODE.NEW_CONTACT);
                    intent.putExtra(CardEditorActivity.INTENT_ID_PARSER_PARAM_FRONT, param);
                    intent.putExtra(CardEditorActivity.INTENT_ID_E_SIGNATURE_STRING,
                            data.getStringExtra(ESDefine.Result.INTENT_ID_SIGNATURE_TEXT));
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * A tap on a card of a tab opens the viewer, which pages through that tab's cards; a tap on a
     * favorite, or on a card's picture in a tab, opens the cover-flow viewer of that card.
     */
    private class CardListClickListener implements CardHolderAdapter.OnItemClickListener, FavoritesAdapter.OnItemClickListener {
        /** 0 uploaded tab, 1 not uploaded tab, 2 favorites. */
        private final int mTab;

        CardListClickListener(int tab) {
            mTab = tab;
        }

        @Override
        public void onItemClick(View view, int viewType, int position, int typePosition) {
            if (viewType != CardHolderAdapter.TYPE_ENTRY) {
                return;
            }
            LinkedList<CardModel> list = getList();
            // Favorites always use cover flow, and so does a tap on a row's profile picture.
            boolean isCoverFlow = mTab == 2 || view.getId() == R.id.imageView_Profile;
            // In this branch mTab is 0 or 1, since favorites always take the cover-flow path. The
            // pane is refilled and that tab's list redrawn.
            if (mIsCardViewerLayoutExist && !isCoverFlow) {
                mSelectedGroupCardID = list.get(typePosition).mID;
                showCardInPane();
                (mTab == 0 ? mUploadedGroupCardAdapter : mUnuploadedGroupCardAdapter).notifyDataSetChanged();
                return;
            }
            // The viewer gets a copy, so a later reload that swaps the tab lists does not change
            // the pages it shows.
            CardViewerActivity.mCustomSimpleCardList = new LinkedList<>(list);
            Intent intent = new Intent(MainActivity.this, CardViewerActivity.class);
            // typePosition serves both as the viewer's start index and, above, as the index into
            // the tab list.
            intent.putExtra(CardViewerActivity.INTENT_ID_CLICK_POSITION, typePosition);
            intent.putExtra(CardViewerActivity.INTENT_ID_QUERY_LIST_TYPE, CardViewerActivity.QUERY_LIST_TYPE.NORMAL);
            intent.putExtra(CardViewerActivity.INTENT_ID_COVER_FLOW, isCoverFlow);
            startActivityForResult(intent, CardViewerActivity.REQUEST_CODE_CARD_VIEWER);
        }

        @Override
        public boolean onItemLongClick(View view, int viewType, int position, int typePosition) {
            if (viewType != CardHolderAdapter.TYPE_ENTRY) {
                return false;
            }
            // Several cards are chosen on the selecting screen, this one checked first.
            SelectingActivity.mSelectingCardList = new LinkedList<>(getList());
            Intent intent = new Intent(MainActivity.this, SelectingActivity.class);
            // The tapped row's index is passed under the "click_position" key.
            intent.putExtra("click_position", typePosition);
            startActivityForResult(intent, SelectingActivity.REQUEST_CODE_SELECTING);
            return true;
        }

        private LinkedList<CardModel> getList() {
            return mTab == 0 ? mUploadedGroupCardList : mTab == 1 ? mUnuploadedGroupCardList : mFavoritesCardList;
        }
    }

    /** Two panes: the selected card beside the list, or the empty viewer once it is gone. */
    private void showCardInPane() {
        if (mIsCardViewerLayoutExist && !isFinishing()) {
            // A card that queryCardExist no longer finds is replaced by null, so the pane shows an
            // empty viewer instead of a deleted card.
            String cardID = DBManager.mCard.queryCardExist(mSelectedGroupCardID, 1) ? mSelectedGroupCardID : null;
            // commitAllowingStateLoss is used because this also runs from the update receiver and
            // from activity results, possibly after the state was saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout_CardViewerPane,
                    CardViewerFragment.newInstance(cardID, CardViewerActivity.QUERY_LIST_TYPE.NORMAL, 0)).commitAllowingStateLoss();
        }
    }

    private void startSignIn() {
        startActivity(new Intent(this, SalesForceOAuthActivity.class));
        // finish removes this screen, so Back from the sign-in screen does not return to it.
        finish();
    }

    private void selectTab(int position) {
        for (int i = 0; i < mTabViews.length; i++) {
            // Only the icon at the pager position is marked selected.
            mTabViews[i].setSelected(i == position);
        }
    }

    private void showFavorites(boolean show) {
        mFavoritesContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        // INVISIBLE keeps the pager's space in the layout while favorites show.
        mViewPager.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        mFavoritesButton.setImageResource(show ? R.drawable.selector_toolbar_button_favorites_checked
                : R.drawable.selector_toolbar_button_favorites_unchecked);
    }

    private void sendFeedback() {
        // A bare mailto: URI limits the choice to mail apps and leaves the recipient empty; the
        // subject is the app name followed by the feedback word.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.AppName) + " " + getString(R.string.Com_Feedback));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Without a mail app the tap is only logged.
            PPLog.debugLog(TAG, "No mail app", e);
        }
    }

    private CardHolderFragment[] getCardHolderFragments() {
        // Entries are null until the pager adapter has built its fragments; callers skip nulls.
        return new CardHolderFragment[] {mPagerAdapter.mUploadedFragment, mPagerAdapter.mUnuploadedFragment};
    }

    /**
     * Loads the tab lists and favorites again and redraws the tabs with their index bars; a
     * progress dialog shows while loading when isShowProgress.
     */
    public void reloadCardHolders(boolean isReloadData, boolean isResetScroll, boolean isRedrawIndexBar, boolean isShowProgress) {
        // Each call starts its own task. Tasks started with execute run one after another on the
        // serial executor, so the last reload's lists are the ones that stay.
        mIsReloading = true;
        new ReloadCardHoldersTask(isShowProgress).execute();
    }

    private class ReloadCardHoldersTask extends AsyncTask<Void, Void, Void> {
        private final boolean mIsShowProgress;
        private LinkedList<CardModel> mUploaded, mUnuploaded, mFavorites;
        private List<CardHolderAdapter.Item> mUploadedItems, mUnuploadedItems;
        private List<FavoritesAdapter.Item> mFavoritesItems;

        ReloadCardHoldersTask(boolean isShowProgress) {
            mIsShowProgress = isShowProgress;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is shown only when asked for and while the screen is not closing.
            if (mIsShowProgress && !isFinishing()) {
                mProgressDialog = new ProgressDialog(MainActivity.this);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setMessage(getString(R.string.Tip_PleaseWait));
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Three queries with the group values 200, 201 and 2 fill the uploaded, not-uploaded
            // and favorites lists. A null result becomes an empty list, so the later steps need no
            // null checks.
            mUploaded = Card.querySimpleCardList(MainActivity.this, 200, true);
            mUnuploaded = Card.querySimpleCardList(MainActivity.this, 201, true);
            mFavorites = Card.querySimpleCardList(MainActivity.this, 2, true);
            if (mUploaded == null) mUploaded = new LinkedList<>();
            if (mUnuploaded == null) mUnuploaded = new LinkedList<>();
            if (mFavorites == null) mFavorites = new LinkedList<>();

            // The sections follow the sort field and index mode in the settings.
            mUploadedItems = mUploadedGroupCardAdapter.sortItems(mUploaded);
            mUnuploadedItems = mUnuploadedGroupCardAdapter.sortItems(mUnuploaded);
            mFavoritesItems = mFavoritesAdapter.sortItems(mFavorites);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The dialog is dismissed before the new lists are applied.
            if (mProgressDialog != null && mProgressDialog.isShowing() && !isFinishing()) {
                mProgressDialog.dismiss();
            }
            // A finishing screen publishes nothing, and the previous static lists and adapter
            // items stay as they were.
            if (!isFinishing()) {
                // The lists and the adapters' items are replaced in the same UI-thread step.
                mUploadedGroupCardList = mUploaded;
                mUnuploadedGroupCardList = mUnuploaded;
                mFavoritesCardList = mFavorites;
                mUploadedGroupCardAdapter.setItems(mUploadedItems);
                mUnuploadedGroupCardAdapter.setItems(mUnuploadedItems);
                mFavoritesAdapter.setItems(mFavoritesItems);

                for (CardHolderFragment fragment : getCardHolderFragments()) {
                    // Fragments not created yet, or without a view, are skipped.
                    if (fragment != null && fragment.getView() != null) {
                        fragment.setCardListUI();
                        fragment.redrawIndexBar(-1);
                    }
                }
                mFavoritesFragment.setFavoritesListUI();
            }
            // Cleared even when the screen is finishing, so the flag never stays set.
            mIsReloading = false;
        }
    }

    /**
     * Copies the picked photos into the card images folder and queues them for batch recognition,
     * as many as the subscription or the card quota allows.
     */
    private class QueueImagesTask extends AsyncTask<Void, Void, Boolean> {
        private final String[] mPaths;

        QueueImagesTask(String[] paths) {
            mPaths = paths;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Subscription and quota are read once before the loop; after that the quota is
            // counted down locally.
            boolean isSubscribed = CheckSubscriptionStatus(MainActivity.this);
            int leftCount = getLeftCardCount(MainActivity.this);
            // Bit values: 1 for the twist setting and 2 for the light setting, so both on gives 3.
            int processType = (AppPreferenceManager.getImageProcessTwistValue(MainActivity.this) ? 1 : 0)
                    + (AppPreferenceManager.getImageProcessLightValue(MainActivity.this) ? 2 : 0);
            int language = AppPreferenceManager.getRecognizeLanguage(MainActivity.this, false);
            boolean isOverLimit = false;

            for (String path : mPaths) {
                // Invalid paths are skipped and use no quota.
                if (!StringUtil.isValid(path)) {
                    continue;
                }
                // Example for an unsubscribed user with leftCount 2 and three valid photos: the
                // first two are queued (2 to 1 to 0), then the third sets isOverLimit and the loop
                // stops, so later paths are not copied.
                if (!isSubscribed && leftCount <= 0) {
                    isOverLimit = true;
                    break;
                }
                // The same 10-character ID names both the card and its temporary image file.
                String cardID = CardModelManager.createUniqueID(10);
                // A failed copy skips the photo without using quota.
                if (!FileUtil.copyFile(path, ImageManager.getTempLoadImagePath(cardID))) {
                    continue;
                }
                BatchModel model = new BatchModel();
                model.mCardID = cardID;
                // New cards go to the group held in the static mGroupID.
                model.mGroupID = mGroupID;
                model.mStatus = 0;
                model.mImageSource = 1;
                model.mTransLang = AppPreferenceManager.getInstance().getExportLang(MainActivity.this);
                // Each queued photo gets one ModelInfo with angle 0 and zoom 1.
                ModelInfo info = new ModelInfo();
                info.mAngle = 0;
                info.mZoomSize = 1;
                info.mImageProcessType = processType;
                info.mCardSide = 0;
                info.mRecogLang = language;
                model.mInfos.add(info);
                // The quota goes down only for a successful insert, and never when subscribed.
                if (DBManager.mBatch.insertBatchCard(model) && !isSubscribed) {
                    leftCount--;
                }
            }
            return isOverLimit;
        }

        @Override
        protected void onPostExecute(Boolean isOverLimit) {
            // Started even when nothing was queued; with no bound service it does nothing.
            startRecognize();
            if (isOverLimit && !isFinishing()) {
                DisplayDefaultStyleAlertDialog(MainActivity.this, null, true, true, "",
                        getString(R.string.Com_Unsubscription_Limit),
                        getString(com.zenvetia.ppsalesforcesupport.R.string.Com_Button_OK), null,
                        null, null, null, null);
            }
        }
    }

    private static void startRecognize() {
        // Null while unbound or after a disconnect; a RemoteException is only logged.
        if (mRecognizeService != null) {
            try {
                mRecognizeService.startRecognize();
            } catch (RemoteException e) {
                PPLog.debugLog(TAG, e.getMessage(), e);
            }
        }
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface wraps the binder so the recognition calls can be made through
            // IRecognize.
            mRecognizeService = IRecognize.Stub.asInterface(service);
            // Cards queued before the app last stopped are recognized now.
            startRecognize();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // A lost connection leaves no service, so startRecognize does nothing until the next
            // connection.
            mRecognizeService = null;
        }
    };

    private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast with batch_recognize true starts recognition again.
            if (intent.getBooleanExtra("batch_recognize", false)) {
                startRecognize();
            }

            // Any of these extras means the lists must be reloaded; the checks below can add more
            // reasons.
            boolean isChanged = intent.hasExtra("card_modified")
                    || StringUtil.isValid(intent.getStringExtra("card_id"))
                    || intent.getBooleanExtra("update_category", false);

            if (intent.hasExtra("card_number")) {
                // A positive card_number turns the tabs' refresh UI on; zero or below turns it off
                // and forces a reload.
                int leftCount = intent.getIntExtra("card_number", 0);
                for (CardHolderFragment fragment : getCardHolderFragments()) {
                    if (fragment != null) {
                        fragment.setRefreshUI(leftCount > 0);
                    }
                }
                isChanged |= leftCount <= 0;
            }

            String[] deletedIDs = intent.getStringArrayExtra("card_deleted");
            // Deleted IDs clear every selection that names them; the pane is rebuilt only when its
            // own card is among them.
            if (deletedIDs != null) {
                List<String> ids = Arrays.asList(deletedIDs);
                if (ids.contains(mSelectedGroupCardID)) {
                    mSelectedGroupCardID = null;
                    showCardInPane();
                }
                if (ids.contains(mSelectedUploadedGroupCardID)) mSelectedUploadedGroupCardID = null;
                if (ids.contains(mSelectedUnuploadedGroupCardID)) mSelectedUnuploadedGroupCardID = null;
                isChanged = true;
            }

            if (intent.getBooleanExtra("setting_update", false)) {
                // Name order, index mode or sort field changed: the index table may differ.
                mSelectedIndexLetterPosition = 0;
                mIsIndexBarReload = true;
                isChanged = true;
            }

            // Broadcast reloads run without a progress dialog.
            if (isChanged) {
                reloadCardHolders(true, false, true, false);
            }
        }
    };

    /**
     * Bound to the main looper, so replies from background tasks are handled on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SALESFORCE_RESULT:
                    // arg1 0: resources loaded, the pick lists come next; 1: pick lists loaded.
                    if (msg.arg1 == 0) {
                        new SalesForceOAuthActivity.GetPickupListAsyncTask(MainActivity.this, mHandler,
                                MSG_SALESFORCE_SHOW_DIALOG, MSG_SALESFORCE_HIDE_DIALOG, MSG_SALESFORCE_RESULT).execute();
                    } else if (msg.arg1 < 0 && !isFinishing()) {
                        DisplayDefaultStyleAlertDialog(MainActivity.this, null, true, true, "", (String) msg.obj,
                                getString(com.zenvetia.ppsalesforcesupport.R.string.Com_Button_OK), null,
                                null, null, null, null);
                    }
                    break;
                case CreateAccountTask.ACCOUNT_CREATE_MSG:
                    // A result of -2 is dropped without querying the subscription.
                    if (msg.arg1 == -2) {
                        break;
                    }
                    // Account data is stored only for result 0 when the response carries no
                    // message text.
                    if (msg.arg1 == 0 && msg.obj != null && !StringUtil.isValid(((CreateAccountResponse) msg.obj).message)) {
                        storeAccountInfo(((CreateAccountResponse) msg.obj).data);
                    }
                    // An account that already exists is refused by the create call; its
                    // subscription is queried either way.
                    querySubscription();
                    break;
                case SubscriptionInfoTask.SUBSCRIPTION_QUERY_MSG:
                    // The same rule as for the create reply applies; the drawer is refreshed only
                    // after a store.
                    if (msg.arg1 == 0 && msg.obj != null && !StringUtil.isValid(((QueryInfoResponse) msg.obj).message)) {
                        storeAccountInfo(((QueryInfoResponse) msg.obj).data);
                        mLeftDrawerFragment.updateContent(MainActivity.this);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void querySubscription() {
        // Offline, nothing is queried and the stored data stays.
        if (NetworkUtil.isConnected(this)) {
            SubscriptionInfoTask task = new SubscriptionInfoTask();
            task.setHandler(mHandler);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getLicenseArgs(this));
        }
    }

    /** id and token for the licence server's WCSF-ID / WCSF-TOKEN headers, then the account. */
    private static String[] getLicenseArgs(Context context) {
        // Order matters: identity, token, then account name. updateOfflineUsedCardNumberOnServer
        // inserts the count before the account.
        return new String[] {SalesForceOAuthActivity.getUserIdentity(context),
                SalesForceOAuthActivity.getAuthToken(context),
                SalesForceOAuthActivity.getAccountName(context)};
    }

    private void storeAccountInfo(InfoDetail data) {
        // A null detail stores nothing, not even the check time.
        if (data == null) {
            return;
        }
        AppPreferenceManager.setMaxCardLimit(this, data.maxCardLimit);
        AppPreferenceManager.setUsedCardNumber(this, data.currentCardNumber);
        if (data.subscriptionInfo != null) {
            AppPreferenceManager.setExpiredDate(this, data.subscriptionInfo.expiredDate);
            AppPreferenceManager.setExpiredTolerantDate(this, data.subscriptionInfo.tolerantDate);
            // Auto renewal counts as on for "true" in any case or for "1"; anything else, null
            // included, is off.
            AppPreferenceManager.setAutoRenewalStatus(this, "true".equalsIgnoreCase(data.subscriptionInfo.autoRenewStatus)
                    || "1".equals(data.subscriptionInfo.autoRenewStatus));
            AppPreferenceManager.setSubscriptionPayment(this, data.subscriptionInfo.paymentMethod);
            AppPreferenceManager.setSubscriptionAccount(this, data.subscriptionInfo.salesforceAccount);
        }
        // The check time is written on each non-null store, with or without subscription data.
        AppPreferenceManager.setSubscriptionCheckTime(this, DateTimeUtil.getCurrentUnixTime());
    }

    /**
     * Holds the current orientation, while the sensor variants still allow it to turn 180 degrees.
     */
    public void lockOrientation() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    public void unlockOrientation() {
        // USER returns the choice to the user's rotation setting.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    /**
     * True while the stored subscription (or its tolerance period) has not expired. Reads stored
     * data only, so it can run on any thread.
     */
    public static boolean CheckSubscriptionStatus(Context context) {
        // Either date still ahead is enough: an expiry date already passed with a tolerance date
        // still ahead returns true.
        long now = DateTimeUtil.getCurrentUnixTime();
        return isAfter(AppPreferenceManager.getExpiredDate(context), now)
                || isAfter(AppPreferenceManager.getExpiredTolerantDate(context), now);
    }

    private static boolean isAfter(String date, long time) {
        // A missing or unparseable date counts as expired, and the date must be strictly later
        // than now.
        if (!StringUtil.isValid(date)) {
            return false;
        }
        try {
            return DateTimeUtil.convertStringToUnixTime(date, SUBSCRIPTION_DATE_FORMAT) > time;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Cards still allowed without a subscription: the server's limit minus the cards it counted
     * and the cards saved offline since (-1 = never counted), never below 0.
     */
    public static int getLeftCardCount(Context context) {
        // Example: limit 50, 45 counted by the server and 3 saved offline gives 2. An offline
        // value of -1 counts as 0, giving 5. Limit 10 with 12 used gives 0, not -2.
        int offlineCount = Math.max(0, AppPreferenceManager.getEvaluationStatus(context));
        return Math.max(0, AppPreferenceManager.getMaxCardLimit(context)
                - AppPreferenceManager.getUsedCardNumber(context) - offlineCount);
    }

    /**
     * Reports the cards saved offline to the licence server; the handler gets message 4. May be
     * called from any thread.
     */
    public static void updateOfflineUsedCardNumberOnServer(Context context, final Handler handler) {
        if (!NetworkUtil.isConnected(context)) {
            return;
        }
        // The offline count is clamped at 0, as in getLeftCardCount, and passed third, between the
        // token and the account.
        String[] account = getLicenseArgs(context);
        final String[] args = new String[] {account[0], account[1],
                String.valueOf(Math.max(0, AppPreferenceManager.getEvaluationStatus(context))), account[2]};
        // The task is created and started on the main thread, as AsyncTask requires, so callers on
        // worker threads can use this method; the arguments are read before posting.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PlusNumberTask task = new PlusNumberTask();
                task.setHandler(handler);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
            }
        });
    }

    /**
     * Stops the signed-in user's background work before a logout. A main screen whose user is
     * signed out afterwards closes; the logout shows the sign-in screen.
     */
    public static void TryToStop(final Context context) {
        // A bound recognition service is stopped with true; an unbound one is skipped.
        if (mRecognizeService != null) {
            try {
                mRecognizeService.stopRecognize(true);
            } catch (RemoteException e) {
                PPLog.debugLog(TAG, e.getMessage(), e);
            }
        }
        // Only a MainActivity context is closed. The check is posted, so it runs after the
        // caller's current main-thread work and sees a sign-out done there.
        if (context instanceof MainActivity) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    MainActivity activity = (MainActivity) context;
                    if (SalesForceOAuthActivity.getSalesforceClient(activity) == null && !activity.isFinishing()) {
                        activity.finish();
                    }
                }
            });
        }
    }

    /**
     * The app's alert dialog.
     */
    public static AlertDialog DisplayDefaultStyleAlertDialog(Context context, View customView,
            boolean cancelable, boolean cancelOnTouchOutside, String title, String message,
            String positiveText, DialogInterface.OnClickListener positiveListener,
            String neutralText, DialogInterface.OnClickListener neutralListener,
            String negativeText, DialogInterface.OnClickListener negativeListener) {
        // Buttons with a null text and an empty title are not shown.
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.WCSF_DialogStyle)
                .setCancelable(cancelable)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .create();
        // The dialog is already showing when it is returned.
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.show();
        return dialog;
    }
}
