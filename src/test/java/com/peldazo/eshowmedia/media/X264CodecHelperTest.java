package com.peldazo.eshowmedia.media;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// In the one Robolectric sandbox that loads the JNI libraries (a library loads in one class loader only).
@RunWith(RobolectricTestRunner.class)
public class X264CodecHelperTest {
    private static List<Integer> nalTypes(byte[] f) {
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i + 3 < f.length; i++)
            if (f[i] == 0 && f[i + 1] == 0 && f[i + 2] == 1) types.add(f[i + 3] & 0x1f);
        return types;
    }

    @Test(timeout = 30000)
    public void rgbaFramesComeBackAsAnnexBStartingWithSpsPpsIdr() throws Exception {
        int w = 320, h = 240, stride = w * 4 + 32; // padded rows, like ImageReader
        List<byte[]> out = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch three = new CountDownLatch(3);
        X264CodecHelper codec = new X264CodecHelper(w, h, 500_000, 30);
        codec.setCallback((buf, len) -> { out.add(Arrays.copyOf(buf, len)); three.countDown(); });
        codec.start2();
        byte[] rgba = new byte[stride * h];
        for (int i = 0; i < 100 && three.getCount() > 0; i++) {
            for (int p = 0; p < rgba.length; p++) rgba[p] = (byte) (p * 7 + i * 13);
            codec.feedArgb(rgba, stride, w, h);
            Thread.sleep(33);
        }
        assertTrue(three.await(10, TimeUnit.SECONDS));
        codec.stop();

        byte[] first = out.get(0);
        assertArrayEquals(new byte[] {0, 0, 0, 1}, Arrays.copyOf(first, 4));
        List<Integer> types = nalTypes(first);
        assertEquals(Integer.valueOf(7), types.get(0));
        assertTrue(types.toString(), types.indexOf(8) > 0 && types.indexOf(5) > types.indexOf(8));
        List<Integer> next = nalTypes(out.get(1));
        assertTrue(next.toString(), next.contains(1) && !next.contains(7));
    }
}
