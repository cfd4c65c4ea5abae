package app.helpers;

import N0.l_2;

final class DateComparator extends l_2 implements M0.p_2 {
    public static final DateComparator INSTANCE = new DateComparator();

    DateComparator() {
        super(2);
    }

    /**
     * Lexicographic string comparison. A null appointmentDate on either record throws
     * NullPointerException.
     */
    public final Integer compareDates(AppointmentRecord w, AppointmentRecord w1) {
        int i = w.appointmentDate.compareTo(w1.appointmentDate);
        return Integer.valueOf(i);
    }

    @Override
    public Object l(Object obj, Object obj2) {
        return compareDates((AppointmentRecord) obj, (AppointmentRecord) obj2);
    }
}
