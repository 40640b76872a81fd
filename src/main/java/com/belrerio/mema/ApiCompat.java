/*
 * Static one-line wrappers that pass their arguments unchanged to a platform constructor or method
 * and return its result. They cover notification channels, playback parameters, starting a
 * foreground service, registering a receiver with flags, and starting a service in the foreground
 * with a service type. Callers decide when to use them; MyApplication calls registerReceiver here
 * only after checking SDK_INT >= 33.
 */
package com.belrerio.mema;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.PlaybackParams;

import com.belrerio.mema.base.BaseActivity;
import com.belrerio.mema.service.SensorControllerService;

public final class ApiCompat {

    public static NotificationChannel createNotificationChannel(String channelId, CharSequence charSequence, int importance) {
        return new NotificationChannel(channelId, charSequence,
                importance);
    }

    public static PlaybackParams newPlaybackParams() {
        return new PlaybackParams();
    }

    /**
     * The two startForegroundService overloads differ only in the activity type they accept, and
     * both call that activity's own method.
     */
    public static ComponentName startForegroundService(SensorHomeActivity Activity, Intent service) {
        return Activity.startForegroundService(service);
    }

    public static ComponentName startForegroundService(TrackPlayActivity Activity, Intent service) {
        return Activity.startForegroundService(service);
    }

    public static Intent registerReceiver(MyApplication context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return context.registerReceiver(receiver, filter, flags);
    }

    public static Intent registerReceiver(BaseActivity Activity, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return Activity.registerReceiver(receiver, filter, flags);
    }

    public static void startForeground(SensorControllerService service, int notificationId, Notification notification, int foregroundServiceType) {
        service.startForeground(notificationId, notification, foregroundServiceType);
    }

}
