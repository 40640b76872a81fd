/*
 * Must be started so that startForeground runs, and the extras read on start or bind fill the
 * fields startRecord uses. A client binds for RecordBinder and calls startRecord, which wires
 * MediaProjection into a VirtualDisplay drawing on the MediaRecorder surface. Calling stop later
 * stops the recorder and releases all three.
 */
package com.belrerio.mema.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.belrerio.mema.R;

import java.io.IOException;

/**
 * 录屏服务：把屏幕录成 MP4（轨迹回放分享）。
 * The start and bind Intent carry the capture consent ("code", "data"), the output "path", and
 * "dpi", "with", "height" of the screen.
 */
public class RecordService extends Service {
    private static final String CHANNEL_ID = "record_screen";
    private static final int NOTICE_ID = 1002;

    /**
     * readExtras sets these and startRecord reads them; they keep their last values when a later
     * Intent lacks "data".
     */
    private int resultCode;
    private Intent resultData;
    private String path;
    private int dpi;
    private int width;
    private int height;

    private MediaProjection mediaProjection;
    private MediaRecorder mediaRecorder;
    private VirtualDisplay virtualDisplay;

    public class RecordBinder extends Binder {
        public RecordService getService() {
            return RecordService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForegroundNotice();
        readExtras(intent);
        // With START_NOT_STICKY the system does not recreate the service after killing it, so no
        // recording resumes without a new start.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        readExtras(intent);
        return new RecordBinder();
    }

    private void readExtras(Intent intent) {
        // Without "data" nothing is read and the earlier values survive; "dpi" defaults to 1 and
        // the sizes to 0.
        if (intent == null || !intent.hasExtra("data")) {
            return;
        }
        resultCode = intent.getIntExtra("code", 0);
        resultData = intent.getParcelableExtra("data");
        path = intent.getStringExtra("path");
        dpi = intent.getIntExtra("dpi", 1);
        width = intent.getIntExtra("with", 0);
        height = intent.getIntExtra("height", 0);
    }

    private void startForegroundNotice() {
        // Below API 26, neither a notification nor a foreground start happens.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (manager != null) {
            // Creating a channel with an existing id does not add a second one, so each start may
            // repeat this call.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.logo_navi)
                .setContentTitle(getString(R.string.app_name))
                .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From API 29 the foreground type must name media projection, which getMediaProjection
            // in startRecord needs on newer Android.
            startForeground(NOTICE_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(NOTICE_ID, notification);
        }
    }

    /**
     * Throws if the consent is missing or the recorder cannot be prepared; nothing is left running
     * then.
     */
    public void startRecord() throws IOException {
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        mediaProjection = manager.getMediaProjection(resultCode, resultData);
        if (mediaProjection == null) {
            throw new IllegalStateException("no media projection");
        }
        // Encoders take even sizes only.
        int w = width & ~1;
        // Clearing the low bit rounds down, so 1081 becomes 1080.
        int h = height & ~1;
        mediaRecorder = new MediaRecorder();
        // MediaRecorder needs this order: source, output format, file, encoder and size, then
        // prepare, then start.
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(path);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setVideoSize(w, h);
        mediaRecorder.setVideoFrameRate(30);
        // The bit rate is 5 * w * h bits per second, so 1080 by 2340 gives 12,636,000.
        mediaRecorder.setVideoEncodingBitRate(5 * w * h);
        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            // The projection is already held at this point, so it is released together with the
            // recorder.
            release();
            throw e;
        }
        // From API 34 a callback must be registered before the display is created.
        mediaProjection.registerCallback(new MediaProjection.Callback() {
        }, null);
        // AUTO_MIRROR copies the default display's content into the recorder's surface at w by h
        // and dpi.
        virtualDisplay = mediaProjection.createVirtualDisplay("record_screen", w, h, dpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
        mediaRecorder.start();
    }

    public void stop() {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // stop right after start leaves no valid file
                e.printStackTrace();
            }
        }
        // Runs even when stop threw, so a failed stop still frees everything.
        release();
    }

    private void release() {
        // The display is released first, since it draws into the recorder's surface. Each field is
        // then nulled, so later calls, such as onDestroy after stop, do nothing.
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

    @Override
    public void onDestroy() {
        // Frees everything if the service is destroyed without stop being called.
        release();
        super.onDestroy();
    }
}
