package com.synerel.spnetwork;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;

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
}
