/*
 * Defines six message types that write themselves field by field, report their encoded size, read
 * themselves back from tagged input and compare by value, following the protocol buffer wire
 * format. They nest: Batch holds a code plus repeated Header2 and Envelope entries, Envelope holds
 * repeated Request entries and a ClientInfo, Header2 holds one Request, and Request holds a
 * Preferences and a ClientInfo. In each class the constructor calls clear(), a(au) emits the set
 * fields in field-number order before calling super.a, c() adds up the same fields, and b(at)
 * hands off to mergeFrom. mergeFrom loops on tag values until it reads a 0 or a tag for which az.a
 * returns false. Batch, Envelope, Request and Header2 each keep a lazily created zero-length array
 * of their own type, and clear() gives repeated message fields these shared arrays rather than
 * null.
 */
package com.google.android.gms.profile;

import com.google.android.gms.b.at;
import com.google.android.gms.b.au;
import com.google.android.gms.b.av;
import com.google.android.gms.b.ax;
import com.google.android.gms.b.az;
import java.io.IOException;

/**
 * Nano protocol buffer messages.
 */
public interface ProtoMessages {

    /**
     * No other type in this interface holds a Batch. Field 1 is an optional integer code, field 2
     * repeats Header2 and field 3 repeats Envelope. Repeated fields grow on each occurrence read
     * rather than being replaced, so reading twice into one instance without clear() appends.
     */
    public static final class Batch extends ax {

        public Integer code;
        /**
         * Starts as the shared Header2.emptyArray(); mergeFrom replaces it with a longer copy each
         * time field 2 arrives.
         */
        public Header2[] headers;
        public Envelope[] envelopes;
        /**
         * Zero-length array handed out by emptyArray(); volatile so a thread that sees it non-null
         * also sees a fully built array.
         */
        private static volatile Batch[] cache;

        /**
         * Uses double-checked locking: the unsynchronized null check skips the lock once the array
         * exists, and the second check inside the lock keeps two racing threads from each storing
         * their own instance. A zero-length array has no elements to change, so one instance can
         * be handed to every caller.
         */
        public static Batch[] emptyArray() {
            // Lazily initializes the empty array
            if (cache == null) {
                synchronized (av.a) {
                    if (cache == null) {
                        cache = new Batch[0];
                    }
                }
            }
            return cache;
        }

        public Batch() {
            clear();
        }

        /**
         * Resets every field to its unset state and returns this for chaining; the constructor
         * relies on it, so a new Batch has a null code and empty, non-null header and envelope
         * arrays.
         */
        public Batch clear() {
            code = null;
            headers = Header2.emptyArray();
            envelopes = Envelope.emptyArray();
            // Each clear() in this file ends with this assignment to the inherited B, so a cleared
            // message matches a newly built one.
            B = -1;
            return this;
        }

        /**
         * Emits code as field 1, then each non-null header as field 2 and each non-null envelope
         * as field 3, keeping array order; a null code or a null or empty array emits nothing for
         * that field. The inherited super.a(output) runs last, after the declared fields.
         */
        @Override
        public void a(au output) throws IOException {
            if (this.code != null) {
                output.a(1, this.code);
            }
            if (this.headers != null && this.headers.length > 0) {
                for (int i = 0; i < this.headers.length; i++) {
                    Header2 element = this.headers[i];
                    if (element != null) {
                        output.a(2, element);
                    }
                }
            }
            if (this.envelopes != null && this.envelopes.length > 0) {
                for (int i = 0; i < this.envelopes.length; i++) {
                    Envelope element = this.envelopes[i];
                    if (element != null) {
                        output.a(3, element);
                    }
                }
            }
            super.a(output);
        }

        /**
         * Returns the inherited size plus a term for each field that a(au) would emit, using the
         * same null and empty checks; if one of these two methods changes which fields or elements
         * it handles, the other needs the same change or the two no longer describe the same
         * content.
         */
        @Override
        protected int c() {
            int size = super.c();
            if (this.code != null) {
                size += au.b(1, this.code);
            }
            if (this.headers != null && this.headers.length > 0) {
                for (int i = 0; i < this.headers.length; i++) {
                    Header2 element = this.headers[i];
                    if (element != null) {
                        size += au.b(2, element);
                    }
                }
            }
            if (this.envelopes != null && this.envelopes.length > 0) {
                for (int i = 0; i < this.envelopes.length; i++) {
                    Envelope element = this.envelopes[i];
                    if (element != null) {
                        size += au.b(3, element);
                    }
                }
            }
            return size;
        }

