/*
 * Handles each broadcast it receives and may ask the server for appointment counts, which it turns
 * into a notification. onReceive sets the shared context and the two send hours, 9 and 18.
 * getDueSendHour then decides whether this hour is due, and only then is the stat request queued.
 * The reply goes to handleAppointmentData, which chooses the message by the current hour and calls
 * showNotification, and that also plays a sound. The hour handled last is kept in stored settings
 * under sonGonderimSaati, so the check works across separate receiver instances.
 */
package com.synerel.spnetwork;

import kotlin.jvm.internal.Intrinsics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import app.helpers.NotificationHelper2;
import app.helpers.ServerConfig;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import androidx.core.app.NotificationManagerCompat;

/** Receives broadcasts and fires the scheduled appointment-check notifications. */
public final class OrtakAlici extends BroadcastReceiver {
    /**
     * Set at the start of onReceive and read by every helper below; they assert it is non-null, so
     * calling them before onReceive throws.
     */
    private Context context;
    /**
     * Both hours are assigned in onReceive before getDueSendHour reads them.
     */
    private int endHour;
    private int startHour;

    public final void playAlarmSound() {
        try {
            Context context = this.context;
            Intrinsics.checkNotNull(context);
            // The sound is the raw resource klima from this app's package. Any failure, including
            // getRingtone returning null, is swallowed by the catch and only skips the sound.
            Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/klima");
            RingtoneManager.getRingtone(this.context, uri).play();
        } catch (Exception unused) {
        }
    }

    /** Returns the current hour if it is a send hour not yet handled, otherwise 0; stores the current hour. */
    public final int getDueSendHour() {
        int currentHour = getCurrentHour();
        Context context = this.context;
        int lastSentHour = ServerConfig.parseIntOrZero(String.valueOf(context != null ? ServerConfig.getStoredString(context, "sonGonderimSaati") : null));
        // With send hours 9 and 18: at 9 with 8 stored it returns 9, at 9 with 9 stored it returns
        // 0, and at 14 it returns 0. Hour 0 is never a send hour, so 0 can stand for "not due".
        int dueHour = (currentHour != this.startHour && currentHour != this.endHour) || lastSentHour == currentHour ? 0 : currentHour;
        String strValueOf = String.valueOf(currentHour);
        Context context2 = this.context;
        if (context2 != null) {
            // The current hour is stored whether or not it was due, so a broadcast at 10 replaces
            // a stored 9 and a later broadcast at 9 is due again.
            ServerConfig.INSTANCE.saveString(context2, "sonGonderimSaati", strValueOf);
        }
        return dueHour;
    }

    public final int getCurrentHour() {
        Date date = new Date();
        // "HH" gives 00 to 23 in the device's default time zone, and parsing makes midnight 0.
        String strFormat = new SimpleDateFormat("HH", Locale.getDefault()).format(date);
        Intrinsics.checkNotNullExpressionValue(strFormat, "bugunSaat");
        return ServerConfig.parseIntOrZero(strFormat);
    }

    /**
     * All five fields must be readable or success stays 0. son_alti_ay is read only to require
     * that it is present. The hour is read again here, so a reply that arrives after the hour has
     * changed matches neither branch and shows nothing.
     */
    public final void handleAppointmentData(String str) {
        String notTaken = "";
        String dueToday = "";
        String arrivedToday = "";
        int success;
        try {
            JSONObject json = ServerConfig.parseJsonOrEmpty(str);
            String string = json.getString("basari");
            Intrinsics.checkNotNullExpressionValue(string, "js.getString(\"basari\")");
            success = ServerConfig.parseIntOrZero(string);
            notTaken = json.getString("randevu_alinmayan");
            Intrinsics.checkNotNullExpressionValue(notTaken, "js.getString(\"randevu_alinmayan\")");
            dueToday = json.getString("randevusu_bugun");
            Intrinsics.checkNotNullExpressionValue(dueToday, "js.getString(\"randevusu_bugun\")");
            arrivedToday = json.getString("bugun_gelenler");
            Intrinsics.checkNotNullExpressionValue(arrivedToday, "js.getString(\"bugun_gelenler\")");
            Intrinsics.checkNotNullExpressionValue(json.getString("son_alti_ay"), "js.getString(\"son_alti_ay\")");
        } catch (Exception unused) {
            // Any missing field counts as a failed response.
            success = 0;
        }
        if (success == 1) {
            String summary = "Rand alınmayan : " + notTaken + " , Rand Bugun : " + dueToday;
            // For example, "3" gives 3 and a notification at the end hour, while "0" gives none.
            int arrivedCount = ServerConfig.parseIntOrZero(arrivedToday);
            int currentHour = getCurrentHour();
            if (currentHour == this.startHour) {
                showNotification("Servis Takip", summary);
            } else if (currentHour == this.endHour && arrivedCount > 0) {
                showNotification("Servis Takip", "Bugün gelen " + arrivedToday + " işi ana sayfadan kabul ya da red edebilirsiniz ");
            }
        }
    }

    public final void showNotification(CharSequence charSequence, CharSequence charSequence2) {
        NotificationHelper2 notificationHelper2 = new NotificationHelper2();
        Context context = this.context;
        Intrinsics.checkNotNull(context);
        notificationHelper2.showNotification(context, charSequence, charSequence2);
        Context context2 = this.context;
        Intrinsics.checkNotNull(context2);
        // The sound plays only when the app's notifications are enabled, so it does not play on
        // its own when they are turned off.
        if (NotificationManagerCompat.from(context2).areNotificationsEnabled()) {
            playAlarmSound();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        // Stored before any helper runs, because they all use this field rather than a parameter.
        this.context = context;
        this.startHour = 9;
        this.endHour = 18;
        int dueSendHour = getDueSendHour();
        if (dueSendHour > 0) {
            Context context2 = this.context;
            Intrinsics.checkNotNull(context2);
            final String storedString = ServerConfig.getStoredString(context2, "servisId");
            Context context3 = this.context;
            Intrinsics.checkNotNull(context3);
            final String storedString2 = ServerConfig.getStoredString(context3, "gkey");
            ServerConfig serverConfig = ServerConfig.INSTANCE;
            // The same stat request that Rapor sends, built from the stored values without
            // encoding.
            String str = serverConfig.getServerUrl() + "?islem=stat&key_str=" + storedString2 + "&servis_id=" + storedString;
            Context context4 = this.context;
            Intrinsics.checkNotNull(context4);
            RequestQueue requestQueue = serverConfig.getRequestQueue(context4.getApplicationContext());
            Intrinsics.checkNotNullExpressionValue(requestQueue, "getRequestQueue(c!!.applicationContext)");
            StringRequest stringRequest = new StringRequest(Request.Method.GET, str, response -> onStatResponse(this, response), error -> onStatError(error));
            stringRequest.setRetryPolicy(serverConfig.createRetryPolicy());
            requestQueue.add(stringRequest);
        }
    }

    private static final void onStatResponse(OrtakAlici ortakAlici, String str) {
        Intrinsics.checkNotNullParameter(ortakAlici, "this$0");
        ortakAlici.handleAppointmentData(str);
    }

    /**
     * Errors are ignored. Since getDueSendHour has already stored this hour, later broadcasts in
     * the same hour do not send the request again.
     */
    private static final void onStatError(VolleyError volleyError) {
    }
}
