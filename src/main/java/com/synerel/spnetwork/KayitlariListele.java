/*
 * Shows one search's waiting records in a RecyclerView and carries out the three row actions that
 * ListingAdapter reports: dialling, editing and photos. Each server call builds its URL with
 * baseUrl from the servisId and gkey read in onCreate, so those two must be set before any request
 * is made. Reads go through get, which shows the progress bar and turns a network error into a
 * toast. The edit dialog and the photo preview both call back into this activity: submitRecord
 * saves and reloads the list, and showPhotoPreview uploads. The fotoKaydi field links the camera
 * request to the record whose row started it.
 */
package com.synerel.spnetwork;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.AppointmentRecord;
import app.helpers.ImageUploader;
import app.helpers.RecordParser;
import app.helpers.ServerConfig;
import app.helpers.ToastHelper;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

/**
 * Lists the waiting records of the search MainActivity passes (extras aramaSorgusu, secilen_il,
 * secilen_ilce). A row calls the customer, opens the edit dialog, or takes and shows photos.
 */
public final class KayitlariListele extends AppCompatActivity implements ListingAdapter.ItemActionListener {
    /**
     * Request code for the camera intent; onActivityResult handles a result only when it carries
     * this code.
     */
    private static final int KAMERA_ISTEGI = 1;

