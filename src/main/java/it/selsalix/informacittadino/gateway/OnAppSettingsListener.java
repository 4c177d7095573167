package it.selsalix.informacittadino.gateway;

public interface OnAppSettingsListener
{
    void onFetchedAppSettings();

    /**
     * @param whatError 1 when the server could not be reached or answered an error status, 2 when the answer could not be parsed
     */
    void onError(int whatError);
}
