/*
 * Screen for a message from a user who registered through a banner. It shows the sender's name in
 * a formatted string and has a button that opens a ChatFragment with that user. Both values travel
 * in the fragment arguments set by newInstance.
 */
package us.dalsano.chat.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import us.dalsano.chat.R;

/** The message a user sent after registering through a banner: who it is from, and a way to chat. */
public class ChatBannerRegisterFragment extends BaseFragment {
    private static final String ARG_NAME = "name";
    private static final String ARG_USER_ID = "user_id";

    /**
     * Use this factory rather than the constructor: onCreateView needs the name and user id in the
     * arguments and fails through requireArguments if they are missing.
     */
    public static ChatBannerRegisterFragment newInstance(CharSequence name, String userId) {
        Bundle args = new Bundle();
        args.putCharSequence(ARG_NAME, name);
        args.putString(ARG_USER_ID, userId);
        ChatBannerRegisterFragment fragment = new ChatBannerRegisterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_banner_register, container, false);
        ((TextView) view.findViewById(R.id.tv_chat_banner_register)).setText(
                getString(R.string.chat_banner_register, requireArguments().getCharSequence(ARG_NAME)));
        view.findViewById(R.id.btn_chat_banner_register).setOnClickListener(v ->
                replaceFragment(ChatFragment.newInstance(requireArguments().getString(ARG_USER_ID)), "chat"));
        return view;
    }
}
