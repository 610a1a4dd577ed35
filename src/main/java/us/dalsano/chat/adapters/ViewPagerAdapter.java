/*
 * Keeps the pages of a pager as two parallel lists, fragments and titles, and the page count is
 * the number of titles. Alongside the pages it keeps a de-duplicated list of image ids, one
 * savable flag per position and an avatar index. When unlock checking is on, loadImageFromPage
 * tells the page's fragment either to show the image, for positions the profile data reports as
 * own, which also marks them savable, or to blur it and request an unlock check. getFile fetches
 * the original image for a position's id using the stored user token.
 */
package us.dalsano.chat.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import us.dalsano.chat.common.DetailPictureViewPageFragment;
import us.dalsano.chat.common.Image;
import us.dalsano.chat.common.ProfilePictureTheaterBase;
import us.dalsano.chat.connection.request.ImageRequest;
import us.dalsano.chat.imageloader.ImageFetcher;
import us.dalsano.chat.ui.profile.ProfilePictureData;
import us.dalsano.chat.util.preferece.UserPreferences;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Parallel to mTitle: a fragment and its title are added together, so getItem and getPageTitle
     * read the same index for one page.
     */
    private List<Fragment> mListFragment;
    private List<String> mTitle;
    private ProfilePictureData mProfilePictureData;
    private ImageFetcher mImageFetcher;
    private ArrayList<Image> mListImage;
    private ArrayList<String> mListImageId;
    /**
     * One flag per position. It becomes true once loadImageFromPage shows an own image or
     * setListIsSavable is called, and isSavable reports false for any position outside the list.
     */
    private ArrayList<Boolean>mListIsSavable;
    private ProfilePictureTheaterBase.OnProfilePictureClickListener mOnClickListener;
    private boolean isNeededCheckUnlock;
    private int mAvatarImgIndex;

    public ViewPagerAdapter(FragmentManager fm, ProfilePictureData profilePictureData, ImageFetcher imageFetcher) {
        super(fm);
        mListFragment = new ArrayList<>();
        mTitle = new ArrayList<>();
        mImageFetcher = imageFetcher;
        this.mProfilePictureData = profilePictureData;
        mListImageId = new ArrayList<>();
        mListIsSavable = new ArrayList<>();
        mListImage = new ArrayList<>();
        isNeededCheckUnlock = false;
        mAvatarImgIndex = 0;
        // Seeds one false flag per profile image, so the set() calls in loadImageFromPage and
        // setListIsSavable have entries to overwrite before any ids arrive.
        for (int i = 0; i < profilePictureData.getListImg().size(); i++)
            mListIsSavable.add(false);
    }

    @Override
    public Fragment getItem(int position) {
        return mListFragment.get(position);
    }

    @Override
    public int getCount() {
        return mTitle.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitle.get(position);
    }

    public void setFragments(Fragment fragment) {
        setFragmentsWithTitle("", fragment);
    }

    public void setFragmentsWithTitle(String title, Fragment fragment) {
        mTitle.add(title);
        mListFragment.add(fragment);
    }

    public ArrayList<Image> getListImage() {
        return mListImage;
    }

    public void setListImage(ArrayList<Image> listImage) {
        this.mListImage = listImage;
    }

    /**
     * Null or empty input leaves both the ids and the flags unchanged.
     */
    public void setListImageId(ArrayList<String> listImageId) {
        if (listImageId != null && listImageId.size() != 0) {
            if (this.mListImageId == null)
                this.mListImageId = new ArrayList<>();

            // Each new id is appended before the next is checked, so repeats inside the incoming
            // list are also dropped, not only ids already stored.
            outerloop:
            for (String img : listImageId) {
                for (String id : this.mListImageId) {
                    if (id.equals(img))
                        continue outerloop;
                }
                this.mListImageId.add(img);
            }
            // Appends one false flag per stored id, not per newly added id. For example, with 2
            // ids held and 1 new id, the size becomes 3 and 3 flags are appended after the
            // existing ones, which keep their values.
            int n = this.mListImageId.size();
            for (int i = 0; i < n; i++)
                this.mListIsSavable.add(false);
        }
    }

    public ArrayList<String> getListImageId() {
        return mListImageId;
    }

    public int getAvatarImgIndex() {
        return mAvatarImgIndex;
    }

    public void setAvatarImgIndex(int mAvatarImgIndex) {
        this.mAvatarImgIndex = mAvatarImgIndex;
    }

    public boolean isSavable(int position) {
        if (position >= 0 && position < mListIsSavable.size())
            return mListIsSavable.get(position);
        else return false;
    }

    public File getFile(int position) {
        // getImg returns null for a position at or past the end of the id list, and that null goes
        // into the request.
        String img = getImg(position);
        String token = UserPreferences.getInstance().getToken();
        ImageRequest cmd = new ImageRequest(token, img, 2);
        return mImageFetcher.getOriginalImage(cmd);
    }

    public String getImg(int position) {
        // Only the upper bound is checked, so a negative position makes ArrayList.get throw
        // IndexOutOfBoundsException.
        if (position < mListImageId.size())
            return mListImageId.get(position);
        else return null;
    }

    public void setIsCheckUnlockImage(boolean isCheckUnlockImage) {
        this.isNeededCheckUnlock = isCheckUnlockImage;
    }

    public boolean isNeededCheckUnlock() {
        return isNeededCheckUnlock;
    }

    public void loadImageFromPage(int position) {
        if (isNeededCheckUnlock) {
            if (!mListImageId.isEmpty() && position >= 0) {

                // Clamps to the last id. For example, with 5 ids, position 7 becomes 4.
                if (position >= mListImageId.size())
                    position = mListImageId.size() - 1;

                // The fragment at this index must be a DetailPictureViewPageFragment, or the cast
                // throws ClassCastException. Ownership is looked up by the same index.
                if (mProfilePictureData.isOwn(position)) {
                    ((DetailPictureViewPageFragment) mListFragment.get(position)).showImage(position);
                    // Needs a flag at this index, which the constructor or setListImageId must
                    // already have added.
                    mListIsSavable.set(position, true);
                } else {
                    ((DetailPictureViewPageFragment) mListFragment.get(position)).blurImage(position);
                    ((DetailPictureViewPageFragment) mListFragment.get(position)).requestCheckUnlockImage(position);
                }
            }
        }
    }

    public ArrayList<Boolean> getListIsSavable() {
        return mListIsSavable;
    }

    public void setListIsSavable(int index) {
        // Indexes at or past the end are ignored, but a negative index throws.
        if (index < mListIsSavable.size())
            mListIsSavable.set(index, true);
    }

    public void setOnClickListener(ProfilePictureTheaterBase.OnProfilePictureClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }
}
