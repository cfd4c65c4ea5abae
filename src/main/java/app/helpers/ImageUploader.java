package app.helpers;

import N0.g_2;
import N0.k_2;

import a1.A_2;
import a1.C_2;
import a1.D_2;
import a1.E_2;
import a1.F_2;
import a1.e_2;
import a1.f_2;
import a1.l_2;
import a1.y_2;
import a1.z_2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class ImageUploader {

    /**
     * Makes both buttons visible again (0 is View.VISIBLE) and clears the status text. It touches
     * views, so it is only reached through postResetButtons.
     */
    private static final void resetButtons(Button cevir, Button yukle, TextView yuklemeBilgi) {
        k_2.e(cevir, "$cevir");
        k_2.e(yukle, "$yukle");
        k_2.e(yuklemeBilgi, "$yuklemeBilgi");
        cevir.setVisibility(0);
        yukle.setVisibility(0);
        yuklemeBilgi.setText("");
    }

    /**
     * Shows the connection message with the extra text in parentheses, e.g. "abc" gives "Lütfen
     * bağlantınızı kontrol ediniz.(abc)", then restores the buttons. Both steps post to the main
     * thread, so any thread may call this.
     */
    public final void showError(Context context, Button cevir, Button yukle, TextView yuklemeBilgi, String ek_bilgi) {
        k_2.e(cevir, "cevir");
        k_2.e(yukle, "yukle");
        k_2.e(yuklemeBilgi, "yuklemeBilgi");
        k_2.e(ek_bilgi, "ek_bilgi");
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

        public companion(g_2 marker) {
            this();
        }

        private static final void showToast(Context context, String str) {
            // 1 is Toast.LENGTH_LONG.
            Toast.makeText(context, str, 1).show();
        }

        /**
         * A null context or text is dropped silently. Posting to the main looper lets background
         * callbacks show toasts.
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
     * Sends byteArray as multipart field "image" with file name "filename.jpg" to baglanti. Any
     * failure while building, sending or reading the reply ends in showError with empty extra
     * text.
     */
    public final void uploadImage(String baglanti, byte[] byteArray, Context context, Button cevir, Button yukle, TextView yuklemeBilgi, androidx.appcompat.app.b_2 dialog) {
        k_2.e(baglanti, "baglanti");
        k_2.e(byteArray, "byteArray");
        k_2.e(context, "context");
        k_2.e(cevir, "cevir");
        k_2.e(yukle, "yukle");
        k_2.e(yuklemeBilgi, "yuklemeBilgi");
        try {
            A_2.a_2 builder = new A_2.a_2();

            l_2 cs = new l_2.a_2(l_2.i)
                    .b()
                    .a()
                    .c();
            builder.d(B0.l_2.i(new l_2[]{
                    l_2.k,
                    cs
            }));
            builder.c(10L, TimeUnit.SECONDS).P(10L, TimeUnit.SECONDS).I(30L, TimeUnit.SECONDS);
            A_2 build = builder.a();
            D_2.a_2 companion = D_2.a;
            D_2 create = D_2.a_2.b(companion, byteArray, y_2.e.b("image/*jpg"), 0, 0, 6, null);
            z_2 multipartBody = (new z_2.a_2(null, 1, null)).d(z_2.l).a("image", "filename.jpg", create).c();
            build.c((new C_2.a_2()).n(baglanti).g(multipartBody).a()).b(new f_2() {
                @Override
                public void b(e_2 call, IOException e) {
                    k_2.e(call, "call");
                    k_2.e(e, "e");
                    // A transport failure shows the error and brings the buttons back.
                    ImageUploader.this.showError(context, cevir, yukle, yuklemeBilgi, "");
                }

                @Override
                public void a(e_2 call, E_2 response) {
                    k_2.e(call, "call");
                    k_2.e(response, "response");
                    try {
                        F_2 responseBody = response.a();
                        // A missing body passes null on. Any exception from the reads below,
                        // including a missing key, reaches a catch and shows the error.
                        String j = responseBody != null ? responseBody.j() : null;
                        JSONObject parseJsonOrEmpty = ServerConfig.parseJsonOrEmpty(j);
                        try {
                            String string = parseJsonOrEmpty.getString("basari");
                            k_2.d(string, "js.getString(\"basari\")");
                            int parseIntOrZero = ServerConfig.parseIntOrZero(string);
                            String string2 = parseJsonOrEmpty.getString("kayit_basarili");
                            k_2.d(string2, "js.getString(\"kayit_basarili\")");
                            int parseIntOrZero2 = ServerConfig.parseIntOrZero(string2);
                            // With no dialog the parsed result is dropped and nothing is shown.
                            androidx.appcompat.app.b_2 shownDialog = dialog;
                            if (shownDialog != null) {
                                ImageUploader.this.handleUploadResult(shownDialog, context, parseIntOrZero2, parseIntOrZero, cevir, yukle, yuklemeBilgi);
                            }
                        } catch (Exception unused) {
                            ImageUploader.this.showError(context, cevir, yukle, yuklemeBilgi, "");
                        }
                    } catch (Exception unused2) {
                        ImageUploader.this.showError(context, cevir, yukle, yuklemeBilgi, "");
                    }
                }
            });
        } catch (Exception e) {
            showError(context, cevir, yukle, yuklemeBilgi, "");
        }
    }

    /**
     * Posts the reset to the main looper so it can be requested from any thread.
     */
    public final void postResetButtons(Button button, Button button2, TextView textView) {
        k_2.e(button, "cevir");
        k_2.e(button2, "yukle");
        k_2.e(textView, "yuklemeBilgi");
        new Handler(Looper.getMainLooper()).post(() -> {
            resetButtons(button, button2, textView);
        });
    }

    /**
     * i comes from kayit_basarili and i2 from basari. 1 means success: toast and dismiss. 0 means
     * failure: toast and restore buttons. Any other i with i2 of 0 asks for a new login. All other
     * pairs do nothing. Non-numeric fields arrive as 0, so they count as failure.
     */
    public final void handleUploadResult(androidx.appcompat.app.b_2 dialogOnizle, Context context, int i, int i2, Button button, Button button2, TextView textView) {
        k_2.e(dialogOnizle, "dialogOnizle");
        k_2.e(button, "cevir");
        k_2.e(button2, "yukle");
        k_2.e(textView, "yuklemeBilgi");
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
