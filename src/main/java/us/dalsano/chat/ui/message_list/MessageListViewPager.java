/*
 * Hosts the conversation tabs, pairing a TabLayout with a ViewPager whose pages are
 * MessageListFragment instances. Title clicks, the right button, refresh and unread clearing are
 * forwarded to the page now shown. Views are found in onViewCreated and the adapter is created in
 * onActivityCreated, so getCurrentTabFragment works only after the latter. While resumed, one
 * local broadcast receiver listens for chat actions aimed at the current page and is repointed on
 * each page change, and while started, EventBus events trigger a delayed refresh. A
 * matched-conversations request goes through the loader system and shows a tutorial when that list
 * is not empty.
 */
package us.dalsano.chat.ui.message_list;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import us.dalsano.chat.R;
import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.ResponseReceiver;
import us.dalsano.chat.connection.request.ConversationTypeRequest;
import us.dalsano.chat.connection.response.ConversationResponse;
import us.dalsano.chat.event.BackEventWhenSwipeBack;
import us.dalsano.chat.ui.BaseFragment;
import us.dalsano.chat.ui.customeview.AndGViewPager;
import us.dalsano.chat.ui.customeview.ErrorApiDialog;
import us.dalsano.chat.util.preferece.UserPreferences;

public class MessageListViewPager extends BaseFragment implements View.OnClickListener, ResponseReceiver {


    /**
     * Loader id shared by requestIsMatched and parseResponse to recognize the
     * matched-conversations request.
     */
    private final static int LOADER_CONVERSATION_MATCHED = 1;

    private MessageListViewPagerAdapter adapter;
    private TabLayout tabLayout;
    private AndGViewPager viewPager;
    private TextView tvTitleMessage;
    /**
     * True while the current page is in delete-selection mode; clicks on the title act only when
     * it is set.
     */
    private boolean isSelectDeleteMessage;
    /**
     * Clickable views of the tab strip, captured once so they can be disabled as a group in delete
     * mode.
     */
    private ArrayList<View> touchables;
    public IShowTutorial iShowTutorial;

    /**
     * A single receiver instance, so the same object is registered, unregistered and retargeted
     * when the page changes.
     */
    private final MessageListBroadcastReceiver mBroadcastReceiver = new MessageListBroadcastReceiver();

