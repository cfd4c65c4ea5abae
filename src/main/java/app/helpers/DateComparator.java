/*
 * Orders two AppointmentRecord values by their appointmentDate strings, as a two-argument function
 * that RecordParser sorts with.
 */
package app.helpers;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class DateComparator extends Lambda implements Function2 {
    public static final DateComparator INSTANCE = new DateComparator();

    DateComparator() {
        super(2);
    }

    public final Integer compareDates(AppointmentRecord w, AppointmentRecord w1) {
        // String.compareTo compares character by character, and a negative result puts w first.
        int i = w.appointmentDate.compareTo(w1.appointmentDate);
        return Integer.valueOf(i);
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        return compareDates((AppointmentRecord) obj, (AppointmentRecord) obj2);
    }
}
