package com.google.android.gms.b;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import java.io.IOException;

/**
 * Stand-in for the nano-protobuf runtime's MessageNano, under the shrunk names the message classes
 * in com.google.android.gms.b and com.google.android.gms.profile use. It is a real MessageNano of
 * protobuf-javanano, so MessageNano.toByteArray and MessageNano.mergeFrom work on every message.
 */
public abstract class ax extends MessageNano {
    /** The cached serialized size, -1 until computed. */
    protected volatile int B = -1;

    /** writeTo: the base writes nothing (no unknown fields are kept). */
    public void a(au output) throws IOException {
    }

    /** computeSerializedSize: the base adds nothing. */
    protected int c() {
        return 0;
    }

    /** mergeFrom. */
    public abstract ax b(at input) throws IOException;

    @Override
    public int getCachedSize() {
        if (B < 0) {
            getSerializedSize();
        }
        return B;
    }

    @Override
    public int getSerializedSize() {
        int size = c();
        B = size;
        return size;
    }

    @Override
    protected int computeSerializedSize() {
        return c();
    }

    @Override
    public void writeTo(CodedOutputByteBufferNano output) throws IOException {
        a(new au(output));
    }

    @Override
    public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
        return b(new at(input));
    }
}
