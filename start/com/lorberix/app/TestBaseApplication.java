package com.lorberix.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.telephony.TelephonyManager;

/**
 * Robolectric's part of the device: Robolectric starts this class (named Test + the manifest's
 * Application) in place of BaseApplication. An installed package has a signing certificate, which
 * Robolectric's package lacks, and a phone has a device id; both are given before BaseApplication's
 * own onCreate runs.
 */
public class TestBaseApplication extends BaseApplication {
    @Override
    public void onCreate() {
        PackageInfo info = shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName());
        info.signatures = new Signature[] {new Signature(getPackageName().getBytes())};
        shadowOf(getSystemService(TelephonyManager.class)).setDeviceId("358240051111110");
        super.onCreate();
    }
}
