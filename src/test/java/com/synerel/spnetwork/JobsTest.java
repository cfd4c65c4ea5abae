/*
 * Drives the app's screens end to end with Robolectric against ServisServer and checks both what
 * the screens show and what the server stored. Most tests begin with signIn or searched, reach a
 * screen through the intent a click records, and wait with waitFor until the async reply has been
 * applied. The expected names, counts and texts follow the records that ServisServer serves.
 */
package com.synerel.spnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.ServerConfig;

import com.android.volley.NetworkDispatcher;

import java.time.YearMonth;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.ServisServer;

/** One test a job, driven through the screens as a user does, against the server stand-in. */
@Config(qualifiers = "h2000dp")
public class JobsTest extends Harness {

    /**
     * Reads text from any view tree, such as a list row or a dialog's decor view.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static void assertStarts(Class<?> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    /** MainActivity after its first search has shown the counts. */
    private MainActivity searched() {
        signIn();
        MainActivity main = start(MainActivity.class, null);
        // The counts come with the first search reply; a "(" in the button shows the count has
        // been filled in.
        waitFor(() -> text(main, R.id.btn_diger_gor).contains("("));
        return main;
    }

    /** The record list that one of MainActivity's three buttons opens, once it has rows. */
    private KayitlariListele list(int button, int rows) {
        // Each call signs in and searches again, so a test can open several lists in turn.
        MainActivity main = searched();
        main.findViewById(button).performClick();
        // The click only records the intent, so the list activity is started here from that
        // intent.
        KayitlariListele list = start(KayitlariListele.class, next(main));
        RecyclerView rv = list.findViewById(R.id.kayitListesi);
        // The list is complete only when the adapter is set and exactly rows children are laid
        // out. The tall screen from the class's qualifiers lets every row be laid out at once.
        waitFor(() -> rv.getAdapter() != null && rv.getChildCount() == rows);
        return list;
    }

    private static View row(Activity list, int position) {
        RecyclerView rv = list.findViewById(R.id.kayitListesi);
        // This returns null for a row that is not laid out, so it relies on the list having been
        // awaited with its full row count.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void signsIn() {
        LoginForm form = start(LoginForm.class, null);
        // "abc" fails the check on the form, so the toast and the hidden progress bar can be
        // asserted without waiting; no request is sent.
        form.getEmailInput().setText("abc");
        form.getPasswordInput().setText(ServisServer.DEMO_SIFRE);
        form.getLoginButton().performClick();
        assertEquals("Lütfen geçerli bir kullanıcı adı ve şifre giriniz", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, form.getProgressBar().getVisibility());

        form.getEmailInput().setText(ServisServer.DEMO_KULLANICI);
        // A well-formed but wrong password reaches the server, so the failure toast has to be
        // awaited.
        form.getPasswordInput().setText("yanlis123");
        form.getLoginButton().performClick();
        waitForToast("Giriş başarısız");
        assertFalse(ServerConfig.isLoggedIn(app()));

        form.getPasswordInput().setText(ServisServer.DEMO_SIFRE);
        form.getLoginButton().performClick();
        waitFor(() -> ServerConfig.isLoggedIn(app()));
        // The stored gkey must be a session the server holds open, not just any non-empty string.
        assertTrue(server.oturumAcik(ServerConfig.getStoredString(app(), "gkey")));
        assertEquals(ServisServer.DEMO_UID, ServerConfig.getStoredString(app(), "servisId"));
        assertStarts(MainActivity.class, next(form));
        // A new LoginForm shows the last user name that logged in successfully.
        assertEquals(ServisServer.DEMO_KULLANICI, start(LoginForm.class, null).getEmailInput().getText().toString());
    }

    @Test
    public void acceptsAgreement() {
        signIn();
        // signIn stores "sozlesme" as "1"; resetting it to "0" makes the screen offer the
        // agreement again.
        ServerConfig.INSTANCE.saveString(app(), "sozlesme", "0");
        Sozlesme screen = start(Sozlesme.class, null);
        waitFor(() -> text(screen, R.id.sozlesme_text).startsWith("Servis sözleşmesi"));
        screen.findViewById(R.id.sozlesme_kabul_buton).performClick();
        waitFor(() -> "1".equals(ServerConfig.getStoredString(app(), "sozlesme")));
        assertTrue(server.sozlesmeKabul(ServisServer.DEMO_UID));
        assertStarts(MainActivity.class, next(screen));

        Sozlesme again = start(Sozlesme.class, null);
        // After acceptance the accept button is hidden and the last child of ana is a button back
        // to the main page.
        assertEquals(View.GONE, again.findViewById(R.id.sozlesme_kabul_buton).getVisibility());
        LinearLayout ana = again.findViewById(R.id.ana);
        Button toMain = (Button) ana.getChildAt(ana.getChildCount() - 1);
        assertTrue(toMain.getText().toString().contains("ana sayfaya"));
        toMain.performClick();
        assertStarts(MainActivity.class, next(again));
    }

