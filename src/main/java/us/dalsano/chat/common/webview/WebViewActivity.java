package us.dalsano.chat.common.webview;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.loader.content.Loader;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.request.GetStaticPageRequest;
import us.dalsano.chat.connection.response.GetStaticPageResponse;
import us.dalsano.chat.ui.BaseFragmentActivity;

/**
 * Shows one of the server's static pages (the "page_type" extra, as WebViewFragment numbers them:
 * 3 terms of service, 4 privacy policy) in a web view.
 */
public class WebViewActivity extends BaseFragmentActivity {
    private static final int LOADER_STATIC_PAGE = 0;

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        setContentView(mWebView);
        restartRequestServer(LOADER_STATIC_PAGE, new GetStaticPageRequest(getIntent().getIntExtra("page_type", 0)));
    }

    @Override
    public Response parseResponse(int loaderId, ResponseData data, int requestType) {
        return new GetStaticPageResponse(data);
    }

    @Override
    public void receiveResponse(Loader<Response> loader, Response response) {
        String content = ((GetStaticPageResponse) response).getContent();
        if (response.getCode() == 0 && content != null) {
            mWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        }
    }
}
