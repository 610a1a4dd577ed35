/*
 * Shows a card-payment web page inside a dialog. Once the view exists, it puts the user's saved
 * token into a payment link and loads that link. The web client keeps the navigation bar's back
 * and forward state and a progress spinner in step with page loads. It also watches finished pages
 * for success addresses, which show a toast and close the dialog, and turns the store link into a
 * launch of the point store screen. The navigation bar calls back into this fragment through
 * IOnNavButtonClicked, and every dismissal runs the constructor-supplied callback after the
 * framework's own handling.
 */
package us.dalsano.chat.common.webview

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import us.dalsano.chat.R
import us.dalsano.chat.ui.point.BuyPointDialogActivity
import us.dalsano.chat.util.LogUtils
import us.dalsano.chat.util.preferece.UserPreferences

class DialogWebViewBuyPointFragment(val onDismissDialog: () -> View.OnClickListener) : DialogFragment(),
    IOnNavButtonClicked {


    private lateinit var webView: WebView
    private lateinit var navibar: WebViewNavigationBar
    private lateinit var progressBar: ProgressBar
    /**
     * Set once in onViewCreated from the payment template with the token filled in.
     */
    private var mUrl: String? = null

    companion object {
        const val LINK_BUY_POINT_STORE = "http://paymentbygoogleplay/"
        private const val DOMAIN_WEBVIEW = "https://webview.chatapp.example"
        /**
         * Placeholder in LINK_PAY_CREDIT_CARD that onViewCreated swaps for the saved token.
         */
        private const val TOKEN_INTENT = "%%token%%"
        /**
         * For example, a token abc turns sid=%%token%% into sid=abc, while the other query values
         * stay fixed.
         */
        const val LINK_PAY_CREDIT_CARD =
            DOMAIN_WEBVIEW + "/payment/?sid=$TOKEN_INTENT&app_id=&action_type=9&device_type=adr&pro_type=4"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fg_free_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val token = UserPreferences.getInstance().token
        mUrl = LINK_PAY_CREDIT_CARD.replace(TOKEN_INTENT, token)
        // initView must run before loadUrl because webView is lateinit and is only assigned there.
        initView(view)
        webView.loadUrl(mUrl ?: "")
    }

    /**
     * The window is sized before super.onResume, and the code requires the dialog to have a window
     * because of the non-null assertion. A screen 1080 pixels wide gives 1026 by 1836.
     */
    override fun onResume() {
        val window = dialog?.window
        val size = Point()
        val display = window!!.windowManager.defaultDisplay
        display.getSize(size)
        val width = size.x
        // Height is derived from the screen width
        window.setLayout((width * 0.95).toInt(), (width * 1.7).toInt())
        window.setGravity(Gravity.CENTER)
        super.onResume()
    }

    private fun initView(root: View) {
        progressBar = root.findViewById(R.id.progress)
        navibar = root.findViewById(R.id.web_view_navigation)
        webView = root.findViewById(R.id.webview)
        navibar.setOnNavButtonClicked(this)
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.loadWithOverviewMode = true
        webSettings.allowFileAccess = true
        webSettings.setSupportZoom(true)
        webSettings.defaultTextEncodingName = "utf-8"
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.userAgentString =
            "Mozilla/5.0 (Linux; Android 4.1.2; One Build/KTU84L.H4) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/33.0.0.0 Mobile Safari/537.36 [FB_IAB/FB4A;FBAV/28.0.0.20.16;]"

        webView.webViewClient = object : WebViewClient() {
            // Refreshing on every resource keeps the back and forward buttons current even while a
            // page is still loading.
            override fun onLoadResource(view: WebView, url: String) {
                super.onLoadResource(view, url)
                navibar.notifyDataSetChanged(view.canGoBack(), view.canGoForward())
            }

            override fun onPageStarted(
                view: WebView, url: String,
                favicon: Bitmap?
            ) {
                super.onPageStarted(view, url, favicon)
                showLoading()
                navibar.notifyDataSetChanged(view.canGoBack(), view.canGoForward())
            }

            override fun onPageFinished(
                view: WebView, url: String
            ) {
                super.onPageFinished(view, url)
                hideLoading()
                navibar.notifyDataSetChanged(view.canGoBack(), view.canGoForward())
                // Success is detected by substring, so any address containing payment/order or
                // payment/userAction?success=true matches, while success=false does not.
                if (url.contains("payment/order") || url.contains("payment/userAction?success=true")) {
                    Log.d("BuyPointActivity::------->>", "ss")
                    Toast.makeText(
                        activity,
                        getString(R.string.buy_point_success),
                        Toast.LENGTH_LONG
                    ).show()
                    // The dismiss is delayed by 500 ms so the success toast is shown before the
                    // dialog closes; the Handler is bound to the looper of the thread running this
                    // callback. By then the screen may have been left or closed.
                    Handler().postDelayed({
                        // isAdded skips the dismiss once the fragment is detached, and the
                        // state-loss variant avoids failing if state was already saved.
                        if (isAdded) dismissAllowingStateLoss()
                    }, 500)
                }
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // When the fragment is detached or the address is blank, this returns false and
                // the WebView loads the address itself.
                if (isAdded && url.isNotBlank()) {
                    // The store link hands the purchase over to the in-app point store
                    return if (url == LINK_BUY_POINT_STORE) {
                        // The point store opens with action type 3 in full screen under request
                        // code 1011, and this dialog closes right after the launch.
                        val intent = Intent(activity, BuyPointDialogActivity::class.java)
                        intent.putExtra(
                            "param_action_type",
                            3
                        )
                        intent.putExtra(
                            "param_action_fullscreen",
                            true
                        )
                        startActivityForResult(intent, 1011)
                        dismiss()
                        true
                    } else {
                        // Any other address gets the WebViewClient default handling.
                        super.shouldOverrideUrlLoading(view, url)
                    }
                }
                return false
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            // Console messages are passed to the three-argument overload for logging, and
            // returning true marks them as handled.
            override fun onConsoleMessage(cm: ConsoleMessage): Boolean {
                onConsoleMessage(cm.message(), cm.lineNumber(), cm.sourceId())
                return true
            }
            override fun onConsoleMessage(
                message: String, lineNumber: Int, sourceID: String
            ) {
                LogUtils.i("FFFF", "Console message: $message\nLine num: $lineNumber\nSource id: $sourceID")
            }
        }

    }

    private fun showLoading() {
        // Returns early if the spinner is already visible, so repeated page starts change nothing.
        if (progressBar.visibility == View.VISIBLE) return
        progressBar.visibility = View.VISIBLE
    }

    private fun hideLoading() {
        // GONE also removes the spinner from the layout, not just from view.
        if (progressBar.visibility == View.VISIBLE)
            progressBar.visibility = View.GONE
    }

    override fun onGoBackClick() {
        // Back is ignored when there is no history, which the navigation bar also reflects through
        // notifyDataSetChanged.
        if (webView.canGoBack())
            webView.goBack()
    }

    override fun onGoForwardClick() {
        if (webView.canGoForward())
            webView.goForward()
    }

    override fun onHomeClick() {
    }

    override fun onRefreshClick() {
        // A reload runs onPageStarted and onPageFinished again, so the spinner shows and the
        // success check repeats for the current address.
        webView.reload()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The constructor callback runs after the framework has handled the dismiss, whether the
        // page, the store link or the user closed the dialog.
        super.onDismiss(dialog)
        onDismissDialog.invoke()
    }
}