    /** Volley's network threads now alive: one queue has four, and each new queue adds four. */
    private static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void searchShowsCountsForTheFilters() {
        MainActivity main = searched();
        // The thread count after the first search is the baseline. The last assertion checks that
        // three more searches created no new queue.
        long threads = volleyThreads();
        // Initial counts for all records: 2 complaints, 2 on the waiting list and 4 others.
        assertEquals("Şikayetler (2)", text(main, R.id.btn_sikayet_goster));
        assertEquals("Bekleme listesi (2)", text(main, R.id.btn_bekleme_listesi_goster));
        assertEquals("Diğer (4)", text(main, R.id.btn_diger_gor));
        Spinner districts = main.findViewById(R.id.spinner_ilce_listesi);
        assertEquals(6, districts.getAdapter().getCount());
        assertEquals("Bursa_Nilüfer", districts.getAdapter().getItem(4));

        ((EditText) main.findViewById(R.id.edit_search)).setText("zeynep");
        main.findViewById(R.id.aramayaBaslayin).performClick();
        // Searching "zeynep" leaves one record under "other" and none under complaints.
        waitFor(() -> text(main, R.id.btn_diger_gor).equals("Diğer (1)"));
        assertEquals("Şikayetler (0)", text(main, R.id.btn_sikayet_goster));

        ((EditText) main.findViewById(R.id.edit_search)).setText("");
        ((Spinner) main.findViewById(R.id.secilen_il_combo)).setSelection(0);
        main.findViewById(R.id.aramayaBaslayin).performClick();
        waitFor(() -> text(main, R.id.btn_diger_gor).equals("Diğer (3)"));
        assertEquals("Şikayetler (1)", text(main, R.id.btn_sikayet_goster));

        ((Spinner) main.findViewById(R.id.secilen_il_combo)).setSelection(5);
        districts.setSelection(4);
        // Selecting in a spinner reports through the looper, so the test waits until MainActivity
        // has taken the district before searching.
        waitFor(() -> main.getProvinceDistrict().equals("Bursa_Nilüfer"));
        main.findViewById(R.id.aramayaBaslayin).performClick();
        waitFor(() -> text(main, R.id.btn_diger_gor).equals("Diğer (0)"));
        assertEquals("Bekleme listesi (1)", text(main, R.id.btn_bekleme_listesi_goster));

        // A district with letters outside ISO-8859-1 reaches the server whole.
        districts.setSelection(3);
        waitFor(() -> main.getProvinceDistrict().equals("Ankara_Gölbaşı"));
        main.findViewById(R.id.aramayaBaslayin).performClick();
        waitFor(() -> text(main, R.id.btn_diger_gor).equals("Diğer (1)"));
        assertEquals("Bekleme listesi (0)", text(main, R.id.btn_bekleme_listesi_goster));
        assertEquals(threads, volleyThreads());
    }

