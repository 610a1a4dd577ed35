/*
 * Shows the online-alert switch and its cost in points, loads the server's value on open, and
 * saves each flip the user makes with the two-argument OnlineAlertRequest. Both requests share one
 * loader and come back as OnlineAlertResponse. mSaving tells receiveResponse whether an answer
 * belongs to a save or to the first load. The switch listener is detached while the code sets the
 * switch, so only the user's flips send a save.
 */
package us.dalsano.chat.ui.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.loader.content.Loader;

import us.dalsano.chat.R;
import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.ResponseReceiver;
import us.dalsano.chat.connection.request.OnlineAlertRequest;
import us.dalsano.chat.connection.response.OnlineAlertResponse;
import us.dalsano.chat.ui.BaseFragment;
import us.dalsano.chat.ui.customeview.ErrorApiDialog;
import us.dalsano.chat.util.preferece.Preferences;
import us.dalsano.chat.util.preferece.UserPreferences;

/**
 * Whether the user is alerted when people they follow come online; each alert costs the points
 * shown. The choice is kept by the server.
 */
public class OnlineAlertFragment extends BaseFragment implements ResponseReceiver,
        CompoundButton.OnCheckedChangeListener {
    private static final int LOADER_ONLINE_ALERT = 0;

    private SwitchCompat mSwitch;
    /**
     * True from a user's flip until its response arrives; it decides whether a failure undoes the
     * flip.
     */
    private boolean mSaving;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_online_alert, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSwitch = view.findViewById(R.id.sw_online_alert);
        TextView cost = view.findViewById(R.id.tv_online_alert_points);
        cost.setText(getString(R.string.online_alert_points, Preferences.getInstance().getOnlineAlertPoints()));
        mSaving = false;
        // The token-only request reads the setting. The switch has no listener yet, so flips made
        // before this answer arrives send nothing.
        restartRequestServer(LOADER_ONLINE_ALERT, new OnlineAlertRequest(UserPreferences.getInstance().getToken()));
    }

    @Override
    protected void resetNavigationBar() {
        super.resetNavigationBar();
        if (getNavigationBar() != null) {
            getNavigationBar().setCenterTitle(R.string.online_alert_title);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        mSaving = true;
        // Sends the new value, and the switch shows it until the server answers.
        restartRequestServer(LOADER_ONLINE_ALERT,
                new OnlineAlertRequest(UserPreferences.getInstance().getToken(), isChecked));
    }

    @Override
    public void startRequest(int loaderId) {
    }

    @Override
    public Response parseResponse(int loaderId, ResponseData data, int requestType) {
        return new OnlineAlertResponse(data);
    }

    /** Shows the server's value; after a failed save that is the value from before. */
    @Override
    public void receiveResponse(Loader<Response> loader, Response response) {
        // Destroying the finished loader keeps it from delivering this result again.
        getLoaderManager().destroyLoader(loader.getId());
        if (response.getCode() != 0) {
            ErrorApiDialog.showAlert(getActivity(), R.string.common_error, response.getCode());
            mSwitch.setOnCheckedChangeListener(null);
            // Only a failed save is undone: if the switch was off, the user turns it on and the
            // save fails, toggle turns it back off. A failed load leaves the switch as the layout
            // set it.
            if (mSaving) {
                mSwitch.toggle();
            }
        } else {
            mSwitch.setOnCheckedChangeListener(null);
            // The listener was removed first, so setting the server's value does not send a save.
            mSwitch.setChecked(((OnlineAlertResponse) response).isOnlineAlert());
        }
        mSaving = false;
        // Re-attached after every response, which is also where the listener is first set.
        mSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onBaseLoaderReset(Loader<Response> loader) {
    }
}
