package us.dalsano.chat.actionbar;


import androidx.appcompat.app.AppCompatActivity;

import us.dalsano.chat.R;

/** The action bar of an activity without pages: back closes the activity. */
public class NoFragmentActionBar extends CustomActionBar {

    public NoFragmentActionBar(AppCompatActivity activity) {
        super(activity);
    }

    @Override
    public void syncActionBar() {
        mImgLeft.setImageResource(R.drawable.nav_back);
        mImgLeft.setOnClickListener(v -> mActivity.finish());
        setTextLeftTitle(mActivity.getTitle().toString());
        show();
    }
}
