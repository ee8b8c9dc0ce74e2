package com.google.android.gms.b;

import com.google.protobuf.nano.WireFormatNano;
import java.io.IOException;

/**
 * Stand-in for the nano-protobuf runtime's WireFormatNano, under the shrunk names the message
 * classes use; each member is protobuf-javanano's own.
 */
public final class az {
    /** EMPTY_LONG_ARRAY */
    public static final long[] b = WireFormatNano.EMPTY_LONG_ARRAY;
    /** EMPTY_STRING_ARRAY */
    public static final String[] f = WireFormatNano.EMPTY_STRING_ARRAY;

    private az() {
    }

    /** parseUnknownField: skips the field; false at an end-group tag */
    public static boolean a(at input, int tag) throws IOException {
        return WireFormatNano.parseUnknownField(input.in, tag);
    }

    /** getRepeatedFieldArrayLength */
    public static int b(at input, int tag) throws IOException {
        return WireFormatNano.getRepeatedFieldArrayLength(input.in, tag);
    }
}
