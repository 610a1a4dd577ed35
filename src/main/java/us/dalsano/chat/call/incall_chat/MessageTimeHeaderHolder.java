package us.dalsano.chat.call.incall_chat;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import us.dalsano.chat.R;

/** Header above the in-call messages of one GMT day; the time stamp is yyyyMMdd followed by zeros. */
public class MessageTimeHeaderHolder extends RecyclerView.ViewHolder {
    private final TextView tvTime;

    public MessageTimeHeaderHolder(View itemView) {
        super(itemView);
        tvTime = itemView.findViewById(R.id.tv_time);
    }

    public void bindView(String timeStamp) {
        // Only the first eight characters are read; a shorter stamp throws
        // StringIndexOutOfBoundsException.
        tvTime.setText(timeStamp.substring(0, 4) + "/" + timeStamp.substring(4, 6) + "/" + timeStamp.substring(6, 8));
    }
}
