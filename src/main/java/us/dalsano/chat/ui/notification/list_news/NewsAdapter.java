/*
 * Binds news items to item_news rows and gives each holder the navigation listener for its links.
 * The adapter works on its own copy of the given list, so clearAll and refresh never change the
 * caller's list, and the divider flag is applied on every bind.
 */
package us.dalsano.chat.ui.notification.list_news;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import us.dalsano.chat.R;
import us.dalsano.chat.entity.News;

/** The news items; rows are parted by a divider unless setShowingDivider(false) is called. */
public class NewsAdapter extends RecyclerView.Adapter<NewsViewHolder> {
    private final List<News> newsList;
    private boolean showingDivider = true;
    /**
     * Passed at holder creation, so rows made before setNavigationListener keep the earlier value.
     */
    private OnNavigationListener navigationListener;

    public NewsAdapter(List<News> newsList) {
        this.newsList = new ArrayList<>(newsList);
    }

    public void setShowingDivider(boolean showingDivider) {
        this.showingDivider = showingDivider;
    }

    public void setNavigationListener(OnNavigationListener navigationListener) {
        this.navigationListener = navigationListener;
    }

    public void clearAll() {
        newsList.clear();
        notifyDataSetChanged();
    }

    public void refresh(List<News> news) {
        newsList.clear();
        newsList.addAll(news);
        notifyDataSetChanged();
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NewsViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_news, parent, false), navigationListener);
    }

    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position) {
        holder.bindView(newsList.get(position));
        // Reapplied on each bind because holders are recycled; a changed flag shows only on rows
        // bound after the change.
        holder.setupDivider(showingDivider);
    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }
}
