/*
 * Hosts a WebView page that shows either inline HTML or a remote page, chosen by a page type and
 * an optional URL carried in the fragment arguments. Creation fills mPageType, mUrl, mContent and
 * mTitle from the arguments or saved state, and once the activity exists checkPageType decides
 * whether to render content, fetch a static page from the server, or load a URL. Web-view-domain
 * URLs that carry the token placeholder are not loaded at once: a check-token request runs first,
 * and its response puts the returned token into the URL before loading. Every in-page navigation
 * passes through checkAction, which can hand the URL to another app, open the point-purchase
 * screen, or act on an action parameter. The fragment also connects the page's file chooser to a
 * media picker, drives the navigation bar, and listens for a local payment-success broadcast while
 * resumed.
 */
package us.dalsano.chat.common.webview;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import ntq.lbs.mediapicker.MediaItem;
import ntq.lbs.mediapicker.MediaOptions;
import ntq.lbs.mediapicker.activities.MediaPickerActivity;

import us.dalsano.chat.R;
import us.dalsano.chat.common.ActionUtil;
import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.ResponseReceiver;
import us.dalsano.chat.connection.request.CheckTokenRequest;
import us.dalsano.chat.connection.request.GetStaticPageRequest;
import us.dalsano.chat.connection.response.CheckTokenResponse;
import us.dalsano.chat.connection.response.GetStaticPageResponse;
import us.dalsano.chat.entity.Parameter;
import us.dalsano.chat.ui.BaseFragment;
import us.dalsano.chat.ui.CustomActionBarActivity;
import us.dalsano.chat.ui.MainActivity;
import us.dalsano.chat.ui.MainFragment;
import us.dalsano.chat.ui.SplashActivity;
import us.dalsano.chat.ui.customeview.CustomConfirmDialog;
import us.dalsano.chat.ui.customeview.ErrorApiDialog;
import us.dalsano.chat.ui.point.BuyPointActivity;
import us.dalsano.chat.util.LogUtils;
import us.dalsano.chat.util.PermissionGrant;
import us.dalsano.chat.util.preferece.Preferences;
import us.dalsano.chat.util.preferece.UserPreferences;

/**
 * Show WebView for Term of Services
 * <p>
 * You can show:<br/>
 * - WebView for Term of Services<br/>
 * - WebView for Privacy Policy<br/>
 * - WebView for "age authentication"<br/>
 * - WebView for "Terms of Use"<br/>
 */
public class WebViewFragment extends BaseFragment implements IOnNavButtonClicked, ResponseReceiver {
    private final String TAG = "WebViewFragment";

    /**
     * Page types select what checkPageType loads and which title updateScreenTitle picks; they
     * travel in the Bundle under INTENT_PAGE_TYPE. PAGE_TYPE_NOT_SET is 0, the value Bundle.getInt
     * returns for an absent key, which getPageType uses to tell that the type has not been read
     * yet.
     */
    public static final int PAGE_TYPE_NOT_SET = 0;
    public static final int PAGE_TYPE_WEB_VIEW = 1;
    public static final int PAGE_TYPE_LOGIN_OTHER_SYS = 2;
    public static final int PAGE_TYPE_TERM_OF_SERVICE = 3;
    public static final int PAGE_TYPE_PRIVACY_POLICY = 4;
    public static final int PAGE_TYPE_TERM_OF_USE = 5;
    public static final int PAGE_TYPE_VERIFY_AGE = 6;
    public static final int PAGE_TYPE_AUTO_VERIFY_AGE = 7;
    public static final int PAGE_TYPE_PRICE = 9;
    public static final int PAGE_TYPE_HOW_TO_USE = 10;
    public static final int PAGE_TYPE_SUPPORT = 11;
    public static final int PAGE_TYPE_FREE_POINT = 12;
    public static final int PAGE_TYPE_BUY_PONIT = 13;
    public static final int PAGE_TYPE_NEWS = 14;
    public static final int PAGE_TYPE_MAINTAIN = 15;
    public static final int PAGE_TYPE_FAQ = 17;
    public static final int PAGE_TYPE_PAY_OPTION = 18;
    public static final int PAGE_TYPE_PAY_POPUP = 19;
    public static final int PAGE_TYPE_CONTACT_US = 20;
    /**
     * Request code for the media picker; onActivityResult matches on it to hand the picked images
     * back to the page's file callback.
     */
    private static final int REQUEST_FILECHOOSER = 2888;
    /**
     * On RESULT_OK for this code, onActivityResult switches to the pay-popup type and reruns
     * checkPageType.
     */
    public static final int REQUEST_OPEN_CREDIT_CARD = 2999;

    /**
     * Keys shared by newBundle, initDataFromBundle and onSaveInstanceState, so arguments and saved
     * state use one layout.
     */
    public static final String INTENT_PAGE_URL = "page_url";
    public static final String INTENT_PAGE_CONTENT = "page_content";
    public static final String INTENT_PAGE_TITLE = "page_title";
    public static final String INTENT_PAGE_TYPE = "page_type";
    /**
     * Extras put on the activity result by onLoginMocom and onLoginFamu.
     */
    public static final String INTENT_LOGIN_MOCOM_ID = "mocom_id";
    public static final String INTENT_LOGIN_FAMU_ID = "famu_id";
    public static final String INTENT_FORCE_CLOSE = "force_close";
    public static final int STATIC_TYPE_TERM_OF_SERVICE = 0;
    public static final int STATIC_TYPE_PRIVACY_POLICY = 1;
    public static final int STATIC_TYPE_TERM_OF_USE = 2;
    private final String ERROR_INVALID_URL = "Invalid URL";
    private final String MAINTAIN_CONTENT = "<br><br><br><br><br><p style=\"text-align: center;\">メンテナンス中です。間もなく完了します。</p>";

