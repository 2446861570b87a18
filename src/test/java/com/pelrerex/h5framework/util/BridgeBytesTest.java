package com.pelrerex.h5framework.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BridgeBytesTest {

    /** A callback with a long payload stays one JS call: no line break inside the quoted base64. */
    @Test
    public void callbackDataIsOneLineBase64() {
        // 300 characters, quoted as JSON, make 302 bytes and so 404 base64 characters, long enough
        // that a wrapping encoder would break the line.
        char[] chars = new char[300];
        Arrays.fill(chars, 'x');
        String value = new String(chars);
        String js = SocketHelper4WebView.getCallbackData("cb", "data", value);
        assertFalse(js.contains("\n"));
        String b64 = js.substring("cb('".length(), js.length() - "')".length());
        assertEquals("\"" + value + "\"", new String(Base64Utils.decode(b64)));
    }

    /** OBEX CONNECT announces the 10240-byte max packet length big-endian (0x28 0x00). */
    @Test
    public void obexConnectAnnouncesMaxPacketBigEndian() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The input is empty, so no reply to the CONNECT ever arrives, and the output holds only
        // the request.
        ObexUtil obex = new ObexUtil(new ByteArrayInputStream(new byte[0]), out);
        assertFalse(obex.sendData("f.bin", new byte[]{1}, null));
        // Opcode 0x80, packet length 7 (0x00 0x07), version 0x10, flags 0, then the max packet
        // length.
        assertArrayEquals(new byte[]{(byte) 0x80, 0, 0x07, 0x10, 0, 0x28, 0x00}, out.toByteArray());
    }
}
