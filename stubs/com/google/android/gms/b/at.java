package com.google.android.gms.b;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import java.io.IOException;

/**
 * Stand-in for the nano-protobuf runtime's CodedInputByteBufferNano, under the shrunk names the
 * message classes use; every call goes to protobuf-javanano's reader.
 */
public final class at {
    final CodedInputByteBufferNano in;

    at(CodedInputByteBufferNano in) {
        this.in = in;
    }

    /** readTag */
    public int a() throws IOException {
        return in.readTag();
    }

    /** readMessage */
    public void a(ax message) throws IOException {
        in.readMessage(message);
    }

    /** readFloat */
    public float c() throws IOException {
        return in.readFloat();
    }

    /** pushLimit */
    public int c(int byteLimit) throws IOException {
        return in.pushLimit(byteLimit);
    }

    /** readUInt64 */
    public long d() throws IOException {
        return in.readUInt64();
    }

    /** popLimit */
    public void d(int oldLimit) {
        in.popLimit(oldLimit);
    }

    /** readInt64 */
    public long e() throws IOException {
        return in.readInt64();
    }

    /** rewindToPosition */
    public void e(int position) {
        in.rewindToPosition(position);
    }

    /** readInt32 */
    public int f() throws IOException {
        return in.readInt32();
    }

    /** readBool */
    public boolean g() throws IOException {
        return in.readBool();
    }

    /** readString */
    public String h() throws IOException {
        return in.readString();
    }

    /** readRawVarint32 */
    public int i() throws IOException {
        return in.readRawVarint32();
    }

    /** getBytesUntilLimit */
    public int m() {
        return in.getBytesUntilLimit();
    }

    /** getPosition */
    public int o() {
        return in.getPosition();
    }
}
