package us.dalsano.chat.newcall;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import us.dalsano.chat.R;
import us.dalsano.chat.entity.VibrateItem;

/** The vibrations the caller can send, each shown by its length in seconds. */
public class VibrateAdapter extends RecyclerView.Adapter<VibrateAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemVibrateClick(VibrateItem item);
    }

    private final ArrayList<VibrateItem> items;
    private final OnItemClickListener listener;

    public VibrateAdapter(ArrayList<VibrateItem> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public void updateData(List<VibrateItem> data) {
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_call_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        VibrateItem item = items.get(position);
        holder.text.setText(holder.text.getContext().getString(R.string.vibrate_seconds, item.getDuration()));
        holder.text.setOnClickListener(v -> listener.onItemVibrateClick(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(View itemView) {
            super(itemView);
            text = (TextView) itemView;
        }
    }
}
