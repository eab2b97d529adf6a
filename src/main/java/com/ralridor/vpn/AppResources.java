/*
 * Holds static int values grouped into ten nested classes named after Android resource kinds
 * (color, drawable, id, integer, layout, mipmap, raw, string, style, xml), read as
 * AppResources.<kind>.<name>. There is no logic here, only private constructors, so each value
 * comes straight from its field initializer when its nested class is first initialized. The nested
 * classes act as namespaces, so the same name can appear in two kinds with different values, as
 * widget_brand does in id and string. No two fields in any of the ten groups share a value, and
 * within each group the values rise in the order listed.
 */
package com.ralridor.vpn;

/**
 * Applies to the outer class and every nested class, so fields with no Java reference raise no
 * unused-member warnings.
 */
@SuppressWarnings("unused")
public final class AppResources {

    /**
     * The private constructor and the final modifier together mean no instance or subclass can
     * exist, so all access goes through the static members.
     */
    private AppResources() { /* Non instantiable */ }

    /**
     * Color group with 28 entries. Like every field in this class, these are static but not final,
     * so they are not compile-time constants. They cannot be used as switch case labels, and an
     * assignment anywhere changes the value that every later reader in the process sees.
     */
    public static final class color {
        private color() { /* Non instantiable */ }
        public static int black = 2131099689;
        public static int bootsplash_background = 2131099693;
        public static int ic_launcher_background = 2131099814;
        public static int purple_200 = 2131100710;
        public static int purple_500 = 2131100711;
        public static int purple_700 = 2131100712;
        public static int shortcut_icon_fill = 2131100727;
        public static int teal_200 = 2131100744;
        public static int teal_700 = 2131100745;
        public static int white = 2131100753;
        public static int widget_accent = 2131100755;
        public static int widget_accent_wash = 2131100756;
        public static int widget_card_off = 2131100757;
        public static int widget_connected_ink = 2131100758;
        public static int widget_connected_ink_muted = 2131100759;
        public static int widget_connected_surface = 2131100760;
        public static int widget_good_dot = 2131100761;
        public static int widget_ink = 2131100762;
        public static int widget_ink_dim = 2131100763;
        public static int widget_ink_soft = 2131100764;
        public static int widget_line = 2131100765;
        public static int widget_on_white = 2131100766;
        public static int widget_on_white_soft = 2131100767;
        public static int widget_paper = 2131100768;
        public static int widget_streak_dark = 2131100769;
        public static int widget_streak_wash = 2131100770;
        public static int widget_sunken = 2131100771;
        public static int widget_warn = 2131100772;
    }

    /**
     * Drawable group with 41 entries, named as they stand. The values are not contiguous
     * (2131230926 is followed by 2131230987, and 2131230988 by 2131231011), so no entry can be
     * derived from another by adding an offset.
     */
    public static final class drawable {
        private drawable() { /* Non instantiable */ }
        public static int bootsplash_logo = 2131230842;
        public static int ic_launcher_foreground = 2131230893;
        public static int ic_stat_ralridor = 2131230905;
        public static int ios_locknetvpn_imagesxcassets_appiconappiconset_256 = 2131230906;
        public static int ralridor_adaptive_foreground = 2131230907;
        public static int ralridor_launcher_mark = 2131230908;
        public static int ralridor_tv_banner = 2131230909;
        public static int ralridor_widget_badge = 2131230910;
        public static int ralridor_widget_bg = 2131230911;
        public static int ralridor_widget_bg_medium_on = 2131230912;
        public static int ralridor_widget_bg_off = 2131230913;
        public static int ralridor_widget_btn_connect = 2131230914;
        public static int ralridor_widget_btn_disconnect = 2131230915;
        public static int ralridor_widget_chip = 2131230916;
        public static int ralridor_widget_chip_streak = 2131230917;
        public static int ralridor_widget_chip_streak_dark = 2131230918;
        public static int ralridor_widget_dot_off = 2131230919;
        public static int ralridor_widget_dot_on = 2131230920;
        public static int ralridor_widget_mark = 2131230921;
        public static int ralridor_widget_power = 2131230922;
        public static int ralridor_widget_power_off = 2131230923;
        public static int ralridor_widget_power_on = 2131230924;
        public static int ralridor_widget_shield = 2131230925;
        public static int ralridor_widget_surface = 2131230926;
        public static int node_modules_reactnavigation_elements_src_assets_backicon = 2131230987;
        public static int node_modules_reactnavigation_elements_src_assets_backiconmask = 2131230988;
        public static int shortcut_connect_glyph = 2131231011;
        public static int shortcut_connect_icon = 2131231012;
        public static int shortcut_disconnect_glyph = 2131231013;
        public static int shortcut_disconnect_icon = 2131231014;
        public static int shortcut_icon_background = 2131231015;
        public static int shortcut_locations_glyph = 2131231016;
        public static int shortcut_locations_icon = 2131231017;
        public static int shortcut_routing_glyph = 2131231018;
        public static int shortcut_routing_icon = 2131231019;
        public static int src_assets_brand_lockneticon = 2131231020;
        public static int src_assets_brand_lockneticondark = 2131231021;
        public static int src_assets_onboarding_dataexposureminimal = 2131231022;
        public static int src_assets_onboarding_fastsecureminimal = 2131231023;
        public static int src_assets_onboarding_permissionsminimal = 2131231024;
        public static int src_assets_onboarding_stableprotectionminimal = 2131231025;
    }