    private String servisId;
    private String gkey;
    private String aramaSorgusu;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    // The record whose photo the camera is taking.
    private AppointmentRecord fotoKaydi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kayitlari_listele);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.kayitListesi);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // When the user is not logged in, a toast is shown and LoginForm is opened; servisId, gkey
        // and aramaSorgusu stay null and no list is requested.
        if (ServerConfig.isLoggedIn(getApplicationContext())) {
            servisId = ServerConfig.getStoredString(getApplicationContext(), "servisId");
            gkey = ServerConfig.getStoredString(getApplicationContext(), "gkey");
            Intent intent = getIntent();
            aramaSorgusu = intent.getStringExtra("aramaSorgusu");
            setTitle(intent.getStringExtra("secilen_il") + " " + intent.getStringExtra("secilen_ilce"));
            loadRecords();
        } else {
            ToastHelper.showToast("Lütfen sisteme giriş yapınız", getApplicationContext());
            startActivity(new Intent(this, LoginForm.class));
        }
    }

    /**
     * Every request starts from this prefix: the server URL, the operation name islem, and the
     * session's gkey and servisId. Callers then append their own "&name=value" pairs.
     */
    private String baseUrl(String islem) {
        return ServerConfig.INSTANCE.getServerUrl() + "?islem=" + islem + "&key_str=" + gkey + "&servis_id=" + servisId;
    }

    /**
     * Shared GET path for the list and the detail reads. The progress bar is hidden on both
     * success and error. On error only a toast is shown and listener is never called, so callers
     * handle successful answers only.
     */
    private void get(String url, com.android.volley.Response.Listener<String> listener) {
        progressBar.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.GET, url, response -> {
            progressBar.setVisibility(View.GONE);
            listener.onResponse(response);
        }, error -> {
            progressBar.setVisibility(View.GONE);
            ToastHelper.showToast("Lütfen bağlantınızı kontrol ediniz", getApplicationContext());
        });
        // Each request gets its retry policy from ServerConfig and uses the queue that
        // ServerConfig returns for this context.
        request.setRetryPolicy(ServerConfig.INSTANCE.createRetryPolicy());
        ServerConfig.INSTANCE.getRequestQueue(this).add(request);
    }

    /**
     * Reads the "basari" field as an int. loadRecords treats 0 as a connection problem, 1 as
     * success and any other value as "no records".
     */
    private static int basari(JSONObject json) {
        return ServerConfig.parseIntOrZero(json.optString("basari"));
    }

    /**
     * The search string aramaSorgusu from the intent is appended unchanged after the
     * bekleme_listesi prefix.
     */
    public final void loadRecords() {
        get(baseUrl("bekleme_listesi") + aramaSorgusu, response -> {
            try {
                JSONObject json = ServerConfig.parseJsonOrEmpty(response);
                int basari = basari(json);
                // Only basari 1 builds the adapter. Each successful load replaces the whole
                // adapter, which is how submitRecord's reload refreshes the rows.
                if (basari == 1) {
                    ListingAdapter adapter = new ListingAdapter(RecordParser.parseRecords(json.getString("kayitlar")), this);
                    adapter.setListener(this);
                    recyclerView.setAdapter(adapter);
                } else if (basari != 0) {
                    ToastHelper.showToast("Kayıt bulunamadı", getBaseContext());
                } else {
                    ToastHelper.showToast("Lütfen bağlantınızı kontrol ediniz", getApplicationContext());
                }
            } catch (Exception e) {
                ToastHelper.showToast("Lütfen bağlantınızı kontrol ediniz", getApplicationContext());
            }
        });
    }

    @Override
    public void onItemAction(int position, String action, AppointmentRecord record) {
        // Only these three action strings are handled; any other action from the adapter does
        // nothing.
        if ("numarayiAra".equals(action)) {
            // ACTION_DIAL opens the dialler with the number filled in and does not place the call.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + record.mobile)));
        } else if ("adSoyad".equals(action)) {
            openEditDialog(record);
        } else if ("fotoCek".equals(action)) {
            new AlertDialog.Builder(this)
                    .setTitle(record.fullName)
                    .setItems(new String[]{"Fotoğraf çek", "Yüklenen fotoğraflar"}, (dialog, which) -> {
                        if (which == 0) {
                            // Must be set before the camera starts, because the result comes back
                            // in onActivityResult without the record.
                            fotoKaydi = record;
                            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), KAMERA_ISTEGI);
                        } else {
                            // ResimListActivity receives the record's waitingId as "beklemeId" and
                            // its name as "adSoyad".
                            Intent intent = new Intent(this, ResimListActivity.class);
                            intent.putExtra("beklemeId", record.waitingId);
                            intent.putExtra("adSoyad", record.fullName);
                            startActivity(intent);
                        }
                    })
                    .show();
        }
    }

    /**
     * Fetches the full record before the dialog opens, so the dialog shows server data rather than
     * the list row's copy.
     */
    private void openEditDialog(AppointmentRecord record) {
        get(baseUrl("bekleme_detay") + "&bekleme_id=" + record.waitingId, response -> {
            try {
                JSONObject json = ServerConfig.parseJsonOrEmpty(response);
                if (basari(json) == 1) {
                    View view = getLayoutInflater().inflate(R.layout.musteri_duzenle, null);
                    // The three JSON fields are passed as raw strings: kayit, tum_sebepler and
                    // g_durumlar. The view is inflated here, with no parent, and handed over.
                    RecordEditHelper.Companion.showEditDialog(json.getString("kayit"), json.getString("tum_sebepler"),
                            json.getString("g_durumlar"), getBaseContext(), this, view);
                    // Returning here skips the failure toast below. Every other outcome reaches
                    // it: basari not 1, a missing field, or an exception.
                    return;
                }
            } catch (Exception ignored) {
            }
            ToastHelper.showToast("Kayıt alınamadı lütfen tekrar deneyiniz", getBaseContext());
        });
    }

    /** Sends the edit dialog's values; on success the dialog closes and the list loads again. */
    public void submitRecord(String url, String randevuTar, String randevuSaat, String gittiDurum, String sebepId,
            String notu, String tAldim, String tEttim, Button kaydet, TextView kaydetInfo,
            android.app.AlertDialog dialog) {
        // Each value is encoded with Uri.encode, so spaces, "&" and Turkish letters in the note or
        // the date reach the server as one parameter. Only url itself is used as given.
        String istek = url + "&randevu_tar=" + Uri.encode(randevuTar) + "&randevu_saat=" + Uri.encode(randevuSaat)
                + "&gitti_durum=" + Uri.encode(gittiDurum) + "&sebep_id=" + Uri.encode(sebepId) + "&notu=" + Uri.encode(notu)
                + "&teslim_aldim=" + Uri.encode(tAldim) + "&teslim_ettim=" + Uri.encode(tEttim);
        // This request does not go through get, so the progress bar is not touched; the dialog's
        // kaydet and kaydetInfo show the progress instead.
        StringRequest request = new StringRequest(Request.Method.GET, istek, response -> {
            try {
                if (basari(ServerConfig.parseJsonOrEmpty(response)) == 1) {
                    ToastHelper.showToast("Kayıt başarılı", getBaseContext());
                    dialog.dismiss();
                    // Reloading after dismiss lets the edited row show its new state, for example
                    // the new gittiDurum text.
                    loadRecords();
                    return;
                }
            } catch (Exception ignored) {
            }
            // A reply with basari other than 1, an unreadable reply and a network error all end
            // here.
            onSaveFailed(kaydet, kaydetInfo);
        }, error -> onSaveFailed(kaydet, kaydetInfo));
        request.setRetryPolicy(ServerConfig.INSTANCE.createRetryPolicy());
        ServerConfig.INSTANCE.getRequestQueue(this).add(request);
    }

    /**
     * Shows kaydet again and clears kaydetInfo, so the dialog can be sent again after a failure.
     */
    private void onSaveFailed(Button kaydet, TextView kaydetInfo) {
        kaydet.setVisibility(View.VISIBLE);
        kaydetInfo.setText("");
        ToastHelper.showToast("Kayıt başarısız,lütfen bağlantınızı kontrol ediniz", getBaseContext());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only a successful camera result that carries extras. A cancelled or empty result
        // is dropped and fotoKaydi keeps its last value.
        if (requestCode == KAMERA_ISTEGI && resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
            // Without an output file, ACTION_IMAGE_CAPTURE returns a small bitmap in the "data"
            // extra; that bitmap is what is previewed and uploaded.
            showPhotoPreview((Bitmap) data.getExtras().get("data"), fotoKaydi);
        }
    }

    /** Shows the camera's picture; cevir turns it a quarter turn, yukle sends it to the record. */
    public final void showPhotoPreview(Bitmap bitmap, AppointmentRecord record) {
        View view = getLayoutInflater().inflate(R.layout.foto_onizle, null);
        ImageView imageView = view.findViewById(R.id.cekilenFoto);
        Button cevir = view.findViewById(R.id.cevir);
        Button yukle = view.findViewById(R.id.yukle);
        TextView yuklemeBilgi = view.findViewById(R.id.yuklemeBilgi);
        // A one-element array lets the click lambdas replace the bitmap, because a local variable
        // captured by a lambda cannot be reassigned.
        Bitmap[] foto = {bitmap};
        imageView.setImageBitmap(bitmap);
        // The dialog is created before the listeners are set so that yukle can pass it to the
        // uploader.
        AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        cevir.setOnClickListener(v -> {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            // Each tap rotates the current bitmap by another 90 degrees and swaps its sides: a
            // 40×30 picture becomes 30×40. Four taps give the upright picture again.
            foto[0] = Bitmap.createBitmap(foto[0], 0, 0, foto[0].getWidth(), foto[0].getHeight(), matrix, true);
            imageView.setImageBitmap(foto[0]);
        });
        yukle.setOnClickListener(v -> {
            // Both buttons are hidden as soon as the upload starts, so one preview cannot be
            // rotated or sent a second time meanwhile.
            cevir.setVisibility(View.GONE);
            yukle.setVisibility(View.GONE);
            yuklemeBilgi.setText("Yükleniyor…");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The possibly rotated bitmap is sent as JPEG at quality 90. The uploader receives the
            // buttons, the label and the dialog to update when the upload finishes.
            foto[0].compress(Bitmap.CompressFormat.JPEG, 90, out);
            new ImageUploader().uploadImage(baseUrl("resim_yukle") + "&bekleme_id=" + record.waitingId,
                    out.toByteArray(), this, cevir, yukle, yuklemeBilgi, dialog);
        });
        dialog.show();
    }
}
