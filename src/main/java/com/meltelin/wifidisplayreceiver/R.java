package com.meltelin.wifidisplayreceiver;

public final class R {
    public static final class attr {
    }
    public static final class layout {
        public static final int img_player_root=0x7f030000;
        public static final int list_item_single_choice=0x7f030001;
        public static final int main=0x7f030002;
        public static final int notification_content=0x7f030003;
        public static final int notification_include=0x7f030004;
        public static final int vplayer_list_item_single_choice=0x7f030005;
        public static final int vplayer_seekbar=0x7f030006;
        public static final int vplayer_setting=0x7f030007;
        public static final int vplayer_tab_3d=0x7f030008;
        public static final int vplayer_tab_indicator=0x7f030009;
        public static final int vplayer_tab_playmode=0x7f03000a;
        public static final int vplayer_tab_subtitle=0x7f03000b;
        public static final int vplayer_tab_track=0x7f03000c;
        public static final int vplayer_titlebar=0x7f03000d;
    }
    public static final class drawable {
        public static final int back=0x7f020000;
        public static final int bg_home=0x7f020001;
        public static final int divider_horizontal_bright=0x7f020002;
        public static final int divider_horizontal_textfield=0x7f020003;
        public static final int ic_receiver=0x7f020004;
        public static final int ic_receiver_off=0x7f020005;
        public static final int ic_receiver_on=0x7f020006;
        public static final int list_pressed_holo_light=0x7f020007;
        public static final int notify_panel_notification_icon_bg=0x7f020008;
        public static final int notify_panel_notification_icon_bg_tile=0x7f020009;
        public static final int progress_bg_holo_light=0x7f02000a;
        public static final int progress_primary_holo_light=0x7f02000b;
        public static final int progress_secondary_holo_light=0x7f02000c;
        public static final int quickcontact_badge_overlay_normal_light=0x7f02000d;
        public static final int quickcontact_badge_overlay_pressed_light=0x7f02000e;
        public static final int tab_selected_focused_holo=0x7f02000f;
        public static final int tab_selected_holo=0x7f020010;
        public static final int tab_selected_pressed_holo=0x7f020011;
        public static final int tab_unselected_focused_holo=0x7f020012;
        public static final int tab_unselected_holo=0x7f020013;
        public static final int tab_unselected_pressed_holo=0x7f020014;
        public static final int vplayer_bttn_pause=0x7f020015;
        public static final int vplayer_bttn_play=0x7f020016;
        public static final int vplayer_bttn_setting=0x7f020017;
        public static final int vplayer_bttn_zoom_fullscreen=0x7f020018;
        public static final int vplayer_bttn_zoom_fullvideo=0x7f020019;
        public static final int vplayer_bttn_zoom_origin=0x7f02001a;
        public static final int vplayer_clickable_bg=0x7f02001b;
        public static final int vplayer_pause=0x7f02001c;
        public static final int vplayer_pause_pressed=0x7f02001d;
        public static final int vplayer_play=0x7f02001e;
        public static final int vplayer_play_pressed=0x7f02001f;
        public static final int vplayer_seekbar_bg=0x7f020020;
        public static final int vplayer_seekbar_progress=0x7f020021;
        public static final int vplayer_seekbar_thumb=0x7f020022;
        public static final int vplayer_selector_bg=0x7f020023;
        public static final int vplayer_setting=0x7f020024;
        public static final int vplayer_setting_pressed=0x7f020025;
        public static final int vplayer_tab_indicator_bg=0x7f020026;
        public static final int vplayer_titlebar_bg=0x7f020027;
        public static final int vplayer_zoom_fullscreen=0x7f020028;
        public static final int vplayer_zoom_fullscreen_pressed=0x7f020029;
        public static final int vplayer_zoom_fullvideo=0x7f02002a;
        public static final int vplayer_zoom_fullvideo_pressed=0x7f02002b;
        public static final int vplayer_zoom_origin=0x7f02002c;
        public static final int vplayer_zoom_origin_pressed=0x7f02002d;
    }
    public static final class id {
        public static final int adjust_bar=0x7f08001a;
        public static final int click=0x7f080009;
        public static final int cur_time=0x7f08000c;
        public static final int current_adjust=0x7f08001b;
        public static final int current_coding=0x7f08001d;
        public static final int current_size=0x7f080020;
        public static final int current_subtitle=0x7f080018;
        public static final int icon=0x7f080004;
        public static final int image_view=0x7f080000;
        public static final int left_bttn=0x7f08000a;
        public static final int list_switch=0x7f080002;
        public static final int name=0x7f080006;
        public static final int progress_bar=0x7f080001;
        public static final int right_bttn=0x7f08000e;
        public static final int seekbar=0x7f08000b;
        public static final int size_bar=0x7f08001f;
        public static final int state=0x7f080007;
        public static final int status_bar_latest_event_content=0x7f080003;
        public static final int status_bar_latest_event_content_large_icon=0x7f080005;
        public static final int subtitle_adjust=0x7f080019;
        public static final int subtitle_coding=0x7f08001c;
        public static final int subtitle_coding_list=0x7f080022;
        public static final int subtitle_list=0x7f080021;
        public static final int subtitle_scroll=0x7f080015;
        public static final int subtitle_selector=0x7f080017;
        public static final int subtitle_size=0x7f08001e;
        public static final int subtitle_switch=0x7f080016;
        public static final int tab_3d=0x7f080014;
        public static final int tab_repeat=0x7f080011;
        public static final int tab_subtitle=0x7f080012;
        public static final int tab_track=0x7f080013;
        public static final int tabhost=0x7f08000f;
        public static final int tabhost_child=0x7f080010;
        public static final int title=0x7f080023;
        public static final int total_time=0x7f08000d;
        public static final int what=0x7f080008;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int cancel=0x7f05000b;
        public static final int click_close=0x7f050006;
        public static final int click_open=0x7f050007;
        public static final int confirm=0x7f05000a;
        public static final int network_error=0x7f050014;
        public static final int no_connect=0x7f050008;
        public static final int no_network=0x7f050009;
        public static final int no_subtitle=0x7f050020;
        public static final int player_name=0x7f050015;
        public static final int select_subtitle=0x7f05001b;
        public static final int state_close=0x7f050004;
        public static final int state_open=0x7f050005;
        public static final int subtitle_charset=0x7f05001d;
        public static final int subtitle_color=0x7f05001f;
        public static final int subtitle_delay=0x7f05001c;
        public static final int subtitle_size=0x7f05001e;
        public static final int subtitle_switch=0x7f05001a;
        public static final int switch_off=0x7f050003;
        public static final int switch_on=0x7f050002;
        public static final int tab_3d=0x7f050019;
        public static final int tab_repeat=0x7f050016;
        public static final int tab_subtitle=0x7f050017;
        public static final int tab_track=0x7f050018;
        public static final int update_cancel=0x7f05000d;
        public static final int update_check_error_message=0x7f050013;
        public static final int update_check_fail_message=0x7f050012;
        public static final int update_check_message=0x7f050011;
        public static final int update_download_finish=0x7f05000f;
        public static final int update_download_ui=0x7f050010;
        public static final int update_sure=0x7f05000c;
        public static final int update_title=0x7f05000e;
        public static final int what=0x7f050001;
    }
    public static final class style {
        public static final int DialogActivity=0x7f060000;
        public static final int VideoPlayerButton=0x7f060003;
        public static final int VideoPlayerDialog=0x7f060004;
        public static final int VideoPlayerTheme=0x7f060002;
        public static final int WifiDisplayerTheme=0x7f060001;
    }
    public static final class color {
        public static final int vplayer_text_color=0x7f070000;
    }
    public static final class array {
        public static final int browser_mode_entries=0x7f040005;
        public static final int browser_mode_value=0x7f040006;
        public static final int dlna_item_type=0x7f040004;
        public static final int mode_3d_list=0x7f040009;
        public static final int repeat_mode_items=0x7f040007;
        public static final int subtitle_charset_list=0x7f040008;
        public static final int subtitle_charset_values=0x7f040001;
        public static final int videoFileEnding=0x7f040000;
        public static final int website_label_titles=0x7f040002;
        public static final int website_label_urls=0x7f040003;
    }
}
