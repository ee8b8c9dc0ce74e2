/*
 * Defines a tree of message classes that read themselves from an `at`, write themselves to an `au`
 * and report their encoded size, using numbered fields whose tags follow the protocol buffer rule
 * of field number times eight plus a wire type. d_2 holds a list of e_2 and is contained by no
 * other class here; each e_2 carries boxed scalar fields plus lists of b_2, g and a_2, each b_2
 * carries a list of c_2, and each a_2 carries two f objects that hold arrays of longs. Every class
 * resets itself to nulls and shared empty arrays in its constructor, then parses by looping over
 * tags until tag 0 or until az.a returns false for a tag it has no case for. Writing and sizing
 * visit only non-null fields and hand on to ax last. In each class the writer and the size method
 * must visit the same fields under the same numbers, and equals and hashCode must cover the same
 * fields.
 */
package com.google.android.gms.b;

import java.io.IOException;

/**
 * al has no members of its own; it only groups the message classes below, so each one is reached
 * as al.X.
 */
public interface al {
    /**
     * Holds a list of e_2 records under field 1. Parsing appends to the list rather than replacing
     * it, so parsing twice into one instance keeps the records from the first pass ahead of the
     * new ones.
     */
    public static final class d_2 extends ax {
        /**
         * Set to the shared empty array from e_2.a() on reset rather than to null; the writer and
         * size code still check for null, so a caller setting it to null is treated like an empty
         * list.
         */
        public e_2[] a;

        public d_2() {
            a();
        }

        /**
         * Returns this for chaining, and the constructor calls it so a new d_2 starts with an
         * empty list. Calling it again drops parsed records by pointing the field back at the
         * shared array, leaving the old array untouched.
         */
        public d_2 a() {
            this.a = e_2.a();
            this.B = -1;
            return this;
        }

