/*
 * Callback pair through which NotificationApiWrapper reports either a server response or a request
 * failure.
 */
package jp.valdefen.kumaapi;

public interface ApiResponseListener<T extends ApiResultBase> {
    public void onApiResponse(T result);
    public void onApiError(T result);
}
