package app.helpers;

import N0.g_2;
import N0.k_2;

public final class PhotoRecord {
    public static final companion Companion = new companion(null);
    public String base64Image;
    public int id;
    public String photoId;

    /**
     * Stores the id, base64 text and string id exactly as passed, with no decoding.
     */
    public PhotoRecord(int id, String resimBase64, String resimId) {
        k_2.e(resimBase64, "resimBase64");
        k_2.e(resimId, "resimId");
        this.id = id;
        this.base64Image = resimBase64;
        this.photoId = resimId;
    }

    public static final class companion {
        private companion() {
        }

        public companion(g_2 marker) {
            this();
        }
    }
}
