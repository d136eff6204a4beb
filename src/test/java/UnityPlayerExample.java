/*
 * Runs as a Robolectric test so the plug-in gets an Android runtime without a device. It sets up
 * the same fakes as the tests, reusing their helpers for mail apps, storage stats, the referrer
 * service and trapped exit. It then calls each plug-in method as game scripts would and prints
 * each result. restartApp goes last because it schedules the relaunch and ends the process.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;

import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

/** The start: does Unity's part, then calls the plug-in as the game's scripts do and prints each result. */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerExample
{
    private static void print(String label, Object value)
    {
        System.out.println(label + ": " + value);
    }

    @Test
    public void run() throws Exception
    {
        // Sends android.util.Log output to stdout, so plug-in logging appears among the printed
        // results.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        AndroidEmailSenderTest.addMailApp(activity.getPackageManager(), "com.android.email");
        AndroidEmailSenderTest.addMailApp(activity.getPackageManager(), "com.example.mail");
        // These are the same stats as the test: available memory should print as the block size
        // times 1000000.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000000, 1500000, 1000000);
        PlayStoreReferrerService.install(activity.getApplication(), "utm_source=newsletter&utm_medium=email");

        print("getStatusBarHeight", AndroidUtils.getStatusBarHeight(activity));
        print("hasDefaultPortraitOrientation", AndroidUtils.hasDefaultPortraitOrientation(activity));
        print("isAndroid8OrGreater", AndroidUtils.isAndroid8OrGreater());
        print("availableMemory", AndroidUtils.availableMemory());

        File save = new File(activity.getExternalFilesDir(null), "save.dat");
        Files.write(save.toPath(), "save".getBytes());
        AndroidEmailSender.sendEmail(activity, "com.BrivaFen.FNRoyalSociety", "player@example.com", "Save file", "My save",
            "Send with", save.getPath());
        Intent chooser = shadowOf(activity.getApplication()).getNextStartedActivity();
        print("chooser", chooser);
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        print("base intent", mail + " " + mail.getExtras());
        // Each initial intent is a LabeledIntent, so it is cast to Intent only to read its extras.
        for (Parcelable other : chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS))
        {
            print("initial intent", other + " " + ((Intent) other).getExtras());
        }

        new AndroidReferrer().getReferrer(activity, new UnityCallback()
        {
            public void onSuccess(String value)
            {
                print("onSuccess", value);
            }

            public void onError(String error)
            {
                print("onError", error);
            }
        });
        // Idling here makes the referrer callback print before the restart lines.
        shadowOf(Looper.getMainLooper()).idle();

        // The exit is trapped by restartCatchingExit, so the printed status (expected 0) is the
        // value restartApp passed to System.exit.
        print("restartApp exit status", AndroidUtilsTest.restartCatchingExit(activity));
        // This goes from the alarm manager's shadow to the scheduled alarm's PendingIntent, then
        // to that intent's shadow, and prints the intent it would fire.
        print("restart alarm launches", shadowOf(shadowOf(activity.getSystemService(AlarmManager.class))
            .getNextScheduledAlarm().operation).getSavedIntent());
    }
}
