/*
 * Shows one page of a profile picture viewer: a photo that is either displayed directly or first
 * checked and unlocked over the network. newInstance packs the page's settings into the fragment
 * arguments; onViewCreated binds the views, reads those arguments back and lets initWidget pick a
 * path from the unlock flag and the photo flag. Locked photos that the viewer doesn't own go
 * through a check-unlock request, an optional confirmation dialog and an unlock request. These run
 * on UnlockApiTask, and mResponseReceiver turns each reply into a typed response by loader ID.
 * Every path shares the static loading indicator of ProfilePictureTheaterBase, showing it before a
 * load and hiding it on completion or error.
 */
package us.dalsano.chat.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.VideoView;

import androidx.loader.content.Loader;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Objects;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

import us.dalsano.chat.R;
import us.dalsano.chat.connection.Request;
import us.dalsano.chat.connection.RequestBuilder;
import us.dalsano.chat.connection.Response;
import us.dalsano.chat.connection.ResponseData;
import us.dalsano.chat.connection.ResponseReceiver;
import us.dalsano.chat.connection.request.CheckUnlockRequest;
import us.dalsano.chat.connection.request.ImageRequest;
import us.dalsano.chat.connection.request.UnlockRequest;
import us.dalsano.chat.connection.response.CheckUnlockResponse;
import us.dalsano.chat.connection.response.UnlockResponse;
import us.dalsano.chat.imageloader.AsyncTask;
import us.dalsano.chat.imageloader.ImageWorker;
import us.dalsano.chat.ui.BaseFragment;
import us.dalsano.chat.ui.customeview.NotEnoughPointDialog;
import us.dalsano.chat.ui.profile.ProfilePictureData;
import us.dalsano.chat.util.ImageUtil;
import us.dalsano.chat.util.LogUtils;
import us.dalsano.chat.util.preferece.Preferences;
import us.dalsano.chat.util.preferece.UserPreferences;

public class DetailPictureViewPageFragment extends BaseFragment {

    /**
     * Argument keys are prefixed with the class name so they cannot clash with other entries in
     * the same Bundle.
     */
    public static final String DATA_IS_PHOTO = "DetailPictureViewPageFragment.DATA_IS_PHOTO";
    public static final String DATA_POSITION = "DetailPictureViewPageFragment.DATA_POSITION";
    public static final String DATA_CHECK_UNLOCK = "DetailPictureViewPageFragment.DATA_CHECK_UNLOCK";
    public static final String DATA_PROFILE_PICTURE = "DetailPictureViewPageFragment.DATA_PROFILE_PICTURE";
    public static final String DATA_LIST_IMG_ID = "DetailPictureViewPageFragment.DATA_LIST_IMG_ID";
    public static final String DATA_LIST_IMG = "DetailPictureViewPageFragment.DATA_LIST_IMG";

    private PhotoView detailImageView;
    private VideoView detailVideoView;
    private ProfilePictureData mProfilePictureData;
    private ArrayList<Image> mListImage;
    /**
     * Starts as an empty list but is replaced in initArguments, and Bundle.getStringArrayList
     * gives null when the key is absent. That is why initPhotoUnlock checks it for null.
     */
    private ArrayList<String> mListImageId = new ArrayList<>();
    private Context context;
    private int position;
    /**
     * These defaults only matter when the fragment has no arguments at all; otherwise
     * initArguments overwrites both flags.
     */
    private boolean isNeededCheckUnlock = false;
    private boolean isPhoto = true;

    // Loader ID for photo
    private static final int LOADER_ID_CHECK_UNLOCK_IMAGE = 100;
    /**
     * Each ID is passed to RequestBuilder.makeRequest and matched again in
     * mResponseReceiver.parseResponse to decide which response class the raw reply becomes.
     */
    private static final int LOADER_ID_UNLOCK_IMAGE = 101;

    /**
     * Holds the only request task this page tracks; loadApi replaces it on each new check or
     * unlock call.
     */
    private UnlockApiTask unlockTask;

