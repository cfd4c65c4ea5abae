/*
 * Shows a long toast of str in context; call it from the main thread, because Toast needs a
 * looper.
 */
package app.helpers;

import android.content.Context;
import android.widget.Toast;

public final class ToastHelper {
    public static final ToastHelper INSTANCE = new ToastHelper();

    private ToastHelper() {}

    public static final void showToast(String str, Context context) {
        Toast.makeText(context, str, Toast.LENGTH_LONG).show();
    }
}