    @Test
    public void listsEachGroupInAppointmentOrder() {
        KayitlariListele complaints = list(R.id.btn_sikayet_goster, 2);
        View first = row(complaints, 0);
        ServisServer.Kayit ali = server.kayit("1004");
        assertEquals("Ali Çelik", text(first, R.id.adSoyad));
        // The phone number and the appointment date come from server record 1004, so the test does
        // not hard-code them.
        assertEquals("Nilüfer ilçesinde 25 gündür bekliyor  Şikayet müşterisi Tel : " + ali.tel, text(first, R.id.ilceAdi));
        assertEquals("Randevu :  " + ali.randevu + " 09:00", text(first, R.id.randevuTar));
        assertEquals("Arıza", text(first, R.id.beklemeTuru));
        assertEquals("Gittim", text(first, R.id.gittiDurum));
        assertEquals("1 foto çek", text(first, R.id.fotoCek));
        // Row order, for example Ali Çelik before Ayşe Yılmaz, is the appointment order the test
        // name refers to.
        assertEquals("Ayşe Yılmaz", text(row(complaints, 1), R.id.adSoyad));
        assertEquals("Durum Girilmemiş", text(row(complaints, 1), R.id.gittiDurum));

        KayitlariListele queries = list(R.id.btn_bekleme_listesi_goster, 2);
        assertEquals("Mehmet Demir", text(row(queries, 0), R.id.adSoyad));
        // A record without an appointment date shows this fixed text instead.
        assertEquals("Randevu tarihi girilmemiş", text(row(queries, 0), R.id.randevuTar));
        assertEquals("Hasan Öztürk", text(row(queries, 1), R.id.adSoyad));

        KayitlariListele others = list(R.id.btn_diger_gor, 4);
        String[] names = {"Zeynep Şahin", "Elif Arslan", "Murat Koç", "Fatma Kaya"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], text(row(others, i), R.id.adSoyad));
        }
    }

    @Test
    public void callIconDialsTheRecordsNumber() {
        KayitlariListele list = list(R.id.btn_sikayet_goster, 2);
        row(list, 1).findViewById(R.id.numarayiAra).performClick();
        Intent dial = next(list);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The second complaint row belongs to record 1001; the dial URI holds its number
        // unchanged.
        assertEquals("tel:" + server.kayit("1001").tel, dial.getData().toString());
    }

    @Test
    public void editDialogSavesStatusReasonAndNote() {
        KayitlariListele list = list(R.id.btn_bekleme_listesi_goster, 2);
        row(list, 0).findViewById(R.id.bilgileriDüzenle).performClick();
        // The dialog opens only after the detail reply arrives.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The name in the dialog is upper case, while the list row shows "Mehmet Demir".
        assertEquals("MEHMET DEMIR", text(dialog.getWindow().getDecorView(), R.id.textView_adsoyad));
        assertEquals("Kapıyı açan olmadı", text(dialog.getWindow().getDecorView(), R.id.notAlani));
        Spinner status = dialog.findViewById(R.id.gittimSpinner);
        Spinner reason = dialog.findViewById(R.id.sepepSpinner);
        assertEquals("Gidemedim", status.getSelectedItem());
        assertEquals("Müşteri evde değildi", reason.getSelectedItem());

        // Index 3 in both spinners is saved as "3" for gittiDurum and sebepId, as the server
        // record shows below.
        status.setSelection(3);
        reason.setSelection(3);
        ((EditText) dialog.findViewById(R.id.notAlani)).setText("Parça gelince gidilecek");
        dialog.findViewById(R.id.kaydet).performClick();
        waitForToast("Kayıt başarılı");
        ServisServer.Kayit saved = server.kayit("1002");
        assertEquals("3", saved.gittiDurum);
        assertEquals("3", saved.sebepId);
        assertEquals("Parça gelince gidilecek", saved.notu);
        assertFalse(dialog.isShowing());
        // After the save the list reloads, and row 0 shows the text for the new status.
        waitFor(() -> text(row(list, 0), R.id.gittiDurum).equals("Müşteriye ulaşılamadı"));
    }

    private static void choosePhotoItem(KayitlariListele list, int row, int item) {
        row(list, row).findViewById(R.id.fotoCek).performClick();
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicking an item of the list dialog runs the same listener a user's tap runs.
        choice.getListView().performItemClick(null, item, item);
    }

    @Test
    public void takesAndUploadsAPhoto() {
        KayitlariListele list = list(R.id.btn_sikayet_goster, 2);
        choosePhotoItem(list, 1, 0);
        Intent camera = next(list);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A 40×30 bitmap placed under "data" is the result shape onActivityResult reads.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        shadowOf(list).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));

        AlertDialog preview = (AlertDialog) ShadowDialog.getLatestDialog();
        preview.findViewById(R.id.cevir).performClick();
        preview.findViewById(R.id.yukle).performClick();
        assertEquals(View.GONE, preview.findViewById(R.id.yukle).getVisibility());
        waitForToast("Kayıt başarılı");
        // Record 1001 ends with two photos, so the server already held one before this upload.
        assertEquals(2, server.kayit("1001").resimler.size());
        assertFalse(preview.isShowing());
    }

    private static void confirmDelete(View photoRow) {
        photoRow.findViewById(R.id.resimSil).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void listsPreviewsAndDeletesUploadedPhotos() throws InterruptedException {
        // Copies one photo of record 1005 into 1004 under key "99", so that record has two photos
        // to list and delete.
        server.kayit("1004").resimler.put("99", server.kayit("1005").resimler.values().iterator().next());
        KayitlariListele list = list(R.id.btn_sikayet_goster, 2);
        choosePhotoItem(list, 0, 1);
        Intent intent = next(list);
        assertEquals("1004", intent.getStringExtra("beklemeId"));
        ResimListActivity photos = start(ResimListActivity.class, intent);
        RecyclerView rv = photos.findViewById(R.id.yukledigimResimler);
        waitFor(() -> rv.getChildCount() == 2);
        View photoRow = rv.getChildAt(0);
        int size = server.kayit("1004").resimler.values().iterator().next().length;
        // The size is shown in whole KB using integer division by 1000; for example 2500 bytes
        // shows "2 KB".
        assertEquals("Boyut\n" + size / 1000 + " KB", text(photoRow, R.id.resimBoyut));

        photoRow.findViewById(R.id.resim).performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        assertTrue(((TouchImageView) preview.findViewById(R.id.onizleResimView2)).getDrawable() != null);
        preview.dismiss();

        // The second photo is confirmed while the first one's answer still waits on the looper.
        synchronized (server) { // holds the first answer back while the looper sends the request
            confirmDelete(photoRow);
            shadowOf(Looper.getMainLooper()).idle();
        }
        long end = System.currentTimeMillis() + 15_000;
        // Waits, without idling the looper, until the server has removed the first photo, so the
        // second delete is confirmed before the first answer is applied.
        while (server.kayit("1004").resimler.size() > 1 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        confirmDelete(rv.getChildAt(1));
        // Both answers must be applied before the adapter is empty.
        waitFor(() -> rv.getAdapter().getItemCount() == 0);
        assertTrue(server.kayit("1004").resimler.isEmpty());
    }

    @Test
    public void answersTodaysArrivals() {
        signIn();
        BugunGelenKabul screen = start(BugunGelenKabul.class, null);
        Button send = screen.findViewById(R.id.btnbgkbtn);
        send.performClick();
        // With no choice made, the form is checked on the device and no request is sent.
        assertEquals("Hiçbirşey seçmediniz", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.rb_bgk_gelmiyor).performClick();
        send.performClick();
        assertEquals("Lütfen notunuzu(sebep) giriniz", ShadowToast.getTextOfLatestToast());
        // Picking "gelmiyor" without a note is refused before sending, so the server has stored no
        // answer yet.
        assertNull(server.bugunCevabi(ServisServer.DEMO_UID));

        screen.findViewById(R.id.rb_bgk_geliyor).performClick();
        send.performClick();
        waitForToast("Kayıt başarılı");
        // The "geliyor" answer is stored with durum "1".
        assertEquals("1", server.bugunCevabi(ServisServer.DEMO_UID).durum());
    }

    @Test
    public void reportShowsTheServersFigures() {
        signIn();
        Rapor report = start(Rapor.class, null);
        waitFor(() -> !text(report, R.id.sonrapor).isEmpty());
        // Counts the records 1001 to 1008 whose gittiTarih falls in the current month; the report
        // must show this same number next to the month.
        long visited = 0;
        for (int id = 1001; id <= 1008; id++) {
            ServisServer.Kayit k = server.kayit(String.valueOf(id));
            if (k.gittiTarih != null && YearMonth.from(k.gittiTarih).equals(YearMonth.now())) {
                visited++;
            }
        }
        String shown = text(report, R.id.sonrapor);
        assertTrue(shown, shown.contains("Randevusu alınmamış : 2 kişi var"));
        assertTrue(shown, shown.contains(YearMonth.now() + " : " + visited));
    }

    @Test
    public void signsOut() {
        MainActivity main = searched();
        String key = ServerConfig.getStoredString(app(), "gkey");
        // The menu item is clicked through the shadow, as the toolbar would click it.
        shadowOf(main).clickMenuItem(R.id.action_cikis);
        waitFor(() -> !ServerConfig.isLoggedIn(app()));
        assertFalse(server.oturumAcik(key));
        // Signing out removes the stored gkey as well as closing the session on the server.
        assertNull(ServerConfig.getStoredString(app(), "gkey"));
        assertStarts(LoginForm.class, next(main));
    }
}
