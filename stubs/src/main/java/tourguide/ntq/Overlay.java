// Stand-in for the TourGuide fork's tourguide.ntq.Overlay (no registry serves it): the dimmed layer
// over the screen, with or without touches let through the highlighted holes.
package tourguide.ntq;

public class Overlay {
    boolean mDisableClickThroughHole;

    public Overlay disableClickThroughHole(boolean disable) {
        mDisableClickThroughHole = disable;
        return this;
    }
}
