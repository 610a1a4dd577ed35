/*
 * Feeds an in-call chat list. Each ChatMessage is mapped to one of eight row layouts, chosen by
 * its header flag, its type string and whether it is the user's own. Changes are queued as
 * ChangeState entries and merged by UpdateListTask off the main thread, starting from a copy of
 * the current list. The merge removes typing rows, prepends the new messages, drops duplicates and
 * old headers, sorts newest first and re-inserts day headers. When it finishes, the task replaces
 * the list, tells the listener and runs again if more changes are waiting.
 */
package us.dalsano.chat.call.incall_chat;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import us.dalsano.chat.R;
import us.dalsano.chat.chat.ChatMessage;
import us.dalsano.chat.entity.CallUserInfo;
import us.dalsano.chat.imageloader.AsyncTask;
import us.dalsano.chat.util.LogUtils;

public class InCallChatAdapter extends RecyclerView.Adapter {
  private static final int MESSAGE_TYPE_EMOJI_TEXT_SEND     = 0;
  private static final int MESSAGE_TYPE_EMOJI_TEXT_RECEIVER = 1;
  private static final int MESSAGE_TYPE_STICKER_SEND        = 2;
  private static final int MESSAGE_TYPE_STICKER_RECEIVER    = 3;
  private static final int MESSAGE_TYPE_GIFT_SEND           = 4;
  private static final int MESSAGE_TYPE_GIFT_RECEIVER       = 5;
  private static final int MESSAGE_TYPE_TYPING_SEND         = 6;
  /**
   * View type ids returned by getItemViewType and switched on in both onCreateViewHolder and
   * onBindViewHolder, so every id needs a case in both.
   */
  private static final int MESSAGE_TYPE_TIME_HEADER         = 7;

  private       OnUpdateMessagesListener updateMessagesListener;
  /**
   * Keyed by message id. Each value pairs the translated text with a flag. The same map instance
   * goes to every receiver text holder and out through getTranslatedMap, so entries written
   * anywhere are seen by all of them.
   */
  private Map<String, Pair<String, Boolean>> translatedMap = new HashMap<>();

  /**
   * A concurrent queue because callers add to it while doInBackground drains it on another thread.
   */
  private Queue<ChangeState> changeQueue = new ConcurrentLinkedQueue<>();
  /**
   * After a merge, index 0 holds the newest message and the end of the list holds the oldest,
   * which getNewestMessage and getOldestMessage rely on.
   */
  private ArrayList<ChatMessage> messages = new ArrayList<>();
  FragmentManager      childFragmentManager;

  /**
   * Set in onPreExecute and cleared in onPostExecute, so triggerUpdateData starts at most one task
   * at a time.
   */
  private boolean      isUpdatingData;
  private CallUserInfo friendInfo;

  public InCallChatAdapter(CallUserInfo friendInfo, FragmentManager childFragmentManager) {
    this.friendInfo = friendInfo;
    this.childFragmentManager = childFragmentManager;
  }

