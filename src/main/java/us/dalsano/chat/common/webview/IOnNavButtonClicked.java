package us.dalsano.chat.common.webview;

/** The buttons of a WebViewNavigationBar. */
public interface IOnNavButtonClicked {
    /**
     * The bar calls these on a tap; a disabled button sends none.
     */
    void onGoBackClick();

    void onGoForwardClick();

    void onRefreshClick();

    void onHomeClick();
}