    public void setShowMatchedTutorial(IShowTutorial matchedTutorial) {
        this.iShowTutorial = matchedTutorial;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message_list_viewpager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView btnRightClick = view.findViewById(R.id.btnRightClick);
        tvTitleMessage = view.findViewById(R.id.tv_title_message);
        viewPager = view.findViewById(R.id.viewPagerMessageList);
        tabLayout = view.findViewById(R.id.tabLayoutMessageList);

        btnRightClick.setOnClickListener(this);
        tvTitleMessage.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new MessageListViewPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        // Taken right after setupWithViewPager, so the list holds the tab views it just created.
        touchables = tabLayout.getTouchables();

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Broadcasts received after a swipe go to the newly shown page.
                mBroadcastReceiver.setMessageListFragment(getCurrentTabFragment());
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with onStop, so back-swipe events are handled only while the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    @Subscribe
    public void onEvent(BackEventWhenSwipeBack event) {
        if (event == null) return;
        // The refresh runs 500 ms later on the main thread and reaches whichever page is current
        // at that time.
        new Handler(Looper.getMainLooper()).postDelayed(MessageListViewPager.this::refreshList, 500);

    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiveMessage();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiveMessage();
    }

    @Override
    public void onClick(View view) {

        // A title click matters only in delete mode: it leaves that mode here and then tells the
        // current page to hide its delete controls.
        if (view.getId() == R.id.tv_title_message) {
            if (isSelectDeleteMessage) {
                handleActionSelectDeleteMessage(false);
                getCurrentTabFragment().hideActionDelete();
            }
        } else if (view.getId() == R.id.btnRightClick) {
            getCurrentTabFragment().rightClick(view);
        }
    }

    /**
     * Entering delete mode swaps the title, stops swiping and disables every captured tab view, so
     * the user stays on the page whose rows are being selected; false reverses all three.
     */
    public void handleActionSelectDeleteMessage(boolean isSelectDeleteMessage) {
        this.isSelectDeleteMessage = isSelectDeleteMessage;
        if (this.isSelectDeleteMessage) {
            tvTitleMessage.setText(getString(R.string.conversation_title_delete));
            viewPager.setCanTouch(false);
            for (View view : touchables) {
                view.setEnabled(false);
            }
        } else {
            tvTitleMessage.setText(getString(R.string.conversation_title));
            viewPager.setCanTouch(true);
            for (View view : touchables) {
                view.setEnabled(true);
            }
        }
    }

    public void refreshList(){
        getCurrentTabFragment().refreshList();
    }

    public void requestIsMatched() {
        final String token = UserPreferences.getInstance().getToken();
        // Builds a matched-conversation request with the stored token and restarts the loader
        // under LOADER_CONVERSATION_MATCHED; the result comes back through parseResponse and
        // receiveResponse.
        ConversationTypeRequest request = new ConversationTypeRequest(token, "", 1, "show_all", FilterTypeMessage.MATCH_ED);
        this.restartRequestServer(LOADER_CONVERSATION_MATCHED, request);
    }

    private MessageListFragment getCurrentTabFragment() {
        // The adapter is asked for the item at the current position and the result is cast, so
        // every page must be a MessageListFragment.
        return ((MessageListFragment) adapter.instantiateItem(viewPager, viewPager.getCurrentItem()));
    }

    public void registerReceiveMessage() {
        // Registering first retargets the receiver to the current page, then subscribes it to six
        // chat actions.
        mBroadcastReceiver.setMessageListFragment(getCurrentTabFragment());

        final IntentFilter intentFilter = new IntentFilter("us.dalsano.chat.chat.authentication");
        intentFilter.addAction("us.dalsano.chat.chat.message");
        intentFilter.addAction("us.dalsano.chat.chat.gift");
        intentFilter.addAction("us.dalsano.chat.chat.sticker");
        intentFilter.addAction("us.dalsano.chat.chat.file");
        intentFilter.addAction("us.dalsano.chat.chat.call");

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mBroadcastReceiver, intentFilter);
    }

    public void unregisterReceiveMessage() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mBroadcastReceiver);
    }

    public void clearUnreadMessage(String appID) {
        getCurrentTabFragment().clearUnreadMessage(appID);
    }

    @Override
    public Response parseResponse(int loaderID, ResponseData data, int requestType) {
        // Only the matched-conversation loader is parsed; any other id yields null.
        if (loaderID == LOADER_CONVERSATION_MATCHED) {
            return new ConversationResponse(data);
        }

        return null;
    }

    @Override
    public void receiveResponse(Loader<Response> loader, Response response) {
        // The finished loader is destroyed by its id before the result is checked.
        getLoaderManager().destroyLoader(loader.getId());

        // 0 = success; 70 is also accepted without showing an error
        if (response.getCode() != 0
                && response.getCode() != 70) {
            ErrorApiDialog.showAlert(getActivity(), R.string.common_error, response.getCode());
            return;
        }

        // Code 70 passes the first check but, for a ConversationResponse, reaches the else branch
        // below and still shows the error alert; only code 0 can trigger the tutorial.
        if (response instanceof ConversationResponse) {
            ConversationResponse messageResponse = (ConversationResponse) response;
            if (messageResponse.getCode() == 0) {
                // The tutorial is shown only when at least one matched conversation came back.
                if (!messageResponse.getConversationItem().isEmpty()) {
                    iShowTutorial.showing();
                }
            } else {
                ErrorApiDialog.showAlert(getActivity(), R.string.common_error, response.getCode());
            }
        }
    }

    @Override
    public void onBaseLoaderReset(Loader<Response> loader) {

    }

    @Override
    public void startRequest(int loaderId) {

    }

    /**
     * Callback set through setShowMatchedTutorial and invoked from receiveResponse.
     */
    public interface IShowTutorial{
        public void showing();
    }

}
