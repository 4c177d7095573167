/*
 * Callback that receives an HTTP status and the raw response body bytes.
 */
package it.selsalix.informacittadino.http;

public interface OnHttpResponseListener
{
    void onSuccess(int status, byte[] body);
}
