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
import us.dalsano.chat.entity.TemplateItem;

/** The user's message templates; a tap sends one as an in-call message. */
public class TemplateAdapter extends RecyclerView.Adapter<TemplateAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemTemplateClick(TemplateItem item);
    }

    private final ArrayList<TemplateItem> items;
    private final OnItemClickListener listener;

    public TemplateAdapter(ArrayList<TemplateItem> items, OnItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public void updateData(List<TemplateItem> data) {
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
        TemplateItem item = items.get(position);
        holder.text.setText(item.getContent());
        holder.text.setOnClickListener(v -> listener.onItemTemplateClick(item));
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