        /**
         * Lets the base type read into a Batch; it only returns mergeFrom(input), typed as the
         * base class.
         */
        @Override
        public ax b(at input) throws IOException {
            return mergeFrom(input);
        }

        /**
         * Merges onto the current contents instead of resetting them: a scalar field keeps the
         * last value read, while each repeated-field occurrence is appended after the existing
         * elements. Tag values follow (field number << 3) | wire type, so 8 is field 1 as a
         * varint, and 18 and 26 are fields 2 and 3, both length-delimited.
         */
        public Batch mergeFrom(at input) throws IOException {
            // Reads tagged fields until the end of input or a tag that cannot be skipped
            while (true) {
                int tag = input.a();
                switch (tag) {
                    // A tag of 0 ends the message, returning what has been merged so far.
                    case 0:
                        return this;
                    // Any other tag, including a known field number with an unexpected wire type,
                    // goes to az.a; a false result stops reading and returns the partly merged
                    // message rather than throwing.
                    default: {
                        if (!az.a(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // A repeated code overwrites the earlier one, so the last occurrence wins.
                    case 8: {
                        this.code = input.f();
                        break;
                    }
                    case 18: {
                        // arrayLength sets how many new slots are appended, and existing headers
                        // are copied ahead of them. Example: with 2 existing headers and
                        // arrayLength 3, newArray has 5 slots, slots 0 and 1 are copied, and slots
                        // 2 to 4 are filled from input.
                        int arrayLength = az.b(input, 18);
                        int i = this.headers == null ? 0 : this.headers.length;
                        Header2[] newArray = new Header2[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.headers, 0, newArray, 0, i);
                        }
                        // Every slot but the last is followed by input.a(), the same call the
                        // outer loop uses to get a tag, which consumes the tag in front of the
                        // next element; in the example this happens after slots 2 and 3.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Header2();
                            input.a(newArray[i]);
                            input.a();
                        }
                        // The last slot is read without that call, since the outer loop's next
                        // pass fetches the following tag itself. Only after all slots are filled
                        // does the new array replace the field.
                        newArray[i] = new Header2();
                        input.a(newArray[i]);
                        this.headers = newArray;
                        break;
                    }
                    case 26: {
                        int arrayLength = az.b(input, 26);
                        int i = this.envelopes == null ? 0 : this.envelopes.length;
                        Envelope[] newArray = new Envelope[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.envelopes, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Envelope();
                            input.a(newArray[i]);
                            input.a();
                        }
                        newArray[i] = new Envelope();
                        input.a(newArray[i]);
                        this.envelopes = newArray;
                        break;
                    }
                }
            }
        }

        /**
         * Value equality: same type, equal code (two nulls count as equal), and header and
         * envelope arrays judged equal by av.a. Only the three declared fields are compared;
         * nothing inherited is consulted.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Batch)) {
                return false;
            }
            Batch other = (Batch) o;
            if (this.code == null) {
                if (other.code != null) {
                    return false;
                }
            } else if (!this.code.equals(other.code)) {
                return false;
            }
            if (!av.a(this.headers, other.headers)) {
                return false;
            }
            if (!av.a(this.envelopes, other.envelopes)) {
                return false;
            }
            return true;
        }

        /**
         * Starts from 527 (17 × 31) plus the class name's hash, then folds each field in with a
         * multiplier of 31, with null counting as 0. Example: a Batch with code 5 adds 5 at that
         * step, since Integer.hashCode returns the value itself.
         */
        @Override
        public int hashCode() {
            int result = 527 + getClass().getName().hashCode();
            result = 31 * result + (this.code == null ? 0 : this.code.hashCode());
            result = 31 * result + av.a(this.headers);
            result = 31 * result + av.a(this.envelopes);
            return result;
        }
    }

    /**
     * Carries an optional integer code (field 1), a String text (field 2), repeated Request
     * entries (field 3), a Boolean urgent (field 4) and a nested ClientInfo (field 5). Batch holds
     * it as repeated field 3.
     */
    public static final class Envelope extends ax {

        public Integer code;
        public String text;
        public Request[] requests;
        public Boolean urgent;
        public ClientInfo info;
        private static volatile Envelope[] cache;

