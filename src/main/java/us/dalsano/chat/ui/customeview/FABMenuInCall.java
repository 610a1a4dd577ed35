/*
 * Hosts a main button that fans three child buttons (camera, video, voice) out above it and folds
 * them back, reporting every tap to one listener. init inflates the layout once, hides the
 * children and wires each click. isMenuOpen decides which way the next main tap goes. openMenu and
 * closeMenu animate translationY and switch visibility, while forceCloseMenu only hides the
 * children. The video and voice buttons are toggles whose checked state is passed to the listener.
 */
package us.dalsano.chat.ui.customeview;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ToggleButton;

import us.dalsano.chat.R;

public class FABMenuInCall extends FrameLayout {

    private ImageView fabMain;
    private ImageView fabCamera;
    private ToggleButton fabVideo;
    private ToggleButton fabVoice;
    private OnFabActionListener onFabActionListener;
    private boolean isMenuOpen = false; // Biến để lưu trạng thái của menu

    public FABMenuInCall(Context context) {
        super(context);
        init(context);
    }

    public FABMenuInCall(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FABMenuInCall(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Expects custom_fab_menu to contain views with these four ids; the children start hidden at
     * translation 0.
     */
    private void init(Context context) {
        inflate(context, R.layout.custom_fab_menu, this);
        fabMain = findViewById(R.id.fab_main);
        fabCamera = findViewById(R.id.fab_camera);
        fabVideo = findViewById(R.id.fab_video);
        fabVoice = findViewById(R.id.fab_voice);


        // Ẩn các FAB con ban đầu
        fabCamera.setVisibility(GONE);
        fabVideo.setVisibility(GONE);
        fabVoice.setVisibility(GONE);

        // Thiết lập listeners cho các FAB
        fabCamera.setOnClickListener(view -> {
            if (onFabActionListener != null) {
                onFabActionListener.onCameraClicked();
            }
        });

        // A ToggleButton flips its checked state before click listeners run, so isChecked here is
        // the state after this tap.
        fabVideo.setOnClickListener(view -> {
            if (onFabActionListener != null) {
                onFabActionListener.onVideoClicked(fabVideo.isChecked());
            }
        });

        fabVoice.setOnClickListener(view -> {
            if (onFabActionListener != null) {
                onFabActionListener.onVoiceClicked(fabVoice.isChecked());
            }
        });

        // The listener is notified before the menu toggles, and the toggle happens even when no
        // listener is set.
        fabMain.setOnClickListener(view -> {
            if (onFabActionListener != null) {
                onFabActionListener.onMainClicked();
            }
            toggleMenu();
        });
    }

    private void toggleMenu() {
        if (isMenuOpen) {
            closeMenu();
        } else {
            openMenu();
        }
    }

    private void openMenu() {
        isMenuOpen = true;

        AnimatorSet animatorSet = new AnimatorSet();
        // The targets stack the children 72 dp apart: voice at 72, video at 144, camera at 216.
        // They are negative because translationY grows downward.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(fabCamera, "translationY", -dpToPx(216)), // Cách 72dp
                ObjectAnimator.ofFloat(fabVideo, "translationY", -dpToPx(144)),  // Cách 72dp
                ObjectAnimator.ofFloat(fabVoice, "translationY", -dpToPx(72))    // Cách 72dp
        );
        animatorSet.setDuration(300);
        animatorSet.start();

        // Hiển thị các FAB con
        fabCamera.setVisibility(VISIBLE);
        fabVideo.setVisibility(VISIBLE);
        fabVoice.setVisibility(VISIBLE);
    }

    private void closeMenu() {
        isMenuOpen = false;

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(fabCamera, "translationY", 0),
                ObjectAnimator.ofFloat(fabVideo, "translationY", 0),
                ObjectAnimator.ofFloat(fabVoice, "translationY", 0)
        );
        animatorSet.setDuration(300);
        animatorSet.start();

        // Ẩn các FAB con sau khi hoàn thành hiệu ứng đóng menu
        fabCamera.postDelayed(() -> {
            fabCamera.setVisibility(GONE);
            fabVideo.setVisibility(GONE);
            fabVoice.setVisibility(GONE);
        }, 250);
    }

    // Phương thức để buộc đóng menu mà không gây lỗi
    public void forceCloseMenu() {
        // No animation runs here and translationY stays where it is, so a later openMenu animates
        // from the current offset. A hide already posted by closeMenu still runs.
        isMenuOpen = false; // Đặt trạng thái là đóng
        // Ẩn các FAB con
        fabCamera.setVisibility(GONE);
        fabVideo.setVisibility(GONE);
        fabVoice.setVisibility(GONE);
    }

    public ImageView getFabCamera() {
        return fabCamera;
    }

    public ToggleButton getFabVideo() {
        return fabVideo;
    }

    public ToggleButton getFabVoice() {
        return fabVoice;
    }

    public void setOnFabActionListener(OnFabActionListener listener) {
        this.onFabActionListener = listener;
    }

    /**
     * Every callback runs from a click handler in init; with no listener set, taps on the children
     * do nothing and the main tap only toggles the menu.
     */
    public interface OnFabActionListener {
        void onMainClicked();
        void onCameraClicked();
        void onVideoClicked(boolean isVideoOn);
        void onVoiceClicked(boolean isVoiceOn);
    }

    // Helper method to convert dp to pixel
    private float dpToPx(int dp) {
        // Scales by display density without rounding, so 72 dp at density 3.0 is 216 px.
        float density = getContext().getResources().getDisplayMetrics().density;
        return dp * density;
    }
}
