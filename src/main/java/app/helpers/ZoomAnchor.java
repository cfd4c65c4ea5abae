/*
 * Declares three anchor constants with no fields or behaviour of their own.
 */
package app.helpers;

public enum ZoomAnchor {
    CENTER,
    TOP_LEFT,
    BOTTOM_RIGHT
}