  public Map<String, Pair<String, Boolean>> getTranslatedMap() {
    return translatedMap;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView;
    LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

    switch (viewType) {
      case MESSAGE_TYPE_EMOJI_TEXT_SEND:
        itemView = layoutInflater.inflate(R.layout.item_incall_msg_normal_send, parent, false);
        return new MessageEmojiTextHolderSend(itemView);
      case MESSAGE_TYPE_STICKER_SEND:
        itemView = layoutInflater.inflate(R.layout.item_incall_msg_sticker_send, parent, false);
        return new MessageStickerHolderSend(itemView);
      case MESSAGE_TYPE_STICKER_RECEIVER:
        itemView = layoutInflater.inflate(R.layout.item_incall_msg_sticker_receiver, parent, false);
        return new MessageStickerHolderReceiver(itemView);
      case MESSAGE_TYPE_EMOJI_TEXT_RECEIVER:
        itemView = layoutInflater.inflate(R.layout.item_incall_msg_normal_receiver, parent, false);
        return new MessageEmojiTextHolderReceiver(itemView, childFragmentManager, translatedMap);
      case MESSAGE_TYPE_GIFT_SEND:
        itemView = layoutInflater.inflate(R.layout.item_incall_msg_gift_send, parent, false);
        return new MessageGiftHolderSend(itemView);
      case MESSAGE_TYPE_GIFT_RECEIVER:
        itemView = layoutInflater.inflate(R.layout.item_incall_msg_gift_reciever, parent, false);
        return new MessageGiftHolderReceiver(itemView);
      case MESSAGE_TYPE_TYPING_SEND:
        itemView = layoutInflater.inflate(R.layout.item_incall_msg_typing, parent, false);
        return new MessageTypingHolder(itemView);
      case MESSAGE_TYPE_TIME_HEADER:
        itemView = layoutInflater.inflate(R.layout.item_incall_time_header, parent, false);
        return new MessageTimeHeaderHolder(itemView);
      // Any unknown view type falls back to the sent text layout.
      default:
        itemView = layoutInflater.inflate(R.layout.item_incall_msg_normal_send, parent, false);
        return new MessageEmojiTextHolderSend(itemView);
    }
  }

  public void setUpdateMessagesListener(OnUpdateMessagesListener updateMessagesListener) {
    this.updateMessagesListener = updateMessagesListener;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    ChatMessage chatMessage = messages.get(position);
    switch (getItemViewType(position)) {
      case MESSAGE_TYPE_EMOJI_TEXT_SEND:
        MessageEmojiTextHolderSend emojiTextHolderSend = (MessageEmojiTextHolderSend) holder;
        emojiTextHolderSend.bindView(chatMessage);
        break;
      case MESSAGE_TYPE_EMOJI_TEXT_RECEIVER:
        MessageEmojiTextHolderReceiver emojiTextHolderReceiver = (MessageEmojiTextHolderReceiver) holder;
        // Receiver text holders are handed the whole live list on every bind, not just their own
        // message.
        emojiTextHolderReceiver.setChatHistory(messages);
        emojiTextHolderReceiver.bindView(chatMessage);
        break;
      case MESSAGE_TYPE_STICKER_SEND:
        MessageStickerHolderSend stickerHolderSend = (MessageStickerHolderSend) holder;
        stickerHolderSend.bindView(chatMessage);
        break;
      case MESSAGE_TYPE_STICKER_RECEIVER:
        MessageStickerHolderReceiver stickerHolderReceiver = (MessageStickerHolderReceiver) holder;
        stickerHolderReceiver.bindView(chatMessage);
        break;
      case MESSAGE_TYPE_GIFT_RECEIVER:
        MessageGiftHolderReceiver messageGiftHolderReceiver = (MessageGiftHolderReceiver) holder;
        // Both gift directions bind the friend's user name, so friendInfo must be non-null once
        // gift rows appear.
        messageGiftHolderReceiver.bindView(friendInfo.getUserName(), chatMessage);
        break;
      case MESSAGE_TYPE_GIFT_SEND:
        MessageGiftHolderSend messageGiftHolderSend = (MessageGiftHolderSend) holder;
        messageGiftHolderSend.bindView(friendInfo.getUserName(), chatMessage);
        break;
      case MESSAGE_TYPE_TYPING_SEND:
        break;
      case MESSAGE_TYPE_TIME_HEADER:
        MessageTimeHeaderHolder timeHeaderHolder = (MessageTimeHeaderHolder) holder;
        timeHeaderHolder.bindView(chatMessage.getTimeStamp());
        break;
    }

  }

