/*
 * Opens a system chooser for sending an email with one file attached, listing each mail app found
 * on the device as its own entry. A mailto query finds the mail handlers, and prepareIntent fills
 * every send intent with the same recipient, subject, body and content URI for the file. Packages
 * whose name contains "android.email" are folded into the chooser's base intent instead of being
 * added as extra entries.
 */
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AndroidEmailSender
{

    private static void log(String message)
    {
        Log.d("UnityAndroid", message);
    }


    /**
     * Fills an ACTION_SEND intent with the message fields and the attachment. FileProvider needs
     * authority plus ".fileprovider" to match a provider declared in the manifest, and the file to
     * lie under that provider's configured paths, or getUriForFile throws.
     */
    private static void prepareIntent(Intent intent, Context context, String authority, String recipient, String subject,
        String message, String path)
    {
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] {recipient});
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.setType("message/rfc822");

        File filePath = new File(path);
		Uri fileUri = FileProvider.getUriForFile(context, authority + ".fileprovider", filePath);
        log("content uri: " + fileUri.toString());

        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
		// Read permission on the content URI lets the receiving app open the attachment without
		// access to this app's own files.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }


    public static void sendEmail(Activity activity, String authority, String recipient, String subject, String message, String title, String path)
    {
        log(">>> send email");

        Context context = activity.getBaseContext();
        PackageManager pm = context.getPackageManager();
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:" + recipient));

        Intent preparedIntent = new Intent();
        prepareIntent(preparedIntent, context, authority, recipient, subject, message, path);

        Intent chooserIntent = Intent.createChooser(preparedIntent, title);
        // The mailto intent is used only for this lookup, so the list holds apps that handle email
        // rather than every share target.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(emailIntent, 0);
		List<LabeledIntent> intentList = new ArrayList<>();

        log(resInfo.size() + "Packages were found");

        for (int i = 0; i < resInfo.size(); i++)
        {
            ResolveInfo info = resInfo.get(i);
            String packageName = info.activityInfo.packageName;
            if (packageName.contains("android.email"))
            {
                preparedIntent.setPackage(packageName);
            }
            else
            {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, info.activityInfo.name));
                prepareIntent(intent, context, authority, recipient, subject, message, path);
                intentList.add(new LabeledIntent(intent, packageName, info.loadLabel(pm), info.icon));
            }
        }

		LabeledIntent[] extraIntents = intentList.toArray( new LabeledIntent[intentList.size()] );

		// Needed because the chooser is started from the base context, not from the activity.
		chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);

		context.startActivity(chooserIntent);
    }

}
