package us.dalsano.chat.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

/**
 * A dialog built from its layout: initView finds its views, then initData fills them.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    /** Kinds of chat message content (MessageContent.mMessageContentType) shown as a fixed label. */
    public static final int MSG_CONTENT_TYPE_STICKER = 1;
    public static final int MSG_CONTENT_TYPE_LOCATION = 2;

    public abstract int getLayoutRes();

    public abstract void initView(View view);

    public abstract void initData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment attaches the view itself.
        return inflater.inflate(getLayoutRes(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are found before initData fills them. Both run again whenever the view is rebuilt.
        initView(view);
        initData();
    }
}
