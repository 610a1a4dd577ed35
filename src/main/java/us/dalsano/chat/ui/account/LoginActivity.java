package us.dalsano.chat.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Sign-in with an account of another system (Mocom or Famu) on that system's own login page. The
 * page ends the sign-in with a link whose "act" is mocomlogin or famulogin and which carries the
 * account's id; that id is the result (mocom_id or famu_id), as WebViewFragment hands it back.
 */
public class LoginActivity extends Activity {
    private static final String LINK_LOGIN_OTHER_SYS = "http://api.login.example/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the link. Returning false lets
                // ordinary pages of the login site load.
                return finishWithAccount(Uri.parse(url));
            }
        });
        webView.loadUrl(LINK_LOGIN_OTHER_SYS);
    }

    private boolean finishWithAccount(Uri link) {
        String act = link.getQueryParameter("act");
        // Only these two acts end the sign-in; any other link loads as a normal page.
        String key = "mocomlogin".equals(act) ? "mocom_id" : "famulogin".equals(act) ? "famu_id" : null;
        if (key == null) {
            return false;
        }
        String id = link.getQueryParameter(key);
        if (id == null) {
            // A final link that carries no id cancels rather than returning an empty result.
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(key, id));
        }
        finish();
        return true;
    }
}
