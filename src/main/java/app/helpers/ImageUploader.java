/*
 * Sends JPEG bytes to a URL as a multipart POST and reports the outcome through toasts, two
 * buttons and a status text. uploadImage enqueues the request and returns at once. OkHttp later
 * calls onFailure or onResponse on a background thread, and onResponse parses the JSON reply into
 * two flags for handleUploadResult. Because those callbacks run off the main thread, toasts go
 * through Companion.showToastOnMain and view changes go through postResetButtons; both post to the
 * main looper. showError is the shared failure path.
 */
package app.helpers;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import kotlin.collections.CollectionsKt;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public final class ImageUploader {

    /**
     * Makes both buttons visible again and clears the status text. It touches
     * views, so it is only reached through postResetButtons.
     */
    private static final void resetButtons(Button cevir, Button yukle, TextView yuklemeBilgi) {
        Intrinsics.checkNotNullParameter(cevir, "$cevir");
        Intrinsics.checkNotNullParameter(yukle, "$yukle");
        Intrinsics.checkNotNullParameter(yuklemeBilgi, "$yuklemeBilgi");
        cevir.setVisibility(View.VISIBLE);
        yukle.setVisibility(View.VISIBLE);
        yuklemeBilgi.setText("");
    }

    /**
     * Posts a toast of the fixed connection text with ek_bilgi in parentheses, then posts the
     * button reset, so it can run on any thread; a null context drops only the toast.
     */
    public final void showError(Context context, Button cevir, Button yukle, TextView yuklemeBilgi, String ek_bilgi) {
        Intrinsics.checkNotNullParameter(cevir, "cevir");
        Intrinsics.checkNotNullParameter(yukle, "yukle");
        Intrinsics.checkNotNullParameter(yuklemeBilgi, "yuklemeBilgi");
        Intrinsics.checkNotNullParameter(ek_bilgi, "ek_bilgi");
        companion companion = Companion;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Lütfen bağlantınızı kontrol ediniz.(");
        stringBuilder.append(ek_bilgi);
        stringBuilder.append(')');
        companion.showToastOnMain(context, stringBuilder.toString());
        postResetButtons(cevir, yukle, yuklemeBilgi);
    }

    public static final class companion {
        private companion() {
        }

        public companion(DefaultConstructorMarker marker) {
            this();
        }

        private static final void showToast(Context context, String str) {
            Toast.makeText(context, str, Toast.LENGTH_LONG).show();
        }

        /**
         * A null context or text returns without effect. Posting through a main-looper Handler
         * lets callers on threads without a looper still show a toast.
         */
        public final void showToastOnMain(Context context, String str) {
            if (context == null || str == null) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                companion.showToast(context, str);
            });
        }
    }

    public static final companion Companion = new companion(null);

    /**
     * Builds a new client on every call, with 10 second connect and write timeouts and a 30 second
     * read timeout. With a null dialog the reply is still parsed, but handleUploadResult is not
     * called, so no result toast or reset follows.
     */
    public final void uploadImage(String baglanti, byte[] byteArray, Context context, Button cevir, Button yukle, TextView yuklemeBilgi, androidx.appcompat.app.AlertDialog dialog) {
        Intrinsics.checkNotNullParameter(baglanti, "baglanti");
        Intrinsics.checkNotNullParameter(byteArray, "byteArray");
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(cevir, "cevir");
        Intrinsics.checkNotNullParameter(yukle, "yukle");
        Intrinsics.checkNotNullParameter(yuklemeBilgi, "yuklemeBilgi");
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .allEnabledTlsVersions()
                    .allEnabledCipherSuites()
                    .build();
            builder.connectionSpecs(CollectionsKt.listOf(new ConnectionSpec[]{
                    ConnectionSpec.CLEARTEXT,
                    cs
            }));
            builder.connectTimeout(10L, TimeUnit.SECONDS).writeTimeout(10L, TimeUnit.SECONDS).readTimeout(30L, TimeUnit.SECONDS);
            OkHttpClient client = builder.build();
            RequestBody imageBody = RequestBody.create(byteArray, MediaType.parse("image/*jpg"));
            // The bytes go out as one form field named "image" with the file name "filename.jpg".
            MultipartBody multipartBody = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("image", "filename.jpg", imageBody).build();
            // enqueue returns at once. A malformed URL makes Request.Builder throw before this
            // point, and the outer catch turns that into showError.
            client.newCall(new Request.Builder().url(baglanti).post(multipartBody).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Intrinsics.checkNotNullParameter(call, "call");
                    Intrinsics.checkNotNullParameter(e, "e");
                    ImageUploader.this.showError(context, cevir, yukle, yuklemeBilgi, "");
                }

                @Override
                public void onResponse(Call call, Response response) {
                    Intrinsics.checkNotNullParameter(call, "call");
                    Intrinsics.checkNotNullParameter(response, "response");
                    try {
                        ResponseBody responseBody = response.body();
                        String j = responseBody != null ? responseBody.string() : null;
                        // A missing body or non-JSON text becomes an empty object, so the
                        // getString below throws and the inner catch reports an error.
                        JSONObject parseJsonOrEmpty = ServerConfig.parseJsonOrEmpty(j);
                        try {
                            String string = parseJsonOrEmpty.getString("basari");
                            Intrinsics.checkNotNullExpressionValue(string, "js.getString(\"basari\")");
                            int parseIntOrZero = ServerConfig.parseIntOrZero(string);
                            String string2 = parseJsonOrEmpty.getString("kayit_basarili");
                            Intrinsics.checkNotNullExpressionValue(string2, "js.getString(\"kayit_basarili\")");
                            // Example: {"basari":"0","kayit_basarili":"2"} gives parseIntOrZero 0
                            // and parseIntOrZero2 2; non-numeric text in either key becomes 0.
                            int parseIntOrZero2 = ServerConfig.parseIntOrZero(string2);
                            androidx.appcompat.app.AlertDialog shownDialog = dialog;
                            if (shownDialog != null) {
                                // kayit_basarili is passed as i and basari as i2.
                                ImageUploader.this.handleUploadResult(shownDialog, context, parseIntOrZero2, parseIntOrZero, cevir, yukle, yuklemeBilgi);
                            }
                        } catch (Exception unused) {
                            ImageUploader.this.showError(context, cevir, yukle, yuklemeBilgi, "");
                        }
                    } catch (Exception unused2) {
                        // Reached when reading the body fails, such as an IOException from
                        // string().
                        ImageUploader.this.showError(context, cevir, yukle, yuklemeBilgi, "");
                    }
                }
            });
        } catch (Exception e) {
            showError(context, cevir, yukle, yuklemeBilgi, "");
        }
    }

    public final void postResetButtons(Button button, Button button2, TextView textView) {
        Intrinsics.checkNotNullParameter(button, "cevir");
        Intrinsics.checkNotNullParameter(button2, "yukle");
        Intrinsics.checkNotNullParameter(textView, "yuklemeBilgi");
        // The reset is posted rather than run here because views may only change on the main
        // thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            resetButtons(button, button2, textView);
        });
    }

    /**
     * Picks one outcome: i of 1 toasts success and dismisses the dialog; i of 0 toasts failure and
     * restores the buttons; any other i with i2 of 0 asks for a new log-in. Example: i 2 with i2 0
     * gives the log-in toast, while i 2 with i2 1 shows nothing and leaves the buttons unchanged.
     */
    public final void handleUploadResult(androidx.appcompat.app.AlertDialog dialogOnizle, Context context, int i, int i2, Button button, Button button2, TextView textView) {
        Intrinsics.checkNotNullParameter(dialogOnizle, "dialogOnizle");
        Intrinsics.checkNotNullParameter(button, "cevir");
        Intrinsics.checkNotNullParameter(button2, "yukle");
        Intrinsics.checkNotNullParameter(textView, "yuklemeBilgi");
        if (1 == i) {
            Companion.showToastOnMain(context, "Kayıt başarılı");
            dialogOnizle.dismiss();
        } else if (i == 0) {
            Companion.showToastOnMain(context, "Kayıt başarısız");
            postResetButtons(button, button2, textView);
        } else if (i2 == 0) {
            Companion.showToastOnMain(context, "Lütfen sisteme tekrar giriş yapınız");
        }
    }
}