  @Override
  public int getItemViewType(int position) {
    String msgType = messages.get(position).getMsgType();
    ChatMessage chatMessage = messages.get(position);

    int viewType;

    // Header rows are tested first. createHeaderMessage sets only the timestamp and header flag,
    // so a header's type string is never compared.
    if (chatMessage.isHeader()) {
      viewType = MESSAGE_TYPE_TIME_HEADER;
    } else if (msgType.equals("CALL_CHAT_TYPING ")) {
      return MESSAGE_TYPE_TYPING_SEND;
    } else if (msgType.equals("CALL_CHAT_STICKER")) {
      if (chatMessage.isOwn()) {
        viewType = MESSAGE_TYPE_STICKER_SEND;
      } else {
        viewType = MESSAGE_TYPE_STICKER_RECEIVER;
      }
    } else if (msgType.equals("CALL_CHAT_GIFT")) {
      if (chatMessage.isOwn()) {
        viewType = MESSAGE_TYPE_GIFT_SEND;
      } else {
        viewType = MESSAGE_TYPE_GIFT_RECEIVER;
      }
    } else if (msgType.equals("CALL_CHAT_TEXT")) {
      viewType = chatMessage.isOwn() ? MESSAGE_TYPE_EMOJI_TEXT_SEND : MESSAGE_TYPE_EMOJI_TEXT_RECEIVER;
    } else {
      viewType = chatMessage.isOwn() ? MESSAGE_TYPE_EMOJI_TEXT_SEND : MESSAGE_TYPE_EMOJI_TEXT_RECEIVER;
    }
    return viewType;
  }

  @Override
  public int getItemCount() {
    return messages.size();
  }

  public ChatMessage getNewestMessage() {
    // Throws IndexOutOfBoundsException when the list is empty.
    return messages.get(0);
  }

  public ChatMessage getOldestMessage() {
    if (this.messages.size() == 0)
      return null;

    // Walks from the oldest end toward index 0, skipping headers and typing rows. If every row is
    // one of those, the last row is returned anyway.
    for (int i = this.messages.size() - 1; i >= 0; i--) {
      ChatMessage chatMessage = this.messages.get(i);
      if (!chatMessage.isHeader() && !"CALL_CHAT_TYPING ".equals(chatMessage.getMsgType())) {
        return chatMessage;
      }
    }

    return this.messages.get(this.messages.size() - 1);
  }

  public List<ChatMessage> getMessages() {
    return messages;
  }

  public void appendMessage(ChatMessage chatMessage, boolean shouldClearTyping) {
    ChangeState changeState = new ChangeState()
        .setClearTyping(shouldClearTyping);

    ArrayList<ChatMessage> changeData = new ArrayList<>();
    // A null message still queues a change, so a clear-typing request runs on its own. Its empty
    // data skips the sort.
    if (chatMessage != null)
      changeData.add(chatMessage);

    changeState.setMessageData(changeData);
    changeQueue.add(changeState);
    triggerUpdateData();
  }

  public void updateListMessages(ArrayList<ChatMessage> messages) {
    // A null or empty argument becomes an empty list, so the loop and addAll below are safe.
    if (messages == null || messages.size() == 0) {
      messages = new ArrayList<>();
    }

    for (ChatMessage message: messages) {
      if (!message.isOwn() && message.getTranslatedText() != null && !message.getTranslatedText().isEmpty()) {
        translatedMap.put(message.getMessageId(), new Pair<>(message.getTranslatedText(), true));
      }
    }
    // The rows appear at once, unsorted. They are then queued so the background task can sort and
    // deduplicate them against what is already present.
    this.messages.addAll(messages);
    notifyDataSetChanged();

    // The queued change holds this same list reference, which doInBackground reads later.
    changeQueue.add(new ChangeState().setClearTyping(false).setMessageData(messages));
    triggerUpdateData();
  }

  private void triggerUpdateData() {
    if (isUpdatingData)
      return;

    new UpdateListTask().execute();
  }

  private void clearTypingMessage(ArrayList<ChatMessage> chatMessages) {
    if (chatMessages.size() == 0) return;

    // Removes in place through the iterator, which avoids a ConcurrentModificationException.
    Iterator<ChatMessage> it = chatMessages.iterator();
    while (it.hasNext()) {
      ChatMessage chatMessage = it.next();
      if (chatMessage.isTypingMessage()) {
        it.remove();
      }
    }
  }

