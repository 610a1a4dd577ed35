package us.dalsano.chat.ui.banner;

/** HomeFragment only declares a field of this type; the banner slides go to its SliderLayout. */
public class SlideBannerAdapter {
}
