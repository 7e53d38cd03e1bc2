/*
 * Runs the back camera to take business-card photos and, in mode 0, a loop of shots checked one by
 * one in ImagePreview. onCreate reads the CameraPref and builds the surface and shutter button.
 * onResume gets the permission, opens and sets up the camera, and the preview starts once both
 * camera and surface exist. Each shot is written to mStorePath plus a file name. In mode 0 the
 * ImagePreview answer in onActivityResult moves mIsBackSide, mCount, mCardID and mPref.mFileNames
 * to the next step; other modes return the path at once. onPause releases the camera, and onResume
 * opens it again.
 */
package com.zenvetia.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.salesforce.R;
import com.zenvetia.ppbasicsupport.PPLog;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照畫面. Mode 0 takes cards: each shot goes to ImagePreview, which answers what to do next
 * (back side, retake, next card, done). Modes 2 and 3 take one picture and return its path.
 */
public class Camera extends Activity implements SurfaceHolder.Callback {
    private static final String TAG = "Camera";
    private static final int REQUEST_CODE_PREVIEW = 1;
    private static final int REQUEST_CODE_PERMISSION = 2;

    /**
     * Carried in by the intent; its mFileNames array is replaced in onActivityResult each time a
     * card is queued.
     */
    private CameraPref mPref;
    /**
     * Null until onResume opens a camera and again after onPause releases it; takePicture and
     * startPreview do nothing while it is null.
     */
    private android.hardware.Camera mCamera;
    private SurfaceHolder mSurfaceHolder;
    private Button mShutterButton;

    /**
     * Comes from index 3 of the file names, the slot that onActivityResult also fills when it
     * builds names for a new card.
     */
    private String mCardID;
    /**
     * Picks file name index 1 instead of 0 for the shot, and keeps the back of a card from adding
     * to mCount.
     */
    private boolean mIsBackSide = false;
    /** Cards taken since the camera opened, the current one included. */
    private int mCount = 0;
    /** A card was queued for batch recognition with "next". */
    private boolean mIsQueued = false;
    /**
     * Keeps onResume from sending a second request while one is open; onRequestPermissionsResult
     * clears it.
     */
    private boolean mIsAskingPermission = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent must carry CAMERA_PREF; without it mPref is null and the next line throws.
        mPref = (CameraPref) getIntent().getSerializableExtra("CAMERA_PREF");
        // An array of three or fewer names leaves no card ID, so null is sent to ImagePreview.
        mCardID = mPref.mFileNames.length > 3 ? mPref.mFileNames[3] : null;

