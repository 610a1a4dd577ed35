/*
 * Feeds notification items to item_notification rows, reusing the notification list's holder and
 * giving each holder the click listener. The list is the caller's own, held by reference and
 * changed in place: refreshData replaces its contents, and addData appends a page to the end.
 */
package us.dalsano.chat.ui.notification.list_likes;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import us.dalsano.chat.R;
import us.dalsano.chat.entity.NotificationItem;
import us.dalsano.chat.ui.notification.OnNotiItemClickListener;
import us.dalsano.chat.ui.notification.list_notifications.NotificationViewHolder;

/** The notification rows, newest first, as the pages of the list arrive. */
public class LikesAdapter extends RecyclerView.Adapter<NotificationViewHolder> {
    private final ArrayList<NotificationItem> items;
    /**
     * Read when a holder is created, so set it before rows are made; holders made earlier keep the
     * listener they got.
     */
    private OnNotiItemClickListener onItemClickListener;

    public LikesAdapter(ArrayList<NotificationItem> items) {
        this.items = items;
    }

    public void setOnItemClickListener(OnNotiItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void refreshData(ArrayList<NotificationItem> newItems) {
        // Clears first and lets addData notify, so a refresh redraws once.
        items.clear();
        addData(newItems);
    }

    public void addData(ArrayList<NotificationItem> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public NotificationItem getLastItem() {
        // Throws IndexOutOfBoundsException when the list is empty.
        return items.get(items.size() - 1);
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NotificationViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_notification, parent, false), onItemClickListener);
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        holder.bindData(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
