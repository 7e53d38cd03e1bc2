/*
 * Runs batch business-card recognition in the background for clients bound through the IRecognize
 * binder. startRecognize schedules a RecognizerTask on the AsyncTask thread pool. The task
 * repeatedly queries the database for pending batch cards and prepares each card's front and rear
 * images. It passes them to the native recognizer along with the app's signing signature, parses
 * the returned text into a CardModel and stores it. A small marker file holding the current card
 * ID is written before each card and deleted after it, so a marker found at the start of a pass
 * names a card whose work did not reach that deletion, and that card's batch row is then deleted.
 * The binder, the background task and onPostExecute coordinate only through the boolean fields
 * below.
 */
package com.zenvetia.bcr.worldcard.services;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.zenvetia.bcr.JNISDK;
import com.zenvetia.bcr.worldcard.activities.MainActivity;
import com.zenvetia.bcr.worldcard.aidl.IRecognize;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.managers.DBManager;
import com.zenvetia.bcr.worldcard.managers.ImageManager;
import com.zenvetia.bcr.worldcard.managers.VersionManager;
import com.zenvetia.bcr.worldcard.managers.database.Batch;
import com.zenvetia.bcr.worldcard.managers.database.Card;
import com.zenvetia.bcr.worldcard.models.batch.BatchModel;
import com.zenvetia.bcr.worldcard.models.batch.ModelInfo;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.bcr.worldcard.models.group.GroupModel;
import com.zenvetia.bcr.worldcard.utilities.BitmapUtil;
import com.zenvetia.bcr.worldcard.utilities.DateTimeUtil;
import com.zenvetia.bcr.worldcard.utilities.FileUtil;
import com.zenvetia.bcr.worldcard.utilities.LogUtil;
import com.zenvetia.bcr.worldcard.utilities.ParserUtil;
import com.zenvetia.enhance.JNISDK_ENHANCE;
import com.zenvetia.ppbasicsupport.PPLog;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Bound service that works through pending batch cards in the database: it recognizes each card's
 * images, stores the parsed card, marks the batch row and broadcasts progress under the action
 * "com.zenvetia.update".
 */
public class BatchRecognizeService extends Service {

    /**
     * Signing certificates read once in onCreate; element 0 is turned into its char string and
     * passed to the native recognizer for every image. Stays null if the package lookup fails.
     */
    private Signature[] mSignature = null;
    /**
     * App data directory plus a trailing separator, handed to the native recognizer as bytes for
     * every image.
     */
    private String mDBPath = "";
    /**
     * Set by startRecognize and cleared by stopRecognize and at the end of doInBackground;
     * onPostExecute starts a new task when it finds this still true.
     */
    private boolean mIsRunning = false;
    /**
     * Stop request, checked at the top of each outer loop pass and before and after each card; the
     * task resets it to false when it acts on it.
     */
    private boolean mIsStop = false;
    /**
     * True from the moment a RecognizerTask is scheduled until its onPostExecute runs, so a second
     * task cannot start while one is live.
     */
    private boolean mIsRecognizing = false;
    /**
     * When true, progress broadcasts are not sent; set from stopRecognize's argument and reset to
     * false by startRecognize.
     */
    private boolean mIsDestroy = false;

    /**
     * Marker file name inside the data directory, holding the ID of the card currently being
     * processed.
     */
    private final static String BATCH_FLAG_FILE = "wcm_batch.txt";

