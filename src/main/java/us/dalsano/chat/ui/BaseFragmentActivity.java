package us.dalsano.chat.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import us.dalsano.chat.R;
import us.dalsano.chat.chat.ChatManager;
import us.dalsano.chat.chat.ChatUtils;
import us.dalsano.chat.chat.MessageClient;
import us.dalsano.chat.constant.NotificationSetting;

import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.ResponseReceiver;
import us.dalsano.chat.connection.ServerRequest;
import us.dalsano.chat.connection.request.RequestParams;
import us.dalsano.chat.entity.RankingPopup;
import us.dalsano.chat.ui.ranking.RankUpDialog;
import us.dalsano.chat.util.preferece.UserPreferences;
import vn.com.zennorex.chatserver.pojos.message.Message;
import vn.com.zennorex.chatserver.pojos.message.messagetype.MessageType;

/**
 * Base of the app's activities: the action bar as the screen wants it, requests to the API server
 * answered to the activity itself, screen changes that slide, and the in-app banner of the chat
 * messages that arrive.
 */
public class BaseFragmentActivity extends AppCompatActivity implements ResponseReceiver {
    private static final int REQUEST_TYPE = 1;
    // SignUpActivity, the one caller, reads the other-system login's result under request code 10
    private static final int REQUEST_CODE_CUSTOME = 10;
    /**
     * The banner stays up for 5000 ms, that is 5 seconds after the latest message.
     */
    private static final long NOTIFICATION_MILLIS = 5000;

    private ServerRequest mServerRequest;
    private View mRlNotification;
    /**
     * Reads mRlNotification when it runs, and it is posted only after initialNotificationVew has
     * set the field.
     */
    private final Runnable mHideNotification = () -> mRlNotification.setVisibility(View.GONE);
    private BroadcastReceiver mNotificationReceiver;
    private boolean mIsShowNotification = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made here, so restartRequestServer works from onCreate on. Its answers come back to this
        // activity's ResponseReceiver methods.
        mServerRequest = new ServerRequest(LoaderManager.getInstance(this), getApplicationContext(), this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The title shows only when a subclass returns false from isNoTitle.
            actionBar.setDisplayShowTitleEnabled(!isNoTitle());
            if (!isActionbarShowed()) {
                actionBar.hide();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a screen that called initialNotificationVew has a receiver to unregister. Without
        // this, the broadcast manager would keep a reference to the finished activity.
        if (mNotificationReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mNotificationReceiver);
        }
    }

    /**
     * Shows each chat message that arrives in the layout's banner (rl_notification) for 5 seconds,
     * unless the user chose no chat notifications; a tap on it opens the chat. The ranks the user
     * reaches are shown in RankUpDialog.
     */
    public void initialNotificationVew() {
        mRlNotification = findViewById(R.id.rl_notification);
        mNotificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // All three actions carry a MessageClient in EXTRA_DATA. For a rank-up,
                // message.value holds the popups' JSON.
                Message message = ((MessageClient) intent.getSerializableExtra(ChatManager.EXTRA_DATA)).getMessage();
                if (ChatManager.ACTION_RANK_UP.equals(intent.getAction())) {
                    showRankUp(message.value);
                } else {
                    showNotification(message);
                }
            }
        };
        IntentFilter filter = new IntentFilter(ChatManager.ACTION_MESSAGE);
        filter.addAction(ChatManager.ACTION_FILE);
        filter.addAction(ChatManager.ACTION_RANK_UP);
        // Call this once per activity. onDestroy unregisters only the last receiver made.
        LocalBroadcastManager.getInstance(this).registerReceiver(mNotificationReceiver, filter);
    }

    /** A page that shows what arrives itself, or must not be covered, turns the banner off. */
    public void setShowNotification(boolean isShow) {
        mIsShowNotification = isShow;
        // Turning the banner off hides one already showing. Turning it back on does not bring it
        // back.
        if (!isShow && mRlNotification != null) {
            mRlNotification.setVisibility(View.GONE);
        }
    }

    private void showNotification(Message message) {
        // The setting is checked when each message arrives, so a change applies from the next
        // message.
        if (!mIsShowNotification || UserPreferences.getInstance().getChatNotificationType()
                == NotificationSetting.NOTIFY_CHAT_NONE) {
            return;
        }
        TextView content = mRlNotification.findViewById(R.id.tv_notification_content);
        // File messages show a label for their file type. Other messages show their decrypted
        // text.
        content.setText(message.msgType == MessageType.FILE
                ? ChatUtils.getMessageByFileType(ChatUtils.getFileType(message.value), this)
                : ChatUtils.decryptMessageReceived(message.value));
        mRlNotification.setOnClickListener(view -> {
            view.setVisibility(View.GONE);
            // Only hosts with a navigation manager open the chat. On other hosts the tap just
            // hides the banner.
            if (this instanceof CustomActionBarActivity) {
                ((CustomActionBarActivity) this).getNavigationManager().addPage(ChatFragment.newInstance(message.from), true);
            }
        });
        // Cancels the earlier hide before posting a new one. Messages at 0 s and 3 s keep the
        // banner until 8 s, not 5 s.
        mRlNotification.removeCallbacks(mHideNotification);
        mRlNotification.setVisibility(View.VISIBLE);
        mRlNotification.postDelayed(mHideNotification, NOTIFICATION_MILLIS);
    }

    /** The popups: a JSON array of RankingPopup. A screen the user has left shows none. */
    private void showRankUp(String popups) {
        // After the state is saved, showing a dialog would commit a fragment transaction and
        // throw, so the popups are dropped.
        if (!getSupportFragmentManager().isStateSaved()) {
            new RankUpDialog(new Gson().fromJson(popups, new TypeToken<List<RankingPopup>>() {
            }.getType())).show(getSupportFragmentManager(), "RankUpDialog");
        }
    }

    protected boolean isActionbarShowed() {
        return true;
    }

    /** True when the action bar shows no title of the activity's own. */
    public boolean isNoTitle() {
        return true;
    }

    /** Whether in-app notifications may show over this screen now. */
    public boolean hasShowNotificationView() {
        return mIsShowNotification;
    }

    public void restartRequestServer(int loaderId, RequestParams params) {
        mServerRequest.restartLoader(loaderId, REQUEST_TYPE, params);
    }

    public void startCustomeActivityForResult(Intent intent) {
        startActivityForResult(intent, REQUEST_CODE_CUSTOME);
        // Applied right after starting, so the new screen slides in from the left.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
    }

    public void customeFinishActivity() {
        finish();
        // Applied right after finishing, so the closing screen slides out to the right.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right);
    }

    @Override
    public void startRequest(int loaderId) {
    }

    @Override
    public Response parseResponse(int loaderId, ResponseData data, int requestType) {
        return null;
    }

    @Override
    public void receiveResponse(Loader<Response> loader, Response response) {
    }

    @Override
    public void onBaseLoaderReset(Loader<Response> loader) {
    }
}
