/*
 * Receives the new code after LocaleUpdater stores a changed locale.
 */
package it.selsalix.informacittadino.locale;

public interface OnLocaleListener
{
    void onLocaleChanged(String locale);
}
