package it.selsalix.informacittadino.activity.webview;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import it.selsalix.informacittadino.R;
import it.selsalix.informacittadino.activity.ToolbarActivity;

/**
 * Shows the page of the "url" extra. The "title" extra is the name of a string resource;
 * "disableBack" makes back close the screen, "disableZoom" turns zoom off.
 */
public class WebViewActivity extends ToolbarActivity
{
    private WebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    protected int getTitleId() {
        return getResourceByName(getIntent().getStringExtra("title"), "string");
    }

    protected String getUrl() {
        return getIntent().getStringExtra("url");
    }

    @Override
    protected void setupView(@Nullable Bundle savedInstanceState) {
        super.setupView(savedInstanceState);

        webView = findViewById(R.id.webview);
        // Links open inside the web view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        boolean zoom = !getIntent().getBooleanExtra("disableZoom", false);
        webView.getSettings().setSupportZoom(zoom);
        webView.getSettings().setBuiltInZoomControls(zoom);
        webView.getSettings().setDisplayZoomControls(false);
        webView.loadUrl(getUrl());
    }

    @Override
    public void onBackPressed() {
        if(!getIntent().getBooleanExtra("disableBack", false) && webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }
}
