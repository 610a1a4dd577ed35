package us.dalsano.chat.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import us.dalsano.chat.R;
import us.dalsano.chat.ui.BaseFragment;

/**
 * Edits one text field of the profile (the "about me" message). Done hands the text back to the
 * target fragment as "key_data" with its field id as "key_field".
 */
public class ProfileTextFragment extends BaseFragment {
    private static final String ARG_DATA = "data";
    private static final String ARG_FIELD = "field";
    private static final String ARG_GENDER = "gender";

    public static ProfileTextFragment newInstance(String data, int field, int gender) {
        ProfileTextFragment fragment = new ProfileTextFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DATA, data);
        args.putInt(ARG_FIELD, field);
        args.putInt(ARG_GENDER, gender);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_text, container, false);
        final EditText text = view.findViewById(R.id.edt_profile_text);
        // The example in the empty field speaks to the user as a man (0) or a woman (1).
        int hint = requireArguments().getInt(ARG_GENDER) == 1
                ? R.string.profile_text_hint_female : R.string.profile_text_hint_male;
        // Any gender other than 1, including a missing argument read as 0, gets the male example.
        text.setHint(hint);
        // Only on first creation; after recreation the EditText restores the user's edits, and
        // setting the text again would overwrite them.
        if (savedInstanceState == null) {
            text.setText(requireArguments().getString(ARG_DATA));
        }
        view.findViewById(R.id.btn_profile_text_done).setOnClickListener(v -> {
            // The text goes back exactly as typed, untrimmed and possibly empty. The receiver
            // reads it under these two keys.
            Intent data = new Intent().putExtra("key_data", text.getText().toString())
                    .putExtra("key_field", requireArguments().getInt(ARG_FIELD));
            // Calls the target's onActivityResult directly, so a target fragment must be set
            // before this page opens. The result arrives before the page goes back.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
            mNavigationManager.goBack();
        });
        return view;
    }
}
