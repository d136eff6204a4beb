/**
 * Receives the result of an asynchronous request as a string value or an error message.
 */
public interface UnityCallback
{
    void onSuccess(String value);
    void onError(String error);
}
