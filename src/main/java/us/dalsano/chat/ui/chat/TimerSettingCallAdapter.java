/*
 * Shows the 24 hours of a day, 0 to 23, as a checkable list and keeps the set of checked hours.
 * Each row's checkbox mirrors whether its hour is in numberChecked. User toggles update that set
 * and tell the optional listener whether all 24 hours are now checked. setNumberChecked, selectAll
 * and unSelectAll change the set in bulk and refresh the list without calling that listener.
 */
package us.dalsano.chat.ui.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import us.dalsano.chat.R;

public class TimerSettingCallAdapter extends ArrayAdapter<Integer> {

    private Context mContext;
    /**
     * Filled once with 0 to 23, so a row's position equals its hour.
     */
    private List<Integer> numberHours;
    /**
     * Hours currently checked, shared by every row's checkbox listener and by callers of the bulk
     * methods.
     */
    private Set<Integer> numberChecked;

    public interface OnSelectedTimeWaiting {
        void hasSelectAllTime(boolean isAll);
    }

    private OnSelectedTimeWaiting onSelectedTimeWaiting;

    public void setOnSelectedTimeWaiting(OnSelectedTimeWaiting onSelectedTimeWaiting) {
        this.onSelectedTimeWaiting = onSelectedTimeWaiting;
    }

    public TimerSettingCallAdapter(Context context) {
        super(context, R.layout.item_setting_call_waiting);
        this.mContext = context;
        numberHours = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            numberHours.add(i);
        }
        numberChecked = new HashSet<>();
    }

    @Override
    public int getCount() {
        return numberHours.size();
    }

    @Override
    public Integer getItem(int position) {
        return numberHours.get(position);
    }

    /**
     * A null argument leaves the current selection unchanged; otherwise the contents are copied
     * into the existing set.
     */
    public void setNumberChecked(Set<Integer> data) {
        if (data == null) return;
        numberChecked.clear();
        numberChecked.addAll(data);
        notifyDataSetChanged();
    }

    public void selectAll() {
        if (numberChecked == null) {
            numberChecked = new HashSet<>();
        }
        for (int i = 0; i < 24; i++) {
            numberChecked.add(i);
        }
        notifyDataSetChanged();
    }

    public void unSelectAll() {
        if (numberChecked == null) {
            numberChecked = new HashSet<>();
        }
        numberChecked.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own set rather than a copy, so a caller's edits change which rows show
     * checked on the next refresh.
     */
    public Set<Integer> getNumberChecked(){
        return numberChecked;
    }

    private class ViewHolder {
        private TextView hourTitle;
        private CheckBox checkBox;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int hour = numberHours.get(position);
        ViewHolder holder;
        View view = convertView;
        if (convertView == null) {
            holder = new ViewHolder();
            view = View.inflate(mContext, R.layout.item_setting_call_waiting, null);
            holder.checkBox = (CheckBox) view.findViewById(R.id.checked);
            holder.hourTitle = (TextView) view.findViewById(R.id.hours);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled view still carries the listener for its previous hour; clearing it first
        // stops the setChecked call below from adding or removing that old hour.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(numberChecked.contains(hour));
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (holder.checkBox.isChecked()) {
                    numberChecked.add(hour);
                } else {
                    numberChecked.remove(hour);
                }
                if (onSelectedTimeWaiting != null) {
                    // For example, checking hour 5 while the other 23 are already checked makes
                    // the size 24 and passes true.
                    onSelectedTimeWaiting.hasSelectAllTime(numberChecked.size() == 24);
                }
            }
        });
        // Tapping the row toggles its checkbox
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setChecked fires the checkbox listener above, so a row tap updates the set and
                // the callback exactly as a direct checkbox tap does.
                holder.checkBox.setChecked(!holder.checkBox.isChecked());
            }
        });
        // The hour is formatted into the string resource, e.g. 7 for the eighth row.
        String hourTitle = mContext.getString(R.string.hours_title, hour);
        holder.hourTitle.setText(hourTitle);
        return view;
    }
}