        FrameLayout layout = new FrameLayout(this);
        SurfaceView surfaceView = new SurfaceView(this);
        layout.addView(surfaceView);
        mSurfaceHolder = surfaceView.getHolder();
        // Lets surfaceCreated start the preview once the surface exists.
        mSurfaceHolder.addCallback(this);
        mShutterButton = new Button(this);
        mShutterButton.setText(R.string.Data_TakePhoto);
        mShutterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        layout.addView(mShutterButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without the permission nothing opens here; after a grant the following onResume gets
        // past this check.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (!mIsAskingPermission) {
                mIsAskingPermission = true;
                requestPermissions(new String[] {Manifest.permission.CAMERA}, REQUEST_CODE_PERMISSION);
            }
            return;
        }
        // The first back camera; the picture is turned upright for the screen's rotation.
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        try {
            // The loop stops at the first back-facing camera it opens, so info is left holding
            // that camera's data, which the rotation below reads.
            for (int id = 0; id < android.hardware.Camera.getNumberOfCameras() && mCamera == null; id++) {
                android.hardware.Camera.getCameraInfo(id, info);
                if (info.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK) {
                    mCamera = android.hardware.Camera.open(id);
                }
            }
        } catch (RuntimeException e) {
            PPLog.releaseLog(TAG, "Camera not available", e);
        }
        if (mCamera == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // Adding 360 keeps the result non-negative. Example: sensor 90 and display rotation 0 give
        // 90; sensor 90 and display rotation 1 (90 degrees) give (90 - 90 + 360) % 360 = 0; sensor
        // 0 and rotation 3 give (0 - 270 + 360) % 360 = 90.
        int rotation = (info.orientation - getWindowManager().getDefaultDisplay().getRotation() * 90 + 360) % 360;
        mCamera.setDisplayOrientation(rotation);
        android.hardware.Camera.Parameters parameters = mCamera.getParameters();
        // The saved picture gets the same turn as the preview, so it comes out upright for the
        // screen.
        parameters.setRotation(rotation);
        // A null list means the camera has no flash, so no flash mode is set.
        if (parameters.getSupportedFlashModes() != null) {
            parameters.setFlashMode(AppPreferenceManager.getCameraFlashValue(this)
                    ? android.hardware.Camera.Parameters.FLASH_MODE_AUTO : android.hardware.Camera.Parameters.FLASH_MODE_OFF);
        }
        mCamera.setParameters(parameters);
        // When the surface already exists, no surfaceCreated call is waiting to start the preview,
        // so it is started here.
        if (mSurfaceHolder.getSurface() != null && mSurfaceHolder.getSurface().isValid()) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        // Releasing here frees the camera for other apps, and nulling it makes takePicture and
        // startPreview skip until onResume opens it again.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        mIsAskingPermission = false;
        // Granted: onResume, which follows, opens the camera.
        if (requestCode == REQUEST_CODE_PERMISSION
                && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Does nothing while the camera is not yet open; onResume starts the preview in that case.
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    private void startPreview() {
        if (mCamera != null) {
            try {
                mCamera.setPreviewDisplay(mSurfaceHolder);
                mCamera.startPreview();
            } catch (IOException e) {
                PPLog.releaseLog(TAG, "Preview failed", e);
            }
        }
    }

    private void takePicture() {
        if (mCamera == null) {
            return;
        }
        // Blocks a second takePicture while one is under way; the callback turns the button back
        // on.
        mShutterButton.setEnabled(false);
        mCamera.takePicture(null, null, new android.hardware.Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, android.hardware.Camera camera) {
                mShutterButton.setEnabled(true);
                // The path is the folder plus the name, with nothing between them. Example: names
                // {"xFront.jpg", "xBack.jpg", ...} on the back side give mStorePath + "xBack.jpg".
                // A one-name array always uses index 0.
                String path = mPref.mStorePath + mPref.mFileNames[mIsBackSide && mPref.mFileNames.length > 1 ? 1 : 0];
                if (!save(data, path)) {
                    Toast.makeText(Camera.this, R.string.Tip_image_process_fail, Toast.LENGTH_LONG).show();
                    // The preview stops after a picture is taken, so it is restarted to let the
                    // user shoot again.
                    camera.startPreview();
                    return;
                }
                if (mPref.mMode == 0) {
                    if (!mIsBackSide) {
                        // Only fronts count, so a two-sided card counts once; a front retake
                        // undoes this in onActivityResult.
                        mCount++;
                    }
                    showPreview(path);
                } else {
                    Intent result = new Intent();
                    result.putExtra("JUDGE_CODE_ID", 0);
                    result.putExtra("result_camera_mode", mPref.mMode);
                    result.putExtra("result_image_path", path);
                    setResult(RESULT_OK, result);
                    finish();
                }
            }
        });
    }

    private static boolean save(byte[] data, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void showPreview(String imagePath) {
        // Two flags packed as bits: twist adds 1 and light adds 2, so both on give 3 and both off
        // give 0.
        int processSetting = (AppPreferenceManager.getImageProcessTwistValue(this) ? 1 : 0)
                + (AppPreferenceManager.getImageProcessLightValue(this) ? 2 : 0);
        Intent intent = new Intent(this, ImagePreview.class);
        intent.putExtra("STORE_PATH", mPref.mStorePath);
        intent.putExtra("CARD_ID", mCardID);
        intent.putExtra("IMAGE_NAME", imagePath);
        intent.putExtra("BACKSIDE", mIsBackSide);
        intent.putExtra("INTENT", false);
        intent.putExtra("IMAGE_PROCESS_SETTING", processSetting);
        intent.putExtra("COUNT", mCount);
        startActivityForResult(intent, REQUEST_CODE_PREVIEW);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A closed preview with no answer leaves the side, count and file names as they are.
        if (requestCode != REQUEST_CODE_PREVIEW || data == null) {
            return;
        }
        if (data.getBooleanExtra("FINISH_CAMERA", false)) {
            finish();
            return;
        }
        // An answer without a code counts as 4, a retake.
        switch (data.getIntExtra("JUDGE_CODE_ID", 4)) {
            case 1: // the back of the same card
                mIsBackSide = true;
                break;
            case 5: // card queued: a new card with its own ID and file names
                mIsBackSide = false;
                mIsQueued = true;
                mCardID = CardModelManager.createUniqueID(10);
                // The new names follow the same layout as the incoming ones: front, back, the
                // third entry kept (or "1" if there was none), then the ID at index 3.
                mPref.mFileNames = new String[] {mCardID + "Front.jpg", mCardID + "Back.jpg",
                        mPref.mFileNames.length > 2 ? mPref.mFileNames[2] : "1", mCardID};
                break;
            case 3: // error: the shot is taken again
                Toast.makeText(this, R.string.Tip_image_process_fail, Toast.LENGTH_LONG).show();
                // fall through
            default: // 4 retake
                if (!mIsBackSide) {
                    // A front retake undoes the count added in takePicture; a back retake leaves
                    // it, since backs were never counted.
                    mCount--;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Cards queued with "next" are recognized in the background once the camera closes.
        if (mIsQueued) {
            // Broadcast only when at least one card was queued with "next" since the camera
            // opened.
            Intent intent = new Intent("com.zenvetia.update");
            intent.putExtra("batch_recognize", true);
            sendBroadcast(intent);
        }
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }
}
