/*
 * Binds one News item to a list row: its title, an optional banner image and an HTML body in a
 * WebView that starts collapsed. Tapping the row flips the expand toggle and the WebView
 * visibility together. Link clicks inside the HTML are intercepted: http and https links go
 * through OnNavigationListener to a missions fragment or to a WebViewFragment, and a NewsEvent is
 * posted on EventBus. setupDivider switches the row between list styling and dialog styling.
 */
package us.dalsano.chat.ui.notification.list_news;

import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;

import java.nio.charset.StandardCharsets;

import us.dalsano.chat.R;
import us.dalsano.chat.common.webview.WebViewFragment;
import us.dalsano.chat.connection.request.ImageRequest;
import us.dalsano.chat.entity.News;
import us.dalsano.chat.event.NewsEvent;
import us.dalsano.chat.ui.mission.newbie_mission.NewbieMissionsFragment;
import us.dalsano.chat.util.ImageUtil;
import us.dalsano.chat.util.preferece.UserPreferences;

public class NewsViewHolder extends RecyclerView.ViewHolder {

    private TextView tvTitle;

    private WebView wNewsContent;
    private News mNews;
    private ToggleButton btnExpand;
    private ImageView imgBanner;
    private OnNavigationListener onNavigationListener;
    private View divider;

    public NewsViewHolder(final View itemView, OnNavigationListener onNavigationListener) {
        super(itemView);
        this.onNavigationListener = onNavigationListener;
        tvTitle = (TextView) itemView.findViewById(R.id.news_title);
        wNewsContent = (WebView) itemView.findViewById(R.id.news_webview);
        btnExpand = (ToggleButton) itemView.findViewById(R.id.btn_expand_content);
        imgBanner = (ImageView) itemView.findViewById(R.id.img_news_banner);
        divider = itemView.findViewById(R.id.news_divider);

        // JavaScript is enabled for the news HTML, with pinch zoom but without on-screen zoom
        // buttons.
        wNewsContent.getSettings().setJavaScriptEnabled(true);
        wNewsContent.getSettings().setBuiltInZoomControls(true);
        wNewsContent.getSettings().setDisplayZoomControls(false);

        wNewsContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // With no listener, every link is consumed and nothing opens.
                if (NewsViewHolder.this.onNavigationListener == null) {
                    return true;
                }
                // Links that are not http or https fall through to return true, so the WebView
                // never loads any link itself and keeps showing the news HTML.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    if (url.contains("?act=mission")) {
                        NewbieMissionsFragment newbieMissionsFragment = new NewbieMissionsFragment();
                        NewsViewHolder.this.onNavigationListener.onNavigate(newbieMissionsFragment);
                        EventBus.getDefault().post(new NewsEvent(0));
                    } else {
                        NewsViewHolder.this.onNavigationListener.onNavigate(WebViewFragment.newInstance(url, ""));
                        EventBus.getDefault().post(new NewsEvent(0));
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // When a load finishes on about:blank, a WebViewFragment is opened for that URL,
                // the event is posted and the item's HTML is loaded again.
                if (url.equals("about:blank")) {
                    NewsViewHolder.this.onNavigationListener.onNavigate(WebViewFragment.newInstance(url, ""));
                    EventBus.getDefault().post(new NewsEvent(0));
                    setupNewsContent();
                }
                super.onPageFinished(view, url);
            }
        });

        // The toggle and the WebView change together, so the checked state matches whether the
        // content is visible.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnExpand.setChecked(!btnExpand.isChecked());
                wNewsContent.setVisibility(wNewsContent.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
    }

    public void bindView(News news) {
        this.mNews = news;
        // Holders are reused, so every bind starts collapsed whatever the previous item's state
        // was.
        btnExpand.setChecked(false);
        wNewsContent.setVisibility(View.GONE);
        setupNewsContent();
        fillBanner();
        tvTitle.setText(mNews.getTitle());
    }

    /**
     * true gives a visible divider and the list drawable; false hides the divider but sets its
     * height to space_small, so it still takes that space, and uses the dialog drawable.
     */
    public void setupDivider(boolean isShow) {
        if (isShow) {
            divider.setVisibility(View.VISIBLE);
            btnExpand.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bg_news_btn_expand_list_notifications, 0);
        } else {
            divider.setVisibility(View.INVISIBLE);
            divider.getLayoutParams().height = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.space_small);
            btnExpand.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bg_news_btn_expand_dialog_news, 0);
        }
    }

    private void fillBanner() {
        // Without a banner the image view is GONE, so it takes no space in the row.
        if (mNews.hasBanner()) {
            imgBanner.setVisibility(View.VISIBLE);
            String token = UserPreferences.getInstance().getToken();
            String url = new ImageRequest(token, mNews.getBanner() , 6).toURL();
            ImageUtil.loadBannerNewsImage(itemView.getContext(), url, imgBanner);
        } else {
            imgBanner.setVisibility(View.GONE);
        }
    }

    private void setupNewsContent() {
        // Null HTML becomes an empty page. Base64 encoding makes loadData take the bytes as they
        // are, so characters such as '#' or '%' in the HTML are not read as URL syntax.
        String html = mNews.getHtmlContent() == null ? "" : mNews.getHtmlContent();
        String encoded = Base64.encodeToString(html.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING);
        wNewsContent.loadData(encoded, "text/html; charset=utf-8", "base64");
    }
}
