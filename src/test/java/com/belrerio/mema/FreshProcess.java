package com.belrerio.mema;

import androidx.core.content.FileProvider;
import androidx.work.impl.WorkManagerImpl;

import com.belrerio.mema.ble.DeviceController;
import com.belrerio.mema.utils.ClickUtil;
import com.belrerio.mema.utils.UserInfoHelper;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

/**
 * Robolectric builds a new Application for every test but keeps one JVM, so what a device process
 * holds only once would outlive it: before each test's Application starts, the process-wide
 * WorkManager (which MyApplication initialises), the user held in memory, the last tap time (on
 * the test clock, which starts again each test) and the EventBus (whose main-thread delivery
 * stalls for good once a test ends with a delivery still queued, and whose subscribers would be
 * the last test's screens) are let go, as a new process would have them. So are FileProvider's
 * roots, which would still be under the last test's folders, and the bike computer's controller
 * starts again (init), or it would write the device's battery into the last test's view model.
 * Registered in META-INF/services.
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        WorkManagerImpl.setDelegate(null);
        UserInfoHelper.getInstance().setUserInfoEntity(null);
        try {
            Field last = ClickUtil.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            Field init = DeviceController.class.getDeclaredField("isInit");
            init.setAccessible(true);
            init.setBoolean(DeviceController.getInstance(), false);
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
