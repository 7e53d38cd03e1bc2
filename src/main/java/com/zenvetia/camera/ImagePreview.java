/*
 * Shows a freshly captured card photo, lets the user rotate and pinch or drag it, and reports the
 * chosen next step back to the caller through setResult with a JUDGE_CODE_ID extra. onCreate reads
 * the launch extras and may run an ImageEditTask on the JPEG. It then posts
 * image_processing_finish to mImagePreviewHandler, the static handler through which every later
 * step passes. The Next, Back side and Done buttons go through checkRotate. That method writes the
 * accumulated rotation into the JPEG file, records which button was pressed, and posts the same
 * message again. On that second pass the handler may queue a batch card, start RecognizeCardTask,
 * or simply finish.
 */
package com.zenvetia.camera;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.activities.CardEditorActivity;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.models.batch.BatchModel;
import com.zenvetia.bcr.worldcard.models.batch.ModelInfo;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.salesforce.R;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.ParserUtil;
import com.zenvetia.enhance.JNISDK_ENHANCE;
import com.zenvetia.ppbasicsupport.PPLog;

import java.io.File;

/**
 * All state lives in instance fields shared by the UI callbacks, the handler and
 * RecognizeCardTask. The handler reads mIsFinish and mIsWhichFinish to tell the first display pass
 * apart from the pass that follows a button press.
 */
