/*
 * Registers a fake store package and install-referrer service with Robolectric and binds the
 * service's intent to this object. Its c ignores the request and always returns the given referrer
 * with the second the object was built.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

/**
 * Stand-in for the Play Store's install referrer service, which these machines lack: it answers with the
 * referrer that the app was installed with.
 */
public class PlayStoreReferrerService extends IGetInstallReferrerService.Stub
{
    static final String ACTION = "com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE";
    static final ComponentName SERVICE =
        new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");

    private final String referrer;
    private final long installBeginSeconds = System.currentTimeMillis() / 1000;

    private PlayStoreReferrerService(String referrer)
    {
        this.referrer = referrer;
    }

    /** Puts the store and its service on the device, bound to a stand-in holding the referrer. */
    static void install(Application application, String referrer)
    {
        PackageInfo store = new PackageInfo();
        store.packageName = SERVICE.getPackageName();
        store.versionCode = 80837300;
        shadowOf(application.getPackageManager()).installPackage(store);
        shadowOf(application.getPackageManager()).addServiceIfNotPresent(SERVICE);
        shadowOf(application.getPackageManager()).addIntentFilterForService(SERVICE, new IntentFilter(ACTION));
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
            new Intent(ACTION).setComponent(SERVICE), SERVICE, new PlayStoreReferrerService(referrer));
    }

    @Override
    public Bundle c(Bundle request)
    {
        Bundle details = new Bundle();
        details.putString("install_referrer", referrer);
        details.putLong("install_begin_timestamp_seconds", installBeginSeconds);
        return details;
    }
}
