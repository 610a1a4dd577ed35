/*
 * Shows a dialog with a remote image and two buttons: one calls back into the host, the other just
 * closes. The image id comes in through the arguments and is kept across recreation through the
 * saved state. Once the activity is created, the image is requested through Glide, and the root
 * layout is made visible when the image arrives. Each failure posts a message to a Handler that
 * retries, waiting while the fragment is not resumed. onResume sizes the window to 75% of the
 * display width, and onDestroy drops pending retries.
 */
package us.dalsano.chat.ui.customeview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import us.dalsano.chat.BaseApp;
import us.dalsano.chat.R;
import us.dalsano.chat.connection.request.ImageRequest;
import us.dalsano.chat.util.LogUtils;
import us.dalsano.chat.util.Utility;
import us.dalsano.chat.util.preferece.UserPreferences;

public class GetPointDialog extends DialogFragment implements View.OnClickListener {


    /**
     * Message code for the retry loop; mCallback acts only on messages with this what.
     */
    private static int WHAT_LOAD_IMG = 1234;
    private static final String ARGS_URL_IMG = "args_url_img";

    private View mRootLayout;
    private ImageView mImageView;
    private Drawable mDrawable;
    private Handler mHandler;
    private GetPointCallback getPointCallback;

    private String mImgId;

    /**
     * Returns null for an empty URL, so callers must check before showing the dialog. The callback
     * is held in a field, not the arguments, so it is lost when the fragment is recreated and
     * get_point then only dismisses the dialog.
     */
    public static GetPointDialog newInstance(String imageId,  GetPointCallback getPointCallback) {
        if (TextUtils.isEmpty(imageId)) {
            return null;
        }
        Bundle arg = new Bundle();
        arg.putString(ARGS_URL_IMG, imageId);
        GetPointDialog fragment = new GetPointDialog();
        fragment.getPointCallback = getPointCallback;
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the arguments; both use the same key, which
        // onSaveInstanceState writes.
        if (savedInstanceState != null) {
            mImgId = savedInstanceState.getString(ARGS_URL_IMG);
        } else {
            if (getArguments() != null) {
                mImgId = getArguments().getString(ARGS_URL_IMG);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this runs before
        // inflating. The transparent background leaves only the inflated layout visible, without
        // the default dialog background.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return inflater.inflate(R.layout.dialog_get_point, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootLayout = view.findViewById(R.id.rootLayout);
        mImageView = view.findViewById(R.id.get_point_images);
        view.findViewById(R.id.get_point).setOnClickListener(this);
        view.findViewById(R.id.img_cancel).setOnClickListener(this);

    }
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARGS_URL_IMG, mImgId);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The handler is created once and reused. The first load starts here, after onViewCreated
        // has found the image view and root layout that the Glide target uses.
        if (mHandler == null) {
            mHandler = new Handler(mCallback);
        }
        displayImage(true);
    }

    /**
     * Drives retries. A failed load sends WHAT_LOAD_IMG; if the fragment is resumed it reloads at
     * once, otherwise the check repeats every 1000 ms until it is resumed or onDestroy clears the
     * handler. Returning false lets the Handler run its own handleMessage too, which does nothing
     * in a plain Handler.
     */
    private final Handler.Callback mCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == WHAT_LOAD_IMG) {
                if (isResumed()) {
                    displayImage(true);
                } else {
                    if (mHandler != null) {
                        mHandler.sendEmptyMessageDelayed(WHAT_LOAD_IMG, 1000);
                    }
                }
            }
            return false;
        }
    };


    @SuppressLint("CheckResult")
    private void displayImage(boolean canRetry) {
        // The URL is built from the stored token, the image id and a fixed 10 passed to
        // ImageRequest, and is logged under the LoginBonus tag.
        String token = UserPreferences.getInstance().getToken();
        ImageRequest imageRequest = new ImageRequest(token, mImgId, 10);
        LogUtils.d("LoginBonus", imageRequest.toURL());

        // Caches every variant on disk and loads at original size; fitCenter then scales the image
        // within the view.
        RequestBuilder<Drawable> builder = Glide.with(getContext())
                .load(imageRequest.toURL())
                .apply(
                        new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                )
                .apply(new RequestOptions().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL));
        // After a successful load, the previous drawable serves as the placeholder, so a reload
        // shows the old image rather than a blank view.
        if (mDrawable != null) {
            builder.apply(new RequestOptions().placeholder(mDrawable));
        }
        builder.apply(new RequestOptions().fitCenter())
                .into(new ImageViewTarget<Drawable>(mImageView) {

                    // Returns Utility.getScreenWidth for the application context; onResourceReady
                    // uses it as the view's minimum and maximum width.
                    private float getImageWidth() {
                        float diameter;
                        Context appContext = BaseApp.get().getApplicationContext();
                        diameter = appContext.getResources().getDimension(R.dimen.space_small);
                        return Utility.getScreenWidth(appContext);
                    }

                    // Left empty so the base target never sets the image itself; onResourceReady
                    // does that after fixing the view's width.
                    @Override
                    protected void setResource(@Nullable Drawable resource) {
                    }

                    // Stores the drawable for later placeholders, pins the image view's width,
                    // sets the image, and then makes the root layout visible, which happens
                    // nowhere else.
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        super.onResourceReady(resource, transition);
                        mDrawable = resource;
                        int width = (int) getImageWidth();
                        final ImageView view = this.view;
                        view.setMinimumWidth(width);
                        view.setMaxWidth(width);
                        view.setImageDrawable(resource);
                        mRootLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        // Both callers pass true, so each failure schedules another attempt
                        // through mCallback.
                        if (canRetry) {
                            if (mHandler != null) {
                                mHandler.sendEmptyMessage(WHAT_LOAD_IMG);
                            }
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing queued messages and nulling the handler ends the retry loop, because mCallback
        // and onLoadFailed both check for null before sending.
        if (mHandler != null) {
            mHandler.removeMessages(WHAT_LOAD_IMG);
            mHandler = null;
        }
        mDrawable = null;
    }

    @Override
    public void onClick(View v) {
        // get_point calls the host callback if one is set and dismisses either way; img_cancel
        // only dismisses.
        int id = v.getId();
        if (id == R.id.get_point) {
            if (getPointCallback != null) {
                getPointCallback.navigateFragmentPoint();
            }
            dismiss();
        } else if (id == R.id.img_cancel) {
            dismiss();
        }
    }

    /**
     * Sizes the window before super.onResume: the width is 75% of the display width (1080 px gives
     * 810), the height wraps content, and the dialog is centered.
     */
    @Override
    public void onResume() {
        // Store access variables for window and blank point
        Window window = getDialog().getWindow();
        // Store access variables for the screen size
        Point size = new Point();
        // Get the display size
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);
        // Set the width of the dialog proportional to 75% of the screen width
        int width = (int) (size.x * 0.75);
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Set the width and height for the layout parameters
        window.setLayout(width, height);
        // Call super onResume after sizing
        window.setGravity(Gravity.CENTER);
        super.onResume();
    }
    /**
     * Implemented by the host; it is called when get_point is tapped, just before the dialog
     * dismisses.
     */
    public interface GetPointCallback {

        void navigateFragmentPoint();
    }

}
