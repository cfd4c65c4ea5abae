/*
 * Exposes a single public static int array that holds one fixed value.
 */
package app.helpers;

public abstract class ResourceIds {
    public ResourceIds() {
    }

    public static final int[] attrs = {2130969874};
}
