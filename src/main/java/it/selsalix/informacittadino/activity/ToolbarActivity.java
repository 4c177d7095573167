/*
 * Subclasses supply a layout, which must hold a view with id toolbar, and a title resource;
 * setupView puts both on screen. The login state lives in the logged_name setting: isLogged reads
 * it, doLogout clears it with the cookies.
 */
package it.selsalix.informacittadino.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import it.selsalix.informacittadino.R;
import it.selsalix.informacittadino.http.JsonClient;

import javax.inject.Inject;

/**
 * Base for the screens with a Toolbar as action bar: the up arrow closes the screen unless
 * canBeFinished says otherwise.
 */
public abstract class ToolbarActivity
        extends BaseActivity
        implements View.OnClickListener
{
    @Inject
    protected JsonClient jsonClient;

    protected abstract int getLayoutId();

    protected abstract int getTitleId();

    @Override
    protected void setupView(@Nullable Bundle savedInstanceState) {
        setContentView(getLayoutId());
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can be null, so the up arrow is only enabled when an action bar
        // exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getTitleId());
    }

    /**
     * Subclasses return false to keep the screen open on the up arrow.
     */
    protected boolean canBeFinished() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When canBeFinished is false the up event falls through to the default handling.
        if (item.getItemId() == android.R.id.home && canBeFinished()) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {}

    protected boolean isLogged() {
        return !settings.getString("logged_name").isEmpty();
    }

    /**
     * The name and cookies are cleared before onLogoutSuccess runs, so the hook already sees a
     * logged-out state.
     */
    protected void doLogout() {
        settings.remove("logged_name");
        jsonClient.clearCookies();
        onLogoutSuccess();
    }

    protected void onLogoutSuccess() {}
}
