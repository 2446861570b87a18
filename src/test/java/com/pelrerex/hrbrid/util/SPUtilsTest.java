package com.pelrerex.hrbrid.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SPUtilsTest {

    /** A Byte is saved as an int and read back, as a Byte, with a Byte default. */
    @Test
    public void byteValueReadsBackWithAByteDefault() {
        // Nothing is stored yet, so the default comes back.
        assertEquals(Byte.valueOf((byte) 3), SPUtils.get("key_byte", (byte) 3));
        SPUtils.save("key_byte", (byte) 7);
        Byte stored = SPUtils.get("key_byte", (byte) 3);
        // Unboxed to int so the comparison is not between a Byte and an Integer.
        assertEquals(7, (int) stored);
    }
}
