package com.google.android.gms.b;

import com.google.protobuf.nano.InternalNano;

/**
 * Stand-in for the nano-protobuf runtime's InternalNano, under the shrunk names the message
 * classes use; each member is protobuf-javanano's own.
 */
public final class av {
    /** LAZY_INIT_LOCK */
    public static final Object a = InternalNano.LAZY_INIT_LOCK;

    private av() {
    }

    /** equals */
    public static boolean a(Object[] field1, Object[] field2) {
        return InternalNano.equals(field1, field2);
    }

    /** equals */
    public static boolean a(long[] field1, long[] field2) {
        return InternalNano.equals(field1, field2);
    }

    /** hashCode */
    public static int a(Object[] field) {
        return InternalNano.hashCode(field);
    }

    /** hashCode */
    public static int a(long[] field) {
        return InternalNano.hashCode(field);
    }
}
