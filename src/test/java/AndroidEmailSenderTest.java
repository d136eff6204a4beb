/*
 * Tests AndroidEmailSender.sendEmail on an activity built from the UnityPlayerActivity class under
 * Robolectric. addMailApp registers fake compose activities that answer SENDTO mailto:. send
 * passes a fixed recipient, subject, body and chooser title along with a file path, and assertMail
 * checks each mail intent that the started chooser carries. One test expects a chooser whose base
 * intent targets com.android.email and whose single LabeledIntent targets the other app. The other
 * test expects a file in the cache directory to throw, with no activity started.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Parcelable;

import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidEmailSenderTest
{
    /**
     * JUnit makes a new instance for each test, so each test gets its own created, started and
     * resumed activity and its own package manager.
     */
    private final Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

    /** Puts a mail app on the device that answers SENDTO mailto:, as real mail apps do. */
    static void addMailApp(PackageManager pm, String packageName)
    {
        ComponentName compose = new ComponentName(packageName, packageName + ".Compose");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        // An implicit intent only resolves to activities whose filter has CATEGORY_DEFAULT, so
        // leaving this out would hide the app from SENDTO queries.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        // The component is registered before its filter so the filter has an activity to attach
        // to. IfNotPresent keeps a repeated package from being added twice.
        shadowOf(pm).addActivityIfNotPresent(compose);
        shadowOf(pm).addIntentFilterForActivity(compose, filter);
    }

    private static void assertMail(Intent mail)
    {
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[] {"player@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Save file", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("My save", mail.getStringExtra(Intent.EXTRA_TEXT));
        // The mask checks only the read-grant bit, so other flags on the mail intent don't fail
        // the test.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A content: URI is expected, built from the package name given to send plus .fileprovider
        // and ending in the file name. A file: URI or a raw path would fail here.
        assertEquals(Uri.parse("content://com.BrivaFen.FNRoyalSociety.fileprovider/external_files/save.dat"),
            mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private void send(File file)
    {
        // The arguments, in order, are the activity, package name, recipient, subject, body,
        // chooser title and path.
        AndroidEmailSender.sendEmail(activity, "com.BrivaFen.FNRoyalSociety", "player@example.com", "Save file", "My save",
            "Send with", file.getPath());
    }

    @Test
    public void sendEmailOffersTheMailAppsWithTheFileAttached() throws Exception
    {
        addMailApp(activity.getPackageManager(), "com.android.email");
        addMailApp(activity.getPackageManager(), "com.example.mail");
        // The external files directory is an accepted location, unlike the cache directory used in
        // the refusal test below.
        File file = new File(activity.getExternalFilesDir(null), "save.dat");
        Files.write(file.toPath(), "save".getBytes());

        send(file);

        Intent chooser = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // This is an exact comparison, so NEW_TASK must be the chooser's only flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, chooser.getFlags());
        assertEquals("Send with", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertMail(mail);
        assertEquals("com.android.email", mail.getPackage());
        // With two mail apps registered, one becomes the base intent, which leaves exactly one
        // initial intent.
        Parcelable[] others = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(1, others.length);
        LabeledIntent other = (LabeledIntent) others[0];
        assertEquals(new ComponentName("com.example.mail", "com.example.mail.Compose"), other.getComponent());
        assertMail(other);
        // A second started activity would mean sendEmail launched more than the chooser.
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    @Test
    public void sendEmailRefusesAFileOutsideTheSharedFolders()
    {
        // No file is written here. The exception must come before any activity starts, which the
        // next line checks.
        assertThrows(IllegalArgumentException.class, () -> send(new File(activity.getCacheDir(), "save.dat")));
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }
}
