/*
 * Holds only the Type enum of three easing directions.
 */
package us.dalsano.chat.ui.customeview;

public class EasingType {

    public enum Type {
        IN, OUT, INOUT
    }
}
