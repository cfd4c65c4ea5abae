/*
 * Lets the user record whether today's visit is coming or not coming, and sends that choice to the
 * server as a GET request. onCreate loads the stored service id and group key, then wires the
 * submit button to onSubmitClick and the second button to openMainActivity. onSubmitClick checks
 * the choice and the note, hides the submit button and queues the request. The Volley callbacks
 * send a reply body to showRegistrationResult and a failure to onChoiceError, and each of them
 * decides whether the submit button is shown again.
 */
package com.synerel.spnetwork;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.helpers.ServerConfig;
import app.helpers.ToastHelper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public final class BugunGelenKabul extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Filled from stored settings in onCreate and placed into the request URL as they are, without
     * URL-encoding.
     */
    private String groupKey;
    private String serviceId;

    /** Sends the status chosen for today's visit; a refusal needs a note of at least 3 characters. */
    private static final void onSubmitClick(BugunGelenKabul bugunGelenKabul, Button button, View view) {
        Intrinsics.checkNotNullParameter(bugunGelenKabul, "this$0");
        RadioGroup radioGroup = (RadioGroup) bugunGelenKabul.findViewById(R.id.rg_bugun_gelen);
        RadioButton comingButton = (RadioButton) bugunGelenKabul.findViewById(R.id.rb_bgk_geliyor);
        RadioButton notComingButton = (RadioButton) bugunGelenKabul.findViewById(R.id.rb_bgk_gelmiyor);
        EditText editText = (EditText) bugunGelenKabul.findViewById(R.id.input_sebep);
        int checkedId = radioGroup.getCheckedRadioButtonId();
        // Works as a flag: 1 lets the request go out, 0 means the toast in message is shown and
        // nothing is sent.
        int isValid = 1;
        String note = "";
        String status;
        String message;
        // With no button checked, getCheckedRadioButtonId returns -1, which matches neither id, so
        // the final branch runs and only a toast is shown.
        if (checkedId == comingButton.getId()) {
            status = "1";
            message = "";
        } else if (checkedId == notComingButton.getId()) {
            status = "2";
            // The length is taken from the raw text before encoding, with spaces included, so "ab"
            // is refused and "abc" passes.
            if (editText.getText().toString().length() >= 3) {
                message = "";
            } else {
                message = "Lütfen notunuzu(sebep) giriniz";
                isValid = 0;
            }
        } else {
            status = "0";
            message = "Hiçbirşey seçmediniz";
            isValid = 0;
        }
        if (isValid == 0) {
            ToastHelper.showToast(message, bugunGelenKabul.getBaseContext());
            return;
        }
        // Hiding the button before the request goes out stops a second tap from
        // sending the same choice twice. The error path shows it again.
        button.setVisibility(View.GONE);
        try {
            // The note is sent for both statuses, so text typed before switching to "coming" still
            // goes along. UTF-8 encoding turns a space into + and keeps Turkish letters intact. If
            // encoding throws, note stays empty and the request is still sent.
            note = URLEncoder.encode(editText.getText().toString(), "utf-8");
        } catch (UnsupportedEncodingException unused) {
        }
        ServerConfig serverConfig = ServerConfig.INSTANCE;
        // Only the note is encoded here; groupKey and serviceId are concatenated as stored.
        String str = serverConfig.getServerUrl() + "?islem=bugun_secim&key_str=" + bugunGelenKabul.groupKey + "&servis_id=" + bugunGelenKabul.serviceId + "&notum=" + note + "&durum=" + status;
        RequestQueue requestQueue = serverConfig.getRequestQueue(bugunGelenKabul.getApplicationContext());
        Intrinsics.checkNotNullExpressionValue(requestQueue, "getRequestQueue(applicationContext)");
        // Volley delivers both callbacks on the main thread, so they can change view visibility
        // directly; the button is captured so the error path can show it again.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, str, response -> onChoiceSuccess(bugunGelenKabul, response), error -> onChoiceError(bugunGelenKabul, button, error));
        // Timeouts and retries for this request come from the shared policy in ServerConfig.
        stringRequest.setRetryPolicy(serverConfig.createRetryPolicy());
        requestQueue.add(stringRequest);
    }

    /**
     * Any reply that reaches this point is handed to showRegistrationResult, which decides from
     * its content whether the save worked.
     */
    private static final void onChoiceSuccess(BugunGelenKabul bugunGelenKabul, String str) {
        Intrinsics.checkNotNullParameter(bugunGelenKabul, "this$0");
        bugunGelenKabul.showRegistrationResult(str);
    }

    private static final void onChoiceError(BugunGelenKabul bugunGelenKabul, Button button, VolleyError volleyError) {
        Intrinsics.checkNotNullParameter(bugunGelenKabul, "this$0");
        ToastHelper.showToast("Lütfen bağlantınızı kontrol ediniz", bugunGelenKabul.getApplicationContext());
        // This lets the user resend after a network failure.
        button.setVisibility(View.VISIBLE);
    }

    /**
     * The current activity is not finished, so it stays on the back stack under MainActivity.
     */
    private static final void openMainActivity(BugunGelenKabul bugunGelenKabul, View view) {
        Intrinsics.checkNotNullParameter(bugunGelenKabul, "this$0");
        bugunGelenKabul.startActivity(new Intent(bugunGelenKabul, (Class<?>) MainActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kabul);
        Context applicationContext = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
        // Reads the same "servisId" and "gkey" keys that OrtakAlici and Rapor read for their own
        // requests.
        this.serviceId = ServerConfig.getStoredString(applicationContext, "servisId");
        Context applicationContext2 = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext2, "applicationContext");
        this.groupKey = ServerConfig.getStoredString(applicationContext2, "gkey");
        final Button button = (Button) findViewById(R.id.btnbgkbtn);
        Button button2 = (Button) findViewById(R.id.btn_main);
        final BugunGelenKabul bugunGelenKabul = this;
        button.setOnClickListener(view -> onSubmitClick(bugunGelenKabul, button, view));
        button2.setOnClickListener(view -> openMainActivity(bugunGelenKabul, view));
    }

    /**
     * Only a basari value that parses to 1 counts as success. A body that isn't JSON, a missing
     * basari field or any other exception leaves success at 0 through the empty catch.
     */
    public final void showRegistrationResult(String str) {
        // Looked up by the same id as in onCreate, so this is the button that onSubmitClick hid.
        Button button = (Button) findViewById(R.id.btnbgkbtn);
        int success = 0;
        try {
            JSONObject json = ServerConfig.parseJsonOrEmpty(str);
            String string = json.getString("basari");
            Intrinsics.checkNotNullExpressionValue(string, "js.getString(\"basari\")");
            success = ServerConfig.parseIntOrZero(string);
        } catch (Exception unused) {
        }
        if (success == 1) {
            // After a confirmed save the button stays hidden, so the same choice cannot be sent
            // again from this screen.
            button.setVisibility(View.GONE);
            ToastHelper.showToast("Kayıt başarılı", getBaseContext());
        } else {
            // Any other reply shows the button again so the user can resend.
            button.setVisibility(View.VISIBLE);
            ToastHelper.showToast("Kayıt başarısız,lütfen bağlantınızı kontrol ediniz", getBaseContext());
        }
    }
}
