/*
 * The login button is the only action; the injected JsonClient posts the two fields as form
 * parameters. A progress dialog stays up from the request until either callback runs.
 */
package it.selsalix.informacittadino.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import it.selsalix.informacittadino.R;
import it.selsalix.informacittadino.http.JsonClient;
import it.selsalix.informacittadino.http.OnJsonResponseListener;

import org.json.JSONObject;

import javax.inject.Inject;

/**
 * Signs in at the loginUrl setting. The name the server answers is kept as logged_name and the
 * screen closes; a failure shows a message and the screen stays.
 */
public class LoginActivity extends ToolbarActivity
{
    private EditText usernameEdit;
    private EditText passwordEdit;

    @Inject
    JsonClient jsonClient;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected int getTitleId() {
        return R.string.login_title;
    }

    @Override
    protected void setupView(@Nullable Bundle savedInstanceState) {
        super.setupView(savedInstanceState);

        usernameEdit = findViewById(R.id.login_username);
        passwordEdit = findViewById(R.id.login_password);
        // The activity itself is the click listener, since ToolbarActivity implements
        // View.OnClickListener.
        findViewById(R.id.login_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.login_button)
            login();
        // Passed on to the base handler after the login check, which in ToolbarActivity does
        // nothing.
        super.onClick(v);
    }

    private void login() {
        RequestParams params = new RequestParams();
        params.put("username", usernameEdit.getText().toString());
        params.put("password", passwordEdit.getText().toString());

        showProgressDialog(getString(R.string.please_wait));
        jsonClient.post(settings.getString("loginUrl"), params, new OnJsonResponseListener() {
            @Override
            public void onSuccess(int status, JSONObject response, Header[] headers) {
                dismissProgressDialog();
                // optString gives an empty name when the answer has no "name", and isLogged treats
                // an empty logged_name as logged out, so the screen closes with the user still
                // logged out.
                settings.setString("logged_name", response.optString("name"));
                finish();
            }

            @Override
            public void onFailure(int status, String body) {
                dismissProgressDialog();
                // The screen stays open with the fields filled, so the user can retry.
                Toast.makeText(LoginActivity.this, R.string.login_error, Toast.LENGTH_SHORT).show();
            }
        }, false);
    }
}
