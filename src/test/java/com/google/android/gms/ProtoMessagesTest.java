/*
 * Checks that the message classes serialise and parse symmetrically with the nano protobuf
 * runtime. Each test fills a message, writes it with MessageNano.toByteArray, merges the bytes
 * into a fresh instance, then compares the fields and whole-message equality. The second test also
 * feeds in hand-built bytes to check that parsing accepts a packed repeated field.
 */
package com.google.android.gms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.android.gms.b.al;
import com.google.android.gms.profile.ProtoMessages;
import com.google.protobuf.nano.MessageNano;
import org.junit.Test;

/** Encodes one message of each decompiled message file and decodes it back. */
public class ProtoMessagesTest {

    @Test
    public void envelopeRoundTrips() throws Exception {
        ProtoMessages.Envelope in = new ProtoMessages.Envelope();
        in.code = 7;
        in.text = "hello";
        in.urgent = true;
        in.info = new ProtoMessages.ClientInfo();
        in.info.platform = 2;
        in.info.model = "m1";
        ProtoMessages.Request request = new ProtoMessages.Request();
        request.path = "/a";
        request.retry = false;
        request.prefs = new ProtoMessages.Preferences();
        request.prefs.mode = 6;
        request.prefs.tags = new String[] {"x", "y"};
        // The second, empty Request checks that a repeated entry with no fields set still takes a
        // slot after parsing.
        in.requests = new ProtoMessages.Request[] {request, new ProtoMessages.Request()};

        byte[] bytes = MessageNano.toByteArray(in);
        ProtoMessages.Envelope out = MessageNano.mergeFrom(new ProtoMessages.Envelope(), bytes);

        // The size computed up front must equal the number of bytes actually written.
        assertEquals(in.getSerializedSize(), bytes.length);
        assertEquals(Integer.valueOf(7), out.code);
        assertEquals("hello", out.text);
        assertEquals(Boolean.TRUE, out.urgent);
        assertEquals(Integer.valueOf(2), out.info.platform);
        assertEquals("m1", out.info.model);
        assertEquals(2, out.requests.length);
        assertEquals("/a", out.requests[0].path);
        // An explicitly set false has to come back as Boolean.FALSE rather than null, so the field
        // is written even at its default value.
        assertEquals(Boolean.FALSE, out.requests[0].retry);
        assertEquals(Integer.valueOf(6), out.requests[0].prefs.mode);
        assertArrayEquals(new String[] {"x", "y"}, out.requests[0].prefs.tags);
        assertEquals(in, out);
    }

    @Test
    public void int64ListsRoundTripAndPackedInputIsRead() throws Exception {
        al.f in = new al.f();
        // 300 needs more than one varint byte, and Long.MAX_VALUE is the largest positive value,
        // so multi-byte reads are covered.
        in.a = new long[] {1L, 300L, Long.MAX_VALUE};
        in.b = new long[] {9L};

        byte[] bytes = MessageNano.toByteArray(in);
        al.f out = MessageNano.mergeFrom(new al.f(), bytes);

        assertEquals(in.getSerializedSize(), bytes.length);
        assertArrayEquals(in.a, out.a);
        assertArrayEquals(in.b, out.b);
        assertEquals(in, out);

        // Field 1 packed (tag 10, 3 bytes: 5 and 150), then field 2 unpacked (tag 16, value 9).
        byte[] packed = {0x0A, 0x03, 0x05, (byte) 0x96, 0x01, 0x10, 0x09};
        al.f read = MessageNano.mergeFrom(new al.f(), packed);
        assertArrayEquals(new long[] {5L, 150L}, read.a);
        assertArrayEquals(new long[] {9L}, read.b);
    }
}
