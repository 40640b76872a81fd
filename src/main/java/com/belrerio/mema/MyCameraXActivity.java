/*
 * Runs a CameraX still-photo screen and hands each saved photo to a crop screen, returning the
 * cropped image path to its caller. onCreate wires the views and checks the camera permission.
 * Once the permission is present, setupCamera gets the ProcessCameraProvider and bindPreview
 * attaches a preview plus one capture use case to the chosen lens. The shutter saves a JPEG, fixes
 * its rotation on a background step, scans it and launches MyCropActivity through launcherCropPic.
 * A non-empty crop result is passed back with setResult and the activity finishes. Flash, lens
 * switching, tap-to-focus and pinch zoom all act on the use case and control from the most recent
 * bind.
 */
package com.belrerio.mema;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.FocusMeteringResult;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.Preview;
import androidx.camera.core.VideoCapture;
import androidx.camera.core.ZoomState;
import androidx.camera.core.impl.utils.executor.CameraXExecutors;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;

import com.google.common.util.concurrent.ListenableFuture;
import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.camerax.CameraPreView;
import com.belrerio.mema.utils.PhotoBitmapUtils;
import com.belrerio.mema.utils.Task;
import com.belrerio.mema.utils.UriUtils;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class MyCameraXActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the camera permission prompt; onRequestPermissionsResult only reacts when
     * it gets this value back.
     */
    private static final int REQUEST_CAMERA = 20;

    private static final String TAG = "MyCameraXActivity";

    private ImageView ivBack;

    private ImageView ivShutter;

    private PreviewView previewView;

    private ProcessCameraProvider mCameraProvider;

    private LinearLayout viewCameraSwitch;

    private ImageButton ivTorch;

    /**
     * Chooses the lens. onChangeGo toggles it and every bindPreview call reads it.
     */
    private boolean isBack = true;

    /**
     * mCamera, mImageCapture and cameraControl are replaced on each bind and stay null until the
     * first bind finishes, which is why the flash, shutter, focus and zoom handlers check them for
     * null first.
     */
    private Camera mCamera;

    private VideoCapture mVideoCapture;

    private ImageCapture mImageCapture;

    private CameraControl cameraControl;

    /**
     * Flash mode applied to every newly built ImageCapture, so a lens switch keeps the user's
     * choice; changeFlashMode updates it together with the live use case.
     */
    private int curFLASH_MODE = ImageCapture.FLASH_MODE_AUTO;

    /**
     * Set by the background step of a capture to the file path behind the saved Uri, then read by
     * the UI step of the same capture.
     */
    private String picPath;

    private CameraPreView cameraPreView;

    /**
     * Target crop size read from the launching intent, -1 when absent, and forwarded unchanged to
     * the crop screen.
     */
    private int firstPicWith = -1;
    private int firstPicHeight = -1;
    /**
     * Registered as a field initializer so it exists before the activity starts, as the Activity
     * Result API requires; it receives the crop screen's outcome.
     */
    private final ActivityResultLauncher<Intent> launcherCropPic = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == RESULT_OK) {
            if (result.getData() != null) {
                final String fileUrl = result.getData().getStringExtra("TakePhotosActivity_image");
                //裁剪失败时不返回结果
                if (null != fileUrl && fileUrl.length() != 0) {
                    // Sends the cropped file path back under the same key to whoever started this
                    // screen and closes it; on any other outcome the camera stays open for another
                    // shot.
                    Intent intent = new Intent();
                    intent.putExtra("TakePhotosActivity_image", fileUrl);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化view
        setStateBarGone();
        setContentView(R.layout.activity_my_camera);

        // Views must be looked up before the permission check and the listeners below, because
        // both use them (setupCamera binds into previewView).
        initView();

        firstPicWith = getIntent().getIntExtra("width", -1);
        firstPicHeight = getIntent().getIntExtra("height", -1);

        // Either binds the camera asynchronously or asks for the permission, with binding then
        // done in onRequestPermissionsResult.
        ensureCameraPermission();

        ivShutter.setOnClickListener(this);
        viewCameraSwitch.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivTorch.setOnClickListener(this);

        // Gestures detected by the overlay view are forwarded as tap-to-focus coordinates and zoom
        // steps.
        cameraPreView.setOnCameraPreViewListener(new CameraPreView.OnCameraPreViewListener() {
            @Override
            public void previewFocus(float x, float y) {
                focus(x, y);
            }

            @Override
            public void zoom(boolean isZoomIn) {
                cameraZoom(isZoomIn);
            }
        });
    }

    private void ensureCameraPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {   // 没有相机权限
            Log.e(TAG, "no camera permission & request");
            // 进行权限申请
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        } else {
            setupCamera(previewView);
        }
    }

    private void setupCamera(PreviewView previewView) {
        // The provider arrives as a future, and the listener runs on the main executor, so binding
        // and the field writes happen on the UI thread; on failure the stack trace is only printed
        // and mCameraProvider stays null, which leaves lens switching inert.
        final ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);

        cameraProviderFuture.addListener(() -> {
            try {
                mCameraProvider = cameraProviderFuture.get();
                bindPreview(mCameraProvider, previewView);
            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
            }
        }, ContextCompat.getMainExecutor(this));
    }

    private void bindPreview(ProcessCameraProvider cameraProvider, PreviewView previewView) {
        bindPreview(cameraProvider, previewView, false);
    }

    /**
     * Builds fresh preview, video and image use cases on every call and binds the preview with
     * exactly one capture use case: video when isLongPressed is true, stills otherwise.
     */
    private void bindPreview(ProcessCameraProvider cameraProvider, PreviewView previewView, boolean isLongPressed) {

        Preview.Builder builder = new Preview.Builder();
        ImageCapture.Builder imageCaptureBuilder = new ImageCapture.Builder();

        CameraSelector cameraSelector;

        if (isBack) {
            cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
        } else {
            cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA;
        }
        //视频录制
        mVideoCapture = new VideoCapture.Builder()
                .setVideoFrameRate(25)
                .setBitRate(3 * 1024 * 1024)
                .build();

        Preview preview = builder.build();

        imageCaptureBuilder.setFlashMode(curFLASH_MODE);
        mImageCapture = imageCaptureBuilder.build();

        // Releases whatever the previous bind attached, for example the other lens's use cases,
        // before attaching the new set.
        cameraProvider.unbindAll();

        if (isLongPressed) {
            //始终录像模式
            mCamera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, mVideoCapture);
        } else {
            //始终拍照模式
            mCamera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, mImageCapture);
        }

        // Taken from the camera just bound, so focus and zoom always address the current lens.
        cameraControl = mCamera.getCameraControl();

        // The preview surface is connected only after binding; frames then render into
        // previewView.
        preview.setSurfaceProvider(previewView.getSurfaceProvider());
    }

    private void initView() {
        previewView = findViewById(R.id.previewView);
        ivBack = findViewById(R.id.iv_back);
        ivShutter = findViewById(R.id.iv_shutter);
        viewCameraSwitch = findViewById(R.id.view_camera_switch);
        ivTorch = findViewById(R.id.iv_torch);
        cameraPreView = findViewById(R.id.camera_pre_view);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_torch:
                changeFlashMode();
                break;
            case R.id.iv_shutter:
                takenPicture();
                break;
            case R.id.view_camera_switch:
                onChangeGo();
                break;
        }

    }

    /**
     * 切换闪光灯模式
     */
    private void changeFlashMode() {
        if (mImageCapture == null) {
            return;
        }
        Log.e(TAG, "mImageCapture.getFlashMode()==" + mImageCapture.getFlashMode());
        // Reads the mode from the live use case rather than curFLASH_MODE and cycles AUTO to ON to
        // OFF and back to AUTO, for example AUTO becomes ON and shows the always-on icon.
        int flashMode = mImageCapture.getFlashMode();

        switch (flashMode) {
            case ImageCapture.FLASH_MODE_AUTO:
                //当前是自动模式，切换为常亮
                mImageCapture.setFlashMode(ImageCapture.FLASH_MODE_ON);
                curFLASH_MODE = ImageCapture.FLASH_MODE_ON;
                ivTorch.setImageResource(R.drawable.icon_flash_always_on);
                break;
            case ImageCapture.FLASH_MODE_OFF:
                //当前是关闭，切换成自动
                mImageCapture.setFlashMode(ImageCapture.FLASH_MODE_AUTO);
                curFLASH_MODE = ImageCapture.FLASH_MODE_AUTO;
                ivTorch.setImageResource(R.drawable.icon_flash_auto);
                break;
            case ImageCapture.FLASH_MODE_ON:
                //当前常亮，切换常闭
                mImageCapture.setFlashMode(ImageCapture.FLASH_MODE_OFF);
                curFLASH_MODE = ImageCapture.FLASH_MODE_OFF;
                ivTorch.setImageResource(R.drawable.icon_flash_always_off);
                break;
        }
    }

    /**
     * 前后摄像头切换
     */
    private void onChangeGo() {
        // Ignored until the provider has arrived; otherwise flips the lens and rebinds, with the
        // flash mode carried over through curFLASH_MODE.
        if (mCameraProvider != null) {
            isBack = !isBack;
            bindPreview(mCameraProvider, previewView);
        }
    }

    /**
     * 拍照
     */
    private void takenPicture() {
        if (mImageCapture != null) {
            // The shutter stays disabled and the loading dialog shown until the save callback;
            // both onImageSaved and onError re-enable it, so captures cannot overlap.
            ivShutter.setEnabled(false);
            showLoadingDialog();
            ImageCapture.OutputFileOptions outputFileOptions = null;
            // From API 29 the photo goes through MediaStore into Pictures/<app name> with a
            // timestamped display name and JPEG MIME type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, "camerax_" + System.currentTimeMillis());
                contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
                contentValues.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + getResString(R.string.app_name));
                outputFileOptions = new ImageCapture.OutputFileOptions.Builder(
                        getContentResolver(),
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        contentValues)
                        .build();
            } else {
                // Before API 29 the directory under the public Pictures folder is created if
                // needed, and the file is named by the current millisecond time plus .jpg.
                File saveFileDir2 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath(), getResString(R.string.app_name));
                if (!saveFileDir2.exists()) {
                    saveFileDir2.mkdirs();
                }

                String pictureDataImageName = System.currentTimeMillis() + ".jpg";
                File picFile = new File(saveFileDir2, pictureDataImageName);
                outputFileOptions = new ImageCapture.OutputFileOptions.Builder(picFile).build();
            }
            // Callbacks are delivered on the main thread executor.
            mImageCapture.takePicture(
                    outputFileOptions,
                    CameraXExecutors.mainThreadExecutor(),
                    new ImageCapture.OnImageSavedCallback() {
                        @Override
                        public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
                            // Splits the follow-up: the background step resolves a file path from
                            // the saved Uri and rewrites the image's rotation, and the UI step
                            // needs that picPath for scanning and the file name.
                            doTask(new Task<Void>() {
                                @Override
                                public void doOnUIThread(Void aVoid) {
                                    hideLoadingDialog();
                                    // Scanning makes the saved, rotation-corrected file visible to
                                    // gallery apps.
                                    MediaScannerConnection.scanFile(getContext(), new String[]{picPath}, null, null);
                                    File file1 = new File(picPath);

                                    // Launched through launcherCropPic so the crop outcome comes
                                    // back to that handler; it carries the saved Uri, the file
                                    // name and the requested width and height.
                                    Intent intent = new Intent(getContext(), MyCropActivity.class);
                                    intent.putExtra("inputUri", outputFileResults.getSavedUri());
                                    intent.putExtra("fileName", file1.getName());
                                    intent.putExtra("width", firstPicWith);
                                    intent.putExtra("height", firstPicHeight);
                                    launcherCropPic.launch(intent);
                                    ivShutter.setEnabled(true);
                                }

                                @Override
                                public void doOnIOThread() {
                                    //修正照片旋转角度
                                    picPath = UriUtils.getPathForUri(getContext(), outputFileResults.getSavedUri());
                                    Log.e(TAG, "picPath==" + picPath);
                                    PhotoBitmapUtils.amendRotatePhoto(picPath, getContext());
                                }
                            });
                        }

                        @Override
                        public void onError(@NonNull ImageCaptureException exception) {
                            // Logs the capture error code and restores the shutter; no result is
                            // set and the screen stays open.
                            Log.e(TAG, "onError:" + exception.getImageCaptureError());
                            hideLoadingDialog();
                            ivShutter.setEnabled(true);
                        }
                    });
        }
    }

    /**
     * 对焦
     */
    private void focus(float x, float y) {
        if (cameraControl != null && previewView != null) {
            // Cancels any focus action still running so the new tap replaces it.
            cameraControl.cancelFocusAndMetering();
            // x and y are view coordinates from CameraPreView; the preview's factory maps them to
            // a metering point for the camera.
            MeteringPoint meteringPoint = previewView.getMeteringPointFactory().createPoint(x, y);
            // Requests autofocus only (no exposure or white-balance metering), and the camera
            // drops the focus lock 3 seconds later.
            FocusMeteringAction action = new FocusMeteringAction.Builder(meteringPoint, FocusMeteringAction.FLAG_AF)
                    .setAutoCancelDuration(3, TimeUnit.SECONDS)
                    .build();
            ListenableFuture<FocusMeteringResult> listenableFuture = cameraControl.startFocusAndMetering(action);
            // The outcome is only logged; nothing on screen changes on success or failure.
            listenableFuture.addListener(() -> {
                try {
                    FocusMeteringResult result = listenableFuture.get();
                    if (result.isFocusSuccessful()) {
                        Log.e(TAG, "聚焦成功");
                    } else {
                        Log.e(TAG, "聚焦失败");
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "异常" + ex.getMessage());
                }
            }, ContextCompat.getMainExecutor(this));
        }
    }

    /**
     * 缩放
     */
    private void cameraZoom(boolean isZoomIn) {
        if (cameraControl != null && mCamera != null) {
            LiveData<ZoomState> zoomState = mCamera.getCameraInfo().getZoomState();
            // The zoom LiveData may not have a value yet right after binding, in which case the
            // gesture is ignored.
            if (zoomState.getValue() == null) {
                return;
            }

            float scale = zoomState.getValue().getZoomRatio();
            float maxZoom = zoomState.getValue().getMaxZoomRatio();
            float minZoom = zoomState.getValue().getMinZoomRatio();

            // Each zoom event moves the ratio by 0.1; for example 1.0 becomes 1.1 zooming in, and
            // zooming out is skipped once the ratio is at the minimum.
            if (isZoomIn) {
                if (scale < maxZoom) {
                    cameraControl.setZoomRatio(scale + (float) 0.1);
                }
            } else {
                if (scale > minZoom) {
                    cameraControl.setZoomRatio(scale - (float) 0.1);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked; a denial leaves the preview unbound with no
        // further prompt.
        if (requestCode == REQUEST_CAMERA && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setupCamera(previewView);
        }
    }

    /**
     * Use cases were bound with this activity as lifecycle owner, so CameraX releases them as the
     * activity is destroyed without extra code here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
