/*
 * Lists the vibration choices, each labelled by formatting its duration into the vibrate_seconds
 * string, and passes a tapped one to the listener.
 */
package us.dalsano.chat.newcall;

import android.content.Context;

import java.util.ArrayList;

import us.dalsano.chat.R;
import us.dalsano.chat.entity.VibrateItem;

/** The vibrations the caller can send, each shown by its length in seconds. */
public class VibrateAdapter extends CallMenuAdapter<VibrateItem> {

    public interface OnItemClickListener {
        void onItemVibrateClick(VibrateItem item);
    }

    private final OnItemClickListener listener;

    public VibrateAdapter(ArrayList<VibrateItem> items, OnItemClickListener listener) {
        super(items);
        this.listener = listener;
    }

    @Override
    protected String label(Context context, VibrateItem item) {
        // The duration is formatted into a string resource, so the wording and units come from the
        // current locale's resources.
        return context.getString(R.string.vibrate_seconds, item.getDuration());
    }

    @Override
    protected void onItemClick(VibrateItem item) {
        listener.onItemVibrateClick(item);
    }
}
