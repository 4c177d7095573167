/*
 * Outcome callbacks for registering a push token with the push notifier.
 */
package it.selsalix.informacittadino.gateway;

public interface OnTokenRegisteredListener
{
    void onTokenRegistered();

    void onFailedToRegisterToken();
}
