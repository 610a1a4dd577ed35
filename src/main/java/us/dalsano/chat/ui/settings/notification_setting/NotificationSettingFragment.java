/*
 * Shows the chat notification type as a radio group, first from the value stored on the device and
 * then from the server's answer to a token-only NotificationSettingRequest. A pick by the user is
 * sent with the two-argument request. Every successful answer is saved in UserPreferences and
 * shown, and a failed one puts back the stored type. showChatType detaches the listener while it
 * checks a button, so only the user's picks send requests.
 */
package us.dalsano.chat.ui.settings.notification_setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.loader.content.Loader;

import us.dalsano.chat.R;
import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.ResponseReceiver;
import us.dalsano.chat.connection.request.NotificationSettingRequest;
import us.dalsano.chat.connection.response.NotificationSettingResponse;
import us.dalsano.chat.ui.BaseFragment;
import us.dalsano.chat.ui.customeview.ErrorApiDialog;
import us.dalsano.chat.util.preferece.UserPreferences;

/**
 * Which chats notify the user: every chat, only people the user follows, or none. The choice is
 * kept by the server and on the device.
 */
public class NotificationSettingFragment extends BaseFragment implements ResponseReceiver,
        RadioGroup.OnCheckedChangeListener {
    /**
     * One loader serves both the read and the save.
     */
    private static final int LOADER_NOTIFICATION_SETTING = 0;
    /** The buttons in the order of the NotificationSetting.NOTIFY_CHAT_ values. */
    private static final int[] TYPE_BUTTONS = {R.id.rb_notification_chat_all,
            R.id.rb_notification_chat_favorite, R.id.rb_notification_chat_none};

    private RadioGroup mChatType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notification_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mChatType = view.findViewById(R.id.rg_notification_chat);
        // The device's copy is shown at once, before the server answers.
        showChatType(UserPreferences.getInstance().getChatNotificationType());
        restartRequestServer(LOADER_NOTIFICATION_SETTING,
                new NotificationSettingRequest(UserPreferences.getInstance().getToken()));
    }

    @Override
    protected void resetNavigationBar() {
        super.resetNavigationBar();
        if (getNavigationBar() != null) {
            getNavigationBar().setCenterTitle(R.string.notification_setting_title);
        }
    }

    /** Shows the type without taking it for a choice of the user. */
    private void showChatType(int type) {
        mChatType.setOnCheckedChangeListener(null);
        // type must be 0, 1 or 2; any other value is outside the range of TYPE_BUTTONS.
        mChatType.check(TYPE_BUTTONS[type]);
        mChatType.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps the checked button back to its type by index, so the favorite button gives 1. An id
        // that matches no button, such as -1 when the group is cleared, sends nothing.
        for (int type = 0; type < TYPE_BUTTONS.length; type++) {
            if (TYPE_BUTTONS[type] == checkedId) {
                restartRequestServer(LOADER_NOTIFICATION_SETTING,
                        new NotificationSettingRequest(UserPreferences.getInstance().getToken(), type));
            }
        }
    }

    @Override
    public void startRequest(int loaderId) {
    }

    @Override
    public Response parseResponse(int loaderId, ResponseData data, int requestType) {
        return new NotificationSettingResponse(data);
    }

    @Override
    public void receiveResponse(Loader<Response> loader, Response response) {
        getLoaderManager().destroyLoader(loader.getId());
        UserPreferences pref = UserPreferences.getInstance();
        if (response.getCode() != 0) {
            // A failed request shows the type the device last stored, which undoes the user's pick
            // on screen.
            showChatType(pref.getChatNotificationType());
            ErrorApiDialog.showAlert(getActivity(), R.string.common_error, response.getCode());
            return;
        }
        int type = ((NotificationSettingResponse) response).getChatNotificationType();
        // The type is stored before it is shown, so the device copy matches what the server kept.
        pref.saveChatNotificationType(type);
        showChatType(type);
    }

    @Override
    public void onBaseLoaderReset(Loader<Response> loader) {
    }
}
