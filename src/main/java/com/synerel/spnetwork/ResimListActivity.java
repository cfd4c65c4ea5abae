/*
 * Shows the photos stored for one waiting record of a service as a vertical list, lets the user
 * preview a photo full screen, and deletes a photo after a confirmation dialog. onCreate reads the
 * stored service id and key plus the intent's beklemeId, then loadResimler sends a Volley GET
 * whose reply handleResimlerResponse turns into PhotoRecord items in resimList, shown through
 * ImageAdapter. The adapter calls back onItemClick and onItemDelete, and a confirmed delete goes
 * through deleteResim and handleDeleteResponse, which removes the item from resimList and notifies
 * the adapter. Volley delivers replies on the main thread, so these callbacks share resimList,
 * adapter and the views without locking.
 */
package com.synerel.spnetwork;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.helpers.PhotoRecord;
import app.helpers.ServerConfig;
import app.helpers.ToastHelper;

/**
 * Registered as the adapter's listener once the photo list arrives, so taps on list items come
 * back into this activity.
 */
public final class ResimListActivity extends AppCompatActivity implements ImageAdapter.ImageActionListener {
    public RecyclerView recyclerView;
    private ImageAdapter adapter;
    private String servisId, gkey;
    /**
     * Replaced in onCreate by the intent's beklemeId extra before any request is built.
     */
    private String beklemeId = "";
    private String adSoyad = "";
    private ProgressBar progressBar;
    /**
     * Raw list of PhotoRecord created in onCreate; loads append to it and deletes remove from it
     * by index, and the adapter is built over this same instance.
     */
    private ArrayList resimList;

    public final RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public final void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public final void loadResimler() {
        ProgressBar progressBar = this.progressBar;
        progressBar.setVisibility(View.VISIBLE);

        // The GET URL is the server base plus the request name and the three ids set in onCreate.
        String istek = ServerConfig.INSTANCE.getServerUrl() + "?islem=resimler&bekleme_id=" + this.beklemeId + "&servis_id=" + this.servisId + "&key_str=" + this.gkey;
        RequestQueue queue = ServerConfig.INSTANCE.getRequestQueue(this);

        Response.Listener<String> listener = new Response.Listener<String>() {
            public void onResponse(String response) {
                handleResimlerResponse(response);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                // On a network failure the spinner is hidden and the list is left as it was.
                progressBar.setVisibility(View.GONE);
                ToastHelper.showToast("Lütfen bağlantınızı kontrol ediniz", getApplicationContext());
            }
        };

        StringRequest req = new StringRequest(Request.Method.GET, istek, listener, errorListener);
        ServerConfig config = ServerConfig.INSTANCE;
        // Every request in this activity uses the shared retry policy from ServerConfig.
        req.setRetryPolicy(config.createRetryPolicy());
        queue.add(req);
    }

