// Stand-in for the TourGuide fork's tourguide.ntq.Shape (no registry serves it): the hole cut in
// the overlay around a highlighted view.
package tourguide.ntq;

public class Shape {
    public enum Style { CIRCLE, RECTANGLE }

    final Style mStyle;
    int mHolePadding;
    int mHoleRadius;

    public Shape(Style style) {
        mStyle = style;
    }

    public Shape setHolePadding(int padding) {
        mHolePadding = padding;
        return this;
    }

    public Shape setHoleRadius(int radius) {
        mHoleRadius = radius;
        return this;
    }
}
