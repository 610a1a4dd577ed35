package us.dalsano.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;

import us.dalsano.chat.R;
import us.dalsano.chat.ui.buzz.fragment.BuzzFragment;
import us.dalsano.chat.ui.connection.ConnectionFragment;
import us.dalsano.chat.ui.customeview.TimeLimitedOfferDialog;
import us.dalsano.chat.ui.message_list.MessageListViewPager;
import us.dalsano.chat.ui.point.BuyPointActivity;
import us.dalsano.chat.util.preferece.Preferences;
import us.dalsano.chat.util.preferece.UserPreferences;

/**
 * The main screen: a tab page over the panel menu of its five tabs (0 home, 1 follow, 2 messages,
 * 3 timeline, 4 my page).
 */
public class MainFragment extends BaseFragment implements View.OnClickListener {
    /**
     * One key serves both the creation argument and the saved state, so a restored screen and a
     * new one read the tab the same way.
     */
    private static final String KEY_TAB = "tab";
    /**
     * The index in this array is the tab number; it must stay in the same order as TAB_TITLES and
     * createTab's cases.
     */
    private static final int[] TAB_BUTTONS = {R.id.main_tab_home, R.id.main_tab_follow,
            R.id.main_tab_messages, R.id.main_tab_timeline, R.id.main_tab_my_page};
    private static final int[] TAB_TITLES = {R.string.main_tab_home, R.string.main_tab_follow,
            R.string.main_tab_messages, R.string.main_tab_timeline, R.string.main_tab_my_page};

    /**
     * Index into TAB_BUTTONS and TAB_TITLES. It lives on the fragment, so it outlasts a rebuilt
     * view.
     */
    private int mActiveTab;

    /**
     * The tab should be 0 to 4, because selectTab indexes TAB_TITLES with it.
     */
    public static MainFragment newInstance(int tab) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TAB, tab);
        MainFragment fragment = new MainFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All five buttons share this listener; onClick finds the tab from the clicked view's id.
        for (int id : TAB_BUTTONS) {
            view.findViewById(id).setOnClickListener(this);
        }
        view.findViewById(R.id.main_buy_point).setOnClickListener(
                v -> startActivity(new Intent(getActivity(), BuyPointActivity.class)));
        // Runs on every view creation, so a change of review mode shows the next time the view is
        // built.
        checkShowBuyPoint();
        // After a restore the child fragment manager brings the tab page back itself, so only the
        // buttons and title are set. A new transaction here would replace the restored page.
        if (savedInstanceState != null) {
            selectTab(savedInstanceState.getInt(KEY_TAB));
        } else if (getActiveTab() != null) {
            // the view rebuilt when a page that replaced it closes: the active tab is still there
            selectTab(mActiveTab);
        } else {
            // First creation with no arguments opens tab 0.
            handlePanelMenu(getArguments() == null ? 0 : getArguments().getInt(KEY_TAB));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_TAB, mActiveTab);
    }

    @Override
    public void onClick(View view) {
        for (int tab = 0; tab < TAB_BUTTONS.length; tab++) {
            // A tap on the tab already shown does nothing, so its page is not rebuilt and keeps
            // its state.
            if (TAB_BUTTONS[tab] == view.getId() && tab != mActiveTab) {
                handlePanelMenu(tab);
            }
        }
    }

    /** Shows the tab's page. */
    public void handlePanelMenu(int tab) {
        // replace drops the previous tab page, so main_tab_content only ever holds one page.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction()
                .replace(R.id.main_tab_content, createTab(tab));
        if (mActionBar != null) {
            // commit is asynchronous, so the action bar is synced only once the new page is really
            // attached.
            transaction.runOnCommit(mActionBar::syncActionBar);
        }
        transaction.commit();
        // Buttons and title change right away, before the transaction runs. requireView means this
        // is only called while the view exists.
        selectTab(tab);
    }

    /** Shown again when the page opened over it closes: the active tab's title comes back. */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && mActionBar != null) {
            mActionBar.setTextLeftTitle(TAB_TITLES[mActiveTab]);
        }
    }

    /**
     * Null until the first tab transaction has run; onViewCreated relies on that to tell a first
     * creation from a rebuilt view.
     */
    public Fragment getActiveTab() {
        return getChildFragmentManager().findFragmentById(R.id.main_tab_content);
    }

    private void selectTab(int tab) {
        mActiveTab = tab;
        for (int i = 0; i < TAB_BUTTONS.length; i++) {
            requireView().findViewById(TAB_BUTTONS[i]).setSelected(i == tab);
        }
        if (mActionBar != null) {
            mActionBar.setTextLeftTitle(TAB_TITLES[tab]);
        }
    }

    /** Each tab's page. */
    private Fragment createTab(int tab) {
        switch (tab) {
            case 0:
                return HomeFragment.newInstance(0);
            case 1:
                return ConnectionFragment.newInstance(false, 0);
            case 2:
                return new MessageListViewPager();
            case 3:
                return BuzzFragment.newInstance(false, null);
            case 4:
                return new MyPageFragment();
            // Any other number gets an empty page.
            default:
                return new Fragment();
        }
    }

    /** Seconds left of the time-limited offer: 0 before it starts, below 0 once it has run out. */
    public static final MutableLiveData<Long> timeLimitedOfferCountDown = new MutableLiveData<>(0L);
    /**
     * Static, so it is shared by every MainFragment and outlives them. Once started it stays
     * non-null, even after it finishes, so the offer runs at most once per process.
     */
    public static CountDownTimer timeLimitedOfferCountDownTimer;

    /** Starts the offer's countdown once, for the time the sign-in gave. */
    public void requestGetTimeLimitedOffer() {
        int seconds = Preferences.getInstance().getTimeLimitedOffer();
        // Does nothing if a countdown already exists or the saved offer is 0 or less.
        if (timeLimitedOfferCountDownTimer != null || seconds <= 0) {
            return;
        }
        // The multiplication is done in long so large second counts cannot overflow int. For
        // example, 3600 s gives 3,600,000 ms, ticking every 1000 ms.
        timeLimitedOfferCountDownTimer = new CountDownTimer(seconds * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division rounds down: 59,999 ms left shows 59.
                timeLimitedOfferCountDown.setValue(millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                // -1 marks the end, as distinct from the 0 that means not started.
                timeLimitedOfferCountDown.setValue(-1L);
            }
        }.start();
    }

    /** The main screen shows no offer dialog of its own, so what waits for its dismissal goes on. */
    public void setDismissTimeLimitedOfferListener(TimeLimitedOfferDialog.OnDismissClickListener listener) {
        // Calls back at once, so the caller's flow never waits on a dialog.
        listener.onDismiss();
    }

    /** The main screen opened on the timeline's tab. */
    public static MainFragment newBuzzInstance(int tab) {
        // Passes the tab through unchanged; callers give 3 for the timeline.
        return newInstance(tab);
    }

    /** The buy-point button is hidden in review mode. */
    public void checkShowBuyPoint() {
        // requireView throws without a view, so this is only called after onCreateView.
        requireView().findViewById(R.id.main_buy_point).setVisibility(
                UserPreferences.getInstance().isReviewMode() ? View.GONE : View.VISIBLE);
    }
}
