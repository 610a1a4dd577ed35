/*
 * Lists message templates by their content text and passes a tapped one to the listener given at
 * construction.
 */
package us.dalsano.chat.newcall;

import android.content.Context;

import java.util.ArrayList;

import us.dalsano.chat.entity.TemplateItem;

/** The user's message templates; a tap sends one as an in-call message. */
public class TemplateAdapter extends CallMenuAdapter<TemplateItem> {

    public interface OnItemClickListener {
        void onItemTemplateClick(TemplateItem item);
    }

    private final OnItemClickListener listener;

    public TemplateAdapter(ArrayList<TemplateItem> items, OnItemClickListener listener) {
        super(items);
        this.listener = listener;
    }

    @Override
    protected String label(Context context, TemplateItem item) {
        return item.getContent();
    }

    @Override
    protected void onItemClick(TemplateItem item) {
        // The listener is called without a null check, so it must be non-null.
        listener.onItemTemplateClick(item);
    }
}
