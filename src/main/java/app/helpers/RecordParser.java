/*
 * Turns the server's JSON text of appointments into a list of AppointmentRecord sorted by
 * appointment date. parseRecords walks every top-level key, reads a fixed set of string fields
 * from the object under it, builds a one-line description and wraps the fields in a record.
 * DateComparator then drives the sort through compareRecords. Any JSONException, from malformed
 * text or from a missing field in any entry, makes the whole call return null rather than a
 * partial list.
 */
package app.helpers;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import kotlin.jvm.functions.Function2;

import org.json.JSONException;
import org.json.JSONObject;

public final class RecordParser {
    public static final RecordParser INSTANCE = new RecordParser();
    private RecordParser() {
    }

    public static final ArrayList parseRecords(String str) {
        Intrinsics.checkNotNullParameter(str, "kayitlarStr");
        try {
            JSONObject jSONObject = new JSONObject(str);
            ArrayList arrayList = new ArrayList();
            // Key names are used only to look entries up and are not stored. Collections.sort is
            // stable, so entries with equal dates keep this iteration order.
            Iterator keys = jSONObject.keys();
            while (keys.hasNext()) {
                JSONObject jSONObject2 = jSONObject.getJSONObject(keys.next().toString());

                String ad = jSONObject2.getString("ad");
                String ran = jSONObject2.getString("musteri_randevu");
                String gf = jSONObject2.getString("gun_farki");
                String ilce = jSONObject2.getString("ilce");
                String plani = jSONObject2.getString("plani");
                String telStr = jSONObject2.getString("tel");
                String formS = jSONObject2.getString("form_sayisi");
                String bekleme = jSONObject2.getString("bekleme");
                String gittiDurumStr = jSONObject2.getString("gitti_durum_str");
                String uyeAdres = jSONObject2.getString("uye_Adres");
                String sikayetSayisiStr = jSONObject2.getString("sikayet_sayisi");
                Intrinsics.checkNotNullExpressionValue(sikayetSayisiStr, "line.getString(\"sikayet_sayisi\")");
                // A non-numeric count becomes 0, so it adds no tag instead of failing the parse.
                int sikayet = ServerConfig.parseIntOrZero(sikayetSayisiStr);
                String sorgulamaStr = jSONObject2.getString("sorgulama_must");
                Intrinsics.checkNotNullExpressionValue(sorgulamaStr, "line.getString(\"sorgulama_must\")");
                int sorgulama = ServerConfig.parseIntOrZero(sorgulamaStr);

                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(ilce);
                stringBuilder.append(" ilçesinde ");
                stringBuilder.append(gf);
                stringBuilder.append(" gündür bekliyor ");
                // Example: ilce "X", gun_farki "5", sikayet_sayisi "2", sorgulama_must "0" and tel
                // "555" give "X ilçesinde 5 gündür bekliyor  Şikayet müşterisi Tel : 555". There
                // are two spaces before the tag because each of the two pieces brings one.
                String s = stringBuilder.toString();

                if (sikayet > 0) {
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append(s);
                    sb2.append(" Şikayet müşterisi");
                    s = sb2.toString();
                }
                if (sorgulama > 0) {
                    StringBuilder sb3 = new StringBuilder();
                    sb3.append(s);
                    sb3.append(" Sorgulama müşterisi");
                    s = sb3.toString();
                }
                StringBuilder sb4 = new StringBuilder();
                sb4.append(s);
                sb4.append(" Tel : ");
                sb4.append(telStr);
                String description = sb4.toString();

                Intrinsics.checkNotNullExpressionValue(ad, "ad");
                Intrinsics.checkNotNullExpressionValue(gf, "gf");
                Intrinsics.checkNotNullExpressionValue(plani, "plani");
                Intrinsics.checkNotNullExpressionValue(ran, "ran");
                Intrinsics.checkNotNullExpressionValue(telStr, "tel");
                Intrinsics.checkNotNullExpressionValue(formS, "formS");
                Intrinsics.checkNotNullExpressionValue(bekleme, "bekleme");
                Intrinsics.checkNotNullExpressionValue(gittiDurumStr, "gittiDurumStr");
                Intrinsics.checkNotNullExpressionValue(uyeAdres, "uyeAdres");

                // The built description goes into the slot that fills district, and ilce is not
                // stored on its own; index is 1 for every record.
                arrayList.add(new AppointmentRecord(1, ad, gf, description, plani, ran, telStr, formS, bekleme, gittiDurumStr, uyeAdres));
            }
            Function2 pR = DateComparator.INSTANCE;
            // Sorts the list in place in ascending appointmentDate string order.
            Collections.sort(arrayList, (o, o1) -> {
                return compareRecords(pR, o, o1);
            });
            return arrayList;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Unwraps the boxed result of the function; the function must return a Number, or the cast
     * fails.
     */
    private static final int compareRecords(Function2 comparator, Object obj, Object obj2) {
        Intrinsics.checkNotNullParameter(comparator, "comparator");
        return ((Number) comparator.invoke(obj, obj2)).intValue();
    }
}
