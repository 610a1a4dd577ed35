/*
 * Builds its layout in code, a title above a web view, then either loads the URL extra directly or
 * asks the server for a static page through the base activity's loader. The reply is parsed into a
 * GetStaticPageResponse on the worker thread, and on code 0 its HTML is shown in the web view.
 */
package us.dalsano.chat.common.webview;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.loader.content.Loader;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.request.GetStaticPageRequest;
import us.dalsano.chat.connection.response.GetStaticPageResponse;
import us.dalsano.chat.ui.BaseFragmentActivity;

/**
 * Shows one of the server's static pages (the "page_type" extra, as WebViewFragment numbers them:
 * 3 terms of service, 4 privacy policy) in a web view, or the page at the "page_url" extra, under
 * a title.
 */
public class WebViewActivity extends BaseFragmentActivity {
    private static final int LOADER_STATIC_PAGE = 0;

    private WebView mWebView;
    private TextView mLeftTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        mLeftTitle = new TextView(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(mLeftTitle);
        layout.addView(mWebView);
        setContentView(layout);
        String url = getIntent().getStringExtra("page_url");
        if (url != null) {
            mWebView.loadUrl(url);
            // A URL extra wins: no server request is made, even when a page type is also given.
            return;
        }
        // With neither extra, the page type sent is 0.
        restartRequestServer(LOADER_STATIC_PAGE, new GetStaticPageRequest(getIntent().getIntExtra("page_type", 0)));
    }

    @Override
    public Response parseResponse(int loaderId, ResponseData data, int requestType) {
        return new GetStaticPageResponse(data);
    }

    @Override
    public void receiveResponse(Loader<Response> loader, Response response) {
        String content = ((GetStaticPageResponse) response).getContent();
        // A failed reply, or one without content, leaves the web view blank and shows the user
        // nothing.
        if (response.getCode() == 0 && content != null) {
            mWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }
    }

    public TextView getLeftTitle() {
        return mLeftTitle;
    }
}