    /**
     * Id group with 11 entries. widget_brand here is 2131296847, while string.widget_brand is
     * 2131820836, so the group name is required in every reference to tell the two apart.
     */
    public static final class id {
        private id() { /* Non instantiable */ }
        public static int widget_brand = 2131296847;
        public static int widget_hint = 2131296848;
        public static int widget_power_btn = 2131296849;
        public static int widget_power_icon = 2131296850;
        public static int widget_root = 2131296851;
        public static int widget_shield = 2131296852;
        public static int widget_status_sub = 2131296853;
        public static int widget_status_title = 2131296854;
        public static int widget_streak = 2131296855;
        public static int widget_streak_row = 2131296856;
        public static int widget_timer = 2131296857;
    }

    /**
     * Integer group with a single entry.
     */
    public static final class integer {
        private integer() { /* Non instantiable */ }
        public static int react_native_dev_server_port = 2131361864;
    }

    /**
     * Layout group with two entries, ralridor_widget and ralridor_widget_medium, each with its own
     * value.
     */
    public static final class layout {
        private layout() { /* Non instantiable */ }
        public static int ralridor_widget = 2131492915;
        public static int ralridor_widget_medium = 2131492916;
    }

    /**
     * Mipmap group with two entries whose values differ by one.
     */
    public static final class mipmap {
        private mipmap() { /* Non instantiable */ }
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_round = 2131623937;
    }

    /**
     * Raw group with a single entry named keep.
     */
    public static final class raw {
        private raw() { /* Non instantiable */ }
        public static int keep = 2131755010;
    }

    /**
     * String group with 37 entries. The channel_* names come in name/description pairs and the
     * shortcut_* names in long/short pairs, and every member of a pair holds its own distinct
     * value, so code must pick the intended half explicitly.
     */
    public static final class string {
        private string() { /* Non instantiable */ }
        public static int app_name = 2131820573;
        public static int channel_behavioral_description = 2131820624;
        public static int channel_behavioral_name = 2131820625;
        public static int channel_marketing_description = 2131820626;
        public static int channel_marketing_name = 2131820627;
        public static int channel_operational_description = 2131820628;
        public static int channel_operational_name = 2131820629;
        public static int channel_transactional_description = 2131820630;
        public static int channel_transactional_name = 2131820631;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131820636;
        public static int default_web_client_id = 2131820658;
        public static int gcm_defaultSenderId = 2131820672;
        public static int google_api_key = 2131820676;
        public static int google_app_id = 2131820677;
        public static int google_crash_reporting_api_key = 2131820678;
        public static int google_storage_bucket = 2131820679;
        public static int notification_action_disconnect = 2131820797;
        public static int project_id = 2131820804;
        public static int react_native_dev_server_ip = 2131820806;
        public static int shortcut_connect_long = 2131820813;
        public static int shortcut_connect_short = 2131820814;
        public static int shortcut_disconnect_long = 2131820815;
        public static int shortcut_disconnect_short = 2131820816;
        public static int shortcut_locations_long = 2131820817;
        public static int shortcut_locations_short = 2131820818;
        public static int shortcut_routing_long = 2131820819;
        public static int shortcut_routing_short = 2131820820;
        public static int widget_brand = 2131820836;
        public static int widget_description = 2131820837;
        public static int widget_location_auto = 2131820838;
        public static int widget_status_connected = 2131820839;
        public static int widget_status_connecting = 2131820840;
        public static int widget_status_disconnected = 2131820841;
        public static int widget_streak_days = 2131820842;
        public static int widget_streak_empty = 2131820843;
        public static int widget_streak_icon = 2131820844;
        public static int widget_tap_to_connect = 2131820845;
    }

    /**
     * Style group with two entries, AppTheme and BootTheme.
     */
    public static final class style {
        private style() { /* Non instantiable */ }
        public static int AppTheme = 2131886093;
        public static int BootTheme = 2131886373;
    }

    /**
     * Xml group with four entries. Unlike the other groups, the names are not in alphabetical
     * order (ralridor_widget_info precedes network_security_config), though the values still rise
     * down the list, so look entries up by name rather than by position.
     */
    public static final class xml {
        private xml() { /* Non instantiable */ }
        public static int ralridor_widget_info = 2132017154;
        public static int network_security_config = 2132017159;
        public static int shortcuts = 2132017161;
        public static int update_file_paths = 2132017162;
    }

}
