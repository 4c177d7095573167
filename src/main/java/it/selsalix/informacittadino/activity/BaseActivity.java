/*
 * Shared base for the app's screens. onCreate injects the fields below through the application
 * object, registers with the locale updater and then hands off to the subclass's setupView.
 * onDestroy undoes that registration and closes any open progress dialog. attachBaseContext wraps
 * the context in a localized one so resources resolve in the chosen language, and by default a
 * locale change recreates the screen. Helpers turn HTML links into callbacks, look up resources by
 * name, read settings strings and show a blocking spinner dialog held in a shared field.
 */
package it.selsalix.informacittadino.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import it.selsalix.informacittadino.InformaCittadinoApplication;
import it.selsalix.informacittadino.badge.BadgeLoader;
import it.selsalix.informacittadino.config.ActionFactory;
import it.selsalix.informacittadino.entity.Database;
import it.selsalix.informacittadino.locale.LocaleUpdater;
import it.selsalix.informacittadino.locale.LocalizedContextBuilder;
import it.selsalix.informacittadino.locale.OnLocaleListener;
import it.selsalix.informacittadino.manager.ContactsManager;
import it.selsalix.informacittadino.manager.CustomerInfoManager;
import it.selsalix.informacittadino.settings.Settings;
import it.selsalix.informacittadino.util.ResourceUtil;

import javax.inject.Inject;

public abstract class BaseActivity
    extends AppCompatActivity
    implements OnLocaleListener
{
    private static final String TAG = BaseActivity.class.toString();

    /**
     * Filled by the application's injector in onCreate, so none of these fields may be read before
     * super.onCreate returns.
     */
    @Inject
    protected Database database;
    @Inject
    protected ContactsManager contactsManager;
    @Inject
    protected ActionFactory actionFactory;
    @Inject
    protected Settings settings;
    @Inject
    protected BadgeLoader badgeLoader;
    @Inject
    protected LocaleUpdater localeUpdater;
    @Inject
    protected CustomerInfoManager customerInfoManager;

    /**
     * Holds the most recent dialog from showProgressDialog and stays null until the first call.
     */
    protected ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((InformaCittadinoApplication)getApplication()).inject(this);

        // Registration has to come after injection because localeUpdater is null until then.
        // setupView runs last so subclasses can use every injected field.
        localeUpdater.addListener(BaseActivity.this);

        Log.d(TAG, "Creating: "+getClass().getSimpleName());

        setupView(savedInstanceState);
    }

    /**
     * Subclass hook, called once per creation after injection and listener registration, with the
     * same saved state onCreate received.
     */
    protected abstract void setupView(@Nullable Bundle savedInstanceState);

    @Override
    protected void onDestroy() {
        Log.d(TAG, "Destroying: "+getClass().getSimpleName());

        // Unregistering stops the updater from calling recreate on this destroyed activity. The
        // dialog is dismissed so it is not left attached to a finished window.
        localeUpdater.removeListener(this);
        dismissProgressDialog();

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d(TAG, "Resuming: "+this.getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.d(TAG, "Pausing: "+this.getClass().getSimpleName());
    }

    @Override
    protected void attachBaseContext(Context context) {
        // The localized context is in place before any resource lookup, so every string and layout
        // follows the selected locale.
        super.attachBaseContext(LocalizedContextBuilder.build(context));
    }

    public boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Parses text as HTML and swaps each link for a span that calls callback instead of opening
     * its URL. For example "Read <a href='x'>here</a>" gives one clickable range over "here". The
     * callback is not told which link was tapped.
     */
    protected void setLinkableTextView(TextView v, String text, final OnLinkClicked callback) {
        Log.d(TAG, text);
        CharSequence sequence = Html.fromHtml(text);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for(URLSpan span : urls)
            makeLinkClickable(strBuilder, span, callback);

        // LinkMovementMethod routes taps to the clickable spans. Without it the text would render
        // but not respond.
        v.setLinksClickable(true);
        v.setMovementMethod(LinkMovementMethod.getInstance());
        v.setText(strBuilder);
    }

    /**
     * The new span copies the original's start, end and flags so it covers the same characters.
     * The URLSpan is then removed so only the callback reacts to a tap.
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span, final OnLinkClicked callback) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                callback.onLinkClicked();
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    protected String getStringResource(String name) {
        return ResourceUtil.getString(this, name);
    }

    protected int getResourceByName(String value, String defType){
        return ResourceUtil.getResourceByName(this, value, defType);
    }

    /**
     * A missing key yields an empty string rather than null.
     */
    protected String getSettingsString(String key) {
        return settings.getString(key, "");
    }

    @Override
    public void onLocaleChanged(String locale) {
        // Default reaction to a new locale is to rebuild the activity so the localized context is
        // attached again. Subclasses may override this.
        recreate();
    }

    /**
     * Each call creates a fresh dialog and stores it in progressDialog. Back and outside touches
     * cannot cancel it, so it stays until dismissProgressDialog runs.
     */
    protected void showProgressDialog(CharSequence message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    protected void dismissProgressDialog() {
        // Does nothing when no dialog was ever created or it is already hidden.
        if(progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
