/*
 * Base for the call menu lists. Each subclass supplies the text of an item and what a tap on it
 * does. This class owns the backing list, inflates one row per item and binds the text and tap
 * action to it.
 */
package us.dalsano.chat.newcall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import us.dalsano.chat.R;

/** A bar of the video call's menu: a line of text for each choice, which a tap acts on. */
abstract class CallMenuAdapter<T> extends RecyclerView.Adapter<CallMenuAdapter.Holder> {
    /**
     * The list is kept by reference, not copied, so updateData clears and refills the same list
     * the constructor was given.
     */
    private final ArrayList<T> items;

    CallMenuAdapter(ArrayList<T> items) {
        this.items = items;
    }

    protected abstract String label(Context context, T item);

    protected abstract void onItemClick(T item);

    public void updateData(List<T> data) {
        items.clear();
        items.addAll(data);
        // Redraws every row, because the whole list may have changed.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_call_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        T item = items.get(position);
        holder.text.setText(label(holder.text.getContext(), item));
        // The lambda captures this row's item, so a tap acts on the item bound last; rebinding a
        // recycled row replaces the listener.
        holder.text.setOnClickListener(v -> onItemClick(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(View itemView) {
            super(itemView);
            // The inflated row's root view must itself be a TextView, or this cast throws.
            text = (TextView) itemView;
        }
    }
}
