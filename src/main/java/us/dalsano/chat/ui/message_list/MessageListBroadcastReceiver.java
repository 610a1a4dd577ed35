package us.dalsano.chat.ui.message_list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Reloads the tab on screen when the chat server signs the user in or a message arrives. */
public class MessageListBroadcastReceiver extends BroadcastReceiver {
    private MessageListFragment mMessageListFrg;

    public void setMessageListFragment(MessageListFragment messageListFrg) {
        mMessageListFrg = messageListFrg;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts before a fragment is set are dropped; refreshList itself skips a fragment not
        // added.
        if (mMessageListFrg != null) {
            mMessageListFrg.refreshList();
        }
    }
}
