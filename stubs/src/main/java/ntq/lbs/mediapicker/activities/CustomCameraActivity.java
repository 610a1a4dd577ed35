// Stand-in for ntq.lbs.mediapicker.activities.CustomCameraActivity (in-house media picker module,
// not served): a camera is a device that is not here, so the user picks a picture with
// MediaPickerActivity instead; its result comes back to the fragment.
package ntq.lbs.mediapicker.activities;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import ntq.lbs.mediapicker.MediaOptions;

public class CustomCameraActivity {

    public static void open(Fragment fragment, int requestCode, MediaOptions options,
                            ArrayList<DemoImageEntity> demoImageBad, ArrayList<DemoImageEntity> demoImageGood,
                            boolean showDemoImages, boolean allowGallery) {
        fragment.startActivityForResult(MediaPickerActivity.newIntent(fragment.requireContext(), options), requestCode);
    }
}