    @Override
    public void onCreate(){
        super.onCreate();
        // The signature is looked up only when not already loaded, so a repeated onCreate keeps
        // the first result.
        if(mSignature == null){
            try {
                PackageInfo packageInfo=getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
                mSignature = packageInfo.signatures;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        mDBPath = getApplicationInfo().dataDir + File.separator;
    }

    /**
     * Starting the service with an Intent alone begins no recognition; work starts only through
     * startRecognize on the binder.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    /**
     * Every client receives the same stub, so all bound clients share one set of run flags.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Writes cardID as one modified-UTF-8 string, replacing any earlier content because the stream
     * is opened without append. Returns false on any IOException, and the caller then skips the
     * card's recognition and marks it with status 2.
     */
    private boolean generateFlag(String cardID) {
        try {
            String tmpImagePath = getApplicationInfo().dataDir + File.separator + BATCH_FLAG_FILE;
            File file = new File(tmpImagePath);
            FileOutputStream outputStream = new FileOutputStream(file);
            DataOutputStream dos = new DataOutputStream(outputStream);
            // readFlag() reads this back with readUTF()
            dos.writeUTF(cardID);

            dos.close();
            outputStream.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Only existence is tested, so an empty or unreadable marker still counts; readFlag then
     * returns null and only the file is deleted.
     */
    private boolean checkFlag() {
        String tmpImagePath = getApplicationInfo().dataDir + File.separator + BATCH_FLAG_FILE;
        File file = new File(tmpImagePath);

        return file.exists();
    }

    private void deleteFlag() {
        String tmpImagePath = getApplicationInfo().dataDir + File.separator + BATCH_FLAG_FILE;
        File file = new File(tmpImagePath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Reads UTF strings until no bytes are reported available and keeps the last one. Returns null
     * when the file is missing or any read fails, for example on a file cut off in the middle of a
     * string.
     */
    private String readFlag() {
        String response = null;

        try {
            String tmpImagePath = getApplicationInfo().dataDir + File.separator + BATCH_FLAG_FILE;
            File file = new File(tmpImagePath);
            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                BufferedInputStream bos = new BufferedInputStream(fis);
                DataInputStream dos = new DataInputStream(bos);

                try {
                    while (dos.available() != 0) {
                        response = dos.readUTF();
                    }
                } finally {
                    dos.close();
                    bos.close();
                    fis.close();
                }
            }
        }catch(FileNotFoundException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Index of the first info for the given side (0 front, others rear), or fallback if none.
     */
    private int getSideInfoIndex(BatchModel model, int side, int fallback) {
        // Only side 0 counts as front, and any nonzero side matches a rear request. For infos with
        // sides [1, 0], a front lookup returns 1 and a rear lookup returns 0; for [0, 0] a rear
        // lookup finds nothing and returns the fallback.
        for (int i = 0; i < model.mInfos.size(); i++) {
            if ((model.mInfos.get(i).mCardSide == 0) == (side == 0)) {
                return i;
            }
        }
        return fallback;
    }

    private IRecognize.Stub mBinder = new IRecognize.Stub() {

        // Created on first start and then reused; it holds no state of its own.
        private BatchRecognizeService.BatchRecognizeThread mThread = null;

        @Override
        public void startRecognize() throws RemoteException {

            PPLog.debugLog("20190401", "IRecognize startRecognize mIsRunning=" + mIsRunning);

            if (mThread == null) {
                mThread = new BatchRecognizeService.BatchRecognizeThread();
            }
            mIsDestroy = false;
            PPLog.debugLog("20190401", "mIsRunning = " + mIsRunning);
            // A start while a run is active is ignored. If the task has already cleared mIsRunning
            // but has not yet reached onPostExecute, this check passes, run() finds mIsRecognizing
            // still true and does nothing, and onPostExecute picks up the request.
            if (!mIsRunning) {
                mIsStop = false;
                mIsRunning = true;
                // run() is called directly, so it executes on the binder thread that delivered the
                // call; it only schedules the AsyncTask and returns, so the remote caller does not
                // wait for recognition.
                mThread.run();
            }
        }

        @Override
        public void stopRecognize(boolean isDestroy) throws RemoteException {
            // The native call in progress is not interrupted; the task notices mIsStop only
            // between cards, so the current card is finished, stored and broadcast first. Clearing
            // mIsRunning also keeps onPostExecute from starting another task.
            mIsDestroy = isDestroy;
            mIsStop = true;
            mIsRunning = false;
        }

        @Override
        public boolean isRecognize() throws RemoteException {
            // Reports whether a task is scheduled or running, so it stays true until onPostExecute
            // even after stopRecognize has cleared mIsRunning.
            return mIsRecognizing;
        }
    };

    /**
     * Never handed to a Thread here; callers invoke run() directly, and it only starts a
     * RecognizerTask unless one is already live.
     */
    public class BatchRecognizeThread implements Runnable {

        @Override
        public void run() {

            PPLog.debugLog("20190409", "mIsRecognizing = " + mIsRecognizing);
            if (!mIsRecognizing) {
                mIsRecognizing = true;
                RecognizerTask recognizerTask = new RecognizerTask();
                // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
                // queuing behind them on the default serial executor.
                recognizerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                PPLog.debugLog("20190409", "開始 RecognizerTask");
            }
        }
    }

    public class RecognizerTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PPLog.debugLog("20190409", "辨識的 AsyncTask 準備執行");
        }

        @Override
        protected Void doInBackground(Void... params) {
            PPLog.debugLog("20190409", "辨識的 AsyncTask 背景開始執行");
            try {

                int nImageSource = 0;
                int nRecogLang = 0;
                int nTransLang = 0;
                int nCardSide = 0;
                String strImgPath = "";
                String strBmpPath = "";
                boolean isSuccess;

                // Two result buffers of 1024 chars each, slot 0 for front text and slot 1 for rear
                // text, reused across cards and zeroed before each one.
                char[][] resultPtr = new char[2][1024];
                // Holds one batch queried from the database; it is refilled only when empty and
                // cleared after all its cards are done, so the next pass queries again.
                ArrayList<BatchModel> models = null;

                // Becomes true once at least one batch of models has been processed
                boolean isComplete = false;
                // Each pass handles a stop, cleans up a leftover marker, loads pending cards and
                // processes them. The loop ends when a query returns nothing, when a stop is seen,
                // or on an exception.
                while(true) {

                    PPLog.debugLog("20190409", "辨識的 AsyncTask執行中, mIsStop = " + mIsStop);
                    // Stopping here skips the final broadcast sent from the empty-queue branch
                    // below.
                    if (mIsStop) {
                        mIsStop = false;
                        break;
                    }

                    PPLog.debugLog("20190409", "辨識的 AsyncTask執行中, checkFlag() = " + checkFlag());
                    // A marker still present means the earlier card's work ended before its
                    // deleteFlag, for instance through the catch at the bottom; that card's batch
                    // row is removed rather than retried.
                    if (checkFlag()) {
                        String getCardID = readFlag();
                        PPLog.debugLog("20190409", "辨識的 AsyncTask執行中, getCardID = " + getCardID);
                        if (getCardID != null) {
                            DBManager.mBatch.deleteBatchCard(getCardID);
                        }
                        deleteFlag();

                    }

                    PPLog.debugLog("20190409", "還沒有拿取之前, models = " + models);
                    if (models == null || models.size() == 0) {
                        models = DBManager.mBatch.queryBatchCardCount(BatchRecognizeService.this);
                        PPLog.debugLog("20190409", "拿取之後 models = " + models);

                        if (models != null) {
                            PPLog.debugLog("20190409", "拿取之後 models.size = " + models.size());
                        }

                    }

                    if (models != null && models.size() > 0) {

                        // Starts at the batch size and drops by one per card, so with 3 cards the
                        // broadcasts carry 2, 1 and 0.
                        int count = models.size();

                        for (BatchModel model : models) {

                            Log.i("ZenveTia", "BatchRecognize Start CardID=" + model.mCardID);
                            Log.i("ZenveTia", "BatchRecognize mIsStop=" + mIsStop);

                            PPLog.debugLog("20190409", "mIsStop = " + mIsStop);
                            // The card reached here is left unprocessed; the break leads to
                            // models.clear() and then to the stop check at the top of the next
                            // pass, which ends the loop.
                            if (mIsStop) {
                                PPLog.debugLog("20190409", "資料沒有拿完就結束了");
                                deleteFlag();
                                break;
                            }

                            // The marker is written before any file or native work for the card,
                            // so a failure partway through leaves it behind for the next pass.
                            if (generateFlag(model.mCardID)) {

                                // A card with no infos gets no recognition, no stored CardModel
                                // and no status update; only its marker is removed.
                                if (model.mInfos != null && model.mInfos.size() > 0) {

                                    // Zeroing means a side with no image, or one the engine leaves
                                    // empty, parses as empty text and not as the previous card's
                                    // result.
                                    for (int i = 0; i < resultPtr.length; i++) {
                                        Arrays.fill(resultPtr[i], 0, resultPtr[i].length, (char) 0);
                                    }

                                    boolean isFrontProcessed = false;
                                    boolean isRearProcessed = false;
                                    boolean isFront = true;

                                    isSuccess = true;

                                    // At most one front and one rear image are recognized per
                                    // card; later infos for a side already seen are skipped.
                                    for (ModelInfo info : model.mInfos) {

                                        PPLog.debugLog("20190409", "這個圖片是正面還是背面? " + info.mCardSide);
                                        PPLog.debugLog("20190409", "目前要找的是正面嗎? " + isFront);
                                        PPLog.debugLog("20190409", "正面找到了嗎? " + isFrontProcessed);
                                        PPLog.debugLog("20190409", "背面找到了嗎? " + isRearProcessed);

                                        // With infos whose sides are [0, 1, 0], the first front
                                        // and the rear are processed and the second front is
                                        // skipped.
                                        if (info.mCardSide == 0) {
                                            if (!isFrontProcessed) {
                                                isFrontProcessed = true;
                                                isFront = true;
                                            } else {
                                                continue;
                                            }
                                        } else {
                                            if (!isRearProcessed) {
                                                isRearProcessed = true;
                                                isFront = false;
                                            } else {
                                                continue;
                                            }
                                        }

                                        if (!isFrontProcessed && !isRearProcessed) {
                                            PPLog.debugLog("20190409", "找不到正面圖");
                                        }

                                        // The image path depends only on card ID and side, so the
                                        // chosen info supplies just the languages, zoom, process
                                        // type and angle.
                                        strImgPath = ImageManager.getCardImagePath(model.mCardID, isFront);

                                        PPLog.debugLog("20190403", "CardID = " + model.mCardID + ", 影像位置 : " + strImgPath);
                                        if (strImgPath.toLowerCase().contains("IMG_20190322_113226.jpg".toLowerCase())) {
                                            PPLog.debugLog("20190403", "目標檔案 " + strImgPath + ", ID = " + model.mCardID);
                                        }

                                        nRecogLang = info.mRecogLang;
                                        nTransLang = model.mTransLang;
                                        nCardSide = info.mCardSide;
                                        nImageSource = model.mImageSource;

                                        // Only the front image is brought in from the temp load
                                        // path. The rear image is read from its card image path as
                                        // it stands.
                                        if (nCardSide == 0) {
                                            String tmpImgPath = ImageManager.getTempLoadImagePath(model.mCardID);
                                            PPLog.debugLog("20190409", "CardID = " + model.mCardID + ", getTmpImagePath : " + tmpImgPath);
                                            PPLog.debugLog("20190409", "CardID = " + model.mCardID + ", getTmpImagePath 檔案存在嗎? : " + FileUtil.isFileExists(tmpImgPath));
                                            if (FileUtil.isFileExists(tmpImgPath)) {
                                                ImageManager.deleteThumbnail(model.mCardID);
                                                BitmapFactory.Options sizeOption = BitmapUtil.getSizeOptions(tmpImgPath);
                                                int sampleSize = BitmapUtil.computeSampleSize(sizeOption.outWidth, sizeOption.outHeight, 1600, 1200);
                                                // The native resize runs when the computed sample
                                                // size is above 1 or the image has more than
                                                // 2,000,000 pixels; a 2000 by 1500 image has
                                                // 3,000,000 pixels and is resized even with a sample
                                                // size of 1. Otherwise the file is just renamed into
                                                // place.
                                                if (sampleSize > 1 || sizeOption.outWidth * sizeOption.outHeight > 2000000) {
                                                    JNISDK.JpegFileResize(tmpImgPath.getBytes(), sampleSize, 1600, strImgPath.getBytes());
                                                } else {
                                                    FileUtil.renameFile(tmpImgPath, strImgPath);
                                                }
                                            } else {
                                                PPLog.debugLog("20190409", "為什麼 getTmpImagePath 不存在? " + tmpImgPath);
                                            }
                                        }

                                        // Intermediate per-side bitmap that may be written by the
                                        // enhancement step and is removed once this side is done.
                                        strBmpPath = ImageManager.getCardBitmapPath(model.mCardID, isFront);
                                        PPLog.debugLog("20190409", "CardID = " + model.mCardID + ", getBitmapPath : " + strBmpPath);

                                        // Only source 1 goes through enhancement. The colour block
                                        // array is filled with -1 before the call, which writes to
                                        // both the bitmap path and the image path.
                                        if (nImageSource == 1) {
                                            byte[] data = FileUtil.readBytesFromFile(strImgPath);
                                            if (data != null) {
                                                int[] colorBlock = new int[8];
                                                for (int i = 0; i < colorBlock.length; i++) {
                                                    colorBlock[i] = -1;
                                                }

                                                int isImageProcessed = JNISDK_ENHANCE.AutoImageProcess(data, info.mZoomSize, info.mImageProcessType, colorBlock, strBmpPath.getBytes(), strImgPath.getBytes(), 1);
                                                PPLog.debugLog("20190409", "CardID = " + model.mCardID + ", 影像處理結果 : " + isImageProcessed);

                                            } else {
                                                // A read failure marks the card with status 2 at
                                                // once, but processing goes on, and the status is
                                                // written again from isSuccess after the side loop.
                                                DBManager.mBatch.updateBatchCard(model.mCardID, 2);
                                                PPLog.debugLog("20190409", "CardID = " + model.mCardID + ", 影像處理結果 : 檔案讀取失敗");
                                            }
                                        }
                                        byte[] raw = null;
                                        int isJpeg = 1;
                                        // The processed bitmap is preferred when it exists and is
                                        // not empty, sent with isJpeg 0; otherwise the JPEG is
                                        // sent with isJpeg 1. The initial value is replaced in
                                        // both branches.
                                        raw = FileUtil.readBytesFromFile(strBmpPath);
                                        if (raw == null || raw.length == 0) {
                                            raw = FileUtil.readBytesFromFile(strImgPath);
                                            isJpeg = 1;
                                        } else {
                                            isJpeg = 0;
                                        }

                                        // Angle in quarter turns, so 270 becomes 3; for sources 1
                                        // and 2 it is replaced below.
                                        byte nOrientation = (byte) (info.mAngle / 90);

                                        // 呼叫函式時設成-1，讓引擎自動判斷方向。
                                        if(raw != null) {

                                            if (nImageSource == 1 || nImageSource == 2) {
                                                nOrientation = -1;
                                            }

                                            Log.d("ZenveTia", "Batch Understanding_BizCard_Batch isJpeg=" + isJpeg);
                                            Log.d("ZenveTia", "Batch Understanding_BizCard_Batch raw.length=" + raw.length);
                                            LogUtil.writeToLogFile(getApplicationContext(), "Understanding_BizCard_Batch=" +   mIsStop + "\n");
                                            // resultPtr is indexed by side, 0 for front and 1 for
                                            // rear. An exception here or anywhere in the loop,
                                            // including one from mSignature, ends the whole run
                                            // through the outer catch.
                                            int rtn_code = JNISDK.Understanding_BizCard_Batch(mDBPath.getBytes(), raw, isJpeg, info.mZoomSize, resultPtr[isFront ? 0 : 1], nOrientation, (byte) nRecogLang, (byte) nTransLang, mSignature[0].toCharsString().getBytes()); // 進行辨識

                                            Log.d("ZenveTia", "Batch rtn_code = " + rtn_code);

                                            // A positive return code is passed to
                                            // JpegFileRotation, which writes back to the same
                                            // image path; this happens only for sources 1 and 2,
                                            // where the orientation was left to the engine.
                                            if ((nImageSource == 1 || nImageSource == 2) && rtn_code > 0){
                                                Log.d("ZenveTia", "Batch JpegFileRotation start");
                                                JNISDK.JpegFileRotation(strImgPath.getBytes(), rtn_code, strImgPath.getBytes());
                                                Log.d("ZenveTia", "Batch JpegFileRotation end");
                                            }

                                            // Only a negative code counts as failure, and zero
                                            // counts as success. One failing side, or a side with
                                            // no readable image, marks the whole card.
                                            if (rtn_code < 0) {
                                                isSuccess =  false;
                                            }
                                        } else {
                                            isSuccess =  false;
                                        }

                                        // Runs for every processed side whether or not recognition
                                        // succeeded; the JPEG at strImgPath stays on disk.
                                        FileUtil.deleteFile(strBmpPath);
                                    }

                                    Log.d("ZenveTia", "Batch isSuccess = " + isSuccess);

                                    // Parse string format into object.
                                    ParserUtil.PARSER_PARAM parser_param = new ParserUtil.PARSER_PARAM();
                                    parser_param.mUILanguage = VersionManager.getUILanguage(BatchRecognizeService.this); // Parser Language
                                    parser_param.mCardType = 0; // 這個參數固定是0
                                    parser_param.mIsPhoneFormat = AppPreferenceManager.getAutoPhoneFormatValue(BatchRecognizeService.this); // 電話號碼自動格式化
                                    parser_param.mIsAddCountryCode = AppPreferenceManager.getAutoPhoneCountryCodeValue(BatchRecognizeService.this); // 電話號碼自動加上國碼

                                    // Fill necessary value into card_model.
                                    CardModel card_model = new CardModel();
                                    card_model.mID = model.mCardID; // 名片ID

                                    // Computed once, so created, modified and recognized times are
                                    // identical; the pattern contains a literal T and Z.
                                    card_model.mCreatedTime = DateTimeUtil.convertUnixTimeToString(DateTimeUtil.getCurrentUnixTime(), "yyyy-MM-dd'T'HH:mm:ss'Z'");
                                    card_model.mModifiedTime = card_model.mCreatedTime;

                                    card_model.mRecognizedTime = card_model.mCreatedTime;

                                    // 設置此名片所屬的群組
                                    GroupModel group = new GroupModel();
                                    // Every card stored by this service goes into group 201.
                                    // model.mGroupID is used only for the broadcast below.
                                    group.mID = 201; // 所屬群組
                                    card_model.mGroups.add(group);

                                    card_model.mReserved2 = "";

                                    LogUtil.writeToLogFile(BatchRecognizeService.this, "insertCompletedCard CardID=" + model.mCardID + "\n");
                                    // 無論辨識成功或失敗都一定要儲存此名片至資料庫
                                    if (model.mInfos.size() >= 2) { // 正反面名片
                                        PPLog.debugLog("20190409", "找到正反兩面的名片圖");
                                        PPLog.debugLog("20190409", "看看正面的辨認語系是: " + String.valueOf(model.mInfos.get(0).mRecogLang));
                                        PPLog.debugLog("20190409", "看看背面的辨認語系是: " + String.valueOf(model.mInfos.get(1).mRecogLang));
                                        // The fallbacks 0 and 1 keep both indexes valid when a
                                        // side is missing, because this branch has at least two
                                        // infos.
                                        int frontIdx = getSideInfoIndex(model, 0, 0);
                                        int rearIdx = getSideInfoIndex(model, 1, 1);
                                        card_model.mFrontRecognizedLang = String.valueOf(model.mInfos.get(frontIdx).mRecogLang);  // 正面辨識語系
                                        card_model.mRearRecognizedLang = String.valueOf(model.mInfos.get(rearIdx).mRecogLang);   // 背面辨識語系

                                        // Slot 0 is parsed as the front and slot 1 as the rear,
                                        // each with the language of the first info for that side.
                                        for (int i = 0 ; i < resultPtr.length ; i++) {
                                            if (i == 0) {
                                                parser_param.mCardSide = 0;  // 0: Front, 1(or others): Back.
                                            } else {
                                                parser_param.mCardSide = 1;  // 0: Front, 1(or others): Back.
                                            }

                                            parser_param.mRecogLang = (byte) model.mInfos.get(i == 0 ? frontIdx : rearIdx).mRecogLang;

                                            ParserUtil.parseKernelResult(BatchRecognizeService.this, card_model, resultPtr[i], parser_param);
                                        }

                                        // Runs after all parsing, so it sees the fields gathered
                                        // from both sides.
                                        CardModelManager.filterEmptyOrDuplicateFields(card_model.mNormalizedFields);

                                        DBManager.mCard.insertCompletedCard(BatchRecognizeService.this, card_model, false, false, false);
                                    } else if (model.mInfos.size() == 1) { // 只有拍到半面名片
                                        PPLog.debugLog("20190409", "只有找到一面的名片圖(那就當作前面了)");
                                        PPLog.debugLog("20190409", "看看他的辨認語系是: " + String.valueOf(model.mInfos.get(0).mRecogLang));
                                        card_model.mFrontRecognizedLang = String.valueOf(model.mInfos.get(0).mRecogLang);  // 正面辨識語系
                                        parser_param.mCardSide = 0;  // 0: Front, 1(or others): Back.
                                        parser_param.mRecogLang = (byte) model.mInfos.get(0).mRecogLang;

                                        // A lone info may be a rear image. Its text then sits in
                                        // slot 1 but is parsed with side 0 and stored as the front
                                        // language.
                                        ParserUtil.parseKernelResult(BatchRecognizeService.this, card_model, resultPtr[isFront ? 0 : 1], parser_param);

                                        CardModelManager.filterEmptyOrDuplicateFields(card_model.mNormalizedFields);

                                        DBManager.mCard.insertCompletedCard(BatchRecognizeService.this, card_model, false, true, false);

                                        // The evaluation counter is increased only in this
                                        // single-image branch, and only when there is no
                                        // subscription and the remaining count is above zero.
                                        boolean isPurchased = MainActivity.CheckSubscriptionStatus(BatchRecognizeService.this);
                                        int remainingCard = MainActivity.getLeftCardCount(BatchRecognizeService.this);

                                        if (!isPurchased && remainingCard > 0) {
                                            int cardCount = AppPreferenceManager.getEvaluationStatus(BatchRecognizeService.this);
                                            AppPreferenceManager.setEvaluationStatus(BatchRecognizeService.this, cardCount + 1);
                                        }
                                    }

                                    LogUtil.writeToLogFile(BatchRecognizeService.this, "updateBatchCard CardID=" + model.mCardID + "\n");
                                    // Status 1 only when every recognized side had image data and
                                    // a non-negative code; status 2 otherwise.
                                    if (isSuccess) {
                                        DBManager.mBatch.updateBatchCard(model.mCardID, 1);
                                    } else {
                                        DBManager.mBatch.updateBatchCard(model.mCardID, 2);
                                    }

                                    // After a rename the temp file may already be gone, and the
                                    // delete result is just logged.
                                    strImgPath = ImageManager.getTempLoadImagePath(model.mCardID);
                                    boolean isFileDeleted = FileUtil.deleteFile(strImgPath);
                                    PPLog.debugLog("20190409", "CardID = " + model.mCardID + ", 刪除暫存的影像檔案 : " + strImgPath + ", 結果 = " + isFileDeleted);
                                }

                                // The marker is removed once the card's work is done, including
                                // for cards with no infos.
                                deleteFlag();

                            } else {
                                PPLog.debugLog("20190409", "產生 UUID 失敗");
                                // Without a marker the card gets no recognition and is marked with
                                // status 2, but it is still counted and broadcast.
                                DBManager.mBatch.updateBatchCard(model.mCardID, 2);
                            }

                            --count;

                            Log.d("ZenveTia", "Batch sendBroadcast = " + model.mCardID);

                            if (!mIsDestroy) {
                                Intent intent = new Intent();
                                intent.setAction("com.zenvetia.update");
                                intent.putExtra("card_number", count);

                                Log.d("ZenveTia", "Batch [" + model.mCardID + "][" + model.mGroupID + "][" + model.mCardID + "]");

                                // The broadcast carries card_id when the main screen's group is 1,
                                // 3 or the card's own group; otherwise it carries update_category
                                // set to true.
                                if (MainActivity.mGroupID == 1 ||
                                    MainActivity.mGroupID == 3 ||
                                    MainActivity.mGroupID == model.mGroupID) {
                                    intent.putExtra("card_id", model.mCardID);
                                } else {
                                    intent.putExtra("update_category", true);
                                }
                                sendBroadcast(intent);
                            }

                            LogUtil.writeToLogFile(BatchRecognizeService.this, "BatchRecognize End CardID=" + model.mCardID + "\n");
                            Log.i("ZenveTia", "BatchRecognize End CardID=" + model.mCardID);

                            // A stop requested during this card returns right after it is stored
                            // and broadcast. This skips models.clear() and the end-of-run log
                            // lines after the catch, and mIsRunning was already cleared by
                            // stopRecognize.
                            if (mIsStop) {
                                mIsStop = false;
                                return null;
                            }
                        }

                        // Clearing forces a fresh query on the next pass, so cards added to the
                        // database during this batch are handled in the same run.
                        models.clear();
                        PPLog.debugLog("20190409", "跑完了 Models, service 卻沒有停止? 要回去 Database 重新拿一次");
                        isComplete = true;

                    } else {    // 資料都已經拿完, 最後會 Update UI

                        PPLog.debugLog("20190409", "mIsDestroy = " + mIsDestroy);
                        if (mIsDestroy == false) {
                            Intent intent = new Intent();
                            intent.setAction("com.zenvetia.update");
                            intent.putExtra("card_id", "");
                            // card_number is 0 after at least one batch and -1 when the first
                            // query found nothing; starting with an empty queue sends -1 with an
                            // empty card_id.
                            if (isComplete) {
                                intent.putExtra("card_number", 0);
                            } else {
                                intent.putExtra("card_number", -1);
                            }
                            sendBroadcast(intent);
                        }

                        break;
                    }

                }   // While true end
            } catch (Exception e) {
                // Any exception ends the whole loop after logging; the marker may remain and is
                // cleaned up at the start of the next run.
                PPLog.debugLog("20190409", e.getMessage(), e);
            }

            // Reached after a normal end or an exception, but not after the return taken on a stop
            // request.
            mIsRunning = false;

            LogUtil.writeToLogFile(BatchRecognizeService.this, "RecognizerTask doInBackground End\n");
            PPLog.debugLog("20190409", "RecognizerTask doInBackground End, mIsRunning = " + mIsRunning);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            PPLog.debugLog("20190409", "BatchRecognizeAsyncTask 執行完畢, mIsRecognizing 要被重置為 false");
            // Runs on the main thread after doInBackground, so mIsRecognizing stays true for the
            // task's whole life.
            mIsRecognizing = false;
            // A start request that arrived after the loop ended is run now.
            if (mIsRunning) {
                new BatchRecognizeThread().run();
            }

            // notifyAll needs the monitor of mBatchSignal to be held; without this block it would
            // throw IllegalMonitorStateException.
            synchronized(MainActivity.mBatchSignal) {
                Log.i("ZenveTia", "ServiceThread mSingal.notifyAll()");
                LogUtil.writeToLogFile(BatchRecognizeService.this, "mSingal.notifyAll()\n");
                // 喚醒等待中的執行緒
                MainActivity.mBatchSignal.notifyAll();
            }
        }
    }
}
