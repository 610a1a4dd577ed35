// Stand-in for ntq.lbs.mediapicker.activities.DemoImageEntity (in-house media picker module, not
// served): an example picture the camera screen shows, by its image id.
package ntq.lbs.mediapicker.activities;

import java.io.Serializable;

public class DemoImageEntity implements Serializable {
    private final String imageId;

    public DemoImageEntity(String imageId) {
        this.imageId = imageId;
    }
}