public class ImagePreview extends Activity {
    private FrameLayout mFrameLayoutCardImage;
    /**
     * Public and static, so code outside this activity can post to it. It is replaced each time
     * onCreate finds extras, so only the newest instance receives messages.
     */
    public static Handler mImagePreviewHandler;
    private ProgressDialog mLoadingDialog;
    private ProgressDialog mImageProcessDialog;
    private LinearLayout mLinearLayoutNext, mLinearLayoutReTake, mLinearLayoutBackSide,
            mLinearLayoutRotate, mRotateRight, mRotateLeft;
    private RelativeLayout mRelativeLayoutDone;
    private String mStorePath, mCardName;
    /**
     * Starts as a random ten-character ID, but onCreate overwrites it with the CARD_ID extra
     * whenever extras are present, and that value may be null.
     */
    private String mCardID = CardModelManager.createUniqueID(10);
    private boolean mIsIntent;
    /**
     * mIsFinish turns true only in checkRotate. From then on the handler finishes the activity
     * instead of redrawing the photo. mIsSubscripted is a snapshot taken once in onCreate.
     */
    private boolean mIsBackSide, mIsFinish, mIsSubscripted;
    private TextView mCountTV;
    private ActionBar mActionBar;
    /**
     * Accumulated clockwise rotation in degrees, always kept in 0..270 in steps of 90 by the
     * rotate buttons. It is burned into the file by checkRotate and reported as ROTATE_ANGLE.
     */
    private int mIsRotate = 0;
    private int mCount = 0;
    private boolean mIsStraightCard = false;
    /**
     * mImageProcessSetting selects the ImageEditTask mode, where 0 means no processing.
     * mIsWhichFinish holds the code of the last button sent through checkRotate: 1, 5 or 6.
     */
    private int mImageProcessSetting, mIsWhichFinish;
    private ImageEditTask.IPType mIPType;
    private PhotoView mPtv;
    private ZoomLayout mZoomLayout;
    /**
     * Static and written by the rotate buttons: 1 after a left turn, 2 after a right turn. Nothing
     * in this class reads it.
     */
    public static int mIsTurnImage = 0;
    private int mZoomLayoutWidth, mZoomLayoutHeight;
    private int mLastYTouchPos;
    private int mLastXTouchPos;
    /**
     * MODE_CROP is the one-finger drag state and MODE_ZOOM the two-finger state. Any other value,
     * including the 0 set when a second finger lifts, makes move events do nothing.
     */
    private int mTouchMode;
    /**
     * Finger spacing in pixels at the last pinch step. The next step divides by it to get the
     * scale ratio.
     */
    private float mOldDist;
    private int nNumberPoints;
    private Matrix mInverse = new Matrix();
    /**
     * Defaults, overwritten in onCreate from the recognition-language preference: the front side
     * uses false and the rear side uses true.
     */
    private Byte mFrontLanguage = (byte) 3;
    private Byte mRearLanguage = (byte) 3;
    private PointF mMidStart = new PointF();
    private Point mPrevTouch = new Point();
    private static final int MODE_CROP = 1;
    private static final int MODE_ZOOM = 2;
    private PointF mTouchStart = new PointF();
    /**
     * -1 means no earlier tap has been seen, so the first touch can never count as a double tap.
     */
    private long mLastTouchTime = -1;
    private static final long DOUBLE_TAP_TIME = 250;
    private float[] mTempXY = new float[2];
    private PointF mXYPoint = new PointF();
    /**
     * Local copy of the remaining free-card allowance. It is decremented here after each batch
     * insert.
     */
    private int mCardCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_preview);

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            mStorePath = bundle.getString("STORE_PATH");
            // mCardName is used as a full file path from here on, while mStorePath is only used
            // when copy_load_pages arrives.
            mCardID = bundle.getString("CARD_ID");
            mCardName = bundle.getString("IMAGE_NAME");
            mIsBackSide = bundle.getBoolean("BACKSIDE");
            mIsIntent = bundle.getBoolean("INTENT");
            AppPreferenceManager mAppPreferenceManager = null;
            mAppPreferenceManager = AppPreferenceManager.getInstance();
            mFrontLanguage = (byte) mAppPreferenceManager
                    .getRecognizeLanguage(this, false);
            mAppPreferenceManager = AppPreferenceManager.getInstance();
            mRearLanguage = (byte) mAppPreferenceManager.getRecognizeLanguage(
                    this, true);
            mImageProcessSetting = bundle.getInt("IMAGE_PROCESS_SETTING");
            mCount = bundle.getInt("COUNT");

            // Checked before any dialog or handler is created. A missing image therefore finishes
            // the activity without ever showing a view.
            File mCheckFileExist = new File(mCardName);
            if (!mCheckFileExist.exists()) {
                error(3);
                return;
            }
            if (mLoadingDialog == null) {
                mLoadingDialog = new ProgressDialog(ImagePreview.this,
                        R.style.transparentDialog);
                mLoadingDialog.setCancelable(false);
            }
            // Quota and subscription are read once here. The Next button queries them again fresh,
            // but the handler keeps using these snapshots.
            mCardCount = MainActivity.getLeftCardCount(ImagePreview.this);
            mIsSubscripted = MainActivity
                    .CheckSubscriptionStatus(ImagePreview.this);
            // Runs on the main thread. Every path either redisplays the photo or ends the activity
            // with a result.
            mImagePreviewHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // No message with this code is sent from this class. When it arrives, the
                    // image at mStorePath is shown instead of mCardName.
                    if (msg.what == R.id.copy_load_pages) {
                        mPtv = new PhotoView(ImagePreview.this, mStorePath);
                        FrameLayout.LayoutParams fm = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT);
                        if (mPtv == null) {
                            error(3);
                            return;
                        }
                        mPtv.setLayoutParams(fm);
                        mFrameLayoutCardImage.removeAllViews();
                        mFrameLayoutCardImage.addView(mPtv);
                        setZoomLayoutOnTouch();
                    } else if (msg.what == R.id.image_processing_finish) {
                        mLoadingDialog.dismiss();
                        if (mImageProcessDialog != null) {
                            mImageProcessDialog.dismiss();
                        }

                        // Done was pressed. With more than one card captured (mCount > 1) the card
                        // is queued for batch recognition and the camera is told to finish.
                        // Otherwise this single card is recognized right away.
                        if (mIsWhichFinish == 6) {
                            if (mCount > 1) {

                                // Queued only if subscribed or the quota snapshot is above 0.
                                // Either way the activity finishes below, so an over-quota card is
                                // dropped silently.
                                if (mIsSubscripted || mCardCount > 0) {
                                    BatchModel model = new BatchModel();
                                    model.mCardID = mCardID;
                                    model.mGroupID = MainActivity.mGroupID;
                                    model.mStatus = 0;
                                    model.mImageSource = 0;
                                    model.mTransLang = AppPreferenceManager
                                            .getInstance().getExportLang(
                                                    ImagePreview.this);
                                    ModelInfo info = new ModelInfo();
                                    info.mAngle = 0;
                                    info.mZoomSize = 1;
                                    info.mImageProcessType = mImageProcessSetting;
                                    info.mCardSide = 0;
                                    info.mRecogLang = mFrontLanguage;
                                    model.mInfos.add(info);
                                    if (mIsBackSide) {
                                        info = new ModelInfo();
                                        info.mAngle = 0;
                                        info.mZoomSize = 1;
                                        info.mImageProcessType = mImageProcessSetting;
                                        info.mCardSide = 1;
                                        info.mRecogLang = mRearLanguage;
                                        model.mInfos.add(info);
                                    }
                                    // One ModelInfo per side: side 0 is always added, and side 1
                                    // only when this preview is for a back side. Both use angle 0
                                    // because checkRotate has already rotated the file itself.
                                    DBManager.mBatch.insertBatchCard(model);

                                    // Decrements only the local copy. For example, a snapshot of 3
                                    // becomes 2 after this insert.
                                    if (!mIsSubscripted && mCardCount > 0) {
                                        mCardCount--;
                                    } else if (!mIsSubscripted
                                            && mCardCount <= 0) {
                                        if (!isFinishing()) {
                                            MainActivity
                                                    .DisplayDefaultStyleAlertDialog(
                                                            ImagePreview.this,
                                                            null, true,
                                                            true,
                                                            "",
                                                            getString(R.string.Com_Unsubscription_Limit),
                                                            null, null, null,
                                                            null,
                                                            getString(com.zenvetia.ppsalesforcesupport.R.string.Com_Button_OK),
                                                            new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	dialog.dismiss();
																}
                                                            });
                                        }
                                    }
                                }

                                if (mIsStraightCard)
                                    mIsRotate = 90;
                                // Done in batch mode returns code 0 with FINISH_CAMERA true, then
                                // broadcasts com.zenvetia.update with batch_recognize set. A
                                // failure to send is logged and ignored.
                                finishPreview(0, mIsRotate, true);
                                Intent widgertIntent = new Intent();
                                widgertIntent
                                        .setAction("com.zenvetia.update");
                                widgertIntent.putExtra("batch_recognize", true);
                                try {
                                    sendBroadcast(widgertIntent);
                                } catch (Exception e) {
                                	PPLog.debugLog("20190402", e.getMessage(), e);
                                }

                            } else {
                                // Passing one language makes RecognizeCardTask read only the front
                                // image. Passing two makes it also read the rear image and
                                // recognize it with mRearLanguage.
                                if (!mIsBackSide)
                                    new RecognizeCardTask()
                                            .executeOnExecutor(
                                                    AsyncTask.THREAD_POOL_EXECUTOR,
                                                    mFrontLanguage);
                                else
                                    new RecognizeCardTask()
                                            .executeOnExecutor(
                                                    AsyncTask.THREAD_POOL_EXECUTOR,
                                                    mFrontLanguage,
                                                    mRearLanguage);
                            }

                        } else {
                            // Next was pressed. The card is queued with the same batch model as
                            // Done, but the activity later finishes with code 5 instead of
                            // starting recognition.
                            if (mIsWhichFinish == 5) {
                                if (mIsSubscripted || mCardCount > 0) {
                                    BatchModel model = new BatchModel();
                                    model.mCardID = mCardID;
                                    model.mGroupID = MainActivity.mGroupID;
                                    model.mStatus = 0;
                                    model.mImageSource = 0;
                                    model.mTransLang = AppPreferenceManager
                                            .getInstance().getExportLang(
                                                    ImagePreview.this);
                                    ModelInfo info = new ModelInfo();
                                    info.mAngle = 0;
                                    info.mZoomSize = 1;
                                    info.mImageProcessType = mImageProcessSetting;
                                    info.mCardSide = 0;
                                    info.mRecogLang = mFrontLanguage;
                                    model.mInfos.add(info);
                                    if (mIsBackSide) {
                                        info = new ModelInfo();
                                        info.mAngle = 0;
                                        info.mZoomSize = 1;
                                        info.mImageProcessType = mImageProcessSetting;
                                        info.mCardSide = 1;
                                        info.mRecogLang = mRearLanguage;
                                        model.mInfos.add(info);
                                    }
                                    DBManager.mBatch.insertBatchCard(model);

                                    if (!mIsSubscripted && mCardCount > 0) {
                                        mCardCount--;
                                    } else if (!mIsSubscripted
                                            && mCardCount <= 0) {
                                        if (!isFinishing()) {
                                            MainActivity
                                                    .DisplayDefaultStyleAlertDialog(
                                                            ImagePreview.this,
                                                            null, true,
                                                            true,
                                                            "",
                                                            getString(R.string.Com_Unsubscription_Limit),
                                                            null, null, null,
                                                            null,
                                                            getString(com.zenvetia.ppsalesforcesupport.R.string.Com_Button_OK),
                                                            new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	dialog.dismiss();
																}
                                                            });
                                        }
                                    }
                                }
                            }
                            // The first pass, right after processing, lands here because mIsFinish
                            // is still false. The processed image at mCardName is loaded into a
                            // new PhotoView and touch handling is attached.
                            if (mIsFinish == false) {
                                mPtv = new PhotoView(ImagePreview.this,
                                        mCardName);
                                FrameLayout.LayoutParams fm = new FrameLayout.LayoutParams(
                                        FrameLayout.LayoutParams.MATCH_PARENT,
                                        FrameLayout.LayoutParams.MATCH_PARENT);
                                if (mPtv == null) {
                                    error(3);
                                    return;
                                }
                                mPtv.setLayoutParams(fm);
                                mFrameLayoutCardImage.removeAllViews();
                                mFrameLayoutCardImage.addView(mPtv);
                                setZoomLayoutOnTouch();
                            } else {
                                // After Next (5) or Back side (1) the pressed code is returned as
                                // JUDGE_CODE_ID, with FINISH_CAMERA false.
                                if (mIsStraightCard)
                                    mIsRotate = 90;
                                finishPreview(mIsWhichFinish, mIsRotate, false);
                            }
                        }
                    } else if (msg.what == R.id.image_processing_fail) {
                        mLoadingDialog.dismiss();
                        error(3);
                    } else if (msg.what == R.id.no_file_path) {
                        error(3);
                    }
                    super.handleMessage(msg);
                }
            };
            // Views are looked up before any message is handled. Messages sent with sendMessage
            // from here are queued on the main looper, so they run only after onCreate returns.
            init();
            setActionBar();
            mLoadingDialog.show();

            boolean isClip = false;
            boolean isLightAndClip = false;
            // Setting 1 is clip only, 2 is light only and 3 is both. Any other non-zero value
            // leaves mIPType null and both flags false.
            switch (mImageProcessSetting) {
                case 1:
                    mIPType = ImageEditTask.IPType.CLIP;
                    isClip = true;
                    break;
                case 2:
                    mIPType = ImageEditTask.IPType.LIGHT;
                    break;
                case 3:
                    isLightAndClip = true;
                    mIPType = ImageEditTask.IPType.LIGHT_AND_CLIP;
                    break;
            }

            // HoughTrans_Color writes eight ints into coord. These are copied as floats into
            // calValues for ImageEditTask.
            if (mImageProcessSetting != 0) {
                float[] calValues = new float[8];

                if (isClip) {
                    int[] coord = new int[8];

                    // The file is read once into memory. If getJpegBuffer returns null, coord
                    // stays all zeros and those zeros are passed on.
                    final byte[] mBufferJpg = ImageProcessingLib
                            .getJpegBuffer(mCardName);

                    if (mBufferJpg != null) {
                        JNISDK_ENHANCE
                                .HoughTrans_Color(mBufferJpg, 1, coord);
                    }

                    calValues[0] = coord[0];
                    calValues[1] = coord[1];
                    calValues[2] = coord[2];
                    calValues[3] = coord[3];
                    calValues[4] = coord[4];
                    calValues[5] = coord[5];
                    calValues[6] = coord[6];
                    calValues[7] = coord[7];
                } else {
                    int[] coord = new int[8];

                    final byte[] mBufferJpg = ImageProcessingLib
                            .getJpegBuffer(mCardName);

                    if (mBufferJpg != null) {
                        JNISDK_ENHANCE
                                .HoughTrans_Color(mBufferJpg, 1, coord);
                    }

                    calValues[0] = coord[0];
                    calValues[1] = coord[1];
                    calValues[2] = coord[2];
                    calValues[3] = coord[3];
                    calValues[4] = coord[4];
                    calValues[5] = coord[5];
                    calValues[6] = coord[6];
                    calValues[7] = coord[7];
                }

                // The task is given mImagePreviewHandler and the same file path as both its input
                // and its target name.
                PhotoInfo info = new PhotoInfo(mCardName);
                new ImageEditTask(mIPType, info, calValues, mImagePreviewHandler, mCardName,
                        isLightAndClip).execute();
            } else {
                // With processing off, the handler is fired directly, so the first display pass
                // still runs through the same path.
                Message nowSettingMessage = new Message();
                nowSettingMessage.what = R.id.image_processing_finish;
                mImagePreviewHandler.sendMessage(nowSettingMessage);
            }

        } else {
            // No extras at all leaves mCardName null, so this exits early before the File check
            // could be reached.
            error(3);
            return;
        }
    }

    /**
     * Every failure reports through RESULT_OK carrying a code, never RESULT_CANCELED. The caller
     * must read JUDGE_CODE_ID to tell a failure apart from success.
     */
    private void error(int i) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        bundle.putInt("JUDGE_CODE_ID", i);
        intent.putExtras(bundle);
        ImagePreview.this.setResult(RESULT_OK, intent);
        ImagePreview.this.finish();
    }

    /**
     * Attached only after a PhotoView is in place. Every event triggers a redraw and is consumed
     * by returning true, so the layout sees the whole gesture.
     */
    private void setZoomLayoutOnTouch() {
        mZoomLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_MASK strips the pointer index bits, so a second finger arrives as
                // ACTION_POINTER_DOWN rather than as an unknown action.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        nNumberPoints = 1;
                        zoomAndDragDown(event);
                        break;
                    case MotionEvent.ACTION_UP:
                        zoomAndDragUP(MotionEvent.ACTION_UP);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        zoomAndDragMove(event);
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // The midpoint and spacing are stored here as the pinch baseline. Zoom
                        // mode starts only if the fingers are more than 10 px apart, so two
                        // touches almost on top of each other keep dragging.
                        mOldDist = getSpacing(event);
                        getMidPoint(mMidStart, event);
                        if (mOldDist > 10f) {
                            mTouchMode = MODE_ZOOM;
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        zoomAndDragUP(MotionEvent.ACTION_POINTER_UP);
                        break;
                }
                mZoomLayout.invalidate();
                return true;
            }
        });
    }

    /**
     * Finishes with RESULT_OK and three extras. isRotate is the angle already written into the
     * file by checkRotate, or 0 if no button took that path.
     */
    private void finishPreview(int judgeCodeID, int isRotate, boolean isStraightCard) {
        Bundle bundle = new Bundle();
        bundle.putInt("JUDGE_CODE_ID", judgeCodeID);
        bundle.putInt("ROTATE_ANGLE", isRotate);
        bundle.putBoolean("FINISH_CAMERA", isStraightCard);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        ImagePreview.this.setResult(RESULT_OK, intent);
        ImagePreview.this.finish();
    }

    /**
     * Must run before any handler message, because the handler uses mFrameLayoutCardImage and
     * mImageProcessDialog. setWillNotDraw(false) is needed so invalidate redraws the ZoomLayout.
     */
    private void init() {
        mImageProcessDialog = new ProgressDialog(this);
        String mDialogText = getString(R.string.Tip_PleaseWait);
        mImageProcessDialog.setMessage(mDialogText);
        mImageProcessDialog.setCancelable(false);
        mImageProcessDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mFrameLayoutCardImage = (FrameLayout) findViewById(R.id.FrameLayout_card_image);
        mZoomLayout = (ZoomLayout) findViewById(R.id.cut_zoom_layout);
        mZoomLayout.setWillNotDraw(false);
        mLinearLayoutNext = (LinearLayout) findViewById(R.id.linearLayout_next);
        mLinearLayoutReTake = (LinearLayout) findViewById(R.id.linearLayout_re_take);
        mLinearLayoutBackSide = (LinearLayout) findViewById(R.id.linearLayout_backside);
        mRelativeLayoutDone = (RelativeLayout) findViewById(R.id.framelayout_done);
        mCountTV = (TextView) findViewById(R.id.textview_single_pic_count);
        // A zero count hides the badge but keeps its space in the layout, because it uses
        // INVISIBLE rather than GONE.
        if (mCount != 0) {
            mCountTV.setVisibility(View.VISIBLE);
            mCountTV.setText(String.valueOf(mCount));
        } else {
            mCountTV.setVisibility(View.INVISIBLE);
        }
        // A back-side preview cannot ask for yet another back side, so the button is disabled and
        // removed.
        if (mIsBackSide == true) {
            mLinearLayoutBackSide.setEnabled(false);
            mLinearLayoutBackSide.setClickable(false);
            mLinearLayoutBackSide.setBackgroundColor(Color.GRAY);
            mLinearLayoutBackSide.setVisibility(View.GONE);
        } else {
            mLinearLayoutBackSide.setVisibility(View.VISIBLE);
        }
        mLinearLayoutNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Quota and subscription are queried anew on each tap. Over quota, a warning
                // dialog is shown and the preview stays open.
                int mLeftCardCount = MainActivity
                        .getLeftCardCount(ImagePreview.this);
                boolean mIsSubscripted = MainActivity
                        .CheckSubscriptionStatus(ImagePreview.this);
                if (mIsSubscripted || mLeftCardCount > 0)
                    checkRotate(5);
                else {
                    VersionManager.showDialogLiteWarning(ImagePreview.this, false);
                }
            }
        });

        // Retake skips checkRotate, so the file is never rotated, even though the current angle is
        // still reported.
        mLinearLayoutReTake.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishPreview(4, mIsRotate, false);
            }
        });

        mLinearLayoutBackSide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkRotate(1);
            }
        });
        mRelativeLayoutDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkRotate(6);
            }
        });

        // When the preview was opened through an intent, only Retake and Done stay visible, so
        // only codes 4 and 6 can be returned.
        if (mIsIntent) {
            mLinearLayoutNext.setVisibility(View.GONE);
            mLinearLayoutBackSide.setVisibility(View.GONE);
        }
    }

    /**
     * The rotate arrows live in a custom action bar view. If the activity has no action bar, they
     * are inflated but never shown.
     */
    private void setActionBar() {
        mActionBar = getActionBar();
        mLinearLayoutRotate = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.image_preview_action_bar, null);
        mRotateLeft = (LinearLayout) mLinearLayoutRotate.findViewById(R.id.imageView_left);
        mRotateLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A left turn adds 270 modulo 360. For example, 0 becomes 270, and a right turn
                // after that gives (270+90)%360 = 0.
                mIsRotate = (mIsRotate + 270) % 360;
                mIsTurnImage = 1;
                float[] rotatePts = new float[8];
                mInverse.reset();
                // Assumes mPtv is set. A rotate tap before the first handler pass would hit a null
                // PhotoView.
                mPtv.getImageViewMatrix().invert(mInverse);
                mInverse.mapPoints(rotatePts);
                mPtv.leftRotate();
            }
        });

        mRotateRight = (LinearLayout) mLinearLayoutRotate.findViewById(R.id.imageView_right);
        mRotateRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mIsRotate = (mIsRotate + 90) % 360;
                mIsTurnImage = 2;
                float[] rotatePts = new float[8];
                mInverse.reset();
                mPtv.getImageViewMatrix().invert(mInverse);
                mInverse.mapPoints(rotatePts);
                mPtv.rightRotate();
            }
        });

        // The title and home icon are hidden so the custom view fills the whole bar.
        if (mActionBar != null) {
            mActionBar.setDisplayShowCustomEnabled(true);
            mActionBar.setCustomView(mLinearLayoutRotate, new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
            mActionBar.setIcon(new ColorDrawable(Color.TRANSPARENT));
            mActionBar.setDisplayShowTitleEnabled(false);
            mActionBar.setDisplayShowHomeEnabled(false);
        }
    }

    /**
     * Starts a one-finger gesture. It caches the layout size used for pan bounds, records the
     * start point for drag deltas, and checks the time against the previous down to spot a double
     * tap.
     */
    private void zoomAndDragDown(MotionEvent event) {
        getRealPoint(event);
        mZoomLayoutWidth = mZoomLayout.getWidth();
        mZoomLayoutHeight = mZoomLayout.getHeight();
        int xTouchPos = (int) event.getX();
        int yTouchPos = (int) event.getY();
        mLastXTouchPos = xTouchPos;
        mLastYTouchPos = yTouchPos;
        mOldDist = getSpacing(event);
        mTouchStart.set(event.getX(), event.getY());
        mTouchMode = MODE_CROP;
        // When zoomed in, the parent is stopped from intercepting, so scrolling containers do not
        // steal the drag. At base scale it may intercept again.
        if (mZoomLayout.mIsScale) {
            mZoomLayout.getParent().requestDisallowInterceptTouchEvent(true);
        } else {
            mZoomLayout.getParent().requestDisallowInterceptTouchEvent(false);
        }
        // A double tap counts only when two downs fall within DOUBLE_TAP_TIME (250 ms). For
        // example, downs at 1000 and 1200 ms toggle zoom, but 1000 and 1300 do not.
        long thisTime = System.currentTimeMillis();
        // Double tap toggles between the base scale and maximum zoom
        if (mLastTouchTime != -1 && (thisTime - mLastTouchTime) < DOUBLE_TAP_TIME) {
            mZoomLayoutWidth = mZoomLayout.getWidth();
            mZoomLayoutHeight = mZoomLayout.getHeight();
            // Any scale other than exactly 1 snaps back to mBaseScale. A scale of 1 jumps to the
            // 4x maximum, the same cap the pinch code uses.
            if (mZoomLayout.mScale != 1) {
                mZoomLayout.mScale = mZoomLayout.mBaseScale;
            } else {
                mZoomLayout.mScale = 4;
            }
            // The zoom matrix is rebuilt from identity, scaling around the layout centre. For
            // example, a 1080x720 layout uses pivot (540, 360).
            mZoomLayout.mZoomMatrix.reset();
            mZoomLayout.mZoomMatrix.postScale(mZoomLayout.mScale, mZoomLayout.mScale,
                    mZoomLayoutWidth / 2, mZoomLayoutHeight / 2);

            mZoomLayout.invalidate();
            mLastTouchTime = thisTime;
        } else {
            mLastTouchTime = thisTime;
        }

    }

    /**
     * One finger pans by the change since the last event. Two fingers either rescale, when the
     * spacing has changed by more than 10 px, or pan by the movement of their midpoint.
     */
    private void zoomAndDragMove(MotionEvent event) {
        int xTouchPos = (int) event.getX();
        int yTouchPos = (int) event.getY();
        if (nNumberPoints == 2) {
            mZoomLayout.getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (mTouchMode == MODE_CROP) {
            int xDelta = 0;
            int yDelta = 0;
            // A last x of exactly 0 is treated as having no previous point, so that step records
            // the position without moving the image.
            if (mLastXTouchPos != 0) {
                xDelta = xTouchPos - mLastXTouchPos;
                yDelta = yTouchPos - mLastYTouchPos;
            }
            mLastXTouchPos = xTouchPos;
            mLastYTouchPos = yTouchPos;
            if (xDelta != 0 || yDelta != 0) {
                // The layout rectangle is mapped through the current image matrix to find the
                // displayed image size. Panning is allowed only when that mapped size is larger
                // than the layout on some axis.
                RectF rcf = new RectF(0, 0, mZoomLayoutWidth, mZoomLayoutHeight);
                Matrix imageViewmat = mZoomLayout.getImageViewMatrix();
                if (imageViewmat != null)
                    imageViewmat.mapRect(rcf);

                if (rcf.width() > mZoomLayoutWidth || rcf.height() > mZoomLayoutHeight)
                    mZoomLayout.mOffsetMatrix.postTranslate(xDelta, yDelta);

            }
        } else if (mTouchMode == MODE_ZOOM) {
            // getSpacing returns the distance between the first two pointers. With one pointer it
            // returns the distance from the view origin instead.
            float newDist = getSpacing(event);
            float diffDist = Math.abs(newDist - mOldDist);
            // Both the new spacing and its change must exceed 10 px. This filters out jitter, so
            // small finger wobble pans instead of zooming.
            if (newDist > 10f && diffDist > 10f) {
                mZoomLayout.mIsScale = true;
                // The ratio is applied additively. For example, a spacing of 100 growing to 150
                // gives 1.5, which adds 0.5 to mScale, so 1.0 becomes 1.5.
                float scale = newDist / mOldDist;
                mZoomLayout.mScale += scale - 1;
                // The scale is capped at 4. Below mBaseScale it is clamped back and mIsScale is
                // cleared, and the base uses separate X and Y factors.
                if (mZoomLayout.mScale > 4) {
                    mZoomLayout.mScale = 4;
                    mZoomLayout.mIsScale = true;
                }
                mZoomLayout.mZoomMatrix.reset();
                // The pivot is the pinch's starting midpoint horizontally but the layout centre
                // vertically.
                if (mZoomLayout.mScale < mZoomLayout.mBaseScale) {
                    mZoomLayout.mScale = mZoomLayout.mBaseScale;
                    mZoomLayout.mIsScale = false;
                    mZoomLayout.mZoomMatrix.postScale(mZoomLayout.mBaseScaleX,
                            mZoomLayout.mBaseScaleY, mMidStart.x, mZoomLayoutHeight / 2);
                } else {
                    mZoomLayout.mZoomMatrix.postScale(mZoomLayout.mScale, mZoomLayout.mScale,
                            mMidStart.x, mZoomLayoutHeight / 2);
                }
                // The pan reference is reset to (0, 0), so the next midpoint pan step only records
                // a position instead of jumping by the distance since before the zoom.
                mOldDist = newDist;
                mPrevTouch.x = 0;
                mPrevTouch.y = 0;
            } else if (event.getPointerCount() == 2) {
                // The midpoint is cast to int before dividing. For example, x values 100.6 and
                // 201.9 sum to 302.5, truncate to 302, and give 151.
                int xTouchPos1 = (int) (event.getX(0) + event.getX(1)) / 2;
                int yTouchPos1 = (int) (event.getY(0) + event.getY(1)) / 2;
                // A (0, 0) previous point is the "no previous point" sentinel, so the first
                // two-finger move only stores the midpoint.
                if (mPrevTouch.x != 0 || mPrevTouch.y != 0) {
                    int xDelta = xTouchPos1 - mPrevTouch.x;
                    int yDelta = yTouchPos1 - mPrevTouch.y;
                    if (xDelta != 0 || yDelta != 0) {
                        RectF rcf = new RectF(0, 0, mZoomLayoutWidth, mZoomLayoutHeight);
                        Matrix imageViewmat = mZoomLayout.getImageViewMatrix();
                        if (imageViewmat != null)
                            imageViewmat.mapRect(rcf);

                        if (rcf.width() > mZoomLayoutWidth
                                || rcf.height() > mZoomLayoutHeight)
                            mZoomLayout.mOffsetMatrix.postTranslate(xDelta, yDelta);
                    }
                }
                mPrevTouch.x = xTouchPos1;
                mPrevTouch.y = yTouchPos1;
                newDist = getSpacing(event);
                mOldDist = newDist;
            }
        }
    }

    /**
     * Lifting the last finger releases the parent and clears the pointer count. Lifting one of two
     * fingers clears the mode, so the remaining finger does nothing until a new down.
     */
    private void zoomAndDragUP(int UP) {
        if (UP == MotionEvent.ACTION_UP) {
            mZoomLayout.getParent().requestDisallowInterceptTouchEvent(false);
            nNumberPoints = 0;
        } else if (UP == MotionEvent.ACTION_POINTER_UP) {
            mTouchMode = 0;
            mZoomLayout.getParent().requestDisallowInterceptTouchEvent(false);
        }
    }

    /** Determine the space between the first two fingers */
    public static float getSpacing(MotionEvent event) {
        // Example with two pointers at (0, 0) and (30, 40): the deltas are -30 and -40, so the
        // result is sqrt(900 + 1600) = 50.
        float xSpacing = event.getX();
        float ySpacing = event.getY();
        if (event.getPointerCount() > 1) {
            xSpacing = event.getX(0) - event.getX(1);
            ySpacing = event.getY(0) - event.getY(1);
        }

        return (float) Math.sqrt(xSpacing * xSpacing + ySpacing * ySpacing);
    }

    /** Calculate the mid point of the first two fingers */
    public static void getMidPoint(PointF point, MotionEvent event) {
        // Needs at least two pointers. It is called only on ACTION_POINTER_DOWN, where a second
        // finger is guaranteed.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Shared by Next (5), Back side (1) and Done (6). It records the button, rewrites the JPEG in
     * place with the accumulated rotation, and posts the finish message that the handler turns
     * into the matching exit.
     */
    private void checkRotate(int LAYOUT_BOTTOM) {

        if (mImageProcessDialog != null) {
            mImageProcessDialog.show();
        }
        // This must be set before the message is posted. Otherwise the handler would treat the
        // post as a first display pass and reload the photo.
        mIsFinish = true;
        mIsWhichFinish = LAYOUT_BOTTOM;

        // At angle 0 the file is left untouched. The same path is passed as both source and
        // destination, so the rotated image replaces the original.
        if (mIsRotate > 0) {
            JNISDK.JpegFileRotation(mCardName.getBytes(), mIsRotate, mCardName.getBytes());
        }
        // The message is queued rather than handled inline, so the wait dialog shown above can
        // appear before the handler closes it.
        Message msg = new Message();
        msg.what = R.id.image_processing_finish;
        mImagePreviewHandler.sendMessage(msg);
    }

    /**
     * Maps the touch point back through the inverse of the ZoomLayout display matrix into unzoomed
     * coordinates, truncated to whole pixels and stored in mXYPoint.
     */
    private void getRealPoint(MotionEvent event) {
        mInverse.reset();
        mZoomLayout.mDisplayMatrix.invert(mInverse);
        mTempXY[0] = event.getX();
        mTempXY[1] = event.getY();
        mInverse.mapPoints(mTempXY);
        mXYPoint.x = (int) mTempXY[0];
        mXYPoint.y = (int) mTempXY[1];
    }

    /**
     * Any key, not only Back, ends the preview with code 4, the same result as Retake.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        finishPreview(4, mIsRotate, false);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs single-card recognition off the main thread. It reads the stored image for each
     * requested side, recognizes it with that side's language, and opens CardEditorActivity with
     * the parsed results. onPostExecute then closes this preview.
     */
    private class RecognizeCardTask extends AsyncTask<Byte, Integer, Boolean> {
        private ProgressDialog mProgressDialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Byte... lang) {
            // The result stays false when any exception is caught, so those failures look the same
            // as a recognition failure.
            boolean bResult = false;

            try {
                PackageManager pm = getApplicationContext()
                        .getPackageManager();
                String packagename = getApplicationContext()
                        .getPackageName();
                PackageInfo packageInfo = pm
                        .getPackageInfo(packagename,
                                PackageManager.GET_SIGNATURES);
                // Only the first signature is used. It is passed to the recognizer as its
                // toCharsString bytes.
                Signature[] sigs = packageInfo.signatures;

                // get data dir
                String path = getApplicationContext()
                        .getApplicationInfo().dataDir + File.separator;
                // The created and recognized times are the same current UTC timestamp, formatted
                // in ISO style with a literal Z.
                CardModel cardModel = new CardModel();
                cardModel.mID = mCardID;
                cardModel.mCreatedTime = DateTimeUtil.convertUnixTimeToString(
                        DateTimeUtil.getCurrentUnixTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'");
                cardModel.mRecognizedTime = cardModel.mCreatedTime;

                // pp describes the front side and pp2 the rear side. pp2 is sent to the editor
                // even for a front-only card, with its side, language and result left unset.
                ParserUtil.PARSER_PARAM pp = new ParserUtil.PARSER_PARAM();
                pp.mUILanguage = VersionManager
                        .getUILanguage(getApplicationContext());
                pp.mCardType = 0;
                pp.mIsPhoneFormat = AppPreferenceManager
                        .getAutoPhoneFormatValue(ImagePreview.this);
                pp.mIsAddCountryCode = AppPreferenceManager
                        .getAutoPhoneCountryCodeValue(ImagePreview.this);

                ParserUtil.PARSER_PARAM pp2 = new ParserUtil.PARSER_PARAM();
                pp2.mUILanguage = VersionManager
                        .getUILanguage(getApplicationContext());
                pp2.mCardType = 0;
                pp2.mIsPhoneFormat = AppPreferenceManager
                        .getAutoPhoneFormatValue(ImagePreview.this);
                pp2.mIsAddCountryCode = AppPreferenceManager
                        .getAutoPhoneCountryCodeValue(ImagePreview.this);

                boolean bSuccess = true;
                // Each side gets its own 2048-char output buffer. It is cloned into the parser
                // parameter, so later writes to the buffer do not change it.
                char[][] mResult = new char[2][2048];
                // lang has one entry for a front-only card and two with a back side. Index 0
                // always means front and index 1 rear.
                for (int i = 0; i < lang.length; i++) {
                    byte[] imgData = null;
                    // The images are read from the card image paths for mCardID, not from
                    // mCardName. A missing file stops the loop and counts as failure.
                    if (i == 0) {
                        imgData = FileUtil.readBytesFromFile(com.zenvetia.bcr.worldcard.managers.ImageManager
                                .getCardImagePath(cardModel.mID, true));
                    } else {
                        imgData = FileUtil.readBytesFromFile(com.zenvetia.bcr.worldcard.managers.ImageManager
                                .getCardImagePath(cardModel.mID, false));
                    }
                    if (imgData == null) {
                        bSuccess = false;
                        break;
                    }
                    int exportLang = AppPreferenceManager
                            .getInstance()
                            .getExportLang(getApplicationContext());
                    // A negative return marks failure and stops processing. Zero or positive
                    // return values are accepted.
                    int iRet = JNISDK.Understanding_BizCard_Batch(
                            path.getBytes(), imgData, 1, 1, mResult[i],
                            (byte) 0, lang[i],
                            (byte) exportLang,
                            sigs[0].toCharsString().getBytes());
                    if (iRet < 0) {
                        bSuccess = false;
                        break;
                    } else {
                        // The recognized language is stored on the card as its decimal string. For
                        // example, language byte 3 is stored as "3".
                        if (i == 0) {
                            cardModel.mFrontRecognizedLang = String
                                    .valueOf(lang[i]);
                            pp.mCardSide = 0;
                            pp.mRecogLang = lang[i];
                            pp.mResult = mResult[i].clone();
                        } else {
                            cardModel.mRearRecognizedLang = String
                                    .valueOf(lang[i]);
                            pp2.mCardSide = 1;
                            pp2.mRecogLang = lang[i];
                            pp2.mResult = mResult[i].clone();
                        }
                    }
                }
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                if (bSuccess) {
                    Intent intent = new Intent(getApplicationContext(),
                            CardEditorActivity.class);
                    intent.putExtra("card_id", cardModel.mID);
                    intent.putExtra("parser_param_front", pp);
                    intent.putExtra("parser_param_rear", pp2);
                    // Editor mode 3 is used when the preview was opened through an intent, and 2
                    // otherwise.
                    if (mIsIntent) {
                        intent.putExtra("new_mode", 3);
                    } else {
                        intent.putExtra("new_mode", 2);
                    }

                    startActivity(intent);
                    // On success mIsWhichFinish becomes 0, so onPostExecute returns code 0. On
                    // failure it keeps 6, the Done code.
                    mIsWhichFinish = 0;
                }
                bResult = bSuccess;

            } catch (PackageManager.NameNotFoundException e) {
                // Both catch blocks only print the stack trace. The task still completes and the
                // preview still finishes.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bResult;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Always finishes with FINISH_CAMERA true, whether or not recognition succeeded.
            finishPreview(mIsWhichFinish, mIsRotate, true);
        }
    }

}
