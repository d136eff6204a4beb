/*
 * Fetches the install referrer string through the Play Install Referrer client and reports it to a
 * UnityCallback. getReferrer stores the callback and starts an asynchronous connection. The client
 * then calls onInstallReferrerSetupFinished, which reads the referrer, closes the connection and
 * calls onSuccess, or else calls onError with a message. The callback field is set before the
 * connection starts because the listener methods read it.
 */
import android.app.Activity;
import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

public class AndroidReferrer implements InstallReferrerStateListener
{

    private static void log(String message)
    {
        Log.d("UnityAndroid", message);
    }

    private InstallReferrerClient mReferrerClient;
    private UnityCallback mCallbackHandler;


    public void getReferrer(Activity activity, UnityCallback callbackHandler)
    {
        Context context = activity.getBaseContext();

        mCallbackHandler = callbackHandler;

        mReferrerClient = InstallReferrerClient.newBuilder(context).build();
        log("Invoking mReferrerClient.startConnection()");
        mReferrerClient.startConnection(this);
    }


    @Override
    public void onInstallReferrerSetupFinished(int responseCode)
    {
        log("onInstallReferrerSetupFinished invoked");
        String error = "Unable to connect to the service";
        // error starts as the connection failure text and is cleared only after a successful read,
        // so SERVICE_UNAVAILABLE and unknown codes report that text.
        switch (responseCode)
        {
        case InstallReferrerClient.InstallReferrerResponse.OK:
            try
            {
                log("InstallReferrer connected");
                String referrer = mReferrerClient.getInstallReferrer().getInstallReferrer();
                log("referrer acquired: " + referrer);
                mCallbackHandler.onSuccess(referrer);
                log("closing referrer connection");
                mReferrerClient.endConnection();
                error = null;
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
                mReferrerClient.endConnection();
                error = "";
            }
            break;

        // Falls through to the break below, keeping the unsupported message.
        case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
            error = "InstallReferrer not supported";

        case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
        default:
            break;
        }

        if (error != null)
        {
            log(error);
            mCallbackHandler.onError(error);
        }
    }


    @Override
    public void onInstallReferrerServiceDisconnected()
    {
        log("referrer service disconnected");
    }

}
