/*
 * Shows cards from a shared static list one at a time in a pager, or a single card in the
 * cover-flow viewer, and pushes a card to Salesforce in the background after the note screen
 * reports saved data. onCreate picks the start index from the intent or saved state, and finishes
 * at once if that index lies past the list or the card is gone from the database. onActivityResult
 * refreshes or closes the screen when the editor and note screens return, and starts SaveCardTask.
 * SaveCardTask saves the card locally, updates or inserts its Salesforce record, moves it between
 * the uploaded and not-uploaded groups, and broadcasts the change. Errors reach the static error
 * lists through mHandler and caught exceptions, and end up in a failure alert.
 */
package com.zenvetia.bcr.worldcard.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.interfaces.cardviewerpager.CardViewerPagerFragment;
import com.zenvetia.bcr.worldcard.interfaces.coverflow.CoverFlowViewerFragment;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.salesforce.R;
import com.zenvetia.bcr.worldcard.utilities.StringUtil;
import com.zenvetia.license.sdk.pp.PlusCardNumberResponse;
import com.zenvetia.ppbasicsupport.PPLog;
import com.zenvetia.ppsalesforcesupport.Exceptions.RecordContentErrorException;
import com.zenvetia.ppsalesforcesupport.Salesforce_IO;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Hosts one card pager over the static card list; the pager index, the card list and the upload
 * error lists are static, so every instance of this screen shares them.
 * With INTENT_ID_COVER_FLOW it hosts the cover-flow viewer of the card at the pager index instead
 * (the host that viewer closes after a delete).
 */
public class CardViewerActivity extends FragmentActivity {
  private static final String TAG = "CardViewerActivity";
  /**
   * Shared card list the pager pages through; onCreate and onActivityResult both index it with
   * mPagerPosition, so the card at that index must still be in the list while this screen is open.
   */
  public static LinkedList<CardModel> mCustomSimpleCardList = new LinkedList<>();
  private CardViewerPagerFragment mCardViewerPagerFragment = null;
  /**
   * Static, so it is shared by all instances; onCreate sets it to 0 before reading the intent or
   * saved state, so -1 holds only until the first onCreate.
   */
  public static int mPagerPosition = -1;
  /**
   * One of the QUERY_LIST_TYPE values; it is handed to the pager fragment and kept across
   * recreation by onSaveInstanceState.
   */
  private int mQueryListType;
  /**
   * Field keys ("last_name", "company_name") that mHandler picks out of Salesforce error texts;
   * every addition and the clear in SaveCardTask lock on mErrorMessage, not on this list.
   */
  private static ArrayList<String> mErrorIndicator = new ArrayList<>();
  /**
   * Error texts collected during one SaveCardTask run and later joined into its failure alert.
   * This list object is also the lock for both error lists.
   */
  private static ArrayList<String> mErrorMessage = new ArrayList<>();

  /**
   * Locks before appending because the handler on the UI thread and SaveCardTask's background
   * thread both add entries.
   */
  private static void addErrorMessage(String message) {
    synchronized (mErrorMessage) {
      mErrorMessage.add(message);
    }
  }

  /**
   * The spinner created by onActivityResult just before SaveCardTask starts; SaveCardTask's
   * onPostExecute dismisses this same field.
   */
  private ProgressDialog mProgressDialog;

  /**
   * The Constant INTENT_ID_QUERY_LIST_TYPE.
   */
  public static final String INTENT_ID_QUERY_LIST_TYPE = "query_list_type";  
  
  /**
   * The Constant INTENT_ID_CLICK_POSITION.
   */
  public static final String INTENT_ID_CLICK_POSITION = "click_position";

  /**
   * The Constant INTENT_ID_GROUP_ID.
   */
  public static final String INTENT_ID_GROUP_ID = "group_id";

  /**
   * true: the clicked card alone, in the cover-flow viewer (its image, actions and favorite button).
   */
  public static final String INTENT_ID_COVER_FLOW = "cover_flow";
  
  
  public static final int REQUEST_CODE_CARD_VIEWER = 9001;
	  
  /**
   * The query list types.
   */
  public static final class QUERY_LIST_TYPE {

    /**
     * The Constant NORMAL.
     */
    public static final int NORMAL = 0;