    /**
     * Hides the spinner, then needs basari equal to 1 before parsing resimler as a JSON array. If
     * basari cannot be read, the catch shows a toast, basari stays 0 and the failure toast follows
     * as well; if basari is 1 but resimler is missing, resimler becomes "" and the JSONArray
     * constructor throws into the later catch.
     */
    public final void handleResimlerResponse(String response) {
        ProgressBar progressBar = this.progressBar;
        progressBar.setVisibility(View.GONE);

        JSONObject js = null;
        String resimler = null;
        int basari = 0;
        try {
            js = ServerConfig.parseJsonOrEmpty(response);
            // JSONObject.getString throws when the key is absent, which lands in the catch with
            // basari still 0.
            String basariDeger = js.getString("basari");
            basari = ServerConfig.parseIntOrZero(basariDeger);
            if (1 == basari) {
                resimler = js.getString("resimler");
            }
        } catch (Exception exc) {
            ToastHelper.showToast("Sistem hatası,Lütfen bağlantınızı kontrol ediniz", getApplicationContext());
            resimler = "";
        }

        if (basari == 1) {
            try {
                JSONArray jsArr = new JSONArray(resimler);
                int sayi = jsArr.length();
                // Ends equal to the array length; only its zero case is used, to show the
                // no-photos dialog.
                int resimSayi = 0;

                for (int i = 0; i < sayi; i++) {
                    resimSayi++;
                    JSONObject jor = jsArr.getJSONObject(i);
                    String key = jor.getString("keyi");
                    String val = jor.getString("vali");

                    // Each keyi and vali pair becomes one record appended after whatever the list
                    // already holds.
                    resimList.add(new PhotoRecord(1, val, key));
                }

                // A new adapter is built over resimList and attached to the same RecyclerView,
                // replacing the null adapter set in onCreate along with its layout manager.
                adapter = (null != resimList) ? new ImageAdapter(resimList) : null;
                LinearLayoutManager lm = new LinearLayoutManager(ResimListActivity.this, LinearLayoutManager.VERTICAL, false);
                setRecyclerView(findViewById(R.id.yukledigimResimler));
                RecyclerView yukRV = getRecyclerView();
                yukRV.setLayoutManager(lm);
                yukRV.setItemAnimator(new DefaultItemAnimator());
                yukRV.setAdapter(adapter);
                // Must follow creation of the adapter, since only now does it exist to carry the
                // click listener.
                adapter.setListener(this);

                // An empty array still attaches the empty adapter, and an information dialog with
                // a single dismiss button explains it.
                if (0 == resimSayi) {
                    String mesaj = getString(R.string.hic_foto);
                    AlertDialog dialog = new AlertDialog.Builder(ResimListActivity.this).create();
                    dialog.setTitle("Bilgi");
                    dialog.setMessage(mesaj);
                    dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Tamam", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }

            } catch (JSONException ex) {
                ToastHelper.showToast("Resimler alınamadı", getBaseContext());
            }
        } else {
            ToastHelper.showToast("İşlem başarısız", getBaseContext());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resim_list);
        // Must be set before loadResimler runs, because both response paths show or hide this bar.
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar1);

        ArrayList<PhotoRecord> img = new ArrayList<>();
        this.resimList = img;

        LinearLayoutManager layoutManager = new LinearLayoutManager(ResimListActivity.this, LinearLayoutManager.VERTICAL, false);
        setRecyclerView(findViewById(R.id.yukledigimResimler));
        getRecyclerView().setLayoutManager(layoutManager);
        getRecyclerView().setItemAnimator(new DefaultItemAnimator());
        // The adapter is still null here, so the list shows nothing until the first reply builds
        // one.
        getRecyclerView().setAdapter(adapter);

        Context ctx = getApplicationContext();

        // Without a stored login the activity starts LoginForm and sends no request.
        if (ServerConfig.isLoggedIn(ctx)) {
            Context ctxInner = getApplicationContext();
            this.servisId = ServerConfig.getStoredString(ctxInner, "servisId");

            Context ctxInner2 = getApplicationContext();
            this.gkey = ServerConfig.getStoredString(ctxInner2, "gkey");

            Intent extras = getIntent();
            this.beklemeId = extras.getStringExtra("beklemeId");
            this.adSoyad = extras.getStringExtra("adSoyad");

            // Called only after servisId, gkey and beklemeId are filled in, since the URL is built
            // from them.
            loadResimler();
        } else {
            ToastHelper.showToast("Lütfen sisteme giriş yapınız", getApplicationContext());
            Intent intent = new Intent(this, LoginForm.class);
            startActivity(intent);
        }
    }

