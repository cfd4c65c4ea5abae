/*
 * Keeps app-wide server and login settings: a lazily made Volley request queue, the server address
 * and its retry policy, and helpers over the private preferences file "depoSPNetwork". saveLogin
 * and logout flip the loginOldu flag that isLoggedIn reads, along with the stored servisId and
 * gkey. parseIntOrZero and parseJsonOrEmpty turn bad server text into 0 or an empty JSON object,
 * so callers can parse without their own error handling.
 */
package app.helpers;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

public final class ServerConfig {
    public static final ServerConfig INSTANCE = new ServerConfig();

    /**
     * Null until the first getRequestQueue call; it is read and written only inside that
     * synchronized method.
     */
    private RequestQueue requestQueue;

    private ServerConfig() {
    }

    /**
     * The one request queue of the app, made on the application context the first time it is
     * asked for, so its dispatcher threads start once and hold no activity.
     */
    public final synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /** The system property spnetwork.server, when set, points the app at another server. */
    public final String getServerUrl() {
        return System.getProperty("spnetwork.server", "https://server.example/android/servis_android.php");
    }

    public final RetryPolicy createRetryPolicy() {
        // Each attempt times out after 5 seconds, with up to 3 retries. With a multiplier of 1.0,
        // Volley doubles the timeout on each retry, giving 5, 10, 20 and 40 seconds.
        return new DefaultRetryPolicy(5_000, 3, 1.0f);
    }

    public static final int isSecureServer() {
        // The prefix test is case-sensitive, so a URL that begins with "HTTPS" or "http" gives 0.
        if (StringsKt.startsWith(INSTANCE.getServerUrl(), "https", false)) {
            return 1;
        }
        return 0;
    }

    /**
     * All settings live in "depoSPNetwork" with MODE_PRIVATE. apply writes
     * asynchronously.
     */
    public final void saveLogin(Context context, String str, String str2) {
        Intrinsics.checkNotNullParameter(context, "c");
        SharedPreferences.Editor edit = context.getSharedPreferences("depoSPNetwork", Context.MODE_PRIVATE).edit();
        edit.putBoolean("loginOldu", true);
        edit.putString("servisId", str);
        edit.putString("gkey", str2);
        edit.apply();
    }

    public final void saveString(Context context, String str, String str2) {
        Intrinsics.checkNotNullParameter(context, "c");
        SharedPreferences.Editor edit = context.getSharedPreferences("depoSPNetwork", Context.MODE_PRIVATE).edit();
        edit.putString(str, str2);
        edit.apply();
    }

    public static final int logout(Context context) {
        Intrinsics.checkNotNullParameter(context, "c");
        SharedPreferences.Editor edit = context.getSharedPreferences("depoSPNetwork", Context.MODE_PRIVATE).edit();
        edit.putBoolean("loginOldu", false);
        edit.putString("servisId", "");
        // A null value removes the gkey entry, so getStoredString returns null for it afterwards.
        edit.putString("gkey", (String) null);
        edit.putString("sozlesme", "0");
        edit.apply();
        // Always returns 1; apply only queues the edits, and they may reach disk after this
        // returns.
        return 1;
    }

    public static final int parseIntOrZero(String str) {
        Intrinsics.checkNotNullParameter(str, "a");
        int result;
        try {
            // Example: "42" gives 42, while "4.2", " 42" or "3000000000" (which overflows int)
            // throw and give 0.
            result = Integer.parseInt(str);
        } catch (Exception ignored) {
            result = 0;
        }
        return result;
    }

    public static final boolean isLoggedIn(Context context) {
        Intrinsics.checkNotNullParameter(context, "c");
        return context.getSharedPreferences("depoSPNetwork", Context.MODE_PRIVATE).getBoolean("loginOldu", false);
    }

    public static final JSONObject parseJsonOrEmpty(String str) throws JSONException {
        JSONObject jSONObject;
        try {
            if (str != null) {
                jSONObject = new JSONObject(str);
            } else {
                jSONObject = null;
            }
            // A null input makes this throw, and the catch below turns that into an empty object
            // just as it does for malformed text.
            Intrinsics.checkNotNull(jSONObject);
            return jSONObject;
        } catch (Throwable ignored) {
            return new JSONObject("{}");
        }
    }

    @Nullable
    public static final String getStoredString(Context context, String str) {
        Intrinsics.checkNotNullParameter(context, "c");
        return context.getSharedPreferences("depoSPNetwork", Context.MODE_PRIVATE).getString(str, null);
    }
}