        /**
         * Reads tags until tag 0, or until az.a returns false for a tag with no case, and then
         * returns this. Tag 10 is field 1 in length-delimited form (1 * 8 + 2), matching the
         * writer's output.a(1, element).
         */
        public d_2 a(at input) throws IOException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        break;
                    case 10: {
                        // az.b is given the tag and returns how many elements this run holds; the
                        // new array is sized for the old elements plus these. Example: with 2
                        // records already parsed and a count of 3, newArray has length 5, slots 0
                        // and 1 are copied and slots 2 to 4 are filled below.
                        int count = az.b(input, 10);
                        int length = this.a == null ? 0 : this.a.length;
                        e_2[] newArray = new e_2[(count + length)];
                        if (length != 0) {
                            System.arraycopy(this.a, 0, newArray, 0, length);
                        }
                        // Every slot but the last is followed by input.a(), the same call that
                        // reads a tag at the top of the loop, so the tag between two elements of
                        // the run is consumed here. The last slot skips that call and leaves the
                        // next tag for the outer loop; in the example, slots 2 and 3 get the extra
                        // call and slot 4 does not.
                        for (int i2 = length; i2 < newArray.length - 1; i2++) {
                            newArray[i2] = new e_2();
                            input.a(newArray[i2]);
                            input.a();
                        }
                        newArray[newArray.length - 1] = new e_2();
                        input.a(newArray[newArray.length - 1]);
                        // The field is replaced only after the whole run is read, so if a read
                        // throws midway the field still refers to the old array.
                        this.a = newArray;
                        continue;
                    }
                    default:
                        // A tag without a case goes to az.a; a false result ends parsing just as
                        // tag 0 does, while true keeps the loop going, so tags this class does not
                        // list do not stop the message by themselves.
                        if (!az.a(input, tag)) {
                            break;
                        }
                        continue;
                }
                return this;
            }
        }

        @Override
        public ax b(at input) throws IOException {
            return a(input);
        }

        @Override
        public void a(au output) throws IOException {
            if (this.a != null && this.a.length > 0) {
                for (int i = 0; i < this.a.length; i++) {
                    e_2 element = this.a[i];
                    if (element != null) {
                        output.a(1, element);
                    }
                }
            }
            super.a(output);
        }

        @Override
        protected int c() {
            // Starts from the count ax gives and adds au.b(1, element) for each non-null record;
            // any change to the fields written in a(au) must be made here too.
            int size = super.c();
            if (this.a == null || this.a.length <= 0) {
                return size;
            }
            for (int i = 0; i < this.a.length; i++) {
                e_2 element = this.a[i];
                if (element != null) {
                    size += au.b(1, element);
                }
            }
            return size;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof d_2)) {
                return false;
            }
            d_2 other = (d_2) o;
            if (av.a(this.a, other.a)) {
                return true;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Seeds with the class name's hash plus 527, multiplies by 31 and adds av.a of the
            // list. With a name hash of h the result is (h + 527) * 31 + av.a(a), and int overflow
            // simply wraps. Including the class name gives different classes with alike contents
            // different seeds.
            return ((getClass().getName().hashCode() + 527) * 31) + av.a(this.a);
        }
    }

    /**
     * Flat record of two Longs, two Strings and a Float under fields 1 to 5, held boxed so that
     * null fields are left out of the output; e_2 keeps a list of these under field 3.
     */
    public static final class g extends ax {
        /**
         * Shared zero-length array handed out by a(); the parsers copy into freshly allocated
         * arrays instead of storing into it, so every e_2 can point at this same instance as its
         * empty list.
         */
        private static volatile g[] f;
        public Long d;
        public String b;
        public String c;
        public Long a;
        public Float e;

        /**
         * Creates the shared array lazily with double-checked locking: the outer check skips the
         * lock once f is set, the inner check stops two racing threads from each creating one, and
         * the volatile field makes the stored array visible to other threads. The lock is the av.a
         * object, which the other classes here lock on too.
         */
        public static g[] a() {
            if (f == null) {
                synchronized (av.a) {
                    if (f == null) {
                        f = new g[0];
                    }
                }
            }
            return f;
        }

        public g() {
            b();
        }

        /**
         * Sets all five fields to null so nothing is written until a parse or a caller fills them;
         * called by the constructor and returns this for chaining.
         */
        public g b() {
            this.a = null;
            this.b = null;
            this.c = null;
            this.d = null;
            this.e = null;
            this.B = -1;
            return this;
        }

        /**
         * Tags are field number * 8 + wire type: 8 is field 1 (type 0) into a, 18 and 26 are
         * fields 2 and 3 (type 2) into b and c, 32 is field 4 into d, and 45 is field 5 with type
         * 5 (5 * 8 + 5) into e, read as a float through input.c(). A field seen twice keeps its
         * last value.
         */
        public g a(at input) throws IOException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        break;
                    case 8:
                        this.a = Long.valueOf(input.e());
                        continue;
                    case 18:
                        this.b = input.h();
                        continue;
                    case 26:
                        this.c = input.h();
                        continue;
                    case 32:
                        this.d = Long.valueOf(input.e());
                        continue;
                    case 45:
                        this.e = Float.valueOf(input.c());
                        continue;
                    default:
                        if (!az.a(input, tag)) {
                            break;
                        }
                        continue;
                }
                return this;
            }
        }

        @Override
        public ax b(at input) throws IOException {
            return a(input);
        }

        @Override
        public void a(au output) throws IOException {
            if (this.a != null) {
                output.b(1, this.a.longValue());
            }
            if (this.b != null) {
                output.a(2, this.b);
            }
            if (this.c != null) {
                output.a(3, this.c);
            }
            if (this.d != null) {
                output.b(4, this.d.longValue());
            }
            if (this.e != null) {
                output.a(5, this.e.floatValue());
            }
            super.a(output);
        }

        @Override
        protected int c() {
            int size = super.c();
            if (this.a != null) {
                size += au.c(1, this.a.longValue());
            }
            if (this.b != null) {
                size += au.b(2, this.b);
            }
            if (this.c != null) {
                size += au.b(3, this.c);
            }
            if (this.d != null) {
                size += au.c(4, this.d.longValue());
            }
            if (this.e != null) {
                return size + au.b(5, this.e.floatValue());
            }
            return size;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof g)) {
                return false;
            }
            g other = (g) o;
            if (this.a == null) {
                if (other.a != null) {
                    return false;
                }
            } else if (!this.a.equals(other.a)) {
                return false;
            }
            if (this.b == null) {
                if (other.b != null) {
                    return false;
                }
            } else if (!this.b.equals(other.b)) {
                return false;
            }
            if (this.c == null) {
                if (other.c != null) {
                    return false;
                }
            } else if (!this.c.equals(other.c)) {
                return false;
            }
            if (this.d == null) {
                if (other.d != null) {
                    return false;
                }
            } else if (!this.d.equals(other.d)) {
                return false;
            }
            if (this.e == null) {
                if (other.e != null) {
                    return false;
                }
            } else if (!this.e.equals(other.e)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Folds each field in as (running value + field hash) * 31 with 0 for null, in the
            // same order equals checks them; the last field is added without a final multiply.
            // hashCode2 is reused for the step that adds d, which leaves the result unchanged.
            int i = 0;
            int hashCode = (getClass().getName().hashCode() + 527) * 31;
            int hashCode2 = ((this.a == null ? 0 : this.a.hashCode()) + hashCode) * 31;
            int hashCode3 = ((this.b == null ? 0 : this.b.hashCode()) + hashCode2) * 31;
            int hashCode4 = ((this.c == null ? 0 : this.c.hashCode()) + hashCode3) * 31;
            hashCode2 = ((this.d == null ? 0 : this.d.hashCode()) + hashCode4) * 31;
            if (this.e != null) {
                i = this.e.hashCode();
            }
            return hashCode2 + i;
        }
    }

    /**
     * Holds two lists of longs under fields 1 and 2; a_2 carries two of these. The parser takes
     * each list either as one tagged value per element or as a packed run, but the writer produces
     * only the one-per-element form.
     */
    public static final class f extends ax {
        public long[] a;
        public long[] b;

        public f() {
            a();
        }

        public f a() {
            // Both lists start as az.b; parsing appends by copying into a freshly allocated array,
            // so this starting array is never stored into.
            this.a = az.b;
            this.b = az.b;
            this.B = -1;
            return this;
        }

        public f a(at input) throws IOException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        break;
                    // Tag 8 is field 1 as a single value (1 * 8 + 0); the run count from az.b is
                    // added to the current length, with input.a() consuming the tag between
                    // elements as in the message lists. Example: a holding 1 value and a count of
                    // 2 gives length 3, where slot 1 is read and followed by input.a() and slot 2
                    // is read alone.
                    case 8: {
                        int count = az.b(input, 8);
                        int i = this.a == null ? 0 : this.a.length;
                        long[] newArray = new long[(count + i)];
                        if (i != 0) {
                            System.arraycopy(this.a, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = input.d();
                            input.a();
                        }
                        newArray[i] = input.d();
                        this.a = newArray;
                        continue;
                    }
                    // Tag 10 is field 1 again, but length-delimited (1 * 8 + 2), so it carries
                    // several longs in one run with no tags between them.
                    case 10: {
                        // Packed values: count them first, then rewind and read them.
                        int limit = input.c(input.i());
                        // The position from input.o() is saved before counting and passed to
                        // input.e before filling, so the second pass reads exactly the values the
                        // first pass counted. The count arrLength then sizes the array exactly,
                        // and unlike the tag 8 case no input.a() runs between values.
                        int startPos = input.o();
                        int arrLength = 0;
                        // Counting continues while input.m() is positive, each input.d() consuming
                        // one value; a run of three longs leaves arrLength at 3.
                        while (input.m() > 0) {
                            input.d();
                            arrLength++;
                        }
                        input.e(startPos);
                        int i = this.a == null ? 0 : this.a.length;
                        long[] newArray = new long[(arrLength + i)];
                        if (i != 0) {
                            System.arraycopy(this.a, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length; i++) {
                            newArray[i] = input.d();
                        }
                        this.a = newArray;
                        // input.d receives the value that input.c returned at the start of this
                        // case, keeping the two calls paired around the packed run; the earlier
                        // entries of a stay ahead of the new ones.
                        input.d(limit);
                        continue;
                    }
                    // Field 2 as single values (2 * 8 + 0) into b, read the same way as tag 8
                    // reads into a.
                    case 16: {
                        int count = az.b(input, 16);
                        int i = this.b == null ? 0 : this.b.length;
                        long[] newArray = new long[(count + i)];
                        if (i != 0) {
                            System.arraycopy(this.b, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = input.d();
                            input.a();
                        }
                        newArray[i] = input.d();
                        this.b = newArray;
                        continue;
                    }
                    // Field 2 in packed form (2 * 8 + 2) into b, with the same count, rewind and
                    // fill steps as tag 10.
                    case 18: {
                        // Packed values: count them first, then rewind and read them.
                        int limit = input.c(input.i());
                        int startPos = input.o();
                        int arrLength = 0;
                        while (input.m() > 0) {
                            input.d();
                            arrLength++;
                        }
                        input.e(startPos);
                        int i = this.b == null ? 0 : this.b.length;
                        long[] newArray = new long[(arrLength + i)];
                        if (i != 0) {
                            System.arraycopy(this.b, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length; i++) {
                            newArray[i] = input.d();
                        }
                        this.b = newArray;
                        input.d(limit);
                        continue;
                    }
                    default:
                        if (!az.a(input, tag)) {
                            break;
                        }
                        continue;
                }
                return this;
            }
        }

        @Override
        public ax b(at input) throws IOException {
            return a(input);
        }

        @Override
        public void a(au output) throws IOException {
            if (this.a != null && this.a.length > 0) {
                for (int i = 0; i < this.a.length; i++) {
                    output.a(1, this.a[i]);
                }
            }
            if (this.b != null && this.b.length > 0) {
                for (int i = 0; i < this.b.length; i++) {
                    output.a(2, this.b[i]);
                }
            }
            super.a(output);
        }

        @Override
        protected int c() {
            int size = super.c();
            if (this.a != null && this.a.length > 0) {
                int dataSize = 0;
                for (int i = 0; i < this.a.length; i++) {
                    dataSize += au.c(this.a[i]);
                }
                size = (size + dataSize) + (this.a.length * 1);
            }
            if (this.b == null || this.b.length <= 0) {
                return size;
            }
            int dataSize2 = 0;
            for (int i2 = 0; i2 < this.b.length; i2++) {
                dataSize2 += au.c(this.b[i2]);
            }
            return (size + dataSize2) + (this.b.length * 1);
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof f)) {
                return false;
            }
            f other = (f) o;
            if (!av.a(this.a, other.a)) {
                return false;
            }
            if (av.a(this.b, other.b)) {
                return true;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Same seeding as the other classes: (name hash + 527) * 31, plus av.a(a), times 31,
            // plus av.a(b), following the order equals uses.
            return ((((getClass().getName().hashCode() + 527) * 31) + av.a(this.a)) * 31) + av.a(this.b);
        }
    }

    /**
     * Record with 24 boxed scalar fields and three lists: b_2 under field 2, g under field 3 and
     * a_2 under field 29; d_2 keeps a list of these. Field numbers 15 and 27 appear in neither the
     * parser nor the writer.
     */
    public static final class e_2 extends ax {
        /**
         * Shared zero-length array from a(), used by d_2 as its empty default; no parser here
         * stores into it.
         */
        private static volatile e_2[] C;
        public String i;
        public String p;
        public String s;
        public Boolean t;
        public Long f;
        public Long e;
        public g[] c;
        public Boolean z;
        public String u;
        public String n;
        public Long q;
        public String o;
        public b_2[] b;
        public String y;
        public Long d;
        public Long r;
        public a_2[] A;
        public Long v;
        public String x;
        /**
         * g_3 is field 26; equals and hashCode check it right after f rather than in field order,
         * and both use the same order.
         */
        public Long g_3;
        public Long h;
        public String j;
        public String k;
        public String l;
        public Integer m;
        public Integer w;
        public Integer a;

        public static e_2[] a() {
            if (C == null) {
                synchronized (av.a) {
                    if (C == null) {
                        C = new e_2[0];
                    }
                }
            }
            return C;
        }

        public e_2() {
            b();
        }

        /**
         * Tags are field * 8 + type, with type 0 for the Integer, Long and Boolean fields and type
         * 2 for Strings and lists. From field 16 on the tags reach 128 and above (16 * 8 + 2 =
         * 130), and tags for fields 15 and 27 have no case, so they go to az.a like any other
         * unlisted tag.
         */
        public e_2 a(at input) throws IOException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        break;
                    case 8:
                        this.a = Integer.valueOf(input.f());
                        continue;
                    case 18: {
                        // Tag 18 is the b_2 list (2 * 8 + 2); old elements are copied and the new
                        // run appended, with input.a() taking the tag between elements and none
                        // after the last.
                        int count = az.b(input, 18);
                        int length = this.b == null ? 0 : this.b.length;
                        b_2[] newArray = new b_2[(count + length)];
                        if (length != 0) {
                            System.arraycopy(this.b, 0, newArray, 0, length);
                        }
                        for (int i3 = length; i3 < newArray.length - 1; i3++) {
                            newArray[i3] = new b_2();
                            input.a(newArray[i3]);
                            input.a();
                        }
                        newArray[newArray.length - 1] = new b_2();
                        input.a(newArray[newArray.length - 1]);
                        this.b = newArray;
                        continue;
                    }
                    case 26: {
                        // Tag 26 is the g list (3 * 8 + 2), parsed with the same copy-and-append
                        // pattern, so g records from separate runs accumulate in one array.
                        int count = az.b(input, 26);
                        int length = this.c == null ? 0 : this.c.length;
                        g[] newArray = new g[(count + length)];
                        if (length != 0) {
                            System.arraycopy(this.c, 0, newArray, 0, length);
                        }
                        for (int i4 = length; i4 < newArray.length - 1; i4++) {
                            newArray[i4] = new g();
                            input.a(newArray[i4]);
                            input.a();
                        }
                        newArray[newArray.length - 1] = new g();
                        input.a(newArray[newArray.length - 1]);
                        this.c = newArray;
                        continue;
                    }
                    case 32:
                        this.d = Long.valueOf(input.e());
                        continue;
                    case 40:
                        this.e = Long.valueOf(input.e());
                        continue;
                    case 48:
                        this.f = Long.valueOf(input.e());
                        continue;
                    case 56:
                        this.h = Long.valueOf(input.e());
                        continue;
                    case 66:
                        this.i = input.h();
                        continue;
                    case 74:
                        this.j = input.h();
                        continue;
                    case 82:
                        this.k = input.h();
                        continue;
                    case 90:
                        this.l = input.h();
                        continue;
                    case 96:
                        this.m = Integer.valueOf(input.f());
                        continue;
                    case 106:
                        this.n = input.h();
                        continue;
                    case 114:
                        this.o = input.h();
                        continue;
                    case 130:
                        this.p = input.h();
                        continue;
                    case 136:
                        this.q = Long.valueOf(input.e());
                        continue;
                    case 144:
                        this.r = Long.valueOf(input.e());
                        continue;
                    case 154:
                        this.s = input.h();
                        continue;
                    case 160:
                        this.t = input.g();
                        continue;
                    case 170:
                        this.u = input.h();
                        continue;
                    case 176:
                        this.v = Long.valueOf(input.e());
                        continue;
                    case 184:
                        this.w = Integer.valueOf(input.f());
                        continue;
                    case 194:
                        this.x = input.h();
                        continue;
                    case 202:
                        this.y = input.h();
                        continue;
                    case 208:
                        this.g_3 = Long.valueOf(input.e());
                        continue;
                    case 224:
                        this.z = input.g();
                        continue;
                    case 234: {
                        // Tag 234 is field 29 (29 * 8 + 2), the a_2 list, appended the same way as
                        // tags 18 and 26.
                        int count = az.b(input, 234);
                        int length = this.A == null ? 0 : this.A.length;
                        a_2[] newArray = new a_2[(count + length)];
                        if (length != 0) {
                            System.arraycopy(this.A, 0, newArray, 0, length);
                        }
                        for (int i5 = length; i5 < newArray.length - 1; i5++) {
                            newArray[i5] = new a_2();
                            input.a(newArray[i5]);
                            input.a();
                        }
                        newArray[newArray.length - 1] = new a_2();
                        input.a(newArray[newArray.length - 1]);
                        this.A = newArray;
                        continue;
                    }
                    default:
                        if (!az.a(input, tag)) {
                            break;
                        }
                        continue;
                }
                return this;
            }
        }

        @Override
        public ax b(at input) throws IOException {
            return a(input);
        }

        @Override
        public void a(au output) throws IOException {
            if (this.a != null) {
                output.a(1, this.a.intValue());
            }
            if (this.b != null && this.b.length > 0) {
                for (int i = 0; i < this.b.length; i++) {
                    b_2 element = this.b[i];
                    if (element != null) {
                        output.a(2, element);
                    }
                }
            }
            if (this.c != null && this.c.length > 0) {
                for (int i2 = 0; i2 < this.c.length; i2++) {
                    g element2 = this.c[i2];
                    if (element2 != null) {
                        output.a(3, element2);
                    }
                }
            }
            if (this.d != null) {
                output.b(4, this.d.longValue());
            }
            if (this.e != null) {
                output.b(5, this.e.longValue());
            }
            if (this.f != null) {
                output.b(6, this.f.longValue());
            }
            if (this.h != null) {
                output.b(7, this.h.longValue());
            }
            if (this.i != null) {
                output.a(8, this.i);
            }
            if (this.j != null) {
                output.a(9, this.j);
            }
            if (this.k != null) {
                output.a(10, this.k);
            }
            if (this.l != null) {
                output.a(11, this.l);
            }
            if (this.m != null) {
                output.a(12, this.m.intValue());
            }
            if (this.n != null) {
                output.a(13, this.n);
            }
            if (this.o != null) {
                output.a(14, this.o);
            }
            if (this.p != null) {
                output.a(16, this.p);
            }
            if (this.q != null) {
                output.b(17, this.q.longValue());
            }
            if (this.r != null) {
                output.b(18, this.r.longValue());
            }
            if (this.s != null) {
                output.a(19, this.s);
            }
            if (this.t != null) {
                output.a(20, this.t.booleanValue());
            }
            if (this.u != null) {
                output.a(21, this.u);
            }
            if (this.v != null) {
                output.b(22, this.v.longValue());
            }
            if (this.w != null) {
                output.a(23, this.w.intValue());
            }
            if (this.x != null) {
                output.a(24, this.x);
            }
            if (this.y != null) {
                output.a(25, this.y);
            }
            if (this.g_3 != null) {
                output.b(26, this.g_3.longValue());
            }
            if (this.z != null) {
                output.a(28, this.z.booleanValue());
            }
            if (this.A != null && this.A.length > 0) {
                for (int i3 = 0; i3 < this.A.length; i3++) {
                    a_2 element3 = this.A[i3];
                    if (element3 != null) {
                        output.a(29, element3);
                    }
                }
            }
            super.a(output);
        }

        @Override
        protected int c() {
            // Must list exactly the fields a(au) writes under the same numbers: Integers, Strings,
            // Booleans and nested records are sized with au.b and Longs with au.c.
            int size = super.c();
            if (this.a != null) {
                size += au.b(1, this.a.intValue());
            }
            if (this.b != null && this.b.length > 0) {
                for (int i = 0; i < this.b.length; i++) {
                    b_2 element = this.b[i];
                    if (element != null) {
                        size += au.b(2, element);
                    }
                }
            }
            if (this.c != null && this.c.length > 0) {
                for (int i2 = 0; i2 < this.c.length; i2++) {
                    g element2 = this.c[i2];
                    if (element2 != null) {
                        size += au.b(3, element2);
                    }
                }
            }
            if (this.d != null) {
                size += au.c(4, this.d.longValue());
            }
            if (this.e != null) {
                size += au.c(5, this.e.longValue());
            }
            if (this.f != null) {
                size += au.c(6, this.f.longValue());
            }
            if (this.h != null) {
                size += au.c(7, this.h.longValue());
            }
            if (this.i != null) {
                size += au.b(8, this.i);
            }
            if (this.j != null) {
                size += au.b(9, this.j);
            }
            if (this.k != null) {
                size += au.b(10, this.k);
            }
            if (this.l != null) {
                size += au.b(11, this.l);
            }
            if (this.m != null) {
                size += au.b(12, this.m.intValue());
            }
            if (this.n != null) {
                size += au.b(13, this.n);
            }
            if (this.o != null) {
                size += au.b(14, this.o);
            }
            if (this.p != null) {
                size += au.b(16, this.p);
            }
            if (this.q != null) {
                size += au.c(17, this.q.longValue());
            }
            if (this.r != null) {
                size += au.c(18, this.r.longValue());
            }
            if (this.s != null) {
                size += au.b(19, this.s);
            }
            if (this.t != null) {
                size += au.b(20, this.t.booleanValue());
            }
            if (this.u != null) {
                size += au.b(21, this.u);
            }
            if (this.v != null) {
                size += au.c(22, this.v.longValue());
            }
            if (this.w != null) {
                size += au.b(23, this.w.intValue());
            }
            if (this.x != null) {
                size += au.b(24, this.x);
            }
            if (this.y != null) {
                size += au.b(25, this.y);
            }
            if (this.g_3 != null) {
                size += au.c(26, this.g_3.longValue());
            }
            if (this.z != null) {
                size += au.b(28, this.z.booleanValue());
            }
            // Returning early when A is null or empty gives the same total as running the loop
            // over no elements.
            if (this.A == null || this.A.length <= 0) {
                return size;
            }
            for (int i3 = 0; i3 < this.A.length; i3++) {
                a_2 element3 = this.A[i3];
                if (element3 != null) {
                    size += au.b(29, element3);
                }
            }
            return size;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof e_2)) {
                return false;
            }
            e_2 other = (e_2) o;
            if (this.a == null) {
                if (other.a != null) {
                    return false;
                }
            } else if (!this.a.equals(other.a)) {
                return false;
            }
            if (!av.a(this.b, other.b)) {
                return false;
            }
            if (!av.a(this.c, other.c)) {
                return false;
            }
            if (this.d == null) {
                if (other.d != null) {
                    return false;
                }
            } else if (!this.d.equals(other.d)) {
                return false;
            }
            if (this.e == null) {
                if (other.e != null) {
                    return false;
                }
            } else if (!this.e.equals(other.e)) {
                return false;
            }
            if (this.f == null) {
                if (other.f != null) {
                    return false;
                }
            } else if (!this.f.equals(other.f)) {
                return false;
            }
            if (this.g_3 == null) {
                if (other.g_3 != null) {
                    return false;
                }
            } else if (!this.g_3.equals(other.g_3)) {
                return false;
            }
            if (this.h == null) {
                if (other.h != null) {
                    return false;
                }
            } else if (!this.h.equals(other.h)) {
                return false;
            }
            if (this.i == null) {
                if (other.i != null) {
                    return false;
                }
            } else if (!this.i.equals(other.i)) {
                return false;
            }
            if (this.j == null) {
                if (other.j != null) {
                    return false;
                }
            } else if (!this.j.equals(other.j)) {
                return false;
            }
            if (this.k == null) {
                if (other.k != null) {
                    return false;
                }
            } else if (!this.k.equals(other.k)) {
                return false;
            }
            if (this.l == null) {
                if (other.l != null) {
                    return false;
                }
            } else if (!this.l.equals(other.l)) {
                return false;
            }
            if (this.m == null) {
                if (other.m != null) {
                    return false;
                }
            } else if (!this.m.equals(other.m)) {
                return false;
            }
            if (this.n == null) {
                if (other.n != null) {
                    return false;
                }
            } else if (!this.n.equals(other.n)) {
                return false;
            }
            if (this.o == null) {
                if (other.o != null) {
                    return false;
                }
            } else if (!this.o.equals(other.o)) {
                return false;
            }
            if (this.p == null) {
                if (other.p != null) {
                    return false;
                }
            } else if (!this.p.equals(other.p)) {
                return false;
            }
            if (this.q == null) {
                if (other.q != null) {
                    return false;
                }
            } else if (!this.q.equals(other.q)) {
                return false;
            }
            if (this.r == null) {
                if (other.r != null) {
                    return false;
                }
            } else if (!this.r.equals(other.r)) {
                return false;
            }
            if (this.s == null) {
                if (other.s != null) {
                    return false;
                }
            } else if (!this.s.equals(other.s)) {
                return false;
            }
            if (this.t == null) {
                if (other.t != null) {
                    return false;
                }
            } else if (!this.t.equals(other.t)) {
                return false;
            }
            if (this.u == null) {
                if (other.u != null) {
                    return false;
                }
            } else if (!this.u.equals(other.u)) {
                return false;
            }
            if (this.v == null) {
                if (other.v != null) {
                    return false;
                }
            } else if (!this.v.equals(other.v)) {
                return false;
            }
            if (this.w == null) {
                if (other.w != null) {
                    return false;
                }
            } else if (!this.w.equals(other.w)) {
                return false;
            }
            if (this.x == null) {
                if (other.x != null) {
                    return false;
                }
            } else if (!this.x.equals(other.x)) {
                return false;
            }
            if (this.y == null) {
                if (other.y != null) {
                    return false;
                }
            } else if (!this.y.equals(other.y)) {
                return false;
            }
            if (this.z == null) {
                if (other.z != null) {
                    return false;
                }
            } else if (!this.z.equals(other.z)) {
                return false;
            }
            if (av.a(this.A, other.A)) {
                return true;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Lists b and c are folded in right after a: with seed s = (name hash + 527) * 31, the
            // value is ((s + hash(a)) * 31 + av.a(b)) * 31 + av.a(c), then times 31 before d is
            // added.
            int hashCode = (getClass().getName().hashCode() + 527) * 31;
            int hashCode2 = ((((this.a == null ? 0 : this.a.hashCode()) + hashCode) * 31 + av.a(this.b)) * 31 + av.a(this.c)) * 31;
            int hashCode3 = ((this.d == null ? 0 : this.d.hashCode()) + hashCode2) * 31;
            int hashCode4 = ((this.e == null ? 0 : this.e.hashCode()) + hashCode3) * 31;
            int hashCode5 = ((this.f == null ? 0 : this.f.hashCode()) + hashCode4) * 31;
            int hashCode6 = ((this.g_3 == null ? 0 : this.g_3.hashCode()) + hashCode5) * 31;
            int hashCode7 = ((this.h == null ? 0 : this.h.hashCode()) + hashCode6) * 31;
            int hashCode8 = ((this.i == null ? 0 : this.i.hashCode()) + hashCode7) * 31;
            int hashCode9 = ((this.j == null ? 0 : this.j.hashCode()) + hashCode8) * 31;
            int hashCode10 = ((this.k == null ? 0 : this.k.hashCode()) + hashCode9) * 31;
            int hashCode11 = ((this.l == null ? 0 : this.l.hashCode()) + hashCode10) * 31;
            int hashCode12 = ((this.m == null ? 0 : this.m.hashCode()) + hashCode11) * 31;
            int hashCode13 = ((this.n == null ? 0 : this.n.hashCode()) + hashCode12) * 31;
            int hashCode14 = ((this.o == null ? 0 : this.o.hashCode()) + hashCode13) * 31;
            int hashCode15 = ((this.p == null ? 0 : this.p.hashCode()) + hashCode14) * 31;
            int hashCode16 = ((this.q == null ? 0 : this.q.hashCode()) + hashCode15) * 31;
            int hashCode17 = ((this.r == null ? 0 : this.r.hashCode()) + hashCode16) * 31;
            int hashCode18 = ((this.s == null ? 0 : this.s.hashCode()) + hashCode17) * 31;
            int hashCode19 = ((this.t == null ? 0 : this.t.hashCode()) + hashCode18) * 31;
            int hashCode20 = ((this.u == null ? 0 : this.u.hashCode()) + hashCode19) * 31;
            int hashCode21 = ((this.v == null ? 0 : this.v.hashCode()) + hashCode20) * 31;
            int hashCode22 = ((this.w == null ? 0 : this.w.hashCode()) + hashCode21) * 31;
            int hashCode23 = ((this.x == null ? 0 : this.x.hashCode()) + hashCode22) * 31;
            return (((this.y == null ? 0 : this.y.hashCode()) + hashCode23) * 31 + (this.z != null ? this.z.hashCode() : 0)) * 31 + av.a(this.A);
        }

        /**
         * Scalars go to null and the three lists to the shared empty arrays of b_2, g and a_2, so
         * code reading a list after reset sees length 0 rather than null.
         */
        public e_2 b() {
            this.a = null;
            this.b = b_2.a();
            this.c = g.a();
            this.d = null;
            this.e = null;
            this.f = null;
            this.g_3 = null;
            this.h = null;
            this.i = null;
            this.j = null;
            this.k = null;
            this.l = null;
            this.m = null;
            this.n = null;
            this.o = null;
            this.p = null;
            this.q = null;
            this.r = null;
            this.s = null;
            this.t = null;
            this.u = null;
            this.v = null;
            this.w = null;
            this.x = null;
            this.y = null;
            this.z = null;
            this.A = a_2.a();
            this.B = -1;
            return this;
        }
    }

    /**
     * Record with two Strings, a Long and a Float under fields 1 to 4; b_2 keeps a list of these
     * under field 1.
     */
    public static final class c_2 extends ax {
        private static volatile c_2[] e;
        public String a;
        public Long c;
        public String b;
        public Float d;

        public static c_2[] a() {
            if (e == null) {
                synchronized (av.a) {
                    if (e == null) {
                        e = new c_2[0];
                    }
                }
            }
            return e;
        }

        public c_2() {
            b();
        }

        public c_2 b() {
            this.a = null;
            this.b = null;
            this.c = null;
            this.d = null;
            this.B = -1;
            return this;
        }

        /**
         * Tags 10 and 18 are the Strings (fields 1 and 2, type 2), 24 is the Long (3 * 8 + 0), and
         * 37 is field 4 with type 5 (4 * 8 + 5), read as a float through input.c().
         */
        public c_2 a(at input) throws IOException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        break;
                    case 10:
                        this.a = input.h();
                        continue;
                    case 18:
                        this.b = input.h();
                        continue;
                    case 24:
                        this.c = Long.valueOf(input.e());
                        continue;
                    case 37:
                        this.d = Float.valueOf(input.c());
                        continue;
                    default:
                        if (!az.a(input, tag)) {
                            break;
                        }
                        continue;
                }
                return this;
            }
        }

        @Override
        public ax b(at input) throws IOException {
            return a(input);
        }

        @Override
        public void a(au output) throws IOException {
            if (this.a != null) {
                output.a(1, this.a);
            }
            if (this.b != null) {
                output.a(2, this.b);
            }
            if (this.c != null) {
                output.b(3, this.c.longValue());
            }
            if (this.d != null) {
                output.a(4, this.d.floatValue());
            }
            super.a(output);
        }

        @Override
        protected int c() {
            int size = super.c();
            if (this.a != null) {
                size += au.b(1, this.a);
            }
            if (this.b != null) {
                size += au.b(2, this.b);
            }
            if (this.c != null) {
                size += au.c(3, this.c.longValue());
            }
            if (this.d != null) {
                return size + au.b(4, this.d.floatValue());
            }
            return size;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof c_2)) {
                return false;
            }
            c_2 other = (c_2) o;
            if (this.a == null) {
                if (other.a != null) {
                    return false;
                }
            } else if (!this.a.equals(other.a)) {
                return false;
            }
            if (this.b == null) {
                if (other.b != null) {
                    return false;
                }
            } else if (!this.b.equals(other.b)) {
                return false;
            }
            if (this.c == null) {
                if (other.c != null) {
                    return false;
                }
            } else if (!this.c.equals(other.c)) {
                return false;
            }
            if (this.d == null) {
                if (other.d != null) {
                    return false;
                }
            } else if (!this.d.equals(other.d)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Folds a, b and c as (running + hash) * 31 with 0 for null and adds d's hash last
            // without a multiply.
            int i = 0;
            int hashCode = (getClass().getName().hashCode() + 527) * 31;
            int hashCode2 = ((this.a == null ? 0 : this.a.hashCode()) + hashCode) * 31;
            int hashCode3 = ((this.b == null ? 0 : this.b.hashCode()) + hashCode2) * 31;
            int hashCode4 = ((this.c == null ? 0 : this.c.hashCode()) + hashCode3) * 31;
            if (this.d != null) {
                i = this.d.hashCode();
            }
            return hashCode4 + i;
        }
    }

    /**
     * Record with a list of c_2 under field 1 and boxed scalars under fields 2 to 5; e_2 keeps a
     * list of these under field 2.
     */
    public static final class b_2 extends ax {
        private static volatile b_2[] f;
        public Long d;
        public String b;
        public Integer e;
        public c_2[] a;
        public Long c;

        public static b_2[] a() {
            if (f == null) {
                synchronized (av.a) {
                    if (f == null) {
                        f = new b_2[0];
                    }
                }
            }
            return f;
        }

        public b_2() {
            b();
        }

        public b_2 a(at input) throws IOException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        break;
                    // Same append pattern as d_2 uses, here for c_2 elements; the counter i first
                    // holds the run count from az.b and is then reused as the slot index starting
                    // at the old length.
                    case 10: {
                        int i = az.b(input, 10);
                        int length = this.a == null ? 0 : this.a.length;
                        c_2[] sampleArr = new c_2[(i + length)];
                        if (length != 0) {
                            System.arraycopy(this.a, 0, sampleArr, 0, length);
                        }
                        for (i = length; i < sampleArr.length - 1; i++) {
                            sampleArr[i] = new c_2();
                            input.a(sampleArr[i]);
                            input.a();
                        }
                        sampleArr[sampleArr.length - 1] = new c_2();
                        input.a(sampleArr[sampleArr.length - 1]);
                        this.a = sampleArr;
                        continue;
                    }
                    case 18:
                        this.b = input.h();
                        continue;
                    case 24:
                        this.c = Long.valueOf(input.e());
                        continue;
                    case 32:
                        this.d = Long.valueOf(input.e());
                        continue;
                    case 40:
                        this.e = Integer.valueOf(input.f());
                        continue;
                    default:
                        if (!az.a(input, tag)) {
                            break;
                        }
                        continue;
                }
                return this;
            }
        }

        @Override
        public ax b(at input) throws IOException {
            return a(input);
        }

        @Override
        public void a(au output) throws IOException {
            if (this.a != null && this.a.length > 0) {
                for (int i = 0; i < this.a.length; i++) {
                    c_2 element = this.a[i];
                    if (element != null) {
                        output.a(1, element);
                    }
                }
            }
            if (this.b != null) {
                output.a(2, this.b);
            }
            if (this.c != null) {
                output.b(3, this.c.longValue());
            }
            if (this.d != null) {
                output.b(4, this.d.longValue());
            }
            if (this.e != null) {
                output.a(5, this.e.intValue());
            }
            super.a(output);
        }

        @Override
        protected int c() {
            int size = super.c();
            if (this.a != null && this.a.length > 0) {
                for (int i = 0; i < this.a.length; i++) {
                    c_2 element = this.a[i];
                    if (element != null) {
                        size += au.b(1, element);
                    }
                }
            }
            if (this.b != null) {
                size += au.b(2, this.b);
            }
            if (this.c != null) {
                size += au.c(3, this.c.longValue());
            }
            if (this.d != null) {
                size += au.c(4, this.d.longValue());
            }
            if (this.e != null) {
                return size + au.b(5, this.e.intValue());
            }
            return size;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof b_2)) {
                return false;
            }
            b_2 other = (b_2) o;
            if (!av.a(this.a, other.a)) {
                return false;
            }
            if (this.b == null) {
                if (other.b != null) {
                    return false;
                }
            } else if (!this.b.equals(other.b)) {
                return false;
            }
            if (this.c == null) {
                if (other.c != null) {
                    return false;
                }
            } else if (!this.c.equals(other.c)) {
                return false;
            }
            if (this.d == null) {
                if (other.d != null) {
                    return false;
                }
            } else if (!this.d.equals(other.d)) {
                return false;
            }
            if (this.e == null) {
                if (other.e != null) {
                    return false;
                }
            } else if (!this.e.equals(other.e)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // av.a(a) enters right after the seed because the list is checked first in equals;
            // hashCode2 is reused for the d step without changing the result.
            int i = 0;
            int hashCode = (((getClass().getName().hashCode() + 527) * 31) + av.a(this.a)) * 31;
            int hashCode2 = ((this.b == null ? 0 : this.b.hashCode()) + hashCode) * 31;
            int hashCode3 = ((this.c == null ? 0 : this.c.hashCode()) + hashCode2) * 31;
            hashCode2 = ((this.d == null ? 0 : this.d.hashCode()) + hashCode3) * 31;
            if (this.e != null) {
                i = this.e.hashCode();
            }
            return hashCode2 + i;
        }

        /**
         * The list goes to c_2's shared empty array and the scalars to null, so a fresh b_2 writes
         * nothing.
         */
        public b_2 b() {
            this.a = c_2.a();
            this.b = null;
            this.c = null;
            this.d = null;
            this.e = null;
            this.B = -1;
            return this;
        }
    }

    /**
     * Record with an Integer, a Boolean and two nested f objects under fields 1 to 4; e_2 keeps a
     * list of these under field 29.
     */
    public static final class a_2 extends ax {
        private static volatile a_2[] e;
        public Integer a;
        public Boolean d;
        public f b;
        public f c;

        public static a_2[] a() {
            if (e == null) {
                synchronized (av.a) {
                    if (e == null) {
                        e = new a_2[0];
                    }
                }
            }
            return e;
        }

        public a_2() {
            b();
        }

        public a_2 a(at input) throws IOException {
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        break;
                    case 8:
                        this.a = Integer.valueOf(input.f());
                        continue;
                    case 18:
                        // Creates the f only the first time tag 18 appears; later occurrences
                        // parse into the same object instead of a new one. Tag 26 treats field c
                        // the same way.
                        if (this.b == null) {
                            this.b = new f();
                        }
                        input.a(this.b);
                        continue;
                    case 26:
                        if (this.c == null) {
                            this.c = new f();
                        }
                        input.a(this.c);
                        continue;
                    case 32:
                        this.d = input.g();
                        continue;
                    default:
                        if (!az.a(input, tag)) {
                            break;
                        }
                        continue;
                }
                return this;
            }
        }

        @Override
        public ax b(at input) throws IOException {
            return a(input);
        }

        @Override
        public void a(au output) throws IOException {
            if (this.a != null) {
                output.a(1, this.a.intValue());
            }
            if (this.b != null) {
                output.a(2, this.b);
            }
            if (this.c != null) {
                output.a(3, this.c);
            }
            if (this.d != null) {
                output.a(4, this.d.booleanValue());
            }
            super.a(output);
        }

        @Override
        protected int c() {
            int size = super.c();
            if (this.a != null) {
                size += au.b(1, this.a.intValue());
            }
            if (this.b != null) {
                size += au.b(2, this.b);
            }
            if (this.c != null) {
                size += au.b(3, this.c);
            }
            if (this.d != null) {
                return size + au.b(4, this.d.booleanValue());
            }
            return size;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof a_2)) {
                return false;
            }
            a_2 other = (a_2) o;
            if (this.a == null) {
                if (other.a != null) {
                    return false;
                }
            } else if (!this.a.equals(other.a)) {
                return false;
            }
            if (this.b == null) {
                if (other.b != null) {
                    return false;
                }
            } else if (!this.b.equals(other.b)) {
                return false;
            }
            if (this.c == null) {
                if (other.c != null) {
                    return false;
                }
            } else if (!this.c.equals(other.c)) {
                return false;
            }
            if (this.d == null) {
                if (other.d != null) {
                    return false;
                }
            } else if (!this.d.equals(other.d)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int i = 0;
            int hashCode = (getClass().getName().hashCode() + 527) * 31;
            int hashCode2 = ((this.a == null ? 0 : this.a.hashCode()) + hashCode) * 31;
            int hashCode3 = ((this.b == null ? 0 : this.b.hashCode()) + hashCode2) * 31;
            hashCode2 = ((this.c == null ? 0 : this.c.hashCode()) + hashCode3) * 31;
            if (this.d != null) {
                i = this.d.hashCode();
            }
            return hashCode2 + i;
        }

        /**
         * Both nested f fields become null rather than empty f objects, so the writer leaves out
         * fields 2 and 3 until a parse or a caller sets them.
         */
        public a_2 b() {
            this.a = null;
            this.b = null;
            this.c = null;
            this.d = null;
            this.B = -1;
            return this;
        }
    }
}
