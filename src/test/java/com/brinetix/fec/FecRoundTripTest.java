/*
 * Round-trip tests for the native FEC packer and unpacker. Frames of seeded random bytes are
 * packed into data units, which the static data-unit callback collects, and the units are fed back
 * to the unpacker, whose static frame callback collects rebuilt frames. The first test drops each
 * unit in turn and expects the frame to be rebuilt every time. The second interleaves two frames,
 * loses one unit of the first, and expects only the second frame to come out.
 */
package com.brinetix.fec;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// In the one Robolectric sandbox that loads the JNI libraries (a library loads in one class loader only).
@RunWith(RobolectricTestRunner.class)
public class FecRoundTripTest {
    private final List<byte[]> units = new ArrayList<>();
    private final List<byte[]> frames = new ArrayList<>();
    private FecUnpacker unpacker;

    @Before
    public void setUp() {
        // Both callbacks are static, so each test re-registers them on its own lists; copying the
        // first n bytes keeps only the valid part of each buffer.
        FecPacker.setOnDataUnitCallback((b, n) -> units.add(Arrays.copyOf(b, n)));
        FecUnpacker.setOnFrameCallback((b, n) -> frames.add(Arrays.copyOf(b, n)));
        unpacker = new FecUnpacker();
    }

    @After
    public void tearDown() {
        unpacker.Destroy();
    }

    private static byte[] frame(int size, int seed) {
        byte[] b = new byte[size];
        // A fixed seed makes the frame contents the same on every run.
        new Random(seed).nextBytes(b);
        return b;
    }

    private List<byte[]> pack(FecPacker packer, byte[] frame) {
        units.clear();
        // A positive return means the frame was accepted; each unit's size must lie between 6 and
        // 1006 bytes.
        assertTrue(packer.nativeFecPackerWriteFrame(1, frame, frame.length) > 0);
        for (byte[] u : units) assertTrue(u.length >= 6 && u.length <= 1006);
        return new ArrayList<>(units);
    }

    private static void feed(List<byte[]> us) {
        for (byte[] u : us) FecUnpacker.nativeFecUnpackerWriteDataUnit(u, u.length);
    }

    @Test
    public void frameSurvivesAnySingleLoss() {
        FecPacker packer = new FecPacker(6, 4);
        // 11 data units: groups of 4, 4 and a short last group of 3 whose last unit is shorter.
        byte[] f = frame(10 * 994 + 123, 1);
        // The complete set is fed first, and frames.get(0) must equal the original.
        List<byte[]> all = pack(packer, f);
        feed(all);
        assertEquals(1, frames.size());
        assertArrayEquals(f, frames.get(0));
        // Each round packs afresh and loses one unit. After the first full feed and drop + 1 lossy
        // rounds there are drop + 2 frames, and the newest sits at index drop + 1.
        for (int drop = 0; drop < all.size(); drop++) {
            List<byte[]> us = pack(packer, f);
            us.remove(drop);
            feed(us);
            assertEquals("dropped unit " + drop, drop + 2, frames.size());
            assertArrayEquals(f, frames.get(drop + 1));
        }
        packer.Destroy();
    }

    @Test
    public void laterFrameWinsOverIncompleteEarlierOne() {
        FecPacker packer = new FecPacker(4, 4); // no parity
        byte[] a = frame(3000, 2), b = frame(2500, 3);
        List<byte[]> ua = pack(packer, a), ub = pack(packer, b);
        // Frame a loses its second unit, and with no parity it cannot be rebuilt.
        byte[] lost = ua.remove(1);
        // Units of a and b alternate, so frame b completes while a is still waiting for its lost
        // unit.
        for (int i = 0; i < Math.max(ua.size(), ub.size()); i++) {
            if (i < ua.size()) feed(ua.subList(i, i + 1));
            if (i < ub.size()) feed(ub.subList(i, i + 1));
        }
        feed(Arrays.asList(lost)); // too late: frame a was dropped
        // Only frame b comes out.
        assertEquals(1, frames.size());
        assertArrayEquals(b, frames.get(0));
        packer.Destroy();
    }
}
