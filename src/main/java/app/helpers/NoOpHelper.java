/*
 * Holds a single static method that takes no arguments and has no effect.
 */
package app.helpers;

public abstract class NoOpHelper {
    public NoOpHelper() {
    }

    public static void doNothing() {
    }
}