        public static Envelope[] emptyArray() {
            // Lazily initializes the empty array
            if (cache == null) {
                synchronized (av.a) {
                    if (cache == null) {
                        cache = new Envelope[0];
                    }
                }
            }
            return cache;
        }

        public Envelope() {
            clear();
        }

        /**
         * Leaves requests as the shared empty array rather than null, and every other field null.
         */
        public Envelope clear() {
            code = null;
            text = null;
            requests = Request.emptyArray();
            urgent = null;
            info = null;
            B = -1;
            return this;
        }

        /**
         * Writes fields 1 to 5 in order, skipping null fields and null request elements, then
         * calls super.a(output).
         */
        @Override
        public void a(au output) throws IOException {
            if (this.code != null) {
                output.a(1, this.code);
            }
            if (this.text != null) {
                output.a(2, this.text);
            }
            if (this.requests != null && this.requests.length > 0) {
                for (int i = 0; i < this.requests.length; i++) {
                    Request element = this.requests[i];
                    if (element != null) {
                        output.a(3, element);
                    }
                }
            }
            if (this.urgent != null) {
                output.a(4, this.urgent);
            }
            if (this.info != null) {
                output.a(5, this.info);
            }
            super.a(output);
        }

        /**
         * Mirrors a(au): each branch adds the size term for the same field number and value that
         * a(au) emits under the same condition.
         */
        @Override
        protected int c() {
            int size = super.c();
            if (this.code != null) {
                size += au.b(1, this.code);
            }
            if (this.text != null) {
                size += au.b(2, this.text);
            }
            if (this.requests != null && this.requests.length > 0) {
                for (int i = 0; i < this.requests.length; i++) {
                    Request element = this.requests[i];
                    if (element != null) {
                        size += au.b(3, element);
                    }
                }
            }
            if (this.urgent != null) {
                size += au.b(4, this.urgent);
            }
            if (this.info != null) {
                size += au.b(5, this.info);
            }
            return size;
        }

        @Override
        public ax b(at input) throws IOException {
            return mergeFrom(input);
        }

        /**
         * Same merge rules as Batch.mergeFrom: scalars overwrite, requests append, and a 0 tag or
         * a tag rejected by az.a ends the read.
         */
        public Envelope mergeFrom(at input) throws IOException {
            // Reads tagged fields until the end of input or a tag that cannot be skipped
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!az.a(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 8: {
                        this.code = input.f();
                        break;
                    }
                    // 18 is field 2, length-delimited, read as a String; a later occurrence
                    // replaces it.
                    case 18: {
                        this.text = input.h();
                        break;
                    }
                    case 26: {
                        // Appends as in Batch: old requests are copied first, the new ones follow,
                        // and the last new slot is read without the extra input.a() call because
                        // the outer loop fetches the next tag.
                        int arrayLength = az.b(input, 26);
                        int i = this.requests == null ? 0 : this.requests.length;
                        Request[] newArray = new Request[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.requests, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Request();
                            input.a(newArray[i]);
                            input.a();
                        }
                        newArray[i] = new Request();
                        input.a(newArray[i]);
                        this.requests = newArray;
                        break;
                    }
                    // 32 is (4 << 3) | 0, field 4 as a varint, stored as a Boolean.
                    case 32: {
                        this.urgent = input.g();
                        break;
                    }
                    case 42: {
                        // 42 is field 5, length-delimited. An existing ClientInfo is reused and
                        // handed to input.a, so a second occurrence goes into the same object
                        // instead of a fresh one; a new instance is created only when info is
                        // null.
                        if (this.info == null) {
                            this.info = new ClientInfo();
                        }
                        input.a(this.info);
                        break;
                    }
                }
            }
        }

