package app.helpers;

import N0.g_2;
import N0.k_2;

public final class AppointmentRecord {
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
     * Argument order differs from field order: bekledigiGun fills waitingDay and ilce fills
     * district. RecordParser passes its built description in the ilce slot, so district holds that
     * text.
     */
    public AppointmentRecord(int index, String adSoyad, String bekledigiGun, String ilce, String rezTur, String randevuTar,
            String mobil, String resimSayisi, String beklemeId, String gittiDurumStr, String uyeAdres) {
        k_2.e(adSoyad, "adSoyad");
        k_2.e(bekledigiGun, "bekledigiGun");
        k_2.e(ilce, "ilce");
        k_2.e(rezTur, "rezTur");
        k_2.e(randevuTar, "randevuTar");
        k_2.e(mobil, "mobil");
        k_2.e(resimSayisi, "resimSayisi");
        k_2.e(beklemeId, "beklemeId");
        k_2.e(gittiDurumStr, "gittiDurumStr");
        k_2.e(uyeAdres, "uyeAdres");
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

    /**
     * Holds no state; only the Companion instance exists.
     */
    public static final class companion {
        private companion() {
        }

        public companion(g_2 marker) {
            this();
        }
    }
}