    /**
     * Stays null until setOnClickListener is called, so the tap handler must tolerate a missing
     * listener.
     */
    private ProfilePictureTheaterBase.OnProfilePictureClickListener mOnClickListener;

    /**
     * All values go into the arguments Bundle so they are restored when the system recreates the
     * fragment. position is an index into both listImgId and listImage, so both lists must hold an
     * entry at that index.
     */
    public static DetailPictureViewPageFragment newInstance(boolean isPhoto, int position ,boolean isNeededCheckUnlock,
                                                            ProfilePictureData profilePictureData, ArrayList<String> listImgId, ArrayList<Image> listImage) {
        final Bundle args = new Bundle();
        final DetailPictureViewPageFragment fragment = new DetailPictureViewPageFragment();
        args.putBoolean(DATA_IS_PHOTO, isPhoto);
        args.putInt(DATA_POSITION, position);
        args.putBoolean(DATA_CHECK_UNLOCK, isNeededCheckUnlock);
        args.putSerializable(DATA_PROFILE_PICTURE,profilePictureData);
        args.putStringArrayList(DATA_LIST_IMG_ID, listImgId);
        args.putParcelableArrayList(DATA_LIST_IMG,listImage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for later use in dialogs and for reading the screen width, both of which run after
        // the fragment is attached.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_item_detail_photo_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: the init methods write into detailImageView, so the views must be
        // bound first, and initWidget reads the flags that initArguments sets.
        initView(view);
        initArguments();
        initWidget();
    }

    private void initView(View view) {
        detailImageView = view.findViewById(R.id.detailImageView);
        detailVideoView = view.findViewById(R.id.detailVideoView);
    }

    private void initArguments() {
        if (getArguments() != null) {
            isPhoto = getArguments().getBoolean(DATA_IS_PHOTO);
            position = getArguments().getInt(DATA_POSITION,0);
            isNeededCheckUnlock = getArguments().getBoolean(DATA_CHECK_UNLOCK);
            mListImageId = getArguments().getStringArrayList(DATA_LIST_IMG_ID);
            mListImage = getArguments().getParcelableArrayList(DATA_LIST_IMG);
            mProfilePictureData = (ProfilePictureData) getArguments().getSerializable(DATA_PROFILE_PICTURE);
        }
    }

    /**
     * Four outcomes come from two flags. For example, isNeededCheckUnlock=true with isPhoto=true
     * goes to initPhotoNotUnlock, while false with true goes to initPhotoUnlock; the two video
     * branches do nothing.
     */
    private void initWidget() {
        if (this.isNeededCheckUnlock) {
            if (this.isPhoto) {
                initPhotoNotUnlock();
            } else {
                initVideoNotUnlock();
            }
        } else {
            if (this.isPhoto) {
                initPhotoUnlock();
            } else {
                initVideoUnlock();
            }
        }
    }

    /**
     * Shows an already unlocked photo by layering up to three loads onto the same view: a
     * placeholder, a Picasso load of the direct URL that then triggers an ImageRequest load, and a
     * separate fetcher load by image ID.
     */
    private void initPhotoUnlock() {
        String imageId ="";
        if (mListImageId != null) {
          imageId = mListImageId.get(position);
        }
        String imgUrl = mListImage.get(position).getImgS3Url();
        Bitmap avaBitmap = Preferences.getInstance().getTempAvatar();
        // The cached temporary avatar is used only when this page's image is the profile's current
        // image. It is removed after use, so a second page or a later visit falls back to the
        // dummy avatar.
        if(Objects.equals(imageId, mProfilePictureData.getImageId()) &&  avaBitmap != null) {
            detailImageView.setImageBitmap(avaBitmap);
            Preferences.getInstance().removeTempAvatar();
        } else {
            detailImageView.setImageDrawable(requireContext().getDrawable(R.drawable.dummy_avatar));
        }
        // When the S3 URL is missing, the buzz URL is used instead, so imgUrl stays null only if
        // both are null.
        if(imgUrl == null && mListImage.get(position).getImgBuzzS3Url() != null) {
            imgUrl = mListImage.get(position).getImgBuzzS3Url();
        }
        String finalImageId = imageId;
        String token = UserPreferences.getInstance().getToken();
        ProfilePictureTheaterBase.showLoading();
        String urlCall = imgUrl;
        ImageRequest request;
        // The URL-carrying request is built only when the list has an entry at position, that
        // entry has an S3 URL, and the URL doesn't contain "thumbnail". For example, a URL
        // containing "/thumbnail/" or a missing S3 URL yields the ID-only request.
        if (mListImage == null || !(mListImage.size() > position  && mListImage.get(position).getImgS3Url() != null
                && !imgUrl.contains("thumbnail"))) {
            request = new ImageRequest(token, finalImageId,2);
        } else {
            request = new ImageRequest(token, finalImageId, 2,urlCall);
        }
        ImageRequest finalRequest = request;
        // Picasso first draws the direct URL over the current placeholder. On success and on error
        // alike, the ImageRequest URL is then loaded through ImageUtil, so the picture that stays
        // is the one from finalRequest when that load succeeds.
        Picasso.get().load(imgUrl == null ? mListImage.get(position).getImgBuzzS3Url() : urlCall).placeholder(detailImageView.getDrawable()).into(detailImageView, new Callback() {
            @Override
            public void onSuccess() {
                try {
                    // Only the success callback hides the loading indicator here; the failure
                    // callback and the swallowed exception leave that to the other loads.
                    ImageUtil.loadAvatarImageCallback(finalRequest.toURL(), detailImageView, detailImageView.getDrawable(), new ImageWorker.ImageListener() {
                        @Override
                        public void onGetImageSuccess(Bitmap bitmap) {
                            if (detailImageView != null && bitmap != null) {
                                detailImageView.setImageBitmap(bitmap);
                            }
                            ProfilePictureTheaterBase.hideLoading();
                            ProfilePictureTheaterBase.extendFunction().setListIsSaveAble(position);
                        }

                        @Override
                        public void onGetImageFailure() {

                        }
                    });
                } catch (Exception ignored) {
                }
            }
            @Override
            public void onError(Exception e) {
                try {
                    ImageUtil.loadAvatarImageCallback(finalRequest.toURL(), detailImageView, detailImageView.getDrawable(), new ImageWorker.ImageListener() {
                        @Override
                        public void onGetImageSuccess(Bitmap bitmap) {
                            if (detailImageView != null && bitmap != null) {
                                detailImageView.setImageBitmap(bitmap);
                            }
                            ProfilePictureTheaterBase.hideLoading();
                            ProfilePictureTheaterBase.extendFunction().setListIsSaveAble(position);
                        }

                        @Override
                        public void onGetImageFailure() {

                        }
                    });
                } catch (Exception ignored) {
                }
            }
        });
        // Load image
        final ImageRequest imageRequest = new ImageRequest(token, finalImageId, 2);
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // This load doesn't wait for the Picasso chain. Each success callback sets its own bitmap,
        // so the load that finishes last decides what stays on screen.
        getImageFetcher().loadImage(imageRequest, detailImageView, screenWidth, new ImageWorker.ImageListener() {
            @Override
            public void onGetImageSuccess(Bitmap bitmap) {
                if (detailImageView != null && bitmap != null) {
                    detailImageView.setImageBitmap(bitmap);
                }
                ProfilePictureTheaterBase.hideLoading();
                // The page is marked savable only once a real bitmap has arrived, never on
                // failure.
                ProfilePictureTheaterBase.extendFunction().setListIsSaveAble(position);
            }

            @Override
            public void onGetImageFailure() {
                LogUtils.e("ImageFetcher", "ImageFetcher error");
                ProfilePictureTheaterBase.hideLoading();
            }
        });
        // For unlocked photos the tap listener is attached at once, while showImage attaches it
        // only after a successful load.
        createPhotoAttacher(detailImageView);
    }

    private void initPhotoNotUnlock() {
        // Check image is owned by user or not
        if (mProfilePictureData.isOwn(position)) {
            showImage(position);
        } else {
            requestCheckUnlockImage(position);
        }
    }

    private void initVideoNotUnlock() {
    }

    private void initVideoUnlock() {
    }
    /**
     * Builds the same ID-based ImageRequest URL as the other loads for the given index and lets
     * ImageUtil draw a blurred version into this page's view.
     */
    public void blurImage(int position) {
        String token = UserPreferences.getInstance().getToken();
        ImageRequest request;
        request = new ImageRequest(token, mListImageId.get(position), 2);
        String imgUrl = request.toURL();
        ImageUtil.loadBlurImage(detailImageView.getContext(), imgUrl, detailImageView);
    }

    /**
     * Starts the check step. The reply comes back through UnlockApiTask.onPostExecute as a
     * CheckUnlockResponse, because the loader ID chosen here selects that type in parseResponse.
     */
    public void requestCheckUnlockImage(final int position) {
        String imageId = mListImageId.get(position);
        String token = UserPreferences.getInstance().getToken();
        String userId = mProfilePictureData.getUserId();
        CheckUnlockRequest request = new CheckUnlockRequest(token, userId, 2, imageId);
        Request buildRequest = RequestBuilder.getInstance().makeRequest(1, request, this.mResponseReceiver, LOADER_ID_CHECK_UNLOCK_IMAGE);
        loadApi(buildRequest, detailImageView, position);
    }

    /**
     * Called only from the dialog's OK button. The reply is parsed as an UnlockResponse and
     * handled in handleUnlock.
     */
    private void requestUnlockImage(String imageId, PhotoView view, int position) {
        String token = UserPreferences.getInstance().getToken();
        String userId = mProfilePictureData.getUserId();
        UnlockRequest request = new UnlockRequest(token, 2, userId, imageId);
        Request buildRequest = RequestBuilder.getInstance().makeRequest(1, request, this.mResponseReceiver, LOADER_ID_UNLOCK_IMAGE);
        loadApi(buildRequest, view, position);
    }

    private void loadApi(Request request, PhotoView view, int position) {
        // An unfinished earlier task is cancelled and dropped before a new one starts, so the
        // field always refers to the most recent request.
        if (this.unlockTask != null && this.unlockTask.getStatus() != AsyncTask.Status.FINISHED) {
            this.unlockTask.cancel(true);
            this.unlockTask = null;
        }
        this.unlockTask = new UnlockApiTask(view, position);
        unlockTask.execute(request);
    }

    /**
     * Runs one request off the main thread and keeps the view and index that the response handlers
     * need, since the reply may arrive after other state has changed.
     */
    private class UnlockApiTask extends AsyncTask<Request, Void, Response> {
        private PhotoView photoView;
        private int position;

        public UnlockApiTask(PhotoView photoView, int position) {
            this.photoView = photoView;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Response doInBackground(Request... params) {
            // Only the first request is used; its concrete response type was fixed by the loader
            // ID in parseResponse.
            return params[0].execute();
        }

        @Override
        protected void onPostExecute(Response response) {
            super.onPostExecute(response);
            // A null response does nothing, so the loading indicator stays visible. Responses of
            // any other type hide it only when their code isn't 200.
            if (response != null) {
                if (response instanceof CheckUnlockResponse) {
                    handleCheckUnlock((CheckUnlockResponse) response, photoView, position);
                } else if (response instanceof UnlockResponse) {
                    handleUnlock((UnlockResponse) response, position);
                } else {
                    if(response.getCode() != 200) {
                        ProfilePictureTheaterBase.hideLoading();
                    }
                }
            }
        }
    }

    /**
     * Code 0 means the check succeeded. An isUnlock of 1 loads the image at once; any other value
     * asks the user to pay the returned price before unlocking.
     */
    private void handleCheckUnlock(final CheckUnlockResponse response, final PhotoView view, final int position) {
        final String imageId = mListImageId.get(position);
        if (response.getCode() == 0) {
            if (response.getIsUnlock() == 1) { // Image was unlocked
                showImage(position);
            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(String.format(context.getString(R.string.dialog_unlock_view_image), String.valueOf(response.getPrice())));
                // Cancel, back or an outside tap all hide the loading indicator. OK keeps it
                // visible while the unlock request runs.
                builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ProfilePictureTheaterBase.hideLoading();
                    }
                });
                builder.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestUnlockImage(imageId, view, position);
                    }
                });
                // Display dialog
                final AlertDialog alertDialog = builder.create();
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        ProfilePictureTheaterBase.hideLoading();

                    }
                });
                try {
                    // show() can throw BadTokenException when the activity window is no longer
                    // valid, for example after the activity has finished. The error is logged, and
                    // no dialog appears.
                    alertDialog.show();
                } catch (WindowManager.BadTokenException e) {
                    Log.e("WindowManagerBad ", e.toString());
                }
            }
        } else {
            ProfilePictureTheaterBase.hideLoading();
            // Handle error case
            LogUtils.d("DetailPictureProfileAdapter", "Error Code: " + response.getCode());
        }
    }

    /**
     * Code 0 loads the image; code 70 opens the dialog with the required price and the user's
     * current points; any other code is logged. All non-zero paths hide the loading indicator
     * first.
     */
    private void handleUnlock(UnlockResponse response, int position) {
        int code = response.getCode();
        if (code == 0) {
            showImage(position);
        } else if (code == 70) {
            // Not enough point
            ProfilePictureTheaterBase.hideLoading();
            NotEnoughPointDialog.showForUnlockViewImage(getActivity(), response.getPrice(), response.getPoint());
        } else {
            ProfilePictureTheaterBase.hideLoading();
            // Error case
            LogUtils.d("DetailPictureProfileAdapter", "Error Code: " + code);
        }
    }

    /**
     * Loads the image by ID at the screen width for both dimensions. With a null or empty ID
     * nothing is loaded and hideLoading isn't called here, so the indicator shown at the start
     * stays on.
     */
    public void showImage(final int position) {
        ProfilePictureTheaterBase.showLoading();
        String imageId = mListImageId.get(position);
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        String token = UserPreferences.getInstance().getToken();
        if (imageId != null && imageId.length() > 0) {
            ImageRequest imageRequest = new ImageRequest(token, imageId, 2);
            getImageFetcher().loadImage(imageRequest, detailImageView, screenWidth, screenWidth, new ImageWorker.ImageListener() {
                @Override
                public void onGetImageSuccess(Bitmap bitmap) {
                    ProfilePictureTheaterBase.hideLoading();
                    // The tap listener is attached only after the bitmap has loaded, so taps on a
                    // failed load are not forwarded.
                    createPhotoAttacher(detailImageView);
                    ProfilePictureTheaterBase.extendFunction().setListIsSaveAble(position);
                }

                @Override
                public void onGetImageFailure() {
                    ProfilePictureTheaterBase.hideLoading();
                }
            });
        }
    }

    private void createPhotoAttacher(PhotoView imgView) {
        // Taps are forwarded to the page listener; the null check covers taps that arrive before
        // setOnClickListener has been called.
        imgView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                if(mOnClickListener == null) return;
                mOnClickListener.onViewPagerClick(view);
            }
        });
    }

    public void setOnClickListener(ProfilePictureTheaterBase.OnProfilePictureClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    /**
     * Only parseResponse does any work: it maps the two loader IDs to their response classes and
     * returns null for any other ID. The other callbacks are left empty because results are
     * delivered through UnlockApiTask.
     */
    private ResponseReceiver mResponseReceiver = new ResponseReceiver() {
        @Override
        public void startRequest(int loaderID) {

        }

        @Override
        public Response parseResponse(int loaderID, ResponseData responseData, int code) {
            switch (loaderID) {
                case LOADER_ID_CHECK_UNLOCK_IMAGE:
                    return new CheckUnlockResponse(responseData);

                case LOADER_ID_UNLOCK_IMAGE:
                    return new UnlockResponse(responseData);
                default:
                    return null;
            }
        }

        @Override
        public void receiveResponse(Loader<Response> loader, Response response) {

        }

        @Override
        public void onBaseLoaderReset(Loader<Response> loader) {

        }
    };
}