        /**
         * Null-aware comparison of all five fields in declaration order; the first difference
         * returns false.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Envelope)) {
                return false;
            }
            Envelope other = (Envelope) o;
            if (this.code == null) {
                if (other.code != null) {
                    return false;
                }
            } else if (!this.code.equals(other.code)) {
                return false;
            }
            if (this.text == null) {
                if (other.text != null) {
                    return false;
                }
            } else if (!this.text.equals(other.text)) {
                return false;
            }
            if (!av.a(this.requests, other.requests)) {
                return false;
            }
            if (this.urgent == null) {
                if (other.urgent != null) {
                    return false;
                }
            } else if (!this.urgent.equals(other.urgent)) {
                return false;
            }
            if (this.info == null) {
                if (other.info != null) {
                    return false;
                }
            } else if (!this.info.equals(other.info)) {
                return false;
            }
            return true;
        }

        /**
         * Same 527-and-31 scheme as Batch over the five fields; a null field adds 0 at its step,
         * and urgent adds Boolean's hash, 1231 for true or 1237 for false.
         */
        @Override
        public int hashCode() {
            int result = 527 + getClass().getName().hashCode();
            result = 31 * result + (this.code == null ? 0 : this.code.hashCode());
            result = 31 * result + (this.text == null ? 0 : this.text.hashCode());
            result = 31 * result + av.a(this.requests);
            result = 31 * result + (this.urgent == null ? 0 : this.urgent.hashCode());
            result = 31 * result + (this.info == null ? 0 : this.info.hashCode());
            return result;
        }
    }

    /**
     * Holds a nested Preferences (field 1) and ClientInfo (field 2), a Boolean retry (field 3) and
     * a String path (field 4). It serves both as a repeated element of Envelope and as the single
     * request inside Header2.
     */
    public static final class Request extends ax {

        public Preferences prefs;
        public ClientInfo info;
        public Boolean retry;
        public String path;
        private static volatile Request[] cache;

        public static Request[] emptyArray() {
            // Lazily initializes the empty array
            if (cache == null) {
                synchronized (av.a) {
                    if (cache == null) {
                        cache = new Request[0];
                    }
                }
            }
            return cache;
        }

        public Request() {
            clear();
        }

        /**
         * All four fields become null; this type has no arrays to reset.
         */
        public Request clear() {
            prefs = null;
            info = null;
            retry = null;
            path = null;
            B = -1;
            return this;
        }

        /**
         * Emits prefs, info, retry and path as fields 1 to 4 when non-null, then calls
         * super.a(output).
         */
        @Override
        public void a(au output) throws IOException {
            if (this.prefs != null) {
                output.a(1, this.prefs);
            }
            if (this.info != null) {
                output.a(2, this.info);
            }
            if (this.retry != null) {
                output.a(3, this.retry);
            }
            if (this.path != null) {
                output.a(4, this.path);
            }
            super.a(output);
        }

        /**
         * Counts the same four fields under the same null checks as a(au).
         */
        @Override
        protected int c() {
            int size = super.c();
            if (this.prefs != null) {
                size += au.b(1, this.prefs);
            }
            if (this.info != null) {
                size += au.b(2, this.info);
            }
            if (this.retry != null) {
                size += au.b(3, this.retry);
            }
            if (this.path != null) {
                size += au.b(4, this.path);
            }
            return size;
        }

        @Override
        public ax b(at input) throws IOException {
            return mergeFrom(input);
        }

        /**
         * Scalars overwrite and nested messages merge into existing instances; a 0 tag or a tag
         * rejected by az.a ends the read.
         */
        public Request mergeFrom(at input) throws IOException {
            // Reads tagged fields until the end of input or a tag that cannot be skipped
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!az.a(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // Field 1 is a message here, so its tag is 10, (1 << 3) | 2, rather than 8; a
                    // varint on field 1 falls to the default branch. An existing Preferences is
                    // reused, so repeated occurrences accumulate in one instance.
                    case 10: {
                        if (this.prefs == null) {
                            this.prefs = new Preferences();
                        }
                        input.a(this.prefs);
                        break;
                    }
                    case 18: {
                        if (this.info == null) {
                            this.info = new ClientInfo();
                        }
                        input.a(this.info);
                        break;
                    }
                    // 24 is field 3 as a varint.
                    case 24: {
                        this.retry = input.g();
                        break;
                    }
                    // 34 is (4 << 3) | 2, field 4 length-delimited, read as a String.
                    case 34: {
                        this.path = input.h();
                        break;
                    }
                }
            }
        }

