// Stand-in for ntq.lbs.mediapicker.MediaOptions (in-house media picker module, not served): what
// the picker offers (photos) and whether the chosen picture is cropped, square when the aspect
// ratio is fixed.
package ntq.lbs.mediapicker;

import java.io.Serializable;

public class MediaOptions implements Serializable {
    private boolean cropped;
    private boolean fixAspectRatio;
    private boolean photo;

    public boolean isCropped() {
        return cropped;
    }

    public boolean isFixAspectRatio() {
        return fixAspectRatio;
    }

    /** The MIME type of what the user may pick. */
    public String getMimeType() {
        return photo ? "image/*" : "*/*";
    }

    public static class Builder {
        private final MediaOptions options = new MediaOptions();

        public Builder setIsCropped(boolean cropped) {
            options.cropped = cropped;
            return this;
        }

        public Builder setFixAspectRatio(boolean fixAspectRatio) {
            options.fixAspectRatio = fixAspectRatio;
            return this;
        }

        public Builder selectPhoto() {
            options.photo = true;
            return this;
        }

        public MediaOptions build() {
            return options;
        }
    }
}
