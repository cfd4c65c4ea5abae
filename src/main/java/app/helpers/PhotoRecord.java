/*
 * Holds one photo as a numeric id, the image text in base64 and a separate photo id string, all
 * public and mutable. The constructor throws if the image or the photo id is null.
 */
package app.helpers;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PhotoRecord {
    public static final companion Companion = new companion(null);
    public String base64Image;
    public int id;
    public String photoId;

    public PhotoRecord(int id, String resimBase64, String resimId) {
        Intrinsics.checkNotNullParameter(resimBase64, "resimBase64");
        Intrinsics.checkNotNullParameter(resimId, "resimId");
        this.id = id;
        this.base64Image = resimBase64;
        this.photoId = resimId;
    }

    public static final class companion {
        private companion() {
        }

        public companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
