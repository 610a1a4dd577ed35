package us.dalsano.chat.ui.settings.delete_account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import us.dalsano.chat.R;
import us.dalsano.chat.ui.BaseFragment;
import us.dalsano.chat.ui.settings.deactivate_account.DeactivateAccountFragment;

/**
 * Tells what deleting the account loses and asks to go on: yes puts the deactivation, which removes
 * the account from the server, in this page's place; no goes back.
 */
public class DeleteAccountConfirmFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_delete_account_confirm, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // No leaves without sending anything.
        view.findViewById(R.id.bt_delete_account_confirm_no).setOnClickListener(v -> mNavigationManager.goBack());
        view.findViewById(R.id.bt_delete_account_confirm_yes).setOnClickListener(
                v -> mNavigationManager.swapPage(new DeactivateAccountFragment(), false));
    }

    @Override
    protected void resetNavigationBar() {
        super.resetNavigationBar();
        if (getNavigationBar() != null) {
            getNavigationBar().setCenterTitle(R.string.delete_account_title);
        }
    }
}
