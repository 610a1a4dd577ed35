/*
 * The list, the current choice and the source flag travel in the arguments bundle, so they survive
 * recreation. The listener is a plain field that the caller sets after newInstance. onCreateDialog
 * rebuilds the visible items from the arguments, and a click reports the chosen string and then
 * dismisses.
 */
package us.dalsano.chat.ui.customeview.pulltorefresh.selectlanguagedialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import us.dalsano.chat.R;

/**
 * Single-choice list of language names with the current one checked. The source list starts
 * with "Auto" (detect the language). Picking a name reports it and closes the dialog.
 */
public class SelectLanguageDialogFragment extends DialogFragment {

    private static final String ARG_LANGUAGES = "languages";
    private static final String ARG_SELECTED = "selected";
    private static final String ARG_IS_SOURCE = "is_source";

    private OnLanguageSelectedListener onLanguageSelectedListener;

    /**
     * Copies the list into a new ArrayList, because the bundle needs an ArrayList whatever List
     * type the caller passes.
     */
    public static SelectLanguageDialogFragment newInstance(List<String> languages, String selected, boolean isSource) {
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_LANGUAGES, new ArrayList<>(languages));
        args.putString(ARG_SELECTED, selected);
        args.putBoolean(ARG_IS_SOURCE, isSource);
        SelectLanguageDialogFragment fragment = new SelectLanguageDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnLanguageSelectedListener(OnLanguageSelectedListener onLanguageSelectedListener) {
        this.onLanguageSelectedListener = onLanguageSelectedListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        List<String> languages = new ArrayList<>();
        // Only the source list gets the localized "Auto" entry in front, so every shown index is
        // one more than its position in the passed list.
        if (args.getBoolean(ARG_IS_SOURCE)) {
            languages.add(getString(R.string.auto));
        }
        languages.addAll(args.getStringArrayList(ARG_LANGUAGES));
        String[] items = languages.toArray(new String[0]);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.select_language)
                .setSingleChoiceItems(items, languages.indexOf(args.getString(ARG_SELECTED)), (dialog, which) -> {
                    if (onLanguageSelectedListener != null) {
                        // Reports the displayed string itself, so choosing "Auto" passes its
                        // localized text rather than a fixed code.
                        onLanguageSelectedListener.onLanguageSelected(items[which]);
                    }
                    // Closes on the first pick; the dialog has no OK button.
                    dismiss();
                })
                .create();
    }

    public interface OnLanguageSelectedListener {
        void onLanguageSelected(String language);
    }
}