  /**
   * Removes duplicates and old headers, sorts newest first and re-inserts day headers.
   */
  private void sortMessages(ArrayList<ChatMessage> chatMessages) {
    ArrayList<ChatMessage> outData = new ArrayList<>();
    if (chatMessages.size() >= 1) {
      // contains uses ChatMessage.equals and is linear, so deduplication costs quadratic time.
      // Existing headers are dropped here and rebuilt below.
      for (ChatMessage chatMessage : chatMessages) {
        if (!outData.contains(chatMessage) && !chatMessage.isHeader())
          outData.add(chatMessage);
      }
      // Sorts by ChatMessage's natural order, then reverses it to put the newest first.
      Collections.sort(outData);
      Collections.reverse(outData);
    }

    //   add header time
    addHeaderTime(outData);

    chatMessages.clear();
    chatMessages.addAll(outData);
  }

  private void addHeaderTime(ArrayList<ChatMessage> chatMessages) {
    if (chatMessages == null || chatMessages.size() == 0)
      return;

    // The list grows while this loop runs, and size() is read fresh on each pass. An inserted
    // header lands at i+1, so the next pass hits it and skips it through isHeader.
    for (int i = 0; i < chatMessages.size(); i++) {
      ChatMessage msg = chatMessages.get(i);

      if ("CALL_CHAT_TYPING ".equals(msg.getMsgType()))
        continue;

      if (msg.isHeader())
        continue;

      // The last message is the oldest of its day, so it gets a header appended after it.
      if (i == chatMessages.size() - 1) {
        chatMessages.add(createHeaderMessage(msg));
        continue;
      }

      // compare the day part of the timestamps
      long nextDay = Integer.parseInt(
          chatMessages.get(i + 1).getTimeStamp().substring(6, 8));
      long day = Integer.parseInt(
          msg.getTimeStamp().substring(6, 8));

      if (nextDay != day) {
        chatMessages.add(i + 1, createHeaderMessage(msg));
      }
    }
  }

  private ChatMessage createHeaderMessage(ChatMessage dailyOldestMessage) {
    // Keeps the first eight characters and appends nine '0' characters, giving a 17-character
    // stamp for that day.
    String headerTimeStamp = dailyOldestMessage.getTimeStamp().substring(0, 8).concat("000000000");
    ChatMessage headerMsg = new ChatMessage();
    headerMsg.setTimeStamp(headerTimeStamp);
    headerMsg.setHeader(true);
    return headerMsg;
  }

  private class UpdateListTask extends AsyncTask<Void, Void, ArrayList<ChatMessage>> {

    @Override
    protected ArrayList<ChatMessage> doInBackground(Void... voids) {
      // Works on a copy taken at the start, so the list the RecyclerView reads is never changed
      // off the main thread.
      ArrayList<ChatMessage> out = new ArrayList<>(messages);
      while (changeQueue.size() > 0) {
        LogUtils.e("", "devlog changeList - " + changeQueue.size());
        ChangeState change = changeQueue.peek();
        changeQueue.remove();
        if (change == null)
          continue;

        // A reset change empties the working copy before its own messages are added.
        if (change.isResetList) {
          out.clear();
        }

        if (change.isClearTyping) {
          clearTypingMessage(out);
        }

        if (change.messageData.size() > 0) {
          // New messages are prepended and then fully re-sorted, so the order they were queued in
          // does not matter.
          out.addAll(0, change.messageData);
          sortMessages(out);
        }
      }
      return out;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      isUpdatingData = true;
    }

    @Override
    protected void onPostExecute(ArrayList<ChatMessage> chatMessages) {
      super.onPostExecute(chatMessages);
      // The list is swapped on the main thread. No notify call is made here, so
      // onListMessageUpdated is the only signal that it changed.
      messages.clear();
      messages.addAll(chatMessages);

      isUpdatingData = false;
      if (updateMessagesListener != null) {
        updateMessagesListener.onListMessageUpdated();
      }

      // A change queued after the drain loop ended was rejected by triggerUpdateData while the
      // flag was set. It is picked up here once the flag is clear.
      if (changeQueue.size() > 0) {
        triggerUpdateData();
      }
    }
  }
}