        /**
         * Compares prefs and info through their own equals, then retry and path, treating two
         * nulls as equal.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Request)) {
                return false;
            }
            Request other = (Request) o;
            if (this.prefs == null) {
                if (other.prefs != null) {
                    return false;
                }
            } else if (!this.prefs.equals(other.prefs)) {
                return false;
            }
            if (this.info == null) {
                if (other.info != null) {
                    return false;
                }
            } else if (!this.info.equals(other.info)) {
                return false;
            }
            if (this.retry == null) {
                if (other.retry != null) {
                    return false;
                }
            } else if (!this.retry.equals(other.retry)) {
                return false;
            }
            if (this.path == null) {
                if (other.path != null) {
                    return false;
                }
            } else if (!this.path.equals(other.path)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // For the retry step, true adds 1231 after the running value is multiplied by 31,
            // false adds 1237 and null adds 0.
            int result = 527 + getClass().getName().hashCode();
            result = 31 * result + (this.prefs == null ? 0 : this.prefs.hashCode());
            result = 31 * result + (this.info == null ? 0 : this.info.hashCode());
            result = 31 * result + (this.retry == null ? 0 : this.retry.hashCode());
            result = 31 * result + (this.path == null ? 0 : this.path.hashCode());
            return result;
        }
    }

    /**
     * Holds a platform integer restricted on read to 0 to 4 (field 1), a Boolean optedIn (field 2)
     * and three strings, model, version and locale (fields 3 to 5). Unlike Batch, Envelope,
     * Request and Header2 it has no emptyArray(), and nothing here holds it in an array.
     */
    public static final class ClientInfo extends ax {

        public Integer platform;
        public Boolean optedIn;
        public String model;
        public String version;
        public String locale;

        public ClientInfo() {
            clear();
        }

        public ClientInfo clear() {
            platform = null;
            optedIn = null;
            model = null;
            version = null;
            locale = null;
            B = -1;
            return this;
        }

        @Override
        public void a(au output) throws IOException {
            // Writes platform as given; only mergeFrom restricts it to 0 to 4, so a value assigned
            // directly outside that range is still written.
            if (this.platform != null) {
                output.a(1, this.platform);
            }
            if (this.optedIn != null) {
                output.a(2, this.optedIn);
            }
            if (this.model != null) {
                output.a(3, this.model);
            }
            if (this.version != null) {
                output.a(4, this.version);
            }
            if (this.locale != null) {
                output.a(5, this.locale);
            }
            super.a(output);
        }

        @Override
        protected int c() {
            int size = super.c();
            if (this.platform != null) {
                size += au.b(1, this.platform);
            }
            if (this.optedIn != null) {
                size += au.b(2, this.optedIn);
            }
            if (this.model != null) {
                size += au.b(3, this.model);
            }
            if (this.version != null) {
                size += au.b(4, this.version);
            }
            if (this.locale != null) {
                size += au.b(5, this.locale);
            }
            return size;
        }

        @Override
        public ax b(at input) throws IOException {
            return mergeFrom(input);
        }

        /**
         * Reads fields 1 to 5 by tags 8, 16, 26, 34 and 42; scalar fields keep the last accepted
         * value.
         */
        public ClientInfo mergeFrom(at input) throws IOException {
            // Reads tagged fields until the end of input or a tag that cannot be skipped
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!az.a(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 8: {
                        final int value = input.f();
                        // Values outside the known range are ignored
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                // Example: a read value of 3 is stored; a 9 is consumed and
                                // dropped, so platform keeps its previous value, which is null
                                // after clear().
                                this.platform = value;
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    // 16 is (2 << 3) | 0, field 2 as a varint.
                    case 16: {
                        this.optedIn = input.g();
                        break;
                    }
                    // 26, 34 and 42 are fields 3, 4 and 5 with wire type 2, each read as a String
                    // that replaces any earlier value.
                    case 26: {
                        this.model = input.h();
                        break;
                    }
                    case 34: {
                        this.version = input.h();
                        break;
                    }
                    case 42: {
                        this.locale = input.h();
                        break;
                    }
                }
            }
        }

