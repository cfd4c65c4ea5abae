package com.synerel.spnetwork;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import androidx.core.provider.FontsContractCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import typeface.TypefaceCompatUtil;

@RunWith(RobolectricTestRunner.class)
public class TypefaceCompatUtilTest {
    @Test
    public void loadsTheRawResourceByteForByteAndLeavesNoTempFile() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        byte[] expected = Files.readAllBytes(Paths.get("src/main/res/raw/klima.wav"));

        ByteBuffer buffer = TypefaceCompatUtil.loadFontFromResource(c, c.getResources(), R.raw.klima);

        byte[] actual = new byte[buffer.remaining()];
        buffer.get(actual);
        assertArrayEquals(expected, actual);
        String[] left = c.getCacheDir().list((dir, name) -> name.startsWith(".font"));
        assertEquals(0, left.length);
    }

    @Test
    public void fetchFontsMapsEachOpenUriOnceAndOnlyForResultCodeZero() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        File font = new File(c.getCacheDir(), "font.ttf");
        Files.write(font.toPath(), "twenty-one bytes here".getBytes("UTF-8"));
        Uri present = Uri.fromFile(font);
        Uri missing = Uri.fromFile(new File(c.getCacheDir(), "yok.ttf"));
        Uri failed = Uri.fromFile(new File(c.getCacheDir(), "hata.ttf"));

        Map map = TypefaceCompatUtil.fetchFonts(c, new FontsContractCompat.FontInfo[] {
                new FontsContractCompat.FontInfo(present, 0, 400, false, 0),
                new FontsContractCompat.FontInfo(present, 0, 700, false, 0),
                new FontsContractCompat.FontInfo(missing, 0, 400, false, 0),
                new FontsContractCompat.FontInfo(failed, 0, 400, false, 1)}, null);

        assertEquals(2, map.size());
        assertEquals(21, ((ByteBuffer) map.get(present)).remaining());
        assertNull(map.get(missing));
        assertEquals(false, map.containsKey(failed));
    }
}
