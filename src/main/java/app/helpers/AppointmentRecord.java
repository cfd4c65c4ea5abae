/*
 * Holds one appointment row as public mutable fields that the constructor fills once. RecordParser
 * builds these from the server's JSON, and DateComparator orders them by appointmentDate. Each of
 * the ten String arguments is checked for null first, so a missing value makes construction throw
 * instead of leaving a null field.
 */
package app.helpers;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AppointmentRecord {
    /**
     * Has no state or methods; it exists only as the shared static instance.
     */
    public static final companion Companion = new companion(null);
    public String appointmentDate;
    public String appointmentType;
    private String address;
    public String district;
    public String fullName;
    public int index;
    public String mobile;
    public String photoCount;
    public String visitStatus;
    private String waitingDay;
    public String waitingId;

    /**
     * Arguments map to fields by position, not by name: the second fills fullName, the third
     * waitingDay and the fourth district, then appointmentType, appointmentDate, mobile,
     * photoCount, waitingId, visitStatus and address.
     */
    public AppointmentRecord(int index, String adSoyad, String bekledigiGun, String ilce, String rezTur, String randevuTar,
            String mobil, String resimSayisi, String beklemeId, String gittiDurumStr, String uyeAdres) {
        Intrinsics.checkNotNullParameter(adSoyad, "adSoyad");
        Intrinsics.checkNotNullParameter(bekledigiGun, "bekledigiGun");
        Intrinsics.checkNotNullParameter(ilce, "ilce");
        Intrinsics.checkNotNullParameter(rezTur, "rezTur");
        Intrinsics.checkNotNullParameter(randevuTar, "randevuTar");
        Intrinsics.checkNotNullParameter(mobil, "mobil");
        Intrinsics.checkNotNullParameter(resimSayisi, "resimSayisi");
        Intrinsics.checkNotNullParameter(beklemeId, "beklemeId");
        Intrinsics.checkNotNullParameter(gittiDurumStr, "gittiDurumStr");
        Intrinsics.checkNotNullParameter(uyeAdres, "uyeAdres");
        this.index = index;
        this.fullName = adSoyad;
        this.waitingDay = bekledigiGun;
        this.district = ilce;
        this.appointmentType = rezTur;
        this.appointmentDate = randevuTar;
        this.mobile = mobil;
        this.photoCount = resimSayisi;
        this.waitingId = beklemeId;
        this.visitStatus = gittiDurumStr;
        this.address = uyeAdres;
    }

    public static final class companion {
        private companion() {
        }

        public companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