        /**
         * Null-aware field-by-field comparison of all five fields.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof ClientInfo)) {
                return false;
            }
            ClientInfo other = (ClientInfo) o;
            if (this.platform == null) {
                if (other.platform != null) {
                    return false;
                }
            } else if (!this.platform.equals(other.platform)) {
                return false;
            }
            if (this.optedIn == null) {
                if (other.optedIn != null) {
                    return false;
                }
            } else if (!this.optedIn.equals(other.optedIn)) {
                return false;
            }
            if (this.model == null) {
                if (other.model != null) {
                    return false;
                }
            } else if (!this.model.equals(other.model)) {
                return false;
            }
            if (this.version == null) {
                if (other.version != null) {
                    return false;
                }
            } else if (!this.version.equals(other.version)) {
                return false;
            }
            if (this.locale == null) {
                if (other.locale != null) {
                    return false;
                }
            } else if (!this.locale.equals(other.locale)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Same hashing scheme as the other types; platform adds its integer value, since
            // Integer.hashCode returns the value itself.
            int result = 527 + getClass().getName().hashCode();
            result = 31 * result + (this.platform == null ? 0 : this.platform.hashCode());
            result = 31 * result + (this.optedIn == null ? 0 : this.optedIn.hashCode());
            result = 31 * result + (this.model == null ? 0 : this.model.hashCode());
            result = 31 * result + (this.version == null ? 0 : this.version.hashCode());
            result = 31 * result + (this.locale == null ? 0 : this.locale.hashCode());
            return result;
        }
    }

    /**
     * Holds an integer code (field 1), a String text (field 2) and a single Request (field 3). Its
     * fields 1 and 2 have the same types as those of Envelope. Batch stores it as repeated field
     * 2.
     */
    public static final class Header2 extends ax {

        public Integer code;
        public String text;
        public Request request;
        private static volatile Header2[] cache;

        public static Header2[] emptyArray() {
            // Lazily initializes the empty array
            if (cache == null) {
                synchronized (av.a) {
                    if (cache == null) {
                        cache = new Header2[0];
                    }
                }
            }
            return cache;
        }

        public Header2() {
            clear();
        }

        /**
         * Resets all three fields to null.
         */
        public Header2 clear() {
            code = null;
            text = null;
            request = null;
            B = -1;
            return this;
        }

        /**
         * Emits code, text and request in field order when non-null, then calls super.a(output).
         */
        @Override
        public void a(au output) throws IOException {
            if (this.code != null) {
                output.a(1, this.code);
            }
            if (this.text != null) {
                output.a(2, this.text);
            }
            if (this.request != null) {
                output.a(3, this.request);
            }
            super.a(output);
        }

        @Override
        protected int c() {
            int size = super.c();
            if (this.code != null) {
                size += au.b(1, this.code);
            }
            if (this.text != null) {
                size += au.b(2, this.text);
            }
            if (this.request != null) {
                size += au.b(3, this.request);
            }
            return size;
        }

        @Override
        public ax b(at input) throws IOException {
            return mergeFrom(input);
        }

        /**
         * Tags 8, 18 and 26 map to fields 1 to 3; other tags go to az.a, and a 0 ends the read.
         */
        public Header2 mergeFrom(at input) throws IOException {
            // Reads tagged fields until the end of input or a tag that cannot be skipped
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!az.a(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 8: {
                        this.code = input.f();
                        break;
                    }
                    case 18: {
                        this.text = input.h();
                        break;
                    }
                    case 26: {
                        // A second occurrence of field 3 goes into the existing Request rather
                        // than replacing it.
                        if (this.request == null) {
                            this.request = new Request();
                        }
                        input.a(this.request);
                        break;
                    }
                }
            }
        }

        /**
         * Compares code, text and request, counting two nulls as equal.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Header2)) {
                return false;
            }
            Header2 other = (Header2) o;
            if (this.code == null) {
                if (other.code != null) {
                    return false;
                }
            } else if (!this.code.equals(other.code)) {
                return false;
            }
            if (this.text == null) {
                if (other.text != null) {
                    return false;
                }
            } else if (!this.text.equals(other.text)) {
                return false;
            }
            if (this.request == null) {
                if (other.request != null) {
                    return false;
                }
            } else if (!this.request.equals(other.request)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Folds code, text and request into the 527-based hash with the multiplier 31; each
            // null field adds 0.
            int result = 527 + getClass().getName().hashCode();
            result = 31 * result + (this.code == null ? 0 : this.code.hashCode());
            result = 31 * result + (this.text == null ? 0 : this.text.hashCode());
            result = 31 * result + (this.request == null ? 0 : this.request.hashCode());
            return result;
        }
    }

    /**
     * Holds a mode integer restricted on read to 0 to 6 (field 1), a String label (field 2), a
     * Boolean enabled (field 3) and repeated String tags (field 4). Request holds it as field 1.
     */
    public static final class Preferences extends ax {

        public Integer mode;
        public String label;
        public Boolean enabled;
        public String[] tags;

        public Preferences() {
            clear();
        }

        public Preferences clear() {
            mode = null;
            label = null;
            enabled = null;
            tags = az.f;
            B = -1;
            return this;
        }

