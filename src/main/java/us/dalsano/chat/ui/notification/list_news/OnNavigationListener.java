package us.dalsano.chat.ui.notification.list_news;

import androidx.fragment.app.Fragment;

/** Opens the page a link in a news item leads to. */
public interface OnNavigationListener {

    /**
     * The fragment is given ready to show; the listener only puts it on screen.
     */
    void onNavigate(Fragment fragment);
}
