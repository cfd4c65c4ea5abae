/*
 * Wraps the NotificationChannel constructor in a static call and passes id, name and importance
 * through unchanged.
 */
package app.helpers;

import android.app.NotificationChannel;

public abstract class NotificationHelper {
    public NotificationHelper() {
    }

    public static NotificationChannel createChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
