package com.synerel.spnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import app.helpers.AppointmentRecord;
import app.helpers.RecordParser;
import app.helpers.ServerConfig;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules with no screen: parsing the list, the config helpers, the reminder's send hours. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private static JSONObject row(String ilce, String gun, String sikayet, String sorgulama, String tel,
            String randevu) throws Exception {
        return new JSONObject().put("ad", "Ad " + tel).put("musteri_randevu", randevu).put("gun_farki", gun)
                .put("ilce", ilce).put("plani", "Arıza").put("tel", tel).put("form_sayisi", "1")
                .put("bekleme", tel).put("gitti_durum_str", "").put("uye_Adres", "Adres")
                .put("sikayet_sayisi", sikayet).put("sorgulama_must", sorgulama);
    }

    @Test
    public void parseRecordsDescribesSortsByAppointmentAndRejectsBadInput() throws Exception {
        JSONObject all = new JSONObject()
                .put("1", row("Merkez", "5", "1", "1", "555", "2025-03-01 10:00"))
                .put("2", row("Nilüfer", "0", "abc", "0", "556", ""))
                .put("3", row("Keçiören", "12", "0", "2", "557", "2024-12-31"));

        ArrayList<?> list = RecordParser.parseRecords(all.toString());

        assertEquals(3, list.size());
        AppointmentRecord first = (AppointmentRecord) list.get(0);
        AppointmentRecord second = (AppointmentRecord) list.get(1);
        AppointmentRecord third = (AppointmentRecord) list.get(2);
        assertEquals("556", first.mobile);
        assertEquals("Nilüfer ilçesinde 0 gündür bekliyor  Tel : 556", first.district);
        assertEquals("Keçiören ilçesinde 12 gündür bekliyor  Sorgulama müşterisi Tel : 557", second.district);
        assertEquals("Merkez ilçesinde 5 gündür bekliyor  Şikayet müşterisi Sorgulama müşterisi Tel : 555",
                third.district);
        assertEquals("2025-03-01 10:00", third.appointmentDate);
        assertEquals(1, third.index);

        all.getJSONObject("3").remove("uye_Adres");
        assertNull(RecordParser.parseRecords(all.toString()));
        assertNull(RecordParser.parseRecords("{\"1\":{\"ad\":"));
        assertEquals(0, RecordParser.parseRecords("{}").size());
    }

    @Test
    public void configParsesLeniently() throws Exception {
        assertEquals(12, ServerConfig.parseIntOrZero("12"));
        assertEquals(0, ServerConfig.parseIntOrZero(""));
        assertEquals(0, ServerConfig.parseIntOrZero("abc"));
        assertEquals(0, ServerConfig.parseIntOrZero("3000000000"));

        assertEquals(0, ServerConfig.parseJsonOrEmpty(null).length());
        assertEquals(0, ServerConfig.parseJsonOrEmpty("{\"basari\":").length());
        assertEquals("1", ServerConfig.parseJsonOrEmpty("{\"basari\":\"1\"}").getString("basari"));
    }

    @Test
    public void serverUrlFollowsTheProperty() {
        String saved = System.getProperty("spnetwork.server");
        try {
            System.setProperty("spnetwork.server", "http://127.0.0.1:9/android/servis_android.php");
            assertEquals("http://127.0.0.1:9/android/servis_android.php", ServerConfig.INSTANCE.getServerUrl());
            assertEquals(0, ServerConfig.isSecureServer());
            System.clearProperty("spnetwork.server");
            assertTrue(ServerConfig.INSTANCE.getServerUrl().startsWith("https://"));
            assertEquals(1, ServerConfig.isSecureServer());
        } finally {
            if (saved != null) {
                System.setProperty("spnetwork.server", saved);
            }
        }
    }

    @Test
    public void sendHourIsDueOnceAnHourAndAgainAfterAnotherHour() {
        TimeZone saved = TimeZone.getDefault();
        Context c = RuntimeEnvironment.getApplication();
        LocalDate day = ReminderTest.workDay();
        try {
            OrtakAlici receiver = new OrtakAlici();
            ReminderTest.setLocalTime(day, 12);
            receiver.onReceive(c, new Intent()); // sets its context; not a send hour, so no request

            ReminderTest.setLocalTime(day, 18);
            assertEquals(18, receiver.getDueSendHour());
            assertEquals(0, receiver.getDueSendHour());
            ReminderTest.setLocalTime(day, 12); // stored though not due: 18 is due again after it
            assertEquals(0, receiver.getDueSendHour());
            ReminderTest.setLocalTime(day, 18);
            assertEquals(18, receiver.getDueSendHour());
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
