/*
 * Builds the full-screen picture theater from one inflated layout. The adapter gets the user's
 * image ids, one empty Image slot per id and one page fragment per id, and the pager opens at the
 * picked picture. A static field points at the theater built last, and showLoading, hideLoading
 * and ExtendFunction act on it, so pages can reach the shown theater without holding it. A click
 * listener set later goes to the adapter and to each page.
 */
package us.dalsano.chat.common;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import us.dalsano.chat.R;
import us.dalsano.chat.adapters.ViewPagerAdapter;
import us.dalsano.chat.imageloader.ImageFetcher;
import us.dalsano.chat.ui.profile.ProfilePictureData;

/**
 * A full-screen pager over a user's pictures, with a navigator bar above and a bottom panel of
 * actions that the subclasses show and wire. The theater on screen is the one its pages' loading
 * and savable state report to.
 */
public class ProfilePictureTheaterBase extends ViewPager.SimpleOnPageChangeListener {
    /**
     * Set to the new theater by each constructor call; while no theater has been built, the static
     * calls do nothing.
     */
    private static ProfilePictureTheaterBase sShowing;

    protected View mView;
    protected View mNavigatorBar;
    protected View mBottomPanel;
    protected ViewPager mViewPager;
    protected ViewPagerAdapter viewPagerAdapter;
    protected OnProfilePictureClickListener mOnProfilePictureClickListener;
    private final View mLoading;

    public ProfilePictureTheaterBase(AppCompatActivity activity, ProfilePictureData profilePictureData, ImageFetcher imageFetcher) {
        sShowing = this;
        mView = LayoutInflater.from(activity).inflate(R.layout.activity_detail_picture_profile, null);
        mNavigatorBar = mView.findViewById(R.id.activity_detail_picture_profile_navigator);
        mBottomPanel = mView.findViewById(R.id.activity_detail_picture_profile_bottom);
        mLoading = mView.findViewById(R.id.activity_detail_picture_profile_loading);
        mViewPager = mView.findViewById(R.id.activity_detail_picture_profile_pager);
        viewPagerAdapter = new ViewPagerAdapter(activity.getSupportFragmentManager(), profilePictureData, imageFetcher);
        ArrayList<String> listImg = profilePictureData.getListImg();
        viewPagerAdapter.setListImageId(listImg);
        // The Image slots are added before the fragments are made, so the list handed to every
        // fragment already has one slot per image id.
        for (int i = 0; i < listImg.size(); i++) {
            viewPagerAdapter.getListImage().add(new Image());
        }
        for (int i = 0; i < listImg.size(); i++) {
            viewPagerAdapter.setFragments(DetailPictureViewPageFragment.newInstance(true, i, false,
                    profilePictureData, viewPagerAdapter.getListImageId(), viewPagerAdapter.getListImage()));
        }
        mViewPager.setAdapter(viewPagerAdapter);
        // indexOf gives -1 when the picked image id is not in the list, and Math.max then opens
        // the first page; for ids [a, b, c] with c picked, the pager opens at page 2.
        mViewPager.setCurrentItem(Math.max(0, listImg.indexOf(profilePictureData.getImageId())));
        mViewPager.addOnPageChangeListener(this);
    }

    public View getView() {
        return mView;
    }

    /**
     * The listener goes to the adapter and to every page fragment it holds, so clicks from either
     * reach the same listener.
     */
    public void setOnClickListener(OnProfilePictureClickListener listener) {
        mOnProfilePictureClickListener = listener;
        viewPagerAdapter.setOnClickListener(listener);
        for (int i = 0; i < viewPagerAdapter.getCount(); i++) {
            ((DetailPictureViewPageFragment) viewPagerAdapter.getItem(i)).setOnClickListener(listener);
        }
    }

    /** The owner may save a picture to their profile; anyone else may save it to the device. */
    public void syncSaveButton(boolean isOwner) {
        // The two wraps are always set opposite each other, so calling this again with the other
        // value swaps which one shows.
        mBottomPanel.findViewById(R.id.activity_detail_picture_profile_save_pic_me_wrap)
                .setVisibility(isOwner ? View.VISIBLE : View.GONE);
        mBottomPanel.findViewById(R.id.activity_detail_picture_profile_save_pic_wrap)
                .setVisibility(isOwner ? View.GONE : View.VISIBLE);
    }

    public static void showLoading() {
        if (sShowing != null) {
            sShowing.mLoading.setVisibility(View.VISIBLE);
        }
    }

    public static void hideLoading() {
        if (sShowing != null) {
            sShowing.mLoading.setVisibility(View.GONE);
        }
    }

    public static ExtendFunction extendFunction() {
        return new ExtendFunction();
    }

    /** What a page tells the theater on screen once its picture has loaded. */
    public static class ExtendFunction {
        /**
         * Marks the page at position as savable in the adapter of the theater built last; nothing
         * happens when none has been built.
         */
        public void setListIsSaveAble(int position) {
            if (sShowing != null) {
                sShowing.viewPagerAdapter.setListIsSavable(position);
            }
        }
    }

    public interface OnProfilePictureClickListener {
        void onViewPagerClick(View view);

        void onBtnBackClick(View view);

        void onBtnSaveProfilePicClick(View view);

        void onBtnSaveMyProfilePicClick(View view);

        void onBtnSeeAllClick(View view);

        void onBtnLikeClick(View view);

        void onBtnCommentClick(View view);

        void onBtnDeletePicClick(View view);

        void onBtnReportPicClick(View view);
    }
}
