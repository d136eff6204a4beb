/*
 * Tests AndroidReferrer.getReferrer through a UnityCallback that records each call as text. After
 * the request, getReferrer idles the main looper so the service connection and callbacks finish
 * before the list is returned. The tests cover three cases: a Play Store fake installed with a
 * referrer, no store at all, and a store whose service refuses binding.
 */
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidReferrerTest
{
    private final Activity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

    /** The callback's calls, in order, as "onSuccess value" or "onError message". */
    private List<String> getReferrer()
    {
        final List<String> calls = new ArrayList<>();
        new AndroidReferrer().getReferrer(activity, new UnityCallback()
        {
            public void onSuccess(String value)
            {
                calls.add("onSuccess " + value);
            }

            public void onError(String error)
            {
                calls.add("onError " + error);
            }
        });
        // Runs pending main-looper work so every callback has fired before the list is read. The
        // exact list equality in the tests also proves that no second callback follows.
        shadowOf(Looper.getMainLooper()).idle();
        return calls;
    }

    @Test
    public void getReferrerPassesTheInstallReferrerToOnSuccess()
    {
        PlayStoreReferrerService.install(activity.getApplication(), "utm_source=newsletter&utm_medium=email");
        assertEquals(Arrays.asList("onSuccess utm_source=newsletter&utm_medium=email"), getReferrer());
    }

    @Test
    public void getReferrerReportsAMissingOrUnreachablePlayStore()
    {
        // A fresh application has no store package, so this request fails before any bind.
        assertEquals(Arrays.asList("onError InstallReferrer not supported"), getReferrer());

        PlayStoreReferrerService.install(activity.getApplication(), "utm_source=newsletter");
        // The store and its service are present, but binding is refused, which gives the
        // connection error instead.
        shadowOf(activity.getApplication()).declareComponentUnbindable(PlayStoreReferrerService.SERVICE);
        assertEquals(Arrays.asList("onError Unable to connect to the service"), getReferrer());
    }
}