    /**
     * Loader ids: startRequest uses them to choose a progress bar or a modal dialog, and
     * parseResponse and receiveResponse use them to tell the static-page request from the token
     * check.
     */
    private final int LOADER_ID_LOAD_STATIC_PAGE = 0;
    private final int LOADER_ID_CHECK_TOKEN = 1;
    /**
     * Placeholder in the link templates; isConstantToken uses its presence to decide that a token
     * check is needed, and loadURLWithToken replaces it with the returned token.
     */
    public final String TOKEN_INTENT = "%%token%%";
    /**
     * Only the scheme and authority of this base matter: isWebViewDomain compares against them,
     * and setScreenTitle blanks any title contained in this string.
     */
    public final String DOMAIN_WEBVIEW = "https://webview.service.example";
    private final String LINK_LOGIN_OTHER_SYS = "http://api.login.example/";
    /**
     * Each template below carries the placeholder, so checkPageType sends it through checkToken
     * and the actual load waits for the token response.
     */
    private final String LINK_TERM_OF_USE = DOMAIN_WEBVIEW + "/help/agreement?sid=" + TOKEN_INTENT;
    private final String LINK_VERIFY_AGE = DOMAIN_WEBVIEW + "/auth/?sid=" + TOKEN_INTENT;
    private final String LINK_AUTO_VERIFY_AGE = DOMAIN_WEBVIEW + "/auth/?sid=" + TOKEN_INTENT;
    private final String LINK_SUPPORT = DOMAIN_WEBVIEW + "/faq/?sid=" + TOKEN_INTENT;
    private final String LINK_FREE_POINT = DOMAIN_WEBVIEW + "/bonus/?sid=" + TOKEN_INTENT;
    private final String LINK_BUY_POINT = DOMAIN_WEBVIEW + "/point?sid=" + TOKEN_INTENT;
    private final String LINK_FAQ = DOMAIN_WEBVIEW + "/help?sid=" + TOKEN_INTENT;
    /**
     * Not final because checkPageType rewrites it for PAGE_TYPE_PRICE according to the user type.
     */
    private String LINK_PRICE = DOMAIN_WEBVIEW + "/point/explain?sid=" + TOKEN_INTENT;
    private final String LINK_PAY_OPTION = DOMAIN_WEBVIEW + "/payment/howpayment?sid=" + TOKEN_INTENT + "&action_type=9&device_type=adr";
    private final String LINK_PAY_CREDIT_CARD = DOMAIN_WEBVIEW + "/payment/?sid=" + TOKEN_INTENT + "&app_id=&action_type=9&device_type=&pro_type=4";
    /**
     * checkAction compares a URL to this exact string, ignoring case, and opens the native
     * point-purchase screen instead of loading it.
     */
    private final String LINK_BUY_POINT_STORE = "http://paymentbygoogleplay/";
    private final String LINK_CONTACT_US = DOMAIN_WEBVIEW + "/contact-viewer?sid=" + TOKEN_INTENT;
    /**
     * mUrl is the pending URL: read from the Bundle, overwritten on every navigation, kept by
     * checkToken for the token response and cleared once that response loads it. Empty means no
     * explicit URL, so checkPageType falls back to the page type.
     */
    private String mUrl = "";
    private String mContent = "";
    private String mTitle = "";
    private String startUrl = "";

    private ProgressBar progressBar;
    private WebViewNavigationBar navibar;
    private int mPageType;
    private ProgressDialog progressDialog;
    /**
     * Set in onStop and cleared at the end of onResume, so inside onResume it is true only when
     * the fragment comes back from being stopped.
     */
    private boolean hasHideApp = false;
    /**
     * When true, tapping the store-purchase link also pops this page before opening the purchase
     * screen.
     */
    private boolean forceClose = false;
    private Activity mActivity;
    private WebView webView;
    /**
     * The multi-file callback is answered once, with the picked Uris or null, and then cleared.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessageList;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Format templates whose %1$s receives the package name.
     */
    private final static String LINK_GOOGLE_PLAY = "https://play.google.com/store/apps/details?id=%1$s";
    private final static String LINK_GOOGLE_MARKET = "market://details?id=%1$s";

    /**
     * For package "a.b" this gives the store web page with id=a.b.
     */
    public static String getGooglePlayLink(String packageName) {
        return String.format(LINK_GOOGLE_PLAY, "" + packageName);
    }

    /**
     * Same id format with the market: scheme, which the store app opens directly.
     */
    public static String getGoogleMaketLink(String packageName) {
        return String.format(LINK_GOOGLE_MARKET, "" + packageName);
    }

