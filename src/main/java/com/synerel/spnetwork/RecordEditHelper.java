/*
 * Fills an edit dialog for one appointment record from three JSON strings and sends the edited
 * values to the server when its save button is tapped. showEditDialog parses the record, the
 * reason list and the status list, and copies record fields into widgets inside the passed view.
 * It also builds two spinners whose positions line up with parallel key lists, wires date and time
 * pickers, and shows that view in an AlertDialog. saveRecord, the save handler, reads the widgets
 * back, maps spinner positions to keys and hands everything, with a request URL, to submitRecord
 * on the KayitlariListele activity. A JSON error while the dialog is being built shows a toast
 * instead of the dialog.
 */
package com.synerel.spnetwork;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.helpers.SaveClickListener;
import app.helpers.ServerConfig;
import app.helpers.ToastHelper;

public abstract class RecordEditHelper {

  /* ============== COMPANION ============== */
  public static final Companion Companion = new Companion();

  public static final class Companion {

      public final void showEditDialog(final String kayitlar, String tumSebepler, String g_durumlar,
              final Context baseContext, final KayitlariListele act, final View ii) {

          // Shared by the date picker, which opens on the last picked day, or today on first use.
          Calendar gunTakvim = Calendar.getInstance();

          try {
              AlertDialog.Builder alert = new AlertDialog.Builder(act,
                      R.style.DuzenleDialog);

              // getString throws JSONException when a key is missing, which jumps to the catch.
              // The toast is then shown and no dialog appears, because show comes later.
              JSONObject detay = new JSONObject(kayitlar);
              JSONObject sebepler = new JSONObject(tumSebepler);
              JSONObject gittimDurumlar = new JSONObject(g_durumlar);

              int fieldsIsFilled = 0;

              String bBeklemeId = detay.getString("bekleme_id");

              String teslimAldimS = detay.getString("teslim_aldim");
              final int teslimAldim = ServerConfig.parseIntOrZero(teslimAldimS);

              String teslimEttimS = detay.getString("teslim_ettim");
              final int teslimEttim = ServerConfig.parseIntOrZero(teslimEttimS);

              Button editRandevuTar = ii.findViewById(R.id.ranTarihi);
              Button editRandevuSaat = ii.findViewById(R.id.ranSaati);
              EditText editNotu = ii.findViewById(R.id.notAlani);
              Spinner spinnerSebep = (Spinner) ii.findViewById(R.id.sepepSpinner);
              final Button kaydet = ii.findViewById(R.id.kaydet);
              LinearLayout teslimLayout = ii.findViewById(R.id.teslimLayout);
              Spinner spinnerGittim = (Spinner) ii.findViewById(R.id.gittimSpinner);
              TextView baslik = ii.findViewById(R.id.baslikM);
              final CheckBox teslimAldimCheckbox = ii.findViewById(R.id.teslimAldim);
              final CheckBox teslimEttimCheckbox = ii.findViewById(R.id.teslimEttim);

              TextView beklemeInfo = ii.findViewById(R.id.beklemeInfo);
              TextView bekleme_id_goster = ii.findViewById(R.id.bekleme_id_goster);

              TextView textView_adsoyad = ii.findViewById(R.id.textView_adsoyad);
              String textadsoyad = detay.getString("ad");
              textView_adsoyad.setText(textadsoyad.toUpperCase(Locale.ROOT));

              editRandevuTar.setText(detay.getString("randevu_tar"));
              editRandevuSaat.setText(detay.getString("randevu_saat"));

              String notu = detay.getString("notu");
              // nullToEmpty turns the literal text "null" into an empty note.
              notu = nullToEmpty(notu);
              editNotu.setText(notu);

              String ilceAdi = detay.getString("uye_Adres");
              baslik.setText(ilceAdi.toUpperCase(Locale.ROOT));

              String notu2 = detay.getString("yonlendirme_notu");
              // A routing note longer than 2 characters gets a "Not :" prefix, while shorter ones,
              // such as "ab", are shown as they are.
              String bekleme_notu = (notu2.length() > 2) ? "Not :" + notu2 : notu2;

              String beklemeNotu = act.getString(R.string.bekleme_ids);
              bekleme_id_goster.setText(beklemeNotu + " : " + bBeklemeId);

              beklemeInfo.setText(bekleme_notu);

              String kutu_var = detay.getString("teslim_kutucugu_var");
              int kutu_var_s = ServerConfig.parseIntOrZero(kutu_var);
              // The delivery checkbox row is shown only when teslim_kutucugu_var parses to 1.
              if (1 == kutu_var_s) {
                  teslimLayout.setVisibility(View.VISIBLE);
              } else {
                  teslimLayout.setVisibility(View.GONE);
              }
              // A checkbox starts checked only when its flag parsed to 1, and otherwise keeps the
              // layout's default.
              if (teslimAldim == 1) {
                  teslimAldimCheckbox.setChecked(true);
              }
              if (teslimEttim == 1) {
                  teslimEttimCheckbox.setChecked(true);
              }

              ArrayAdapter<String> newAdapter2;
              List<String> sebepKeys = new ArrayList<String>();
              List<String> sebepLabels = new ArrayList<String>();

              // Position 0 is a placeholder with key "0". sebepKeys holds keys, sebepLabels labels,
              // and both must stay the same length and order. saveRecord turns the spinner
              // position back into a key through sebepKeys.
              sebepKeys.add("0");
              sebepLabels.add("---Sebep---");

              // A label is added before its key in the same step, so the lists stay aligned. If
              // reading a value throws, the entry goes into neither list and fieldsIsFilled
              // becomes 1, which hides the save button below.
              Iterator<String> sebepIterator = sebepler.keys();
              while (sebepIterator.hasNext()) {
                  try {
                      String key = sebepIterator.next();
                      String value = sebepler.getString(key);
                      sebepLabels.add(value.toString());
                      sebepKeys.add(key);
                  } catch (JSONException jE) {
                      fieldsIsFilled = 1;
                  }
              }

              String sebepId = detay.getString("sebep_id");
              // Finds the spinner position of the record's reason key. For example, sebep_id "7"
              // with keys ["0","3","7"] selects position 2, and a key that is not found gives -1.
              int sebepIndex = ListHelper.Companion.indexOfValue(sebepKeys, nullToEmpty(sebepId));

              newAdapter2 = new ArrayAdapter<String>(baseContext,
                      R.layout.textfront, sebepLabels);
              newAdapter2
                      .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
              spinnerSebep.setAdapter(newAdapter2);
              spinnerSebep.setSelection(sebepIndex);

              ArrayAdapter<String> newAdapter1;
              List<String> kys = new ArrayList<String>();
              List<String> vals = new ArrayList<String>();

              // Same placeholder-at-0 pairing as the reason spinner: kys holds status keys and
              // vals holds their labels, in matching order.
              kys.add("0");
              vals.add("---Gidilme Durum---");

              Iterator<String> durumIterator = gittimDurumlar.keys();
              while (durumIterator.hasNext()) {
                  try {
                      String key = durumIterator.next();
                      String value = gittimDurumlar.getString(key);
                      vals.add(value.toString());
                      kys.add(key);
                  } catch (JSONException ignored2) {
                      fieldsIsFilled = 1;
                  }
              }

              String gittiDurum = detay.getString("gitti_durum");
              // Unlike sebep_id, gitti_durum does not go through nullToEmpty, so the text "null"
              // is looked up as it is.
              int sIndex = ListHelper.Companion.indexOfValue(kys, gittiDurum);

              newAdapter1 = new ArrayAdapter<String>(baseContext,
                      R.layout.textfront, vals);
              newAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
              spinnerGittim.setAdapter(newAdapter1);
              spinnerGittim.setSelection(sIndex);

              // Stores the picked day in gunTakvim so the next picker opens on it, then writes it
              // as dd.MM.yyyy. DatePickerDialog and Calendar both use 0-based months, so
              // monthOfYear is stored unchanged. Locale.US keeps the digits ASCII.
              DatePickerDialog.OnDateSetListener datex = (view, year1, monthOfYear, dayOfMonth) -> {
                  gunTakvim.set(Calendar.YEAR, year1);
                  gunTakvim.set(Calendar.MONTH, monthOfYear);
                  gunTakvim.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                  String myFormat = "dd.MM.yyyy";
                  SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                  editRandevuTar.setText(sdf.format(gunTakvim.getTime()));
              };
              editRandevuTar.setOnClickListener(vv -> {
                  int year1 = gunTakvim.get(Calendar.YEAR);
                  int month = gunTakvim.get(Calendar.MONTH);
                  int day = gunTakvim.get(Calendar.DAY_OF_MONTH);
                  new DatePickerDialog(vv.getContext(), datex, year1, month, day).show();
              });

              // Pads hour and minute to two digits, so 9 and 5 become "09:05".
              TimePickerDialog.OnTimeSetListener timex = (view, hourOfDay, min) -> {
                  String h = String.valueOf(hourOfDay);
                  String m = String.valueOf(min);
                  if (h.length() == 1)
                      h = "0" + h;
                  if (m.length() == 1)
                      m = "0" + m;
                  editRandevuSaat.setText(h + ":" + m);
              };
              // The time picker always opens at 10:12 in 24-hour mode, whatever time the button
              // shows.
              editRandevuSaat.setOnClickListener(v -> new TimePickerDialog(
                      v.getContext(), timex, 10, 12,
                      true).show());

              alert.setView(ii);
              // The dialog's own buttons get empty handlers and are hidden after show, so saving
              // happens only through the layout's kaydet button.
              alert.setPositiveButton("Kaydet",
                      (dialog, whichButton) -> {
                          // OK button clicked — default behaviour (empty lambda)
                      });
              alert.setNegativeButton("İptal",
                      (dialog, whichButton) -> {
                          // CANCEL button clicked — default behaviour (empty lambda)
                      });

              final AlertDialog adMusteriDuzenle = alert.create();
              adMusteriDuzenle.show();

              // getButton is called only after show, because the dialog's buttons exist only once
              // it has been shown.
              adMusteriDuzenle.getButton(AlertDialog.BUTTON_POSITIVE).setVisibility(View.GONE);
              adMusteriDuzenle.getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.GONE);

              // If any reason or status entry failed to load, the save button is hidden, so a
              // partly filled list cannot be saved.
              if (1 == fieldsIsFilled) {
                  kaydet.setVisibility(View.GONE);
              } else {
                  kaydet.setVisibility(View.VISIBLE);
              }

              // Receives kys and sebepKeys so saving can map spinner positions back to keys. The
              // dialog is passed so it can be dismissed after saving.
              kaydet.setOnClickListener(new SaveClickListener(
                      editRandevuTar, editRandevuSaat,
                      spinnerGittim, spinnerSebep, kys, sebepKeys, editNotu, teslimAldimCheckbox,
                      teslimEttimCheckbox, kaydet, ii, baseContext, bBeklemeId, act,
                      adMusteriDuzenle));

          } catch (JSONException e2) {
              // Reached when any required key is missing from the record or when any of the three
              // strings is not a JSON object.
              ToastHelper.showToast("Kayıt alınamadı lütfen tekrar deneyiniz", baseContext);
          }
      }

