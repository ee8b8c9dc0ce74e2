/*
 * Holds integer identifiers for text resources as compile-time constants, grouped in the nested
 * StringResources class so callers write AppResources.StringResources followed by the name.
 * Neither class holds state or does any work; both serve only as namespaces for these static final
 * ints. Because each value is a constant expression, the Java compiler copies it into every class
 * that uses it, so a changed value reaches a caller only when that caller is recompiled too.
 */
package com.solrazo.passenger;

/**
 * The public constructor allows instances, but the class has no instance members to use on one.
 */
public final class AppResources {
    public AppResources() {
    }

    /**
     * Fields are listed in name order, not value order: most values climb by one down the list,
     * but several runs jump, so a new entry cannot take its number by adding one to the line
     * above. Every value in the list is currently distinct.
     */
    public static final class StringResources {
        public static final int abc_action_bar_home_description = 2131099648;
        public static final int abc_action_bar_home_description_format = 2131099649;
        public static final int abc_action_bar_home_subtitle_description_format = 2131099650;
        public static final int abc_action_bar_up_description = 2131099651;
        public static final int abc_action_menu_overflow_description = 2131099652;
        public static final int abc_action_mode_done = 2131099653;
        public static final int abc_activity_chooser_view_see_all = 2131099654;
        public static final int abc_activitychooserview_choose_application = 2131099655;
        public static final int abc_capital_off = 2131099656;
        public static final int abc_capital_on = 2131099657;
        public static final int abc_search_hint = 2131099658;
        public static final int abc_searchview_description_clear = 2131099659;
        public static final int abc_searchview_description_query = 2131099660;
        public static final int abc_searchview_description_search = 2131099661;
        public static final int abc_searchview_description_submit = 2131099662;
        public static final int abc_searchview_description_voice = 2131099663;
        public static final int abc_shareactionprovider_share_with = 2131099664;
        public static final int abc_shareactionprovider_share_with_application = 2131099665;
        public static final int abc_toolbar_collapse_description = 2131099666;
        /**
         * appbar_scrolling_view_behavior through character_counter_pattern form one run of five
         * consecutive values, 2131100097 to 2131100101, well above every other value here.
         */
        public static final int appbar_scrolling_view_behavior = 2131100097;
        public static final int auth_google_play_services_client_facebook_display_name = 2131100098;
        public static final int auth_google_play_services_client_google_display_name = 2131100099;
        public static final int bottom_sheet_behavior = 2131100100;
        public static final int character_counter_pattern = 2131100101;
        /**
         * The lower run resumes at 2131099667, one past abc_toolbar_collapse_description at
         * 2131099666.
         */
        public static final int com_facebook_device_auth_instructions = 2131099667;
        public static final int com_facebook_image_download_unknown_error = 2131099668;
        public static final int com_facebook_internet_permission_error_message = 2131099669;
        public static final int com_facebook_internet_permission_error_title = 2131099670;
        public static final int com_facebook_like_button_liked = 2131099671;
        public static final int com_facebook_like_button_not_liked = 2131099672;
        public static final int com_facebook_loading = 2131099673;
        public static final int com_facebook_loginview_cancel_action = 2131099674;
        public static final int com_facebook_loginview_log_in_button = 2131099675;
        public static final int com_facebook_loginview_log_in_button_long = 2131099676;
        public static final int com_facebook_loginview_log_out_action = 2131099677;
        public static final int com_facebook_loginview_log_out_button = 2131099678;
        public static final int com_facebook_loginview_logged_in_as = 2131099679;
        public static final int com_facebook_loginview_logged_in_using_facebook = 2131099680;
        public static final int com_facebook_send_button_text = 2131099681;
        public static final int com_facebook_share_button_text = 2131099682;
        public static final int com_facebook_tooltip_default = 2131099683;
        public static final int common_google_play_services_api_unavailable_text = 2131099684;
        public static final int common_google_play_services_enable_button = 2131099685;
        public static final int common_google_play_services_enable_text = 2131099686;
        public static final int common_google_play_services_enable_title = 2131099687;
        public static final int common_google_play_services_install_button = 2131099688;
        public static final int common_google_play_services_install_text_phone = 2131099689;
        public static final int common_google_play_services_install_text_tablet = 2131099690;
        public static final int common_google_play_services_install_title = 2131099691;
        public static final int common_google_play_services_invalid_account_text = 2131099692;
        public static final int common_google_play_services_invalid_account_title = 2131099693;
        public static final int common_google_play_services_network_error_text = 2131099694;
        public static final int common_google_play_services_network_error_title = 2131099695;
        public static final int common_google_play_services_notification_ticker = 2131099696;
        public static final int common_google_play_services_restricted_profile_text = 2131099697;
        public static final int common_google_play_services_restricted_profile_title = 2131099698;
        public static final int common_google_play_services_sign_in_failed_text = 2131099699;
        public static final int common_google_play_services_sign_in_failed_title = 2131099700;
        public static final int common_google_play_services_unknown_issue = 2131099701;
        public static final int common_google_play_services_unsupported_text = 2131099702;
        public static final int common_google_play_services_unsupported_title = 2131099703;
        public static final int common_google_play_services_update_button = 2131099704;
        public static final int common_google_play_services_update_text = 2131099705;
        public static final int common_google_play_services_update_title = 2131099706;
        public static final int common_google_play_services_updating_text = 2131099707;
        public static final int common_google_play_services_updating_title = 2131099708;
        public static final int common_google_play_services_wear_update_text = 2131099709;
        public static final int common_open_on_phone = 2131099710;
        public static final int common_signin_button_text = 2131099711;
        public static final int common_signin_button_text_long = 2131099712;
        /**
         * heading_favourite and heading_recent differ by two (2131099869 and 2131099871), so no
         * constant here takes 2131099870; heading_results follows at 2131099872.
         */
        public static final int heading_favourite = 2131099869;
        public static final int heading_recent = 2131099871;
        public static final int heading_results = 2131099872;
        /**
         * The value drops back to 2131099724, continuing the lower run after
         * common_signin_button_text_long (2131099712) and skipping the eleven values between them.
         */
        public static final int messenger_send_button_text = 2131099724;
        public static final int place_autocomplete_clear_button = 2131099725;
        public static final int place_autocomplete_search_hint = 2131099726;
        public static final int status_bar_notification_info_overflow = 2131099727;

        /**
         * Like the outer class, the nested class has a public constructor but only static members.
         */
        public StringResources() {
        }
    }
}