        /**
         * Writes mode, label and enabled when set, then each non-null tag as field 4 in array
         * order, then calls super.a(output).
         */
        @Override
        public void a(au output) throws IOException {
            if (this.mode != null) {
                output.a(1, this.mode);
            }
            if (this.label != null) {
                output.a(2, this.label);
            }
            if (this.enabled != null) {
                output.a(3, this.enabled);
            }
            if (this.tags != null && this.tags.length > 0) {
                for (int i = 0; i < this.tags.length; i++) {
                    String element = this.tags[i];
                    if (element != null) {
                        output.a(4, element);
                    }
                }
            }
            super.a(output);
        }

        @Override
        protected int c() {
            int size = super.c();
            if (this.mode != null) {
                size += au.b(1, this.mode);
            }
            if (this.label != null) {
                size += au.b(2, this.label);
            }
            if (this.enabled != null) {
                size += au.b(3, this.enabled);
            }
            // Repeated strings are sized in two parts: dataSize sums au.b over each non-null tag,
            // and count adds one byte per element for tag 34, which is below 128 and so fits in
            // one varint byte. Example: tags x, null and yz give count 2, so 2 is added on top of
            // the two data terms.
            if (this.tags != null && this.tags.length > 0) {
                int dataSize = 0;
                int count = 0;
                for (int i = 0; i < this.tags.length; i++) {
                    String element = this.tags[i];
                    if (element != null) {
                        count++;
                        dataSize += au.b(element);
                    }
                }
                size += dataSize;
                size += 1 * count;
            }
            return size;
        }

        @Override
        public ax b(at input) throws IOException {
            return mergeFrom(input);
        }

        /**
         * Tag 8 accepts mode values 0 to 6 only; tags 18, 24 and 34 are fields 2, 3 and 4.
         */
        public Preferences mergeFrom(at input) throws IOException {
            // Reads tagged fields until the end of input or a tag that cannot be skipped
            while (true) {
                int tag = input.a();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!az.a(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 8: {
                        final int value = input.f();
                        // Values outside the known range are ignored
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                                // Example: 6 is stored, while 7 is read and discarded, leaving
                                // mode unchanged.
                                this.mode = value;
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    case 18: {
                        this.label = input.h();
                        break;
                    }
                    case 24: {
                        this.enabled = input.g();
                        break;
                    }
                    case 34: {
                        // Appends strings after any existing tags, as the message arrays do
                        // elsewhere: 1 existing tag and arrayLength 2 give a 3-slot array with
                        // slot 0 copied and slots 1 and 2 read.
                        int arrayLength = az.b(input, 34);
                        int i = this.tags == null ? 0 : this.tags.length;
                        String[] newArray = new String[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(this.tags, 0, newArray, 0, i);
                        }
                        // In that example slot 1 is followed by input.a(), the call the outer loop
                        // uses to get a tag. Slot 2, the last, is not, because the outer loop's
                        // next pass makes that call.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = input.h();
                            input.a();
                        }
                        newArray[i] = input.h();
                        this.tags = newArray;
                        break;
                    }
                }
            }
        }

        /**
         * Compares mode, label and enabled null-aware, then the tags arrays through av.a.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof Preferences)) {
                return false;
            }
            Preferences other = (Preferences) o;
            if (this.mode == null) {
                if (other.mode != null) {
                    return false;
                }
            } else if (!this.mode.equals(other.mode)) {
                return false;
            }
            if (this.label == null) {
                if (other.label != null) {
                    return false;
                }
            } else if (!this.label.equals(other.label)) {
                return false;
            }
            if (this.enabled == null) {
                if (other.enabled != null) {
                    return false;
                }
            } else if (!this.enabled.equals(other.enabled)) {
                return false;
            }
            if (!av.a(this.tags, other.tags)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Folds mode, label, enabled and then av.a(tags) into the 527-based hash with the
            // multiplier 31; enabled adds 1231 for true, 1237 for false and 0 for null.
            int result = 527 + getClass().getName().hashCode();
            result = 31 * result + (this.mode == null ? 0 : this.mode.hashCode());
            result = 31 * result + (this.label == null ? 0 : this.label.hashCode());
            result = 31 * result + (this.enabled == null ? 0 : this.enabled.hashCode());
            result = 31 * result + av.a(this.tags);
            return result;
        }
    }
}
