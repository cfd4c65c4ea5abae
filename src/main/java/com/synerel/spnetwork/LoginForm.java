/*
 * Signs the user in with a username and password. On success it stores the returned uid and key
 * and opens MainActivity. onCreate binds the four views through their setters, fills in the
 * username saved after the last successful login, and wires the login button to onLoginClick.
 * onLoginClick checks the lengths and calls performLogin, which shows the progress bar and sends a
 * GET request. Both onLoginResponse and onLoginError hide the bar before they handle the outcome,
 * and only handleLoginResult writes anything to stored settings.
 */
package com.synerel.spnetwork;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.activity.OnBackPressedCallback;

import app.helpers.ServerConfig;
import app.helpers.ToastHelper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONObject;

/** Login screen: signs the user in against the server. */
public final class LoginForm extends androidx.appcompat.app.AppCompatActivity {
    /**
     * These are exposed through getters that throw if a field is read before onCreate has set it.
     */
    public ProgressBar progressBar;
    public EditText emailInput;
    public EditText passwordInput;
    public Button loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Each lookup is null-checked before the cast, so an id missing from the layout fails at
        // startup rather than on first use.
        View progressView = findViewById(R.id.progressBar);
        Intrinsics.checkNotNullExpressionValue(progressView, "findViewById(R.id.progressBar)");
        setProgressBar((ProgressBar) progressView);
        View emailView = findViewById(R.id.input_email);
        Intrinsics.checkNotNullExpressionValue(emailView, "findViewById(R.id.input_email)");
        setEmailInput((EditText) emailView);
        View passwordView = findViewById(R.id.input_password);
        Intrinsics.checkNotNullExpressionValue(passwordView, "findViewById(R.id.input_password)");
        setPasswordInput((EditText) passwordView);
        View buttonView = findViewById(R.id.loginBtn);
        Intrinsics.checkNotNullExpressionValue(buttonView, "findViewById(R.id.loginBtn)");
        setLoginButton((Button) buttonView);
        Context applicationContext = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
        // "kullanici_adi" is written only by handleLoginResult. When getStoredString returns null,
        // as before any successful login, the field is left empty.
        String storedString = ServerConfig.getStoredString(applicationContext, "kullanici_adi");
        if (storedString != null) {
            getEmailInput().setText(storedString);
        }
        final LoginForm loginForm = this;
        getLoginButton().setOnClickListener(view -> onLoginClick(loginForm, view));
        // Back on the login screen closes the whole app.
        OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // finishAffinity finishes this activity and those below it in the task with the
                // same affinity, and System.exit(0) then ends the process.
                LoginForm.this.finishAffinity();
                System.exit(0);
            }
        };
        // Passing the activity as lifecycle owner keeps the callback active only while this screen
        // is at least started.
        this.getOnBackPressedDispatcher().addCallback(this, backCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the spinner here and in onPause means it never stays visible once the screen
        // leaves the foreground, even while a request is still pending.
        hideProgress();
    }

    @Override
    public void onPause() {
        super.onPause();
        hideProgress();
    }

    public final void hideProgress() {
        getProgressBar().setVisibility(View.GONE);
    }

    /**
     * str is the username and str2 the password. Uri.encode percent-encodes reserved characters in
     * both, for example a space becomes %20 and & becomes %26, so they cannot split the query
     * string.
     */
    public final void performLogin(String str, String str2) {
        Intrinsics.checkNotNullParameter(str, "servis_kullanici");
        Intrinsics.checkNotNullParameter(str2, "servis_pass");
        getProgressBar().setVisibility(View.VISIBLE);
        ServerConfig serverConfig = ServerConfig.INSTANCE;
        String str3 = serverConfig.getServerUrl() + "?islem=login&kullanici=" + Uri.encode(str) + "&sifre=" + Uri.encode(str2);
        RequestQueue requestQueue = serverConfig.getRequestQueue(this);
        Intrinsics.checkNotNullExpressionValue(requestQueue, "getRequestQueue(this)");
        final LoginForm loginForm = this;
        // The username is captured so that, after a successful reply, handleLoginResult can save
        // it for the next prefill.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, str3, response -> onLoginResponse(loginForm, str, response), error -> onLoginError(loginForm, error));
        stringRequest.setRetryPolicy(serverConfig.createRetryPolicy());
        requestQueue.add(stringRequest);
    }

    private static final void onLoginResponse(LoginForm loginForm, String str, String str2) {
        Intrinsics.checkNotNullParameter(loginForm, "this$0");
        Intrinsics.checkNotNullParameter(str, "$servis_kullanici");
        loginForm.hideProgress();
        loginForm.handleLoginResult(str2, str);
    }

    private static final void onLoginError(LoginForm loginForm, VolleyError volleyError) {
        String str;
        Intrinsics.checkNotNullParameter(loginForm, "this$0");
        loginForm.hideProgress();
        // When isSecureServer returns 0, the toast appends the VolleyError's text to the message;
        // otherwise only the plain message is shown.
        if (ServerConfig.isSecureServer() == 0) {
            str = "Lütfen bağlantınızı kontrol ediniz." + volleyError;
        } else {
            str = "Lütfen bağlantınızı kontrol ediniz.";
        }
        ToastHelper.showToast(str, loginForm.getApplicationContext());
    }

    /**
     * str is the reply body and str2 the typed username. For example, {"basari":"0"} gives the
     * login-failed toast, while {"basari":"1"} without uid or key throws, reaches the catch and
     * gives the system-error toast. A missing basari field also lands in the catch, and in both
     * error cases nothing is saved.
     */
    public final void handleLoginResult(String str, String str2) {
        try {
            JSONObject json = ServerConfig.parseJsonOrEmpty(str);
            String string = json.getString("basari");
            Intrinsics.checkNotNullExpressionValue(string, "js.getString(\"basari\")");
            if (1 != ServerConfig.parseIntOrZero(string)) {
                ToastHelper.showToast("Giriş başarısız", getApplicationContext());
                return;
            }
            String string2 = json.getString("uid");
            Intrinsics.checkNotNullExpressionValue(string2, "js.getString(\"uid\")");
            String string3 = json.getString("key");
            Intrinsics.checkNotNullExpressionValue(string3, "js.getString(\"key\")");
            ServerConfig serverConfig = ServerConfig.INSTANCE;
            Context applicationContext = getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
            // The session values and the username are saved before MainActivity starts, and only
            // on success, so a failed attempt leaves the stored username unchanged.
            serverConfig.saveLogin(applicationContext, string2, string3);
            Context applicationContext2 = getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(applicationContext2, "applicationContext");
            serverConfig.saveString(applicationContext2, "kullanici_adi", str2);
            // LoginForm is not finished here, so it stays on the back stack beneath MainActivity.
            startActivity(new Intent(this, (Class<?>) MainActivity.class));
        } catch (Exception unused) {
            ToastHelper.showToast("Sistem hatası, lütfen tekrar deneyiniz.", getApplicationContext());
        }
    }

    private static final void onLoginClick(LoginForm loginForm, View view) {
        Intrinsics.checkNotNullParameter(loginForm, "this$0");
        String string = loginForm.getEmailInput().getText().toString();
        String string2 = loginForm.getPasswordInput().getText().toString();
        // Both values must be longer than 3 characters. "abc" is refused and "abcd" is accepted,
        // counted on the raw text with no trimming.
        if (string.length() > 3 && string2.length() > 3) {
            loginForm.performLogin(string, string2);
        } else {
            ToastHelper.showToast("Lütfen geçerli bir kullanıcı adı ve şifre giriniz", loginForm.getApplicationContext());
        }
    }

    /**
     * Reading this before setEmailInput throws an UninitializedPropertyAccessException naming
     * input_email. The return null after it is never reached, because that call always throws, and
     * the other three getters behave the same way.
     */
    public final EditText getEmailInput() {
        EditText editText = this.emailInput;
        if (editText != null) {
            return editText;
        }
        Intrinsics.throwUninitializedPropertyAccessException("input_email");
        return null;
    }

    public final void setEmailInput(EditText editText) {
        Intrinsics.checkNotNullParameter(editText, "<set-?>");
        this.emailInput = editText;
    }

    public final EditText getPasswordInput() {
        EditText editText = this.passwordInput;
        if (editText != null) {
            return editText;
        }
        Intrinsics.throwUninitializedPropertyAccessException("input_password");
        return null;
    }

    public final void setPasswordInput(EditText editText) {
        Intrinsics.checkNotNullParameter(editText, "<set-?>");
        this.passwordInput = editText;
    }

    public final Button getLoginButton() {
        Button button = this.loginButton;
        if (button != null) {
            return button;
        }
        Intrinsics.throwUninitializedPropertyAccessException("loginBtn");
        return null;
    }

    public final void setLoginButton(Button button) {
        Intrinsics.checkNotNullParameter(button, "<set-?>");
        this.loginButton = button;
    }

    public final ProgressBar getProgressBar() {
        ProgressBar progressBar = this.progressBar;
        if (progressBar != null) {
            return progressBar;
        }
        Intrinsics.throwUninitializedPropertyAccessException("progressBar");
        return null;
    }

    public final void setProgressBar(ProgressBar progressBar) {
        Intrinsics.checkNotNullParameter(progressBar, "<set-?>");
        this.progressBar = progressBar;
    }
}
