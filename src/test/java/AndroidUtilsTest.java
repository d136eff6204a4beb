/*
 * Tests AndroidUtils against Robolectric's device model. start sets resource qualifiers before
 * building the activity, so density and orientation follow them. restartCatchingExit installs a
 * temporary SecurityManager so restartApp's call to System.exit is recorded instead of ending the
 * test JVM, and is reused by UnityPlayerExample. The remaining tests fix storage stats, display
 * rotation or density and compare AndroidUtils' answers with numbers derived from them.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.os.Environment;
import android.view.Surface;

import com.unity3d.player.UnityPlayerActivity;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class AndroidUtilsTest
{
    private static Activity start(String qualifiers)
    {
        // Qualifiers must be set before the activity is built, because its configuration is read
        // at creation.
        RuntimeEnvironment.setQualifiers(qualifiers);
        return Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    /** Runs restartApp with the process's exit caught, as the device would end it; returns the exit status. */
    static int restartCatchingExit(Activity activity)
    {
        // -1 stays only if exit was never called.
        final int[] status = {-1};
        System.setSecurityManager(new SecurityManager()
        {
            @Override
            public void checkPermission(Permission permission)
            {
            }

            @Override
            public void checkExit(int exitStatus)
            {
                status[0] = exitStatus;
                // Throwing stops System.exit from actually ending the JVM and unwinds restartApp
                // to the catch below.
                throw new SecurityException("exit");
            }
        });
        try
        {
            AndroidUtils.restartApp(activity);
        }
        catch (SecurityException exited)
        {
        }
        finally
        {
            // Restores normal exit handling so later tests and the runner aren't trapped.
            System.setSecurityManager(null);
        }
        return status[0];
    }

    @Test
    public void restartAppSchedulesTheLauncherAndExits()
    {
        Activity activity = start("");
        long before = System.currentTimeMillis();
        assertEquals(0, restartCatchingExit(activity));
        ScheduledAlarm alarm = shadowOf(activity.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        // The alarm must fall 100 ms after restartApp's clock. For example, with before = 1000 and
        // restartApp reading 1003, the alarm at 1103 lies within [1100, now + 100].
        assertTrue(alarm.getTriggerAtMs() >= before + 100 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 100);
        // The alarm's PendingIntent must relaunch the app's launcher activity.
        assertEquals(new ComponentName("com.BrivaFen.FNRoyalSociety", "com.unity3d.player.UnityPlayerActivity"),
            shadowOf(alarm.operation).getSavedIntent().getComponent());
    }

    @Test
    public void availableMemoryIsBlockSizeTimesAvailableBlocks()
    {
        // The arguments are block count, free blocks and available blocks. Only the available
        // count, 1000000, should be used.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000000, 1500000, 1000000);
        // The L makes the product a long, because a million blocks of a few kilobytes exceed the
        // int range.
        assertEquals(ShadowStatFs.BLOCK_SIZE * 1000000L, AndroidUtils.availableMemory());
    }

    private static boolean naturallyPortrait(String orientation, int rotation)
    {
        Activity activity = start(orientation);
        // The rotation is applied after start, so orientation comes from the qualifiers and
        // rotation from the display.
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(rotation);
        return AndroidUtils.hasDefaultPortraitOrientation(activity);
    }

    @Test
    public void hasDefaultPortraitOrientationComparesRotationWithOrientation()
    {
        // A device is naturally portrait when it reports portrait at 0° or 180°, or landscape at
        // 90° or 270°. These lines check both true cases and the four mismatches.
        assertFalse(naturallyPortrait("land", Surface.ROTATION_0));
        assertFalse(naturallyPortrait("land", Surface.ROTATION_180));
        assertFalse(naturallyPortrait("port", Surface.ROTATION_90));
        assertFalse(naturallyPortrait("port", Surface.ROTATION_270));
        assertTrue(naturallyPortrait("port", Surface.ROTATION_0));
        assertTrue(naturallyPortrait("land", Surface.ROTATION_90));
    }

    @Test
    public void getStatusBarHeightIsTheFrameworksDimensionInPixels()
    {
        // At xhdpi's scale of 2, the expected 48 px corresponds to a 24 dp dimension.
        assertEquals(48, AndroidUtils.getStatusBarHeight(start("xhdpi")));
    }

    @Test
    public void isAndroid8OrGreaterOnSdk35()
    {
        // Android 8 is API 26, so this holds whenever Robolectric runs at API 26 or above.
        assertTrue(AndroidUtils.isAndroid8OrGreater());
    }
}
