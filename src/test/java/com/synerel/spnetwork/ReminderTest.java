package com.synerel.spnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Looper;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import stubs.ServisServer;

/** The reminder: MainActivity's alarm fires OrtakAlici, which notifies at 9 and 18 only. */
public class ReminderTest extends Harness {
    private final TimeZone saved = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(saved);
    }

    /** A day whose hours 9..18 all lie within the ±18 h offsets a zone may have, seen from now. */
    static LocalDate workDay() {
        LocalDateTime utc = LocalDateTime.now(ZoneOffset.UTC);
        return utc.getHour() >= 1 ? utc.toLocalDate() : utc.toLocalDate().minusDays(1);
    }

    /** Makes it half past hour on day, local time, by moving the default zone. */
    static void setLocalTime(LocalDate day, int hour) {
        long minutes = Duration.between(LocalDateTime.now(ZoneOffset.UTC), day.atTime(hour, 30)).toMinutes();
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds((int) minutes * 60)));
    }

    private static NotificationManager manager() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf(manager());
    }

    /** Fires the alarm, then gives the stat answer time to come back. */
    private static List<Notification> fire(PendingIntent alarm, boolean expectOne) throws Exception {
        manager().cancelAll();
        alarm.send();
        long end = System.currentTimeMillis() + (expectOne ? 15_000 : 1_500);
        while (notifications().size() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(expectOne ? 1 : 0, notifications().size());
        return notifications().getAllNotifications();
    }

    @Test
    public void alarmNotifiesCountsAt9ArrivalsAt18OnceAnHourOnly() throws Exception {
        LocalDate day = workDay();
        setLocalTime(day, 9);
        // The stand-in dates its seed by the default zone: seed it on the same day as the hours.
        stopServer();
        startServer();
        signIn();
        start(MainActivity.class, null);

        AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm scheduled = shadowOf(am).getNextScheduledAlarm();
        assertEquals(60_000L, scheduled.interval);
        assertEquals(OrtakAlici.class.getName(),
                shadowOf(scheduled.operation).getSavedIntent().getComponent().getClassName());

        long noAppointment = 0;
        long dueToday = 0;
        long arrived = 0;
        for (int id = 1001; id <= 1008; id++) {
            ServisServer.Kayit k = server.kayit(String.valueOf(id));
            noAppointment += k.randevu == null ? 1 : 0;
            dueToday += day.equals(k.randevu) ? 1 : 0;
            arrived += day.equals(k.geldi) ? 1 : 0;
        }
        Notification n = fire(scheduled.operation, true).get(0);
        assertEquals("Servis Takip", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Rand alınmayan : " + noAppointment + " , Rand Bugun : " + dueToday,
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(noAppointment > 0 && dueToday > 0 && arrived > 0);

        fire(scheduled.operation, false); // same hour again
        setLocalTime(day, 12);
        fire(scheduled.operation, false);

        setLocalTime(day, 18);
        n = fire(scheduled.operation, true).get(0);
        assertEquals("Bugün gelen " + arrived + " işi ana sayfadan kabul ya da red edebilirsiniz ",
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
