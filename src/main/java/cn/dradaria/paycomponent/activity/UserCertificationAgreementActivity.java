/*
 * Opens a full-screen WebView on a given page. launch packs the url and title into the intent.
 * onCreate reads them back, sets the title only when one was passed, and loads the url.
 */
package cn.dradaria.paycomponent.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page given as the extra "url", titled with the extra "title" when there is one.
 */
public class UserCertificationAgreementActivity extends Activity {

    public static void launch(Activity activity, String url, String title) {
        Intent intent = new Intent(activity, UserCertificationAgreementActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            setTitle(title);
        }
        WebView webView = new WebView(this);
        // With a plain WebViewClient set, link taps load inside this WebView instead of being
        // handed to another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
