/*
 * Ties the chat connection to the service's life: it connects when the service is created and
 * disconnects when it is destroyed. Bound clients reach the service through ChatBinder.
 */
package us.dalsano.chat.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import us.dalsano.chat.chat.ChatManager;

/** Keeps the app's chat connection (ChatManager) while a signed-in screen or a call needs it. */
public class ChatService extends Service {
    private final IBinder mBinder = new ChatBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        getChatManager().connect();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        getChatManager().disconnect();
        super.onDestroy();
    }

    public ChatManager getChatManager() {
        // Looks up ChatManager.getInstance on every call instead of keeping a field, so connect
        // and disconnect each act on whatever that lookup returns at the time.
        return ChatManager.getInstance(this);
    }

    public class ChatBinder extends Binder {
        public ChatService getService() {
            return ChatService.this;
        }
    }
}
