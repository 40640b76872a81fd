package com.belrerio.mema.start;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    @Test
    public void t() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo ai = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
        System.out.println("META " + ai.metaData);
        if (ai.metaData != null) for (String k : ai.metaData.keySet()) { Object v = ai.metaData.get(k); System.out.println("META " + k + " = " + v + " " + (v == null ? null : v.getClass())); }
    }
}
