/*
 * Declares five touch state constants with no fields or behaviour of their own.
 */
package app.helpers;

public enum TouchMode {
    NONE,
    DRAG,
    ZOOM,
    FLING,
    ANIMATE_ZOOM
}