    /**
     * Both of these use PAGE_TYPE_WEB_VIEW, so with an empty URL checkPageType renders the content
     * string as HTML.
     */
    public static WebViewFragment newInstance(String url, String content, String title) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(newBundle(PAGE_TYPE_WEB_VIEW, url, content, title, false));
        return fragment;
    }

    public static WebViewFragment newInstance(String url, String content) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(newBundle(PAGE_TYPE_WEB_VIEW, url, content, "", false));
        return fragment;
    }

    /**
     * With a non-empty URL the URL wins over the link the page type would otherwise pick in
     * checkPageType.
     */
    public static WebViewFragment newInstance(int pageType, String url, String title) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(newBundle(pageType, url, "", title, false));
        return fragment;
    }

    /**
     * closeApp is stored as forceClose; it is unboxed when stored, so it must not be null.
     */
    public static WebViewFragment newInstance(int pageType, String url, String title, Boolean closeApp) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(newBundle(pageType, url, "", title, closeApp));
        return fragment;
    }

    /**
     * Empty URL, so the page type alone decides what checkPageType shows.
     */
    public static WebViewFragment newInstance(int pageType, String title) {
        return newInstance(pageType, "", title);
    }

    public static WebViewFragment newInstance(int pageType) {
        return newInstance(pageType, "", "");
    }

    public static WebViewFragment newInstance(int pageType, Boolean closeApp) {
        return newInstance(pageType, "", "", closeApp);
    }


    /**
     * Null url, content or title are stored as given; initDataFromBundle replaces them with empty
     * strings when reading back.
     */
    private static Bundle newBundle(int pageType, String url, String content, String title, Boolean forceClose) {
        Bundle bundle = new Bundle();
        bundle.putString(WebViewFragment.INTENT_PAGE_URL, url);
        bundle.putString(WebViewFragment.INTENT_PAGE_CONTENT, content);
        bundle.putString(WebViewFragment.INTENT_PAGE_TITLE, title);
        bundle.putInt(WebViewFragment.INTENT_PAGE_TYPE, pageType);
        bundle.putInt(INTENT_PAGE_TYPE, pageType);
        bundle.putBoolean(WebViewFragment.INTENT_FORCE_CLOSE, forceClose);

        return bundle;
    }

    private void initDataFromBundle(Bundle savedInstanceState) {
        forceClose = savedInstanceState.getBoolean(INTENT_FORCE_CLOSE);
        mPageType = savedInstanceState.getInt(INTENT_PAGE_TYPE);
        mUrl = savedInstanceState.getString(INTENT_PAGE_URL);
        LogUtils.i("url: " + mUrl);
        if (mUrl == null)
            mUrl = "";
        try {
            mUrl = URLDecoder.decode(mUrl, "UTF-8");
        } catch (Exception ex) {
            LogUtils.e(TAG, ex.getMessage());
        }
        mUrl = mUrl.replaceAll("&dq", "");
        mContent = savedInstanceState.getString(INTENT_PAGE_CONTENT);
        if (mContent == null)
            mContent = "";
        mTitle = savedInstanceState.getString(INTENT_PAGE_TITLE);
        if (mTitle == null)
            mTitle = "";
    }

    /**
     * Saves the current values rather than the original arguments, so a recreated fragment keeps a
     * page type or URL changed by checkAct or onActivityResult.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putAll(newBundle(mPageType, mUrl, mContent, mTitle, forceClose));
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * The same source is read again in onViewCreated; when only the view is recreated without
     * saved state, fields changed since creation are reset to the arguments there.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        if (savedInstanceState != null) {
            initDataFromBundle(savedInstanceState);
        } else {
            initDataFromBundle(getArguments());
        }
        // Cleared so the first onResume after creation never runs the maintenance exit.
        hasHideApp = false;
    }

    /**
     * checkPageType runs here, after onViewCreated, because it needs webView and the host's title
     * views.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        checkPageType();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fg_free_page, container, false);
    }

    /**
     * State is read before initView, which needs mPageType to decide whether the navigation bar is
     * shown.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            initDataFromBundle(savedInstanceState);
        } else {
            initDataFromBundle(getArguments());
        }
        initView(view);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only on the maintenance page after returning from stop: a user without an id or with the
        // register flag other than 1 restarts at the splash screen; a registered user goes to the
        // main page, by switching fragments inside the main activity or by starting it from the
        // standalone web view activity. The result 100 is set before finishing.
        if (hasHideApp && mPageType == PAGE_TYPE_MAINTAIN) {
            UserPreferences pref = UserPreferences.getInstance();
            if (pref.getUserId() == null || pref.getUserId().length() <= 0 || pref.getFinishRegister() != 1) {
                Intent intent = new Intent(getActivity(), SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getActivity().startActivity(intent);
                getActivity().setResult(100);
                getActivity().finish();
            } else {
                Activity act = getActivity();
                if (act instanceof MainActivity) {
                    mNavigationManager.switchPage(
                            MainFragment.newInstance(0));
                } else if (act instanceof WebViewActivity) {
                    Intent intent = new Intent(act, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    act.startActivity(intent);
                    act.setResult(100);
                    act.finish();
                }
            }
        }
        hasHideApp = false;

        // Registered on each resume and unregistered in onPause, so the payment broadcast is
        // handled only while the page is in the foreground, with a fresh receiver each time.
        registerPaymentReceiver();

    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiveMessage();
    }

    @Override
    public void onStop() {
        super.onStop();
        hasHideApp = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses a waiting dialog left by a token check still in flight so it does not outlive
        // the view.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }


    /**
     * Wires the navigation bar and configures the WebView; it must run before checkPageType, which
     * loads into webView.
     */
    private void initView(View v) {
        progressBar = (ProgressBar) v.findViewById(R.id.progress);
        navibar = (WebViewNavigationBar) v.findViewById(R.id.web_view_navigation);
        navibar.setOnNavButtonClicked(this);
        // The maintenance page shows fixed content, so its navigation bar is hidden.
        if (mPageType == PAGE_TYPE_MAINTAIN) {
            navibar.setVisibility(View.GONE);
        } else {
            navibar.setVisibility(View.VISIBLE);
        }

        webView = (WebView) v.findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        // JavaScript and script-opened windows are enabled for the hosted pages; text without a
        // declared charset is read as UTF-8.
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // This fixed user agent is sent with every request from this WebView in place of the
        // platform default.
        settings.setUserAgentString("Mozilla/5.0 (Linux; Android 4.1.2; One Build/KTU84L.H4) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/33.0.0.0 Mobile Safari/537.36 [FB_IAB/FB4A;FBAV/28.0.0.20.16;]");
        webView.setWebViewClient(new WebViewClient() {
            // Records the URL, then returns true (the app handles it) when checkAction consumed it
            // or checkToken started a token check; false lets the WebView load it. After a token
            // check starts, the real load happens in responseCheckToken.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                mUrl = url;
                return checkAction(url) ? true : checkToken(url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // Back and forward enablement is refreshed as resources load as well as at page
                // start and finish.
                navibar.notifyDataSetChanged(view.canGoBack(), view.canGoForward());
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                startUrl = url;
                // The progress bar stays visible from page start until onPageFinished.
                showLoading();
                navibar.notifyDataSetChanged(view.canGoBack(), view.canGoForward());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoading();
                navibar.notifyDataSetChanged(view.canGoBack(), view.canGoForward());

                // When another fragment is now the active page in the navigator, this finish event
                // must not touch the shared title or run the purchase exit.
                if (mNavigationManager != null && !(mNavigationManager.getActivePage() instanceof WebViewFragment)) {
                    return;
                }

                // Only web pages set the title from the document; for data: content loaded by
                // loadContent the title from updateScreenTitle stays.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    setScreenTitle(view.getTitle());
                }


                // Reaching the order page or the success redirect means a purchase finished: a
                // toast is shown and the page is popped 500 ms later.
                if (url.contains("payment/order") || url.contains("payment/userAction?success=true")) {
                    Toast.makeText(mActivity, R.string.buy_point_success, Toast.LENGTH_LONG).show();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mNavigationManager.goBack();
                        }
                    }, 500);

                    return;
                }

            }

        });

        webView.setWebChromeClient(new WebChromeClient() {

            // Keeps the callback and checks the media permission that fits the OS level, image
            // read on API 33 and above and storage write below, with request code 4. If already
            // granted the picker opens now; otherwise onRequestPermissionsResult continues.
            // Returning true tells the WebView the app will answer the callback.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                mUploadMessageList = filePathCallback;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (PermissionGrant.verify(getActivity(), new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 4)) {
                        openChooserMediaFile();
                    }
                } else {
                    if (PermissionGrant.verify(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4)) {
                        openChooserMediaFile();
                    }
                }
                return true;
            }

            // Single-file callback form; it is stored and goes through the same permission check
            // and picker.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (PermissionGrant.verify(getActivity(), new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 4)) {
                        openChooserMediaFile();
                    }
                } else {
                    if (PermissionGrant.verify(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4)) {
                        openChooserMediaFile();
                    }
                }
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooser(uploadMsg, "");
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooser(uploadMsg, acceptType);
            }

            // Sends page console output to the app log; returning true marks the message handled.
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                onConsoleMessage(cm.message(), cm.lineNumber(), cm.sourceId());
                return true;
            }

            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                LogUtils.i(TAG, "Console message: " + message + "\nLine num: " + lineNumber + "\nSource id: " + sourceID);
            }
        });

    }

    /**
     * Opens the picker for photos only, without cropping or a fixed aspect ratio, launched from
     * the host activity with REQUEST_FILECHOOSER so onActivityResult can recognise the result.
     */
    private void openChooserMediaFile() {
        MediaOptions options = new MediaOptions.Builder()
                .setIsCropped(false)
                .setFixAspectRatio(false)
                .selectPhoto()
                .build();
        MediaPickerActivity.open(getActivity(), REQUEST_FILECHOOSER, options);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 4 is the one used by the media permission checks in the chrome client.
        switch (requestCode) {
            case 4: {
                onGrantStorage(grantResults);
                break;
            }
        }
    }

    /**
     * Each granted entry opens the picker; a denied entry answers the pending multi-file callback
     * with null, which cancels the page's chooser. An empty array does nothing.
     */
    private void onGrantStorage(int[] grantResults) {
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                openChooserMediaFile();
            } else {
                if (mUploadMessageList != null) {
                    mUploadMessageList.onReceiveValue(null);
                    mUploadMessageList = null;
                }
            }
        }
    }


    /**
     * Loads the URL at once unless it needs a token, in which case loading is left to the
     * token-check response.
     */
    private void checkTokenWithAutoLoad(String url) {
        if (!checkToken(url)) {
            loadURL(url);
        }
    }

    /**
     * For a web-view-domain URL holding the placeholder, starts a check-token request with the
     * stored token, keeps the URL in mUrl for responseCheckToken and returns true to mean the load
     * is deferred. Any other URL returns false.
     */
    private boolean checkToken(String url) {
        if (isConstantToken(url)) {
            LogUtils.i(TAG, "Check URL:" + url);
            String token = UserPreferences.getInstance().getToken();
            restartRequestServer(LOADER_ID_CHECK_TOKEN, new CheckTokenRequest(token));
            mUrl = url;
            return true;
        }

        return false;
    }

    /**
     * Replaces every placeholder only when a token came back and the URL is on the web-view
     * domain; otherwise the URL is loaded as given. Example: ".../faq/?sid=%%token%%" with token
     * "abc" loads ".../faq/?sid=abc".
     */
    private void loadURLWithToken(String url, String token) {
        String finalUrl = url;
        if (!TextUtils.isEmpty(token) && isWebViewDomain(url)) {
            finalUrl = url.replace(TOKEN_INTENT, token);
        }
        // Log the URL template so the session token is not written to the log
        LogUtils.i(TAG, "URL:" + url);
        webView.loadUrl(finalUrl);
    }

    private void loadURL(String url) {
        LogUtils.i(TAG, "URL:" + url);
        webView.loadUrl(url);
    }

    /**
     * True only when both the placeholder and the web-view domain are present.
     */
    private boolean isConstantToken(String url) {
        return url.contains(TOKEN_INTENT) && isWebViewDomain(url);
    }

    private boolean isWebViewDomain(String url) {
        Uri uri = Uri.parse(url);
        Uri domain = Uri.parse(DOMAIN_WEBVIEW);
        return domain.getScheme().equalsIgnoreCase(uri.getScheme())
                && domain.getEncodedAuthority().equalsIgnoreCase(uri.getEncodedAuthority());
    }

    /**
     * Renders an HTML string by base64-encoding its UTF-8 bytes, so characters such as '#' or '%'
     * and non-ASCII text in the markup are not read as URL syntax. Null content loads nothing and
     * leaves the current page.
     */
    private void loadContent(String content) {
        if (content != null) {
            LogUtils.i(TAG, "Content:" + content);
            webView.loadData(Base64.encodeToString(content.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html; charset=utf-8", "base64");
        }
    }

    /**
     * Decides what to show, in this order: set the title; the maintenance type always shows the
     * stored maintenance HTML; any non-empty URL beats the type, going to checkAction and, if not
     * consumed, to a load that may wait for a token check; with no URL the type picks inline
     * content, a server static page or a link template. A type with no case below, such as
     * PAGE_TYPE_HOW_TO_USE with no URL, loads nothing.
     */
    private void checkPageType() {
        updateScreenTitle();

        if (mPageType == PAGE_TYPE_MAINTAIN) {
            loadContent(Preferences.getInstance().getKeyMaintainContent());
            return;
        }

        if (mUrl.trim().length() > 0) {
            if (checkAction(mUrl)) {
                return;
            }
            checkTokenWithAutoLoad(mUrl);
            return;
        }

        switch (mPageType) {
            case PAGE_TYPE_WEB_VIEW:
            case PAGE_TYPE_NEWS:
                loadContent(mContent);
                break;
            case PAGE_TYPE_LOGIN_OTHER_SYS:
                checkTokenWithAutoLoad(LINK_LOGIN_OTHER_SYS);
                break;
            // These two fetch HTML through the static-page loader, passing the page type to the
            // request; responseStaticPage renders it.
            case PAGE_TYPE_TERM_OF_SERVICE:
            case PAGE_TYPE_PRIVACY_POLICY:
                restartRequestServer(LOADER_ID_LOAD_STATIC_PAGE, new GetStaticPageRequest(mPageType));
                break;
            case PAGE_TYPE_TERM_OF_USE:
                checkTokenWithAutoLoad(LINK_TERM_OF_USE);
                break;
            case PAGE_TYPE_MAINTAIN:
                loadContent(Preferences.getInstance().getKeyMaintainContent());
                break;
            case PAGE_TYPE_VERIFY_AGE:
                checkTokenWithAutoLoad(LINK_VERIFY_AGE);
                break;
            case PAGE_TYPE_AUTO_VERIFY_AGE:
                checkTokenWithAutoLoad(LINK_AUTO_VERIFY_AGE);
                break;
            case PAGE_TYPE_SUPPORT:
                checkTokenWithAutoLoad(LINK_SUPPORT);
                break;
            case PAGE_TYPE_FREE_POINT:
                checkTokenWithAutoLoad(LINK_FREE_POINT);
                break;
            case PAGE_TYPE_BUY_PONIT:
                checkTokenWithAutoLoad(LINK_BUY_POINT);
                break;
            case PAGE_TYPE_FAQ:
                checkTokenWithAutoLoad(LINK_FAQ);
                break;
            case PAGE_TYPE_PAY_OPTION:
                checkTokenWithAutoLoad(LINK_PAY_OPTION);
                break;
            case PAGE_TYPE_PAY_POPUP:
                checkTokenWithAutoLoad(LINK_PAY_CREDIT_CARD);
                break;
            case PAGE_TYPE_PRICE:
                // User type 0 gets the pay help page and every other user type the point
                // explanation page; the field is rewritten on each call, so a changed user type
                // takes effect.
                if (UserPreferences.getInstance().getUserType() == 0) {
                    LINK_PRICE = DOMAIN_WEBVIEW + "/help/pay?sid=" + TOKEN_INTENT;
                } else {
                    LINK_PRICE = DOMAIN_WEBVIEW + "/point/explain?sid=" + TOKEN_INTENT;
                }
                checkTokenWithAutoLoad(LINK_PRICE);
                break;
            case PAGE_TYPE_CONTACT_US:
                checkTokenWithAutoLoad(LINK_CONTACT_US);
                break;
        }
    }

    /**
     * Returns true when the WebView must not load the URL itself. For http(s), the store-purchase
     * link opens the native purchase screen; otherwise ActionUtil extracts the parameters, where
     * null is logged as invalid and returns false, an empty list returns false, and anything else
     * goes to checkAct. Any other scheme is handed to an ACTION_VIEW intent and returns true; when
     * no app handles it the error is logged and false lets the WebView try. An empty string
     * returns true with no effect.
     */
    public boolean checkAction(String url) {
        if (url.startsWith("http:") || url.startsWith("https:")) {
            if (url.equalsIgnoreCase(LINK_BUY_POINT_STORE)) {
                if (forceClose) {
                    mNavigationManager.goBack();
                }
                BuyPointActivity.newInstanceForResult(mActivity, 1);
                return true;
            }
            List<Parameter> params = ActionUtil.getParameterFromUrl(url);
            if (params == null) {
                this.showErrorMsg(ERROR_INVALID_URL);
            } else if (params.size() == 0) {
                return false;
            } else {
                return checkAct(params);
            }
        } else {
            try {
                if (!TextUtils.isEmpty(url)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                return true;
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Takes the first parameter ActionUtil accepts as an action, removes it from the list and
     * reads its value. ActionUtil.handleFreePageWebView gets the first chance, and when it handles
     * the action this returns false. The two login actions return true only when their id
     * parameter is found, finishing the host activity with that id; with no parameters left,
     * onLoginFail cancels first. The terms and privacy actions reload this fragment for those
     * types, and close asks before ending the app; all these return false.
     */
    private boolean checkAct(List<Parameter> params) {
        Parameter actionParam = null;
        // Get action
        for (Parameter par : params) {
            if (ActionUtil.checkParameter(par)) {
                actionParam = par;
                break;
            }
        }
        if (actionParam == null) {
            return false;
        }
        params.remove(actionParam);
        String action = actionParam.getValue();
        ActionParam values = new ActionParam();

        if (ActionUtil.handleFreePageWebView(getActivity(), action, mUrl)) {
            return false;
        }

        if ("mocomlogin".equals(action)) {
            // Check parameters of mocom login
            if (params.size() < 1) {
                onLoginFail();
            }
            // mocom_id
            for (Parameter p : params) {
                if ("mocom_id".equals(p.getParam())) {
                    onLoginMocom(p.getValue());
                    return true;
                }
            }
        } else if ("famulogin".equals(action)) {
            // Check parameters of famu login
            if (params.size() < 1) {
                onLoginFail();
            }

            // famu_id
            for (Parameter p : params) {
                if ("famu_id".equals(p.getParam())) {
                    onLoginFamu(p.getValue());
                    return true;
                }
            }
        } else if ("terms".equals(action)) {
            // Go to Terms of Service
            mPageType = PAGE_TYPE_TERM_OF_SERVICE;
            mUrl = "";
            checkPageType();
        } else if ("privacy".equals(action)) {
            // Go to Privacy Policy
            mPageType = PAGE_TYPE_PRIVACY_POLICY;
            mUrl = "";
            checkPageType();
        } else if ("close".equals(action)) {
            // Close application
            closeApplication();
        }

        return false;
    }

    private void showPage(final BaseFragment fragment) {
        Activity act = getActivity();
        if (act instanceof MainActivity) {
            Handler h = new Handler();
            h.post(new Runnable() {
                @Override
                public void run() {
                    mNavigationManager.swapPage(fragment, false);
                }
            });
        } else if (act instanceof WebViewActivity) {
            Intent intent = new Intent(act, MainActivity.class);
            intent.putExtra("act", mUrl);
            act.startActivity(intent);
            act.setResult(100);
            act.finish();
        }
    }

    private void startActivity(Class<?> activityCls) {
        Intent intent = new Intent(getActivity(), activityCls);
        getActivity().startActivity(intent);
    }

    /**
     * Needs an attached activity for the dialog, so it returns early when detached. Yes finishes
     * every activity with the same affinity and then ends the process; No only closes the dialog.
     */
    private void closeApplication() {
        if (getActivity() == null) {
            return;
        }

        CustomConfirmDialog dialog = new CustomConfirmDialog(getActivity(), null, getString(R.string.message_end_app), true);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.common_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                baseFragmentActivity.finishAffinity();
                System.exit(0);
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.common_no), (DialogInterface.OnClickListener) null);
        dialog.show();
    }

    /**
     * Returns the id to whoever started the host activity as an OK result under
     * INTENT_LOGIN_MOCOM_ID, then finishes it.
     */
    private void onLoginMocom(String mocomID) {
        Activity act = getActivity();
        Intent intent = new Intent();
        intent.putExtra(INTENT_LOGIN_MOCOM_ID, mocomID);
        act.setResult(Activity.RESULT_OK, intent);
        act.finish();
    }

    /**
     * Same as the method above, with the id under INTENT_LOGIN_FAMU_ID.
     */
    private void onLoginFamu(String famuID) {
        Activity act = getActivity();
        Intent intent = new Intent();
        intent.putExtra(INTENT_LOGIN_FAMU_ID, famuID);
        act.setResult(Activity.RESULT_OK, intent);
        act.finish();
    }

    /**
     * A cancelled result with no data, then the host activity finishes.
     */
    private void onLoginFail() {
        Activity act = getActivity();
        act.setResult(Activity.RESULT_CANCELED);
        act.finish();
    }

    /**
     * Errors are only logged; nothing is shown to the user.
     */
    private void showErrorMsg(String error) {
        LogUtils.e(TAG, error);
    }

    /**
     * A non-empty title from the Bundle beats the per-type resource; a type with no resource and
     * no title leaves the current title alone. Example: PAGE_TYPE_SUPPORT with title "" shows
     * R.string.support, and with title "Help" shows "Help".
     */
    private void updateScreenTitle() {
        String title = mTitle;
        int titleRes = -1;
        switch (mPageType) {
            case PAGE_TYPE_TERM_OF_SERVICE:
                titleRes = R.string.settings_terms_of_service_terms_of_service;
                break;
            case PAGE_TYPE_PRIVACY_POLICY:
                titleRes = R.string.settings_terms_of_service_privacy_policy;
                break;
            case PAGE_TYPE_TERM_OF_USE:
                titleRes = R.string.settings_terms_of_service_terms_of_use;
                break;
            case PAGE_TYPE_HOW_TO_USE:
                titleRes = R.string.how_to_use;
                break;
            case PAGE_TYPE_SUPPORT:
                titleRes = R.string.support;
                break;
            case PAGE_TYPE_BUY_PONIT:
            case PAGE_TYPE_PAY_OPTION:
            case PAGE_TYPE_PAY_POPUP:
                titleRes = R.string.buy_points;
                break;
            case PAGE_TYPE_FREE_POINT:
                titleRes = R.string.free_point_title;
                break;
            case PAGE_TYPE_VERIFY_AGE:
                titleRes = R.string.title_age_verification;
                break;
            case PAGE_TYPE_MAINTAIN:
                titleRes = R.string.maintaince;
                break;
        }
        if (title.length() > 0) {
            setScreenTitle(title);
            return;
        }
        if (titleRes != -1) {
            setScreenTitle(titleRes);
        }
    }

    /**
     * Writes the title to whichever host is present: the web view activity's left title or the
     * main activity's action bar. Any title contained in the domain string is blanked, so a
     * document titled "webview.service.example" shows empty, and both payment types always show
     * the buy-points text.
     */
    private void setScreenTitle(String title) {
        LogUtils.i(TAG, title);
        FragmentActivity act = getActivity();
        if (act != null) {
            if (DOMAIN_WEBVIEW.contains(title)) {
                title = "";
            }

            if (mPageType == PAGE_TYPE_PAY_OPTION) {
                title = getString(R.string.buy_points);
            }
            if (mPageType == PAGE_TYPE_PAY_POPUP) {
                title = getString(R.string.buy_points);
            }

            if (act instanceof WebViewActivity) {
                ((WebViewActivity) act).getLeftTitle().setText(title);
            } else if (act instanceof MainActivity) {
                ((CustomActionBarActivity) act).getCustomActionBar().setTextLeftTitle(title);
            }
        }
    }

    /**
     * Sets the resource directly, without the domain and payment-type rules of the string form.
     */
    private void setScreenTitle(int resID) {
        LogUtils.i(TAG, resID + "");
        FragmentActivity act = getActivity();
        if (act != null) {
            if (act instanceof WebViewActivity) {
                ((WebViewActivity) act).getLeftTitle().setText(resID);
            } else if (act instanceof MainActivity) {
                ((CustomActionBarActivity) act).getCustomActionBar().setTextLeftTitle(resID);
            }
        }
    }

    @Override
    public void onGoBackClick() {
        // Acts only when history allows it, matching the enablement pushed to the bar from the
        // client callbacks.
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    @Override
    public void onGoForwardClick() {
        if (webView.canGoForward()) {
            webView.goForward();
        }
    }

    @Override
    public void onRefreshClick() {
        webView.reload();
    }

    @Override
    public void onHomeClick() {
        // Works only for a registered user, with a non-empty id and register flag 1; otherwise the
        // tap is ignored. In the main activity it switches to the main page; from the standalone
        // activity, news pages start the main activity with result 100, and other types just close
        // the activity back to its caller.
        UserPreferences pref = UserPreferences.getInstance();
        if (pref.getUserId() != null && pref.getUserId().length() > 0 && pref.getFinishRegister() == 1) {
            Activity act = getActivity();
            if (act instanceof MainActivity) {
                mNavigationManager.switchPage(
                        MainFragment.newInstance(0));
            } else if (act instanceof WebViewActivity) {
                if (mPageType == PAGE_TYPE_NEWS) {
                    Intent intent = new Intent(act, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    act.startActivity(intent);
                    act.setResult(100);
                    act.finish();
                } else {
                    act.finish();
                }
            }
        }
    }

    ///// RESPONSE /////////

    @Override
    public void startRequest(int loaderID) {
        // Static page loads show the inline progress bar; the token check shows a modal waiting
        // dialog that is created once and reused for later checks.
        switch (loaderID) {
            case LOADER_ID_LOAD_STATIC_PAGE:
                showLoading();
                break;
            case LOADER_ID_CHECK_TOKEN: {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(getActivity());
                    String message = getActivity().getString(R.string.waiting);
                    progressDialog.setMessage(message);
                }
                if (!progressDialog.isShowing())
                    progressDialog.show();
                break;
            }
        }
    }

    @Override
    public void onBaseLoaderReset(Loader<Response> loader) {
        // Do nothing
    }

    /**
     * Code 0 renders the returned HTML; any other code shows the API error dialog for that code.
     */
    private void responseStaticPage(GetStaticPageResponse response) {
        int errorCode = response.getCode();
        if (response.getCode() == 0) {
            loadContent(response.getContent());
            return;
        }

        ErrorApiDialog.showAlert(getActivity(), R.string.common_error, errorCode);
    }

    /**
     * Codes 0 and 9 both count as success: the deferred URL in mUrl is loaded with the returned
     * token, then mUrl is cleared. Any other code shows the error dialog and leaves mUrl as it
     * was.
     */
    private void responseCheckToken(CheckTokenResponse response) {
        int errorCode = response.getCode();
        if (errorCode == 0 || errorCode == 9) {
            String token = response.getToken();
            loadURLWithToken(mUrl, token);
            mUrl = "";
            return;
        }
        ErrorApiDialog.showAlert(getActivity(), R.string.common_error, errorCode);
    }

    @Override
    public void receiveResponse(Loader<Response> loader, Response data) {
        // The loader is destroyed before handling, so the next request with the same id starts
        // fresh instead of reusing this result.
        getLoaderManager().destroyLoader(loader.getId());
        switch (loader.getId()) {
            case LOADER_ID_LOAD_STATIC_PAGE:
                responseStaticPage((GetStaticPageResponse) data);
                // Runs after the response whatever its code, ending the progress started in
                // startRequest.
                hideLoading();
                break;
            case LOADER_ID_CHECK_TOKEN:
                // The waiting dialog is dismissed first, before the URL loads or an error dialog
                // appears.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                responseCheckToken((CheckTokenResponse) data);
                break;
        }
    }

    @Override
    public Response parseResponse(int loaderID, ResponseData data, int apiID) {
        // Maps each loader id to its response parser; an unknown id yields null.
        switch (loaderID) {
            case LOADER_ID_LOAD_STATIC_PAGE:
                return new GetStaticPageResponse(data);
            case LOADER_ID_CHECK_TOKEN:
                return new CheckTokenResponse(data);
        }

        return null;
    }

    private void showLoading() {
        // The null check covers calls made before initView has found the bar.
        if (progressBar != null) {
            if (progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideLoading() {
        if (progressBar != null) {
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Falls back to the arguments while the type is still 0, so callers can ask before onCreate;
     * otherwise returns the current type, which checkAct or onActivityResult may have changed.
     */
    public int getPageType() {
        if (mPageType == PAGE_TYPE_NOT_SET) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                mPageType = bundle.getInt(INTENT_PAGE_TYPE);
            }
        }

        return mPageType;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each selected item's original Uri goes to the page's multi-file callback, which is then
        // cleared; an empty selection sends an empty array. A null selection sends null. When no
        // callback is pending, the picked items are dropped.
        if (requestCode == REQUEST_FILECHOOSER) {
            ArrayList<MediaItem> result = MediaPickerActivity.getMediaItemSelected(data);
            if (result != null) {
                Uri[] results = new Uri[result.size()];
                for (int i = 0; i < result.size(); i++) {
                    results[i] = result.get(i).getUriOrigin();
                }
                if (mUploadMessageList == null) return;

                mUploadMessageList.onReceiveValue(results);
                mUploadMessageList = null;
            } else {
                LogUtils.e(TAG, "Error to get list media, NULL");
                if (mUploadMessageList != null) {
                    mUploadMessageList.onReceiveValue(null);
                    mUploadMessageList = null;
                }
            }
        }
        // After the credit card screen returns OK, the page switches to the pay-popup type with no
        // URL, so checkPageType loads the credit card link after a token check.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_OPEN_CREDIT_CARD) {
            LogUtils.e("webview", "REQUEST_OPEN_CREDIT_CARD");
            mPageType = PAGE_TYPE_PAY_POPUP;
            mUrl = "";
            showLoading();
            checkPageType();

        }

    }


    /**
     * Builds a new receiver on each call and registers it locally for the authentication and
     * payment-success actions; only payment-success is acted on, popping this page after 500 ms.
     */
    private void registerPaymentReceiver() {
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                switch (action) {
                    case "action.send.paypal.success":
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mNavigationManager.goBack();
                            }
                        }, 500);
                        break;
                }
            }
        };
        IntentFilter filter = new IntentFilter("us.dalsano.chat.chat.authentication");
        filter.addAction("action.send.paypal.success");

        LocalBroadcastManager.getInstance(mActivity).registerReceiver(broadcastReceiver,
                filter);
    }


    /**
     * Unregisters the receiver from the last registerPaymentReceiver; onResume must have run first
     * so the field is set.
     */
    private void unregisterReceiveMessage() {
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(broadcastReceiver);

    }

}
