package com.google.android.gms.b;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import java.io.IOException;

/**
 * Stand-in for the nano-protobuf runtime's CodedOutputByteBufferNano, under the shrunk names the
 * message classes use; every call goes to protobuf-javanano's writer and size functions.
 */
public final class au {
    private final CodedOutputByteBufferNano out;

    au(CodedOutputByteBufferNano out) {
        this.out = out;
    }

    /** writeInt32 */
    public void a(int field, int value) throws IOException {
        out.writeInt32(field, value);
    }

    /** writeString */
    public void a(int field, String value) throws IOException {
        out.writeString(field, value);
    }

    /** writeMessage */
    public void a(int field, ax value) throws IOException {
        out.writeMessage(field, value);
    }

    /** writeBool */
    public void a(int field, boolean value) throws IOException {
        out.writeBool(field, value);
    }

    /** writeFloat */
    public void a(int field, float value) throws IOException {
        out.writeFloat(field, value);
    }

    /** writeUInt64 */
    public void a(int field, long value) throws IOException {
        out.writeUInt64(field, value);
    }

    /** writeInt64 */
    public void b(int field, long value) throws IOException {
        out.writeInt64(field, value);
    }

    /** computeInt32Size */
    public static int b(int field, int value) {
        return CodedOutputByteBufferNano.computeInt32Size(field, value);
    }

    /** computeStringSize */
    public static int b(int field, String value) {
        return CodedOutputByteBufferNano.computeStringSize(field, value);
    }

    /** computeMessageSize */
    public static int b(int field, ax value) {
        return CodedOutputByteBufferNano.computeMessageSize(field, value);
    }

    /** computeBoolSize */
    public static int b(int field, boolean value) {
        return CodedOutputByteBufferNano.computeBoolSize(field, value);
    }

    /** computeFloatSize */
    public static int b(int field, float value) {
        return CodedOutputByteBufferNano.computeFloatSize(field, value);
    }

    /** computeStringSizeNoTag */
    public static int b(String value) {
        return CodedOutputByteBufferNano.computeStringSizeNoTag(value);
    }

    /** computeInt64Size */
    public static int c(int field, long value) {
        return CodedOutputByteBufferNano.computeInt64Size(field, value);
    }

    /** computeRawVarint64Size */
    public static int c(long value) {
        return CodedOutputByteBufferNano.computeRawVarint64Size(value);
    }
}
