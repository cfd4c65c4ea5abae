package com.synerel.spnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.AppointmentRecord;
import app.helpers.ImageUploader;
import app.helpers.PhotoRecord;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The branches of the report screen, the upload result, the list row and the photo row. */
public class ScreenRulesTest extends Harness {
    private static final String CHECK = "Lütfen bağlantınızı kontrol ediniz";
    private static final String FULL = "{\"basari\":\"%s\",\"randevu_alinmayan\":\"3\",\"randevusu_bugun\":\"1\","
            + "\"bugun_gelenler\":\"2\",\"son_alti_ay\":\"2025-05 : 4<br/>2025-04 : 0\"}";

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reportNeedsEveryFieldAndSuccess() {
        Rapor rapor = start(Rapor.class, null); // not signed in: the server answers {"basari":"0"}
        waitForToast(CHECK);
        TextView text = rapor.findViewById(R.id.sonrapor);
        assertEquals("", text.getText().toString());

        ShadowToast.reset();
        rapor.showReport(String.format(FULL, "0"));
        rapor.showReport(String.format(FULL, "1").replace("\"son_alti_ay\"", "\"x\""));
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("", text.getText().toString());

        rapor.showReport(String.format(FULL, "1"));
        String shown = text.getText().toString();
        assertTrue(shown, shown.startsWith("Randevusu alınmamış : 3 kişi var"));
        assertTrue(shown, shown.contains("Son 6 ayda gittim işaretlenenler"));
        assertTrue(shown, shown.contains("2025-05 : 4\n2025-04 : 0"));
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void uploadResultToastsAndResetsOrDismisses() {
        LoginForm activity = start(LoginForm.class, null);
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("Önizleme").create();
        dialog.show();
        Button turn = new Button(activity);
        Button upload = new Button(activity);
        TextView info = new TextView(activity);
        turn.setVisibility(View.GONE);
        upload.setVisibility(View.GONE);
        info.setText("Yükleniyor");
        ImageUploader uploader = new ImageUploader();

        uploader.handleUploadResult(dialog, activity, 2, 0, turn, upload, info);
        idle();
        assertEquals("Lütfen sisteme tekrar giriş yapınız", ShadowToast.getTextOfLatestToast());
        uploader.handleUploadResult(dialog, activity, 2, 1, turn, upload, info);
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(View.GONE, turn.getVisibility());
        assertTrue(dialog.isShowing());

        uploader.handleUploadResult(dialog, activity, 0, 1, turn, upload, info);
        idle();
        assertEquals("Kayıt başarısız", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, turn.getVisibility());
        assertEquals(View.VISIBLE, upload.getVisibility());
        assertEquals("", info.getText().toString());
        assertTrue(dialog.isShowing());

        uploader.handleUploadResult(dialog, activity, 1, 1, turn, upload, info);
        idle();
        assertEquals("Kayıt başarılı", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
    }

    @Test
    public void photoRowReboundToAnUnreadableImageKeepsNothingOfTheLastOne() {
        LoginForm activity = start(LoginForm.class, null);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ArrayList<PhotoRecord> photos = new ArrayList<>(List.of(new PhotoRecord(1, Base64.encodeToString(png.toByteArray(), 0), "5")));
        ImageAdapter adapter = new ImageAdapter(photos);
        List<PhotoRecord> deleted = new ArrayList<>();
        adapter.setListener(new ImageAdapter.ImageActionListener() {
            public void onItemClick(int position, PhotoRecord photoRecord, Bitmap bitmap) {
            }

            public void onItemDelete(int position, PhotoRecord photoRecord, Bitmap bitmap) {
                deleted.add(photoRecord);
            }
        });
        RecyclerView list = new RecyclerView(activity);
        list.setItemAnimator(null);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        layOut(list);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Boyut\n0 KB", ((TextView) row.findViewById(R.id.resimBoyut)).getText().toString());

        photos.set(0, new PhotoRecord(1, "A", "6"));
        adapter.notifyItemChanged(0);
        layOut(list);
        assertSame(row, list.findViewHolderForAdapterPosition(0).itemView);
        assertNull(((ImageView) row.findViewById(R.id.resim)).getDrawable());
        assertEquals("", ((TextView) row.findViewById(R.id.resimBoyut)).getText().toString());
        row.findViewById(R.id.resimSil).performClick();
        assertTrue(deleted.isEmpty());
    }

    private static AppointmentRecord record(String date, String status) {
        return new AppointmentRecord(1, "Ayşe Yılmaz", "5", "Merkez ilçesinde", "Arıza", date, "555", "3",
                "1001", status, "Adres");
    }

    @Test
    public void rowShowsPlaceholdersForMissingDateAndStatus() {
        LoginForm activity = start(LoginForm.class, null);
        List<AppointmentRecord> records = new ArrayList<>(List.of(
                record("abc", ""), record("", "null"), record("2025-01-02 14:30", "Gittim")));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new ListingAdapter(new ArrayList<>(records), activity));
        activity.setContentView(list);
        layOut(list);

        String none = activity.getString(R.string.ran_tar_girilmemis);
        String[][] expected = {
                {none, "Durum Girilmemiş"}, {none, "Durum Girilmemiş"},
                {"Randevu :  2025-01-02 14:30", "Gittim"}};
        for (int i = 0; i < expected.length; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(expected[i][0], ((TextView) row.findViewById(R.id.randevuTar)).getText().toString());
            assertEquals(expected[i][1], ((TextView) row.findViewById(R.id.gittiDurum)).getText().toString());
            assertEquals("3 foto çek", ((Button) row.findViewById(R.id.fotoCek)).getText().toString());
            assertEquals("Ayşe Yılmaz", ((TextView) row.findViewById(R.id.adSoyad)).getText().toString());
        }
    }
}