      // Save button handler, invoked through SaveClickListener
      public static void saveRecord(Button editRandevuTar, Button editRandevuSaat,
              Spinner spinnerGittim, Spinner spinnerSebep, List<String> kys, List<String> sebepKeys,
              EditText editNotu, CheckBox teslimAldimCheckbox, CheckBox teslimEttimCheckbox,
              Button kaydet, View ii, Context baseContext, String bBeklemeId, KayitlariListele act,
              AlertDialog adMusteriDuzenle, View viewOk) {
          String randevuTar = editRandevuTar.getText().toString();
          String randevuSaat = editRandevuSaat.getText().toString();

          // These positions index kys and sebepKeys, and position 0 yields the placeholder key
          // "0".
          int selectedPosition = spinnerGittim.getSelectedItemPosition();
          int selectedPositionSebep = spinnerSebep.getSelectedItemPosition();

          // selectedDurum takes the status key from kys, and gitme_sebebi takes the reason key
          // from sebepKeys.
          String selectedDurum = kys.get(selectedPosition);
          String gitme_sebebi = sebepKeys.get(selectedPositionSebep);

          String gitme_notu = editNotu.getText().toString();

          String t_aldim;
          String t_ettim;
          // Each checkbox is sent as the string "1" when checked and "0" otherwise.
          if (teslimAldimCheckbox.isChecked()) {
              t_aldim = "1";
          } else {
              t_aldim = "0";
          }
          if (teslimEttimCheckbox.isChecked()) {
              t_ettim = "1";
          } else {
              t_ettim = "0";
          }

          // The save button is hidden and a saving message is shown, and both views go to
          // submitRecord along with the dialog.
          kaydet.setVisibility(View.GONE);

          TextView kaydetInfo = (TextView) ii
                  .findViewById(R.id.kaydet_info); // kaydedici
          kaydetInfo.setText(R.string.kaydediliyor);

          // An empty time is sent as "00:00".
          if (randevuSaat.length() == 0) {
              randevuSaat = "00:00";
          }

          String serverUrl = ServerConfig.INSTANCE.getServerUrl();
          String servid = ServerConfig.getStoredString(baseContext, "servisId");
          String gkey = ServerConfig.getStoredString(baseContext, "gkey");

          // Only the action and the identifiers go into the query string, and the edited values
          // are passed to submitRecord as separate arguments.
          String urlSuffix = serverUrl + "?islem=bekleme_kaydet" + "&key_str=" + gkey + "&servis_id="
                  + servid + "&bekleme_id=" + bBeklemeId;

          act.submitRecord(urlSuffix, randevuTar, randevuSaat, selectedDurum, gitme_sebebi,
                  gitme_notu, t_aldim, t_ettim, kaydet, kaydetInfo, adMusteriDuzenle);
      }

      /**
       * Only the exact text "null" maps to an empty string, and any other value comes back
       * unchanged.
       */
      public final String nullToEmpty(String a) {
          String b;
          if (a.equals("null")) {
              b = "";
          } else {
              b = a;
          }
          return b;
      }

      private Companion() {
      }
  }

}
