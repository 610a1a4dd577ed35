/*
 * Loads the user's templates with ListCallTemplateRequest on open, and adds one with
 * AddTemplateRequest when the add button is tapped with non-blank text. Both requests use one
 * loader and are parsed as ListCallTemplateResponse. Each successful answer, to a load or to an
 * add, therefore replaces the list with the server's contents and clears the input.
 */
package us.dalsano.chat.ui.template;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;

import us.dalsano.chat.R;
import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.ResponseReceiver;
import us.dalsano.chat.connection.request.AddTemplateRequest;
import us.dalsano.chat.connection.request.ListCallTemplateRequest;
import us.dalsano.chat.connection.response.ListCallTemplateResponse;
import us.dalsano.chat.entity.TemplateItem;
import us.dalsano.chat.ui.BaseFragment;
import us.dalsano.chat.ui.customeview.ErrorApiDialog;
import us.dalsano.chat.util.preferece.UserPreferences;

/** The user's ready-made messages: the list the server keeps, and a new one to add to it. */
public class TemplateFragment extends BaseFragment implements ResponseReceiver {
    private static final int LOADER_TEMPLATE = 0;

    private ArrayAdapter<String> mAdapter;
    private EditText mInput;

    /** The callers' number names the kind of template; the app keeps one kind. */
    public static Fragment newInstance(int type) {
        return new TemplateFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_template, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1);
        ((ListView) view.findViewById(R.id.template_list)).setAdapter(mAdapter);
        mInput = view.findViewById(R.id.template_input);
        // Read once and captured by the add button's listener, so every add uses the token held
        // when the view was created.
        String token = UserPreferences.getInstance().getToken();
        view.findViewById(R.id.template_add).setOnClickListener(v -> {
            String content = mInput.getText().toString().trim();
            // Checks the trimmed text, so blank input sends nothing.
            if (!TextUtils.isEmpty(content)) {
                restartRequestServer(LOADER_TEMPLATE, new AddTemplateRequest(token, content));
            }
        });
        restartRequestServer(LOADER_TEMPLATE, new ListCallTemplateRequest(token));
    }

    @Override
    protected void resetNavigationBar() {
        super.resetNavigationBar();
        if (getNavigationBar() != null) {
            getNavigationBar().setCenterTitle(R.string.template_title);
        }
    }

    @Override
    public void startRequest(int loaderId) {
    }

    @Override
    public Response parseResponse(int loaderId, ResponseData data, int requestType) {
        return new ListCallTemplateResponse(data);
    }

    @Override
    public void receiveResponse(Loader<Response> loader, Response response) {
        getLoaderManager().destroyLoader(loader.getId());
        ListCallTemplateResponse templates = (ListCallTemplateResponse) response;
        // An answer with code 0 but no item list also counts as a failure, and the dialog then
        // receives code 0.
        if (response.getCode() != 0 || templates.getTemplateItems() == null) {
            ErrorApiDialog.showAlert(getActivity(), R.string.common_error, response.getCode());
            return;
        }
        // Cleared only on success, so a failed add keeps the typed text for another try.
        mInput.setText("");
        // Emptied before refilling, so the list matches the server's list instead of growing.
        mAdapter.clear();
        for (TemplateItem item : templates.getTemplateItems()) {
            mAdapter.add(item.getContent());
        }
    }

    @Override
    public void onBaseLoaderReset(Loader<Response> loader) {
    }
}
