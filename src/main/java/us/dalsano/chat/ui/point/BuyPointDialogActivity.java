package us.dalsano.chat.ui.point;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import us.dalsano.chat.R;
import us.dalsano.chat.util.DialogUtils;

/**
 * The point store opened over another screen (a call, a profile) for an action type, with the
 * user's points on top. A call running out of points finds it through getInstance() while it is in
 * front.
 */
public class BuyPointDialogActivity extends BuyPointActivity {
    /**
     * Points at the newest instance created, until that one is destroyed.
     */
    private static BuyPointDialogActivity sInstance;
    private boolean mIsResume;

    public static void newInstance(FragmentActivity activity, int actionType) {
        Intent intent = new Intent(activity, BuyPointDialogActivity.class);
        intent.putExtra(PARAM_ACTION_TYPE, actionType);
        activity.startActivity(intent);
    }

    public static BuyPointDialogActivity getInstance() {
        return sInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_buy_point_dialog;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A caller checks this through isIsResume() before showing the remaining-time dialog, so
        // it only appears while the store is in front.
        mIsResume = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsResume = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Another store opened before this one is destroyed has already taken the slot; clearing
        // it then would lose that newer instance.
        if (sInstance == this) {
            sInstance = null;
        }
    }

    public boolean isIsResume() {
        return mIsResume;
    }

    /** The call has a minute of points left; the user is already in the store. */
    public void showDialogRemainingPoint() {
        // Closing needs nothing more, since the store is already open.
        DialogUtils.getInstance().showDialogRemainingOneMinute(this, dialog -> {
        });
    }
}