    /**
     * index comes from resimList.indexOf in deleteResim's listener. A parse failure or basari of 0
     * leaves the list untouched and shows a connection toast.
     */
    public final void handleDeleteResponse(String response, int index) {
        ProgressBar progressBar = this.progressBar;
        progressBar.setVisibility(View.GONE);

        JSONObject res = null;
        boolean hataV = false;
        int basari = 0;
        try {
            res = ServerConfig.parseJsonOrEmpty(response);
            String basariDeger = res.getString("basari");
            basari = ServerConfig.parseIntOrZero(basariDeger);
        } catch (Exception ep) {
            hataV = true;
        }

        if (hataV || basari == 0) {
            ToastHelper.showToast("Lütfen bağlantınızı kontrol ediniz", getApplicationContext());
        } else {
            ArrayList alist = resimList;
            // The item is removed before notifying so the adapter's count already matches when the
            // RecyclerView asks for it.
            alist.remove(index);

            RecyclerView.Adapter allist = adapter;
            allist.notifyItemRemoved(index);

            RecyclerView.Adapter ady = adapter;
            ArrayList ag = resimList;
            // Rebinds the rows from the removed position onward so their positions are refreshed
            // after the shift.
            ady.notifyItemRangeChanged(index, ag.size());
        }
    }

    /**
     * Sends the delete request for one record; the record is identified to the server only by its
     * photoId.
     */
    public final void deleteResim(int position, PhotoRecord photoRecord) {
        RequestQueue queue = ServerConfig.INSTANCE.getRequestQueue(this);
        String photoId = null;
        // A null record leaves photoId null, which is appended to the URL as the text null.
        if (null != photoRecord) {
            photoId = photoRecord.photoId;
        }

        ServerConfig config = ServerConfig.INSTANCE;
        String istek = config.getServerUrl() + "?islem=resim_sil&bekleme_id=" + this.beklemeId + "&servis_id=" + this.servisId + "&key_str=" + this.gkey;
        istek = istek + "&resim_id=" + photoId;
        // The record's list index is looked up once the server replies, since a deletion that
        // finished meanwhile may have moved it.
        Response.Listener<String> listener = new Response.Listener<String>() {
            public void onResponse(String response) {
                handleDeleteResponse(response, resimList.indexOf(photoRecord));
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                // The error path neither hides the spinner nor changes the list, so the photo
                // stays visible.
                ToastHelper.showToast("Lütfen bağlantınızı kontrol ediniz", getApplicationContext());
            }
        };

        StringRequest req = new StringRequest(Request.Method.GET, istek, listener, errorListener);
        req.setRetryPolicy(config.createRetryPolicy());
        queue.add(req);
    }

    public final void showPreview(Bitmap bMap) {
        DisplayMetrics displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
        int deviceHeight = displayMetrics.heightPixels;
        int deviceWidth = displayMetrics.widthPixels;

        // Sizes the preview image to the full display width and height in pixels.
        final LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(deviceWidth, deviceHeight);
        // Uses a full-screen device default theme so the dialog covers the whole screen.
        AlertDialog.Builder onizleBuilder = new AlertDialog.Builder(ResimListActivity.this, android.R.style.Theme_DeviceDefault);
        LayoutInflater li = LayoutInflater.from(ResimListActivity.this);
        View v = li.inflate(R.layout.onizle_layout, null);

        onizleBuilder.setView(v);
        TouchImageView onizleImageView = (TouchImageView) v.findViewById(R.id.onizleResimView2);
        onizleImageView.setLayoutParams(lllp);
        onizleImageView.setImageBitmap(bMap);

        Dialog onizleDialog = onizleBuilder.create();
        onizleDialog.show();
    }

    @Override
    public void onItemDelete(int position, PhotoRecord photoRecord, Bitmap bMap) {
        final int ix = position;

        new AlertDialog.Builder(ResimListActivity.this)
                .setTitle("Onay")
                .setMessage("Resmi silmek istediğinize emin misiniz?")
                .setIcon(android.R.drawable.ic_menu_delete)
                .setPositiveButton("Evet", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteResim(ix, photoRecord);
                    }
                })
                .setNegativeButton("Hayır", null)
                .show();
    }

    @Override
    public void onItemClick(int position, PhotoRecord photoRecord, Bitmap bMap) {
        // Shows the bitmap the adapter passes with the click in the full-screen preview dialog.
        showPreview(bMap);
    }
}
