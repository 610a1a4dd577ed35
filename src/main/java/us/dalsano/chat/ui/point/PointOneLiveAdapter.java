/*
 * Fills a list view with point packages for the store activity: a package marked as special text
 * becomes a coloured caption with no price, and any other shows its point count and a price that
 * starts payment. The list is held by reference and swapped whole by setPointPackages; a buy tap
 * hands the callback the current list and the row's position rather than the package.
 */
package us.dalsano.chat.ui.point;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.text.MessageFormat;
import java.util.List;

import us.dalsano.chat.R;
import us.dalsano.chat.newpayment.PointPackage;

/**
 * The rows of the point store: caption rows, and packages with their points, price and a buy
 * button that hands the package to the screen's OnPointPaymentSelected.
 */
public class PointOneLiveAdapter extends BaseAdapter {
    private final BuyPointActivity mActivity;
    private List<PointPackage> mPointPackages;
    private final BuyPointActivity.OnPointPaymentSelected mOnPointPaymentSelected;

    public PointOneLiveAdapter(BuyPointActivity activity, List<PointPackage> pointPackages, BuyPointActivity.OnPointPaymentSelected onPointPaymentSelected) {
        mActivity = activity;
        mPointPackages = pointPackages;
        mOnPointPaymentSelected = onPointPaymentSelected;
    }

    public List<PointPackage> getPointPackages() {
        return mPointPackages;
    }

    public void setPointPackages(List<PointPackage> pointPackages) {
        mPointPackages = pointPackages;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mPointPackages.size();
    }

    @Override
    public PointPackage getItem(int position) {
        return mPointPackages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so ids change whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so each branch below sets text, colour and price visibility again
        // rather than trusting the reused view.
        View view = convertView != null ? convertView
                : LayoutInflater.from(mActivity).inflate(R.layout.item_point_package, parent, false);
        TextView txtPoint = view.findViewById(R.id.item_point_package_point);
        TextView txtPrice = view.findViewById(R.id.item_point_package_price);
        PointPackage item = getItem(position);
        if (item.isTextForSpecialPoint()) {
            txtPoint.setText(item.getText());
            // The activity picks the colour resource from the caption text.
            txtPoint.setTextColor(ContextCompat.getColor(mActivity, mActivity.getColorForText(item.getText())));
            txtPrice.setVisibility(View.GONE);
        } else {
            txtPoint.setText(MessageFormat.format(mActivity.getString(R.string.point_suffix), item.getPoint()));
            txtPoint.setTextColor(ContextCompat.getColor(mActivity, R.color.black));
            txtPrice.setText(item.getPrice());
            txtPrice.setVisibility(View.VISIBLE);
            // Reads mPointPackages at tap time, so after setPointPackages the position points into
            // the new list.
            txtPrice.setOnClickListener(v -> mOnPointPaymentSelected.onPointPaymentSelect(mPointPackages, position));
        }
        return view;
    }
}