    /**
     * The Constant TRANSLATE.
     */
    public static final int TRANSLATE = 1;

    /**
     * The Constant READ_ONLY.
     */
    public static final int READ_ONLY = 2;

    /**
     * The Constant ACTION_ONLY.
     */
    public static final int ACTION_ONLY = 3;
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back always finishes with RESULT_OK; any other key keeps the default handling.
    switch (keyCode) {
    case KeyEvent.KEYCODE_BACK:     
      setResult(RESULT_OK);
      finish();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	 
    super.onActivityResult(requestCode, resultCode, data);
    Log.d(TAG, "requestCode = " + requestCode + ", resultCode = " + resultCode);    
    // Switches on resultCode first and requestCode second. Each
    // mCustomSimpleCardList.get(mPagerPosition) lookup below assumes the index still points into
    // the shared list.
    switch (resultCode) {
      case RESULT_OK: {
      	switch (requestCode) {
      	// Request code 2001 and the editor share the return_to_main and card-exists checks, and
      	// differ only in how the pager is refreshed.
      	case 2001:
      	case CardEditorActivity.REQUEST_CODE_EDITOR:
      		if (data != null) {
      			// A return_to_main extra of true passes RESULT_OK up and closes this screen. The
      			// break leaves the request switch, so the card lookup below does not run.
      			if (data.hasExtra("return_to_main") && data.getBooleanExtra("return_to_main", false)) {
      				setResult(RESULT_OK);
                    finish();
                    break;
      			}
      		}
      		// If the card at the pager index no longer exists in the database, the viewer closes
      		// instead of refreshing a page for it.
      		if (!DBManager.mCard.queryCardExist(mCustomSimpleCardList.get(mPagerPosition).mID, 1)) {
                finish();
                break;
              }
      		// For 2001 the whole fragment is refreshed by calling its onResume directly; for the
      		// editor only the adapter is told its data changed. Both steps are skipped in
      		// cover-flow mode, where no pager fragment exists.
      		if (requestCode == 2001) {
          		if (mCardViewerPagerFragment != null) {
	          		mCardViewerPagerFragment.onResume();
          		}
      		} else {
	      		if (mCardViewerPagerFragment != null && mCardViewerPagerFragment.mCardViewerPagerAdapter != null) {
		      		mCardViewerPagerFragment.mCardViewerPagerAdapter.notifyDataSetChanged();
	      		}
      		}
      		break;
        case NoteActivity.REQUEST_CODE_NOTE:
        	/** The card may have been deleted on a previous page, check this to prevent a crash. */
        	if (!DBManager.mCard.queryCardExist(mCustomSimpleCardList.get(mPagerPosition).mID, 1)) {
                finish();
                return;
              }
        	// Only a note screen that reports NoteDataSaved starts a save. The card is then
        	// reloaded in full from the database instead of being taken from the shared list.
        	if (data != null && data.getBooleanExtra("NoteDataSaved", false)) {
	        	CardModel card = DBManager.mCard.queryCompletedCard(this, mCustomSimpleCardList.get(mPagerPosition).mID);
	        	String cardID = card.mID;
	        	
	        	// A card with no content is neither saved nor uploaded; the user only sees a
	        	// dialog, and its OK button just closes it.
	        	boolean isFullBlankCard = CardModelManager.isEmptyCard(cardID, card.mNormalizedFields);
	        	//The card is saved only when it has exactly one Salesforce record type.
	        	ArrayList<CardFieldModel> custom_record_types = card.mNormalizedFields.get(20);
	        	/** If there is no content, we do not save it.*/
				if (isFullBlankCard) {
					new AlertDialog.Builder(this, R.style.WCSF_DialogStyle).setCancelable(false).setMessage(R.string.Tip_CanNotSaveWithoutContent).setPositiveButton(
							com.zenvetia.ppsalesforcesupport.R.string.Com_Button_OK,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
				} else {
					// Any count other than exactly one, whether none or two or more values, only
					// writes debug logs here and skips the save below, with no message to the
					// user.
					if (custom_record_types == null || custom_record_types.size() != 1) {
						PPLog.debugLog("20190313", "取得到 RecordType 欄位嗎? " + String.valueOf(card.mNormalizedFields.get(20)));
						if (card.mNormalizedFields.get(20) != null) {
							PPLog.debugLog("20190313", "取到 RecordType 欄位了! 長度是 : " + card.mNormalizedFields.get(20).size());
							for (CardFieldModel model : card.mNormalizedFields.get(20)) {
								PPLog.debugLog("20190313", "CardFieldModel.value = " + model.mValue + ", is it main? " + model.mIsMain);
							}
						}
					}


					// With exactly one value, the card is deduplicated twice (first inside each
					// field, then across fields) and marked "verified" in mReserved2. The spinner
					// is stored in mProgressDialog before the task starts, because that is where
					// the task looks for it when it finishes.
					if (custom_record_types != null && custom_record_types.size() == 1) {
						//First remove duplicated field values in each card field.
						CardModelManager.filterDuplicateFieldsOnly(card.mNormalizedFields);

						//then update card for card updater
						card.mReserved2 = "verified";

						//Remove duplicate entries across the card's fields.
						CardEditorActivity.RemoveDuplicateEntries(card);


						mProgressDialog = new ProgressDialog(this);
						mProgressDialog.setCancelable(false);
						mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						mProgressDialog.setMessage(getResources().getString(R.string.Tip_PleaseWait));
						mProgressDialog.show();
						// Runs on the thread pool executor, so it is not queued behind other
						// AsyncTasks on the default serial executor.
						new SaveCardTask(mHandler, card, cardID).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}
        	}
        	break;
        default:
        	break;
      	}
      	break;
      }
      // resultCode 0 is RESULT_CANCELED. Only a cancelled editor on a card that still exists
      // refreshes the adapter; every other cancelled request does nothing.
      case 0: {    	  
    	if (DBManager.mCard.queryCardExist(mCustomSimpleCardList.get(mPagerPosition).mID, 1)) {
        switch (requestCode) {
          case CardEditorActivity.REQUEST_CODE_EDITOR:
              if (mCardViewerPagerFragment != null && mCardViewerPagerFragment.mCardViewerPagerAdapter != null) {
	        		mCardViewerPagerFragment.mCardViewerPagerAdapter.notifyDataSetChanged();
        		}
        	break;
        }
    	}
        break;
      }
      default:
    	  break;
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  @Override
  protected void onCreate(Bundle icicle) {
    super.onCreate(icicle);
    Log.d(TAG, TAG + " onCreate");
    
    setContentView(R.layout.activity_cardviewer);
        
    // Defaults used when neither the intent nor saved state supplies a value; the static position
    // is reset here for each new instance.
    mQueryListType = QUERY_LIST_TYPE.NORMAL;
    mPagerPosition = 0;

    // A fresh start reads the intent extras. A recreated activity ignores them and restores the
    // two ints written by onSaveInstanceState under the same keys.
    if (icicle == null) {
      if (getIntent() != null) {
        mQueryListType = getIntent().getIntExtra(CardViewerActivity.INTENT_ID_QUERY_LIST_TYPE, mQueryListType);
        mPagerPosition = getIntent().getIntExtra(CardViewerActivity.INTENT_ID_CLICK_POSITION, mPagerPosition);
       
      }
    } else {
      mQueryListType = icicle.getInt("mQueryListType");
      mPagerPosition = icicle.getInt("mPagerPosition");
     
    }
    
    // Only the upper bound is checked. For example, index 5 on a list of 5 cards finishes at once.
    if (mPagerPosition >= mCustomSimpleCardList.size()){
         finish();
         return;
    }
    
    // A card deleted elsewhere closes the screen. The toast appears only on first creation, so a
    // rotation or restore does not repeat it.
    if (!DBManager.mCard.queryCardExist(mCustomSimpleCardList.get(mPagerPosition).mID, 1)) {
        if (icicle == null) {
        	Toast.makeText(this, R.string.Tip_NoCard_Deleted,
                  Toast.LENGTH_LONG).show();
        }
        finish();
        return;
      }
    
    // Cover-flow mode shows only the card at the index and returns early. This leaves
    // mCardViewerPagerFragment null, which is why onActivityResult checks it. The extra is read
    // from the intent even when restoring from saved state.
    if (getIntent().getBooleanExtra(INTENT_ID_COVER_FLOW, false)) {
      getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout_CardViewerFragment,
          CoverFlowViewerFragment.newInstance(mCustomSimpleCardList.get(mPagerPosition).mID)).commit();
      return;
    }
    // Using replace() on the same container means a recreated activity swaps out any fragment that
    // the fragment manager restored.
    mCardViewerPagerFragment = CardViewerPagerFragment.newInstance(mQueryListType);
    getSupportFragmentManager().beginTransaction()
    .replace(R.id.frameLayout_CardViewerFragment, mCardViewerPagerFragment)
    .commit();
 
  }

  @Override
  protected void onDestroy() {
    Log.d(TAG, "onDestroy");
    super.onDestroy();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    Log.d(TAG, TAG + " onSaveInstanceState");
    super.onSaveInstanceState(outState);
    // These keys must match the ones read in onCreate. The static card list is not part of the
    // saved state.
    outState.putInt("mQueryListType", mQueryListType);
    outState.putInt("mPagerPosition", mPagerPosition);
  }

  /**
   * Receives messages from the calls SaveCardTask hands it to. It is created during field
   * initialization on the activity's thread, so handleMessage runs there and not in the background
   * task.
   */
  private Handler mHandler = new Handler() {
      @Override
      public void handleMessage(final Message msg) {
        PPLog.debugLog("20190219","receive message : " + msg.what);
        switch (msg.what) {
          // Message 4 with arg1 0 carries a PlusCardNumberResponse. When the response is present
          // and its message does not count as valid text, the card limit and used count are stored
          // and the evaluation status is set to 0.
          case 4:
              if (msg.arg1 == 0) {
                  final PlusCardNumberResponse response = (PlusCardNumberResponse) msg.obj;
                  if (response != null && !StringUtil.isValid(response.message)){
                      AppPreferenceManager.setMaxCardLimit(CardViewerActivity.this, response.data.maxCardLimit);
                      AppPreferenceManager.setUsedCardNumber(CardViewerActivity.this, response.data.currentCardNumber);
                      AppPreferenceManager.setEvaluationStatus(CardViewerActivity.this, 0);
                  }
              } 
          	break;
          case com.zenvetia.bcr.worldcard.exchange.Salesforce_IO.MESSAGE_SALESFORCE_STEP_COUNT:
              PPLog.releaseLog("20190219","Salesforce Service step: arg1 = " + msg.arg1);
              PPLog.releaseLog("20190219","Salesforce Service step: arg2 = " + msg.arg2);
          	break;
          // A null error text is stored as an empty string, so the list never holds null and
          // toLowerCase below cannot fail on it.
          case com.zenvetia.bcr.worldcard.exchange.Salesforce_IO.MESSAGE_SALESFORCE_ERROR_HAPPENED:
              String msgStringTemp = "";
              PPLog.releaseLog("20190219","Salesforce Service Error = " + (String)msg.obj);
        	  msgStringTemp = (String)msg.obj;
        	  if(msgStringTemp == null){
        		  msgStringTemp = "";
        	  }
        	  addErrorMessage(msgStringTemp);

        	  
			  // Field names in brackets are matched case-insensitively. For example, "Required
			  // fields are missing: [LastName]" lowercases to contain "[lastname]" and adds
			  // "last_name", but it does not match "[name]" because a letter comes before "name]".
			  // A text naming both fields adds both keys.
			  if (msgStringTemp.toLowerCase().contains("[lastname]")) {
				  synchronized (mErrorMessage) { mErrorIndicator.add("last_name"); }
			  }

        	  if (msgStringTemp.toLowerCase().contains("[name]")) {
         	      synchronized (mErrorMessage) { mErrorIndicator.add("company_name"); }
         	  }
          	break;
        }
      }
  };

  /**
   * Runs the same sync as SaveCardTask without being tied to this activity: it reads the
   * Salesforce id from mReserved1, updates or inserts the record, moves the card between the
   * uploaded and not-uploaded groups, and broadcasts the change. It neither clears nor fills the
   * shared error lists.
   */
  public static class ExportToSalesforceTask extends AsyncTask<Void, Integer, Object> {
	  
	  private CardModel mCard = null;
	  private Context mContext;
	  private Handler mHandler;
	  /**
	   * Hides the static list of the same name; it holds only the text of the last
	   * RecordContentErrorException, which is only logged.
	   */
	  private String mErrorMessage;
	  /**
	   * Optional; when null, onPreExecute creates and shows its own spinner.
	   */
	  private ProgressDialog mProgressDialog = null;
	  
	  /**
	   * context must be an Activity, because onPostExecute casts it to check isFinishing.
	   */
	  ExportToSalesforceTask(Context context,
				  CardModel model,
				  Handler handler,
				  ProgressDialog dialog)
	  {
		mHandler = handler;
		mCard = model;
		mContext = context;
		mProgressDialog = dialog;
	  }
	  
	  @Override
	  protected Object doInBackground(Void... params) {
	    boolean isSalesforceOperateSuccess = false;	   
	    try {
	    	ArrayList<String> mObjectIdList = new ArrayList<String>();
            ArrayList<String> cards2Modify = new ArrayList<String>();
            
            // mReserved1 holds the Salesforce record id. A null or empty value skips the remote
            // lookup and leads straight to an insert.
            String mSalesforceRecordId =  mCard.mReserved1;
            
            mObjectIdList.add(mCard.mID);
            // Stays Contact unless the first value of custom_record_types starts with "lead" in
            // any case. For example, "LeadPartner" gives Lead and "Contact_B2B" stays Contact.
            String sObjectClassification = "Contact";
  		  	ArrayList<CardFieldModel> custom_record_types = mCard.mNormalizedFields.get(20);
  		  
  		  	if (custom_record_types != null && !custom_record_types.isEmpty()){
  		  		CardFieldModel model = custom_record_types.get(0); 
  		  		String customRecordTypeId = model.mValue;
  		  		if (customRecordTypeId != null && !customRecordTypeId.isEmpty()) {
  		  			if (customRecordTypeId.toLowerCase().startsWith("Lead".toLowerCase())) {
  		  				sObjectClassification = "Lead";
  		  			}
  		  		}
  		  	}
  		  	
            boolean findOnRemote = false;
            if (mSalesforceRecordId != null && !mSalesforceRecordId.isEmpty()) {
          	  // A failing lookup is not caught here. It jumps to the outer catch, skipping both
          	  // update and insert, and leaves the result false.
          	  findOnRemote = Salesforce_IO.queryRecordExistingByIdAndValue("Id", mSalesforceRecordId, sObjectClassification, mContext);
            }
  		  	
        	if (mSalesforceRecordId != null && !mSalesforceRecordId.isEmpty() && findOnRemote) {
      		  cards2Modify.add(mSalesforceRecordId);
      		  try {
      			  // The update succeeds only when Salesforce returns an id for this card equal to
      			  // the stored one, ignoring case. No handler is passed to the update, while the
      			  // insert below receives mHandler.
      			  String updatedId = com.zenvetia.bcr.worldcard.exchange.Salesforce_IO.updateSalesforce(mContext, mObjectIdList, cards2Modify, null).get(mCard.mID);
      			  if(mSalesforceRecordId == null || mSalesforceRecordId.isEmpty() || updatedId == null || updatedId.isEmpty() || !mSalesforceRecordId.equalsIgnoreCase(updatedId)) {
      		          isSalesforceOperateSuccess = false; 
      			  }else {
      		          isSalesforceOperateSuccess = true;
      			  }
      		  } catch (Exception e) {
      			  PPLog.releaseLog("DevDebug","無法更新名片到 Salesforce", e);
      		  }
      	  } else {
      	      isSalesforceOperateSuccess = false; 
      	      try {
      			  // A non-empty returned id marks success and is stored in mReserved1, so the next
      			  // sync can find and update the record instead of inserting it again.
      			  String salesforceRecordID = com.zenvetia.bcr.worldcard.exchange.Salesforce_IO.insertSalesforce(mContext, mObjectIdList, mHandler).get(mCard.mID);
      			  if (salesforceRecordID != null && !salesforceRecordID.isEmpty()) {
      				  isSalesforceOperateSuccess = true;
      				  mCard.mReserved1 = salesforceRecordID;
      			  } else {
      				  isSalesforceOperateSuccess =  false;
      			  }
      		  } catch (Exception e) {
      			PPLog.releaseLog("DevDebug","無法將新名片加入到 Salesforce", e);
      		  }
      	  }
    	} catch (RecordContentErrorException e) {
    		isSalesforceOperateSuccess = false;
    		e.printStackTrace();
            mErrorMessage = e.getMessage();
            PPLog.releaseLog("DevDebug",mErrorMessage);
        } catch (Exception e) {
    	    isSalesforceOperateSuccess = false;
    	    PPLog.releaseLog("DevDebug",e.getMessage(),e);
        }


        /* 根據同步到SF的結果, 來決定要放置卡片到 Uploaded 還是 NotUploaded Group */
        if (!isSalesforceOperateSuccess) {
            /* 當還沒上傳SF, 或者上傳失敗時, 編輯的卡片會移動到 NotUploade 的 Group */
        	//Move from uploaded to not-uploaded
        	CardModelManager.addUnuploaded(mCard.mGroups);
        	CardModelManager.removeUploaded(mCard.mGroups);
        	// This also runs after an exception skipped the sync, so any failure leaves the card
        	// in the not-uploaded group.
        	DBManager.mCard.updateCompletedCard(mContext, mCard);
        } else {
            /* 當已經上傳過SF, 上傳結果成功時, 編輯的卡片會移動到 Uploaded 的 Group */
        	//Move from not-uploaded to uploaded
        	CardModelManager.removeUnuploaded(mCard.mGroups);
        	CardModelManager.addUploaded(mCard.mGroups);
        	// This write saves the group change and, after an insert, the new Salesforce id in
        	// mReserved1.
        	DBManager.mCard.updateCompletedCard(mContext, mCard);
        }
        
		  // Receivers of "com.zenvetia.update" get the changed card ids in "card_modified"; a
		  // broadcast failure is only logged.
		  String[] mUpdatedCards = {mCard.mID};
		  Intent intent = new Intent();
		  intent.setAction("com.zenvetia.update");
		  intent.putExtra("card_modified", mUpdatedCards);
		  try {
			  mContext.sendBroadcast(intent);
		  } catch (Exception e) {
			  PPLog.debugLog("20190402",e.getMessage(),e);
		  }
        
        // The result is boxed as a Boolean, which onPostExecute unboxes.
        return isSalesforceOperateSuccess;
	  }
	  
	  @Override
	  protected void onPreExecute() {
	    	super.onPreExecute();
	    	// A dialog handed to the constructor is used as is and is not shown here.
	    	if (mProgressDialog == null){
	    		mProgressDialog = new ProgressDialog(mContext);
	    		mProgressDialog.setCancelable(false);
	        	mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        	mProgressDialog.setMessage(mContext.getResources().getString(R.string.Tip_PleaseWait));
	        	mProgressDialog.show();
	    	}
	    }
	  
	  @Override
	  protected void onPostExecute(Object mIsOperationSuccess) {
		  // The dialog is dismissed only while the owning Activity is not finishing.
		  if(mProgressDialog != null && mProgressDialog.isShowing() && !((Activity)mContext).isFinishing()) {
			  mProgressDialog.dismiss();
	      }
		  
		  String[] mGroupIds = new String[mCard.mGroups.size()];
		  int index = 0;
		  for (GroupModel model : mCard.mGroups) {
			  mGroupIds[index] = String.valueOf(model.mID);
			  index++;
		  }
		  
		  if ((boolean)mIsOperationSuccess) {
			  Toast.makeText(mContext, R.string.Tip_Saved,
						Toast.LENGTH_SHORT).show();
		  } else {
			  Toast.makeText(mContext, "無法上傳，名片將會放置到未上傳區．", Toast.LENGTH_LONG).show();
		  }
		  super.onPostExecute(mIsOperationSuccess);
	  } 	  
  }
  
  
  /**
   * Non-static task bound to this activity: it uses the activity as its context, reads its
   * mProgressDialog and window, and uses the static error lists. In this class it is started only
   * from the note branch of onActivityResult.
   */
  public class SaveCardTask extends AsyncTask<Void, Integer, Object> {
	  
	  private CardModel mCard = null;
	  private String mCardID = null;
	  private Handler mHandler;
	  
	  SaveCardTask(Handler handler,
				  CardModel model,
				  String cardID)
	  {
		mHandler = handler;
		mCard = model;
		mCardID = cardID;
	  }
	  
	  @Override
	  protected void onPreExecute() {
	    	super.onPreExecute();
	    	// Keeps the screen on for the whole upload; both branches of onPostExecute clear the
	    	// flag again.
	    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    }
	  
	  @Override
	  protected Object doInBackground(Void... params) {

		  boolean isSalesforceOperateSuccess = false;
        
        //先清空回傳結果
        synchronized (mErrorMessage) {
          // Clears errors left over from an earlier run, so the failure alert shows only this
          // run's texts.
          mErrorMessage.clear();
          mErrorIndicator.clear();
        }
        
        //Update the used card number on the server.
        MainActivity.updateOfflineUsedCardNumberOnServer(CardViewerActivity.this, mHandler);
        
        ArrayList<String> mObjectIdList = new ArrayList<String>();
        ArrayList<String> cards2Modify = new ArrayList<String>();


        // The Salesforce record id, read before the local save below.
        String mSalesforceRecordId =  mCard.mReserved1;
          
        // The card is saved locally before any network call, so the edit is kept even if every
        // Salesforce step fails.
        DBManager.mCard.updateCompletedCard(CardViewerActivity.this, mCard);

        mObjectIdList.add(mCard.mID);
        String sObjectClassification = "Contact";
        ArrayList<CardFieldModel> custom_record_types = mCard.mNormalizedFields.get(20);
        
        // Stays Contact unless the first value starts with "lead" in any case; for example,
        // "LEAD_Web" gives Lead.
        if (custom_record_types != null && !custom_record_types.isEmpty()){
          	CardFieldModel model = custom_record_types.get(0); 
          	String customRecordTypeId = model.mValue;
          	if (customRecordTypeId != null && !customRecordTypeId.isEmpty()) {
          		if (customRecordTypeId.toLowerCase().startsWith("Lead".toLowerCase())) {
          			sObjectClassification = "Lead";
          		}
          	}
        }
        
        boolean findOnRemote = false;
        // Lookup errors are caught and recorded here, leaving findOnRemote false, so a failed
        // lookup falls through to an insert attempt.
        if (StringUtil.isValid(mSalesforceRecordId)) {
        	try {
        		findOnRemote = Salesforce_IO.queryRecordExistingByIdAndValue("Id", mSalesforceRecordId, sObjectClassification, CardViewerActivity.this.getApplicationContext());
        	} catch (RecordContentErrorException e) {
        		PPLog.releaseLog("20190322", "無法查詢 Salesforce", e);
        		addErrorMessage(e.getMessage());
        	} catch (Exception e) {
        		PPLog.releaseLog("20190322", "無法查詢 Salesforce", e);
        		addErrorMessage(e.getMessage());
        	}
      	  
        }
        
        if (mSalesforceRecordId != null && !mSalesforceRecordId.isEmpty() && findOnRemote) {
      	  	//Found on remote, so update the record.
      	  	cards2Modify.add(mSalesforceRecordId);
      	  	try {
      	  		// Success needs the id returned for this card to equal the stored id, ignoring
      	  		// case. For example, stored "003AB" and returned "003ab" succeed, while a null
      	  		// return fails.
      	  		String updatedId = com.zenvetia.bcr.worldcard.exchange.Salesforce_IO.updateSalesforce(CardViewerActivity.this, mObjectIdList, cards2Modify, mHandler).get(mCard.mID);
      			if(mSalesforceRecordId == null || mSalesforceRecordId.isEmpty() || updatedId == null || updatedId.isEmpty() || !mSalesforceRecordId.equalsIgnoreCase(updatedId)) {
      				isSalesforceOperateSuccess = false; 
      			}else {
      				isSalesforceOperateSuccess = true;
      			}
      	  	} catch (Exception e) {
      	  		PPLog.releaseLog("20190322", "無法更新名片到 Salesforce", e);
      	  		addErrorMessage(e.getMessage());
      	  	}
        } else {
      		//Record not found on remote, so insert it as a new one.
      		isSalesforceOperateSuccess = false;
      		try {
      			// A non-empty id marks success and is stored in mReserved1. A null or empty id
      			// leaves the result false and adds no error text.
      			String salesforceRecordID = com.zenvetia.bcr.worldcard.exchange.Salesforce_IO.insertSalesforce(CardViewerActivity.this, mObjectIdList, mHandler).get(mCard.mID);
      			if (salesforceRecordID != null && !salesforceRecordID.isEmpty()) {
    				isSalesforceOperateSuccess = true;
    				mCard.mReserved1 = salesforceRecordID;
    			}
      		} catch (Exception e) {
      			PPLog.releaseLog("20190322", "無法將新名片加入到 Salesforce", e);
      			addErrorMessage(e.getMessage());
      		}
        }


        /* 根據同步到SF的結果, 來決定要放置卡片到 Uploaded 還是 NotUploaded Group */
        if (!isSalesforceOperateSuccess) {
            /* 當還沒上傳SF, 或者上傳失敗時, 編輯的卡片會移動到 NotUploade 的 Group */
        	//Move from uploaded to not-uploaded
        	CardModelManager.addUnuploaded(mCard.mGroups);
        	CardModelManager.removeUploaded(mCard.mGroups);
        	// The card is saved a second time, after the group move, so the group change and any
        	// new mReserved1 are written to the database.
        	DBManager.mCard.updateCompletedCard(CardViewerActivity.this, mCard);
        } else {
            /* 當已經上傳過SF, 上傳結果成功時, 編輯的卡片會移動到 Uploaded 的 Group */
        	//Move from not-uploaded to uploaded
        	CardModelManager.removeUnuploaded(mCard.mGroups);
        	CardModelManager.addUploaded(mCard.mGroups);
        	DBManager.mCard.updateCompletedCard(CardViewerActivity.this, mCard);
        }
            
        PPLog.debugLog("20190326","正要發送編輯完成的廣播 id = " + mCard.mID + ", Salesforce Op Result = " + isSalesforceOperateSuccess);
        
        
        String[] mUpdatedCards = {mCard.mID};
		Intent intent = new Intent();
		intent.setAction("com.zenvetia.update");
		intent.putExtra("card_modified", mUpdatedCards);
		try {
			CardViewerActivity.this.sendBroadcast(intent);
		} catch (Exception e) {
			PPLog.debugLog("20190402",e.getMessage(),e);
		}
        
        return isSalesforceOperateSuccess;
      }
	  
	  @Override
	  protected void onPostExecute(Object mIsOperationSuccess) {
		  // mProgressDialog here is the activity's field set in onActivityResult; it is dismissed
		  // only while the activity is not finishing.
		  if(mProgressDialog != null && mProgressDialog.isShowing() && !CardViewerActivity.this.isFinishing()) {
			  mProgressDialog.dismiss();
	      }
		  
		  String[] mGroupIds = new String[mCard.mGroups.size()];
		  int index = 0;
		  for (GroupModel model : mCard.mGroups) {
			  mGroupIds[index] = String.valueOf(model.mID);
			  index++;
		  }
		  
		  if ((boolean)mIsOperationSuccess) {
			  Toast.makeText(CardViewerActivity.this, R.string.Tip_Saved,
						Toast.LENGTH_LONG).show();
			  CardViewerActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			  super.onPostExecute(mIsOperationSuccess);
		  } else {
			  CardViewerActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			  String errorMessage = "";
			  // Joins the error texts in the order they were added. Each later entry is preceded
			  // by a newline once the text built so far counts as valid for StringUtil.isValid, so
			  // entries A and B give A, a newline, then B.
			  for (String err : mErrorMessage) {
				  if (StringUtil.isValid(errorMessage)){
					  errorMessage += "\n";
			  		  errorMessage += err;
			  	  } else {
			  		errorMessage = err;
			  	  }
			  }
			  String showMessage = String.format(getString(R.string.Com_upload_Note_fail), errorMessage);
			  // When the activity is already finishing, no alert is shown, so a failed upload then
			  // ends without any message.
			  if (!CardViewerActivity.this.isFinishing()) {
				  MainActivity.DisplayDefaultStyleAlertDialog(CardViewerActivity.this, null, true, true, "",
							showMessage, getString(R.string.Com_Button_close), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
					                dialog.dismiss();
					            }
							}, null, null, null, null);
			  }
		  }
	  } 	  
  }
  
}
