/*
 * Loads the appointment statistics once, when the screen is created, and shows them as HTML in a
 * text view. onCreate reads the stored service id and group key, builds the same stat request that
 * OrtakAlici sends, and queues it. The reply goes to showReport, and a network error goes to a
 * toast. showReport draws the report only when every expected field can be read and basari is
 * non-zero; otherwise it shows the connection toast.
 */
package com.synerel.spnetwork;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.helpers.ServerConfig;
import app.helpers.ToastHelper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONObject;

/** Report screen: shows the appointment statistics from the server. */
public final class Rapor extends androidx.appcompat.app.AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rapor);
        final Rapor rapor = this;
        ((Button) findViewById(R.id.btn_main)).setOnClickListener(view -> openMainActivity(rapor, view));
        Context applicationContext = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
        final String storedString = ServerConfig.getStoredString(applicationContext, "servisId");
        Context applicationContext2 = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext2, "applicationContext");
        final String storedString2 = ServerConfig.getStoredString(applicationContext2, "gkey");
        ServerConfig serverConfig = ServerConfig.INSTANCE;
        String str = serverConfig.getServerUrl() + "?islem=stat&key_str=" + storedString2 + "&servis_id=" + storedString;
        // The queue is fetched with the activity itself as the context.
        RequestQueue requestQueue = serverConfig.getRequestQueue(this);
        Intrinsics.checkNotNullExpressionValue(requestQueue, "getRequestQueue(this)");
        StringRequest stringRequest = new StringRequest(Request.Method.GET, str, response -> onReportResponse(rapor, response), error -> onReportError(rapor, error));
        stringRequest.setRetryPolicy(serverConfig.createRetryPolicy());
        requestQueue.add(stringRequest);
    }

    private static final void openMainActivity(Rapor rapor, View view) {
        Intrinsics.checkNotNullParameter(rapor, "this$0");
        rapor.startActivity(new Intent(rapor, (Class<?>) MainActivity.class));
    }

    private static final void onReportResponse(Rapor rapor, String str) {
        Intrinsics.checkNotNullParameter(rapor, "this$0");
        rapor.showReport(str);
    }

    private static final void onReportError(Rapor rapor, VolleyError volleyError) {
        Intrinsics.checkNotNullParameter(rapor, "this$0");
        ToastHelper.showToast("Lütfen bağlantınızı kontrol ediniz", rapor.getApplicationContext());
    }

    /**
     * The nested tries stop at the first missing field and leave failed true. For example, a reply
     * with basari 1 but no son_alti_ay shows the toast. randevusu_bugun and bugun_gelenler must be
     * present even though they are not shown.
     */
    public final void showReport(String str) {
        String notTaken = "";
        String lastSixMonths = "";
        int success = 0;
        // Stays true unless every field of the response could be read.
        boolean failed = true;
        try {
            JSONObject json = ServerConfig.parseJsonOrEmpty(str);
            String string = json.getString("basari");
            Intrinsics.checkNotNullExpressionValue(string, "js.getString(\"basari\")");
            success = ServerConfig.parseIntOrZero(string);
            try {
                notTaken = json.getString("randevu_alinmayan");
                Intrinsics.checkNotNullExpressionValue(notTaken, "js.getString(\"randevu_alinmayan\")");
                try {
                    String string2 = json.getString("randevusu_bugun");
                    Intrinsics.checkNotNullExpressionValue(string2, "js.getString(\"randevusu_bugun\")");
                    String string3 = json.getString("bugun_gelenler");
                    Intrinsics.checkNotNullExpressionValue(string3, "js.getString(\"bugun_gelenler\")");
                    String string4 = json.getString("son_alti_ay");
                    Intrinsics.checkNotNullExpressionValue(string4, "js.getString(\"son_alti_ay\")");
                    failed = false;
                    lastSixMonths = string4;
                } catch (Exception unused) {
                }
            } catch (Exception unused2) {
            }
        } catch (Exception unused3) {
        }
        // Any non-zero basari value is enough here, so 2 would render the report as well.
        if (!failed && success != 0) {
            String header = ("<h1>Randevusu alınmamış : " + notTaken + " kişi var</h1>") + "<br/><br/><br/>";
            // The son_alti_ay value is added to the HTML unchanged, so any markup it holds is
            // rendered by Html.fromHtml.
            String html = (header + "<h3>Son 6 ayda gittim işaretlenenler </h3> <b>Yıl-Ay</b><br/><br/>") + lastSixMonths;
            TextView textView = (TextView) findViewById(R.id.sonrapor);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // FROM_HTML_MODE_COMPACT is available from API 24. Older devices use the
                // one-argument form.
                textView.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT));
                // These returns skip the toast below, which is reached only when nothing was
                // shown.
                return;
            } else {
                textView.setText(Html.fromHtml(html));
                return;
            }
        }
        // Shown for a parse failure or a zero basari as well as for network trouble, because all
        // of them share this message.
        ToastHelper.showToast("Lütfen bağlantınızı kontrol ediniz", getApplicationContext());
    }
}
