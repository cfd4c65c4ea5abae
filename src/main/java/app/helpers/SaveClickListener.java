/*
 * Keeps the fifteen references the edit dialog is built with and passes them, together with the
 * clicked view, to RecordEditHelper.Companion.saveRecord on each click; it has no logic of its
 * own.
 */
package app.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.synerel.spnetwork.KayitlariListele;
import com.synerel.spnetwork.RecordEditHelper;

import java.util.List;

/**
 * The kaydet button of the edit dialog: hands the dialog's views and key lists, as
 * RecordEditHelper.showEditDialog gives them, to RecordEditHelper's saveRecord.
 */
public final class SaveClickListener implements View.OnClickListener {
    private final Button editRandevuTar;
    private final Button editRandevuSaat;
    private final Spinner spinnerGittim;
    private final Spinner spinnerSebep;
    private final List<String> kys;
    private final List<String> sebepKeys;
    private final EditText editNotu;
    private final CheckBox teslimAldimCheckbox;
    private final CheckBox teslimEttimCheckbox;
    private final Button kaydet;
    private final View ii;
    private final Context baseContext;
    private final String bBeklemeId;
    private final KayitlariListele act;
    private final AlertDialog adMusteriDuzenle;

    /**
     * Each argument is stored exactly as given. The two key lists are kept, not copied, so any
     * later change the caller makes to kys or sebepKeys is what saveRecord receives.
     */
    public SaveClickListener(Button editRandevuTar, Button editRandevuSaat, Spinner spinnerGittim,
            Spinner spinnerSebep, List<String> kys, List<String> sebepKeys, EditText editNotu,
            CheckBox teslimAldimCheckbox, CheckBox teslimEttimCheckbox, Button kaydet, View ii,
            Context baseContext, String bBeklemeId, KayitlariListele act, AlertDialog adMusteriDuzenle) {
        this.editRandevuTar = editRandevuTar;
        this.editRandevuSaat = editRandevuSaat;
        this.spinnerGittim = spinnerGittim;
        this.spinnerSebep = spinnerSebep;
        this.kys = kys;
        this.sebepKeys = sebepKeys;
        this.editNotu = editNotu;
        this.teslimAldimCheckbox = teslimAldimCheckbox;
        this.teslimEttimCheckbox = teslimEttimCheckbox;
        this.kaydet = kaydet;
        this.ii = ii;
        this.baseContext = baseContext;
        this.bBeklemeId = bBeklemeId;
        this.act = act;
        this.adMusteriDuzenle = adMusteriDuzenle;
    }

    @Override
    public void onClick(View v) {
        // Every click makes a new call with the same stored arguments, so pressing the button
        // twice calls saveRecord twice. The clicked view v is passed last, after the stored kaydet
        // button.
        RecordEditHelper.Companion.saveRecord(editRandevuTar, editRandevuSaat, spinnerGittim, spinnerSebep,
                kys, sebepKeys, editNotu, teslimAldimCheckbox, teslimEttimCheckbox, kaydet, ii, baseContext,
                bBeklemeId, act, adMusteriDuzenle, v);
    }
}
