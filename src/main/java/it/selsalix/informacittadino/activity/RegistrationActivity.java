/*
 * Reuses WebViewActivity's setup, replacing the title and taking the URL from settings instead of
 * the intent's url extra.
 */
package it.selsalix.informacittadino.activity;

import it.selsalix.informacittadino.R;
import it.selsalix.informacittadino.activity.webview.WebViewActivity;

/**
 * The registration page of the registerUrl setting.
 */
public class RegistrationActivity extends WebViewActivity
{
    @Override
    protected int getTitleId() {
        return R.string.registration_title;
    }

    @Override
    protected String getUrl() {
        return settings.getString("registerUrl");
    }
}
