/*
 * Shows a list of news items in a dialog sized to nearly fill the screen. The items are rendered
 * by NewsAdapter without dividers, and any page they navigate to is handed to the given
 * NavigationManager. The Done button can save the opt-out checkbox, then calls the listener and
 * dismisses. A touch outside the dialog also closes it, through setCanceledOnTouchOutside and the
 * hit-rect check in onTouchEvent.
 */
package us.dalsano.chat.ui.notification.list_news;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import us.dalsano.chat.R;
import us.dalsano.chat.entity.News;
import us.dalsano.chat.navigationmanager.NavigationManager;
import us.dalsano.chat.util.LogUtils;
import us.dalsano.chat.util.Utility;
import us.dalsano.chat.util.preferece.UserPreferences;

public class NewsDialog extends Dialog {

    private Context mContext;

    private RecyclerView rvListNews;

    private NewsAdapter newsAdapter;

    private List<News> mNewsList;

    private Button mDone;

    private CheckBox mNewChecked;

    /**
     * Called only from the Done button, not when the dialog is dismissed by an outside touch or
     * cancel.
     */
    public onDoneListener onDoneListener;

    private NavigationManager mNavigationManager;

    public NewsDialog(Context context, List<News> newsList,
                      NavigationManager navigationManager, onDoneListener onDoneListener) {
        super(context, R.style.news_dialog);
        this.mContext = context;
        this.mNavigationManager = navigationManager;
        this.mNewsList = newsList;
        this.onDoneListener = onDoneListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //must before #setContentView
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_fragment_news);
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        //init dimension for dialog
        int[] screenSize = Utility.getScreenSize(mContext);
        // Example: a screen of 1080 by 1920 gives 1036 by 1824, since 1080 * 0.96 = 1036.8 and
        // 1920 * 0.95 = 1824, each cut to an int.
        int heightDialog = (int)(screenSize[1] * 0.95);
        int widthDialog = (int)(screenSize[0] * 0.96);
        // Set after setContentView so the window takes this size rather than the size of the
        // layout content.
        getWindow().setLayout(widthDialog, heightDialog);

        //init recycle view
        initialListView();


        mDone = (Button) this.findViewById(R.id.news_done);
        mNewChecked = (CheckBox) findViewById(R.id.new_checked);

        mDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the box is checked, show-news is stored as false together with the current
                // time; when unchecked, the preferences are left unchanged. The listener always
                // runs before dismiss.
                if (mNewChecked.isChecked()) {
                    UserPreferences prefs = UserPreferences.getInstance();
                    prefs.setIsShowNews(!mNewChecked.isChecked());
                    prefs.saveDateSettingNews(System.currentTimeMillis());
                }
                onDoneListener.onDone();
                dismiss();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The decor view's hit rect is compared with the touch point, and only an ACTION_DOWN
        // outside it closes the dialog. Returning false leaves the event marked as not handled.
        Rect rect = new Rect();
        this.getWindow().getDecorView().getHitRect(rect);
        if (isShowing() && event.getAction() == MotionEvent.ACTION_DOWN &&
                !rect.contains((int)event.getX(), (int)event.getY())) {
            dismiss();
        } else {
            LogUtils.d("NewsDialog", "Touch: " + event.getX() + " ; " + event.getY());
        }

        return false;
    }

    /**
     * Must run after setContentView, because it looks up the list view inside the inflated layout.
     */
    private void initialListView() {
        rvListNews = (RecyclerView) this.findViewById(R.id.list_news);
        newsAdapter = new NewsAdapter(mNewsList);
        newsAdapter.setShowingDivider(false);
        newsAdapter.setNavigationListener(new OnNavigationListener() {
            @Override
            public void onNavigate(Fragment fragment) {
                mNavigationManager.replacePage(fragment);
            }
        });
        rvListNews.setAdapter(newsAdapter);
    }

    public interface onDoneListener {
        void onDone();
    }

}
