/*
 * Static helpers for a Unity Android app: restarting the app, measuring free external storage,
 * checking the display's natural orientation, reading the status bar height and testing the OS
 * level. Each method takes what it needs as arguments and keeps no state.
 */
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import java.io.File;

public class AndroidUtils
{

    /**
     * Schedules the launch intent to fire about 100 ms later through AlarmManager, then ends the
     * process with System.exit so the alarm starts a fresh instance.
     */
    public static void restartApp(Activity activity)
    {
		Log.d("UnityAndroid", ">>> android, restart app");

		Context context = activity.getBaseContext();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		PendingIntent pendingIntent = PendingIntent.getActivity(activity, 123456, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
		System.exit(0);
    }

	/**
	 * Returns free bytes on external storage as block size times available blocks, e.g. 4096-byte
	 * blocks with 250000 free give 1024000000. The long getters are used from API 18 on, where
	 * they exist.
	 */
	public static long availableMemory()
	{
		File sdDir = Environment.getExternalStorageDirectory();
		StatFs statFs = new StatFs(sdDir.getPath());
		long blockSize, availableBlocks;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			blockSize = statFs.getBlockSizeLong();
			availableBlocks = statFs.getAvailableBlocksLong();
		}
		else
		{
			blockSize = statFs.getBlockSize();
			availableBlocks = statFs.getAvailableBlocks();
		}
		return blockSize * availableBlocks;
	}


    /**
     * True when the current rotation and orientation fit a device whose natural orientation is
     * portrait. For example, rotation 0 with a landscape configuration means a natural-landscape
     * device and returns false.
     */
    public static boolean hasDefaultPortraitOrientation(Activity activity) {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Configuration configuration = activity.getResources().getConfiguration();
        int rotation = windowManager.getDefaultDisplay().getRotation();

        boolean hasWrongLandscapeConfig = (rotation == Surface.ROTATION_0 ||
                rotation == Surface.ROTATION_180) && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;

        boolean hasWrongPortraitConfig = (rotation == Surface.ROTATION_90 ||
                rotation == Surface.ROTATION_270) && configuration.orientation == Configuration.ORIENTATION_PORTRAIT;

        return !hasWrongLandscapeConfig && !hasWrongPortraitConfig;
    }

    public static int getStatusBarHeight(Activity activity)
    {
        // getIdentifier returns 0 when no such resource exists, and the height then falls back to
        // 0.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static boolean  isAndroid8OrGreater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

}
