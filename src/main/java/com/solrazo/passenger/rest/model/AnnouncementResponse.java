/*
 * Adds a title, text and a version check whose android2 entry holds major and minor release
 * numbers.
 */
package com.solrazo.passenger.rest.model;

public class AnnouncementResponse extends DefaultResponse {

    public VersionCheck versionCheck;

    public String title;

    public String text;

    public static final class VersionCheck {

        public Platform android2;
    }

    public static final class Platform {

        public int majorRelease;

        public int minorRelease;
    }
}
