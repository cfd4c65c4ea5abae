/*
 * Loads font data into memory-mapped ByteBuffers, either from a raw app resource or from a content
 * URI. A resource is first copied into a uniquely named temporary file in the cache directory,
 * then mapped read-only, and the file is deleted afterwards. A URI is opened through the
 * ContentResolver and mapped directly. I/O failures return null instead of throwing, and streams
 * are closed through closeQuietly.
 */
package typeface;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import androidx.core.provider.FontsContractCompat;

public abstract class TypefaceCompatUtil {
    /**
     * Ignores null and swallows any IOException from close, so it can sit in finally blocks
     * without hiding the result already chosen.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static ByteBuffer loadFontFromResource(Context context, Resources resources, int i) {
        File createTempFontFile = createTempFontFile(context);
        if (createTempFontFile == null) {
            return null;
        }
        try {
            // The buffer is mapped before the finally block deletes the file, and a mapping does
            // not depend on its closed channel, so the caller still gets the data.
            return !writeResourceToFile(createTempFontFile, resources, i) ? null : mapFileToBuffer(createTempFontFile);
        } finally {
            createTempFontFile.delete();
        }
    }

    public static boolean writeResourceToFile(File file, Resources resources, int i) {
        InputStream inputStream = null;
        try {
            inputStream = resources.openRawResource(i);
            return copyStreamToFile(file, inputStream);
        } finally {
            closeQuietly(inputStream);
        }
    }

    public static boolean copyStreamToFile(File file, InputStream inputStream) {
        // Disk writes are allowed only for this copy, and the previous policy is restored in
        // finally even when the copy fails.
        StrictMode.ThreadPolicy allowThreadDiskWrites = StrictMode.allowThreadDiskWrites();
        FileOutputStream fileOutputStream = null;
        try {
            // false truncates any existing content. The data is copied in 1024-byte chunks until
            // read returns -1.
            fileOutputStream = new FileOutputStream(file, false);
            byte[] buffer = new byte[1024];
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    return true;
                }
                fileOutputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: " + e.getMessage());
            return false;
        } finally {
            closeQuietly(fileOutputStream);
            StrictMode.setThreadPolicy(allowThreadDiskWrites);
        }
    }

    public static File createTempFontFile(Context context) {
        File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            return null;
        }
        // Example: process 1234 and thread 1240 give names from .font1234-1240-0 up to
        // .font1234-1240-99. createNewFile creates the file only if it is absent, so a name
        // already in use moves on to the next index; after 100 misses the method returns null.
        String str = ".font" + android.os.Process.myPid() + "-" + android.os.Process.myTid() + "-";
        for (int i = 0; i < 100; i++) {
            File file = new File(cacheDir, str + i);
            try {
                if (file.createNewFile()) {
                    return file;
                }
            } catch (IOException ignored) {
            }
        }
        return null;
    }

    public static ByteBuffer mapUriToBuffer(Context context, CancellationSignal cancellationSignal, Uri uri) {
        ContentResolver contentResolver = context.getContentResolver();
        // Both the descriptor and the stream are closed when their blocks end; the mapped buffer
        // does not depend on either of them.
        try (ParcelFileDescriptor parcelFileDescriptor = contentResolver.openFileDescriptor(uri, "r", cancellationSignal)) {
            // openFileDescriptor can return null, and that is passed on as a null result.
            if (parcelFileDescriptor == null) {
                return null;
            }
            try (FileInputStream fileInputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor())) {
                FileChannel channel = fileInputStream.getChannel();
                long size = channel.size();
                return channel.map(FileChannel.MapMode.READ_ONLY, 0L, size);
            }
        } catch (IOException e) {
            return null;
        }
    }

    private static ByteBuffer mapFileToBuffer(File file) {
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            try {
                FileChannel channel = fileInputStream.getChannel();
                // Maps the whole file from offset 0. The stream is closed on both success and
                // failure, and any close error is attached as suppressed to the first exception.
                MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_ONLY, 0L, channel.size());
                fileInputStream.close();
                return map;
            } catch (Throwable th) {
                try {
                    fileInputStream.close();
                } catch (Throwable suppressed) {
                    th.addSuppressed(suppressed);
                }
                throw th;
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Only entries with RESULT_CODE_OK are mapped, and each distinct uri only once. A failed map is
     * stored as null under its uri. The result cannot be modified.
     */
    public static Map fetchFonts(Context context, FontsContractCompat.FontInfo[] fontInfos, CancellationSignal cancellationSignal) {
        HashMap hashMap = new HashMap();
        for (FontsContractCompat.FontInfo fontInfo : fontInfos) {
            if (fontInfo.getResultCode() == FontsContractCompat.Columns.RESULT_CODE_OK) {
                Uri uri = fontInfo.getUri();
                if (!hashMap.containsKey(uri)) {
                    hashMap.put(uri, mapUriToBuffer(context, cancellationSignal, uri));
                }
            }
        }
        return Collections.unmodifiableMap(hashMap);
    }
}
