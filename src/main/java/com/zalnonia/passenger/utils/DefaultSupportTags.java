/*
 * A string list that starts with the two default support-ticket tags, which SupportUtils copies
 * for each ticket.
 */
package com.zalnonia.passenger.utils;

import java.util.ArrayList;

/* package */final class DefaultSupportTags extends ArrayList<String> {
    DefaultSupportTags() {
        add("app_support");
        add("android");
    }
}
