/*
 * Feeds a RecyclerView grid of MeetPeople search results. onCreateViewHolder inflates the grid
 * item layout and hands each new holder the click listener. onBindViewHolder binds the item at a
 * position and decides whether its Lottie badge is shown. clear and replaceAll rewrite the backing
 * list, then ask for a full redraw.
 */
package us.dalsano.chat.ui.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import us.dalsano.chat.R;
import us.dalsano.chat.entity.MeetPeople;
import us.dalsano.chat.util.preferece.UserPreferences;

/**
 * Grid adapter for name search results. It holds the caller's list itself, so clear and replaceAll
 * change that same list.
 */
public class SearchNameAdapter extends RecyclerView.Adapter<SearchNameViewHolder> {
  private List<MeetPeople> searchResults;
  private OnItemClickListener onItemClickListener;

  public SearchNameAdapter(List<MeetPeople> searchResults) {
    this.searchResults = searchResults;

  }

  public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
    this.onItemClickListener = onItemClickListener;
  }

  @Override public SearchNameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_grid_meetpeople, parent, false);
    SearchNameViewHolder holder = new SearchNameViewHolder(v);
    // The listener is copied into each holder when it is created, so setOnItemClickListener must
    // be called before the RecyclerView creates holders; a later call does not reach holders that
    // already exist.
    holder.setOnItemClickListener(onItemClickListener);
    return holder;
  }

  @Override public void onBindViewHolder(SearchNameViewHolder holder, int position) {
    MeetPeople item = searchResults.get(position);
    holder.bindView(item);

    // The flag is read on every bind, so a change takes effect as rows rebind; while it is on, the
    // badge is hidden for every item whatever its staff pick.
    boolean isReviewMode = UserPreferences.getInstance().isReviewMode();
    if (!isReviewMode) {
      holder.animationView.setAnimation(R.raw.thumbnail_anime);
      holder.animationView.setVisibility(item.getStaffPick() ? View.VISIBLE : View.GONE);
      holder.animationView.playAnimation();
    } else {
      holder.animationView.setVisibility(View.GONE);
    }
  }

  @Override public int getItemCount() {
    return searchResults.size();
  }

  public void clear() {
    searchResults.clear();
    // notifyDataSetChanged invalidates every row instead of animating single changes, which suits
    // wholesale resets like these.
    notifyDataSetChanged();
  }

  public void replaceAll(List<MeetPeople> items) {
    searchResults.clear();
    searchResults.addAll(items);
    notifyDataSetChanged();
  }
}
