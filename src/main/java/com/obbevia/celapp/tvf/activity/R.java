package com.obbevia.celapp.tvf.activity;

public final class R {
    public static final class anim {
        public static final int right_slide_in=0x7f040000;
        public static final int right_slide_out=0x7f040001;
        public static final int slide_up=0x7f040002;
    }
    public static final class attr {
        public static final int centered=0x7f010006;
        public static final int clipPadding=0x7f010011;
        public static final int close_btn_img=0x7f01003c;
        public static final int collapse_id=0x7f010038;
        public static final int comment_cnt_id=0x7f01005d;
        public static final int confirm_logout=0x7f01002b;
        public static final int container_id=0x7f010053;
        public static final int container_layout_id=0x7f010054;
        public static final int content_layout_id=0x7f010041;
        public static final int content_view_id=0x7f01005e;
        public static final int created_date_id=0x7f010062;
        public static final int date_id=0x7f01005b;
        public static final int delay=0x7f010034;
        public static final int desc_id=0x7f010044;
        public static final int done_button_background=0x7f010025;
        public static final int done_button_text=0x7f010023;
        public static final int duration_id=0x7f010061;
        public static final int expand_id=0x7f010037;
        public static final int extra_fields=0x7f010020;
        public static final int fadeDelay=0x7f01001d;
        public static final int fadeLength=0x7f01001e;
        public static final int fades=0x7f01001c;
        public static final int fetch_user_info=0x7f01002c;
        public static final int fillColor=0x7f01000a;
        public static final int folded_icon_id=0x7f010058;
        public static final int footerColor=0x7f010012;
        public static final int footerIndicatorHeight=0x7f010015;
        public static final int footerIndicatorStyle=0x7f010014;
        public static final int footerIndicatorUnderlinePadding=0x7f010016;
        public static final int footerLineHeight=0x7f010013;
        public static final int footerPadding=0x7f010017;
        public static final int future_marker_id=0x7f010063;
        public static final int gapWidth=0x7f010010;
        public static final int high_priority=0x7f010039;
        public static final int hint_txt=0x7f01003d;
        public static final int img_height=0x7f01003b;
        public static final int img_width=0x7f01003a;
        public static final int is_cropped=0x7f010030;
        public static final int item_clicked_icon_id=0x7f01004f;
        public static final int item_icon_id=0x7f010040;
        public static final int item_img_id=0x7f010055;
        public static final int item_layout_id=0x7f01003e;
        public static final int item_text_id=0x7f01003f;
        public static final int like_cnt_id=0x7f01004d;
        public static final int like_id=0x7f010043;
        public static final int like_layout_id=0x7f01004c;
        public static final int like_table=0x7f01004e;
        public static final int linePosition=0x7f010018;
        public static final int lineWidth=0x7f01000f;
        public static final int login_text=0x7f01002d;
        public static final int logout_text=0x7f01002e;
        public static final int multi_select=0x7f010026;
        public static final int nav_left_id=0x7f01004a;
        public static final int nav_right_id=0x7f01004b;
        public static final int news_layout_id=0x7f010032;
        public static final int one_row_desc_id=0x7f010048;
        public static final int one_row_img_id=0x7f010047;
        public static final int one_row_layout=0x7f010046;
        public static final int one_row_title_id=0x7f010049;
        public static final int open_icon_id=0x7f010057;
        public static final int pageColor=0x7f01000b;
        public static final int photo_layout_id=0x7f010033;
        public static final int place_id=0x7f010064;
        public static final int preset_size=0x7f01002f;
        public static final int preview_id=0x7f010060;
        public static final int profile_pic_id=0x7f01005f;
        public static final int radius=0x7f01000c;
        public static final int radius_in_meters=0x7f010027;
        public static final int results_limit=0x7f010028;
        public static final int search_text=0x7f010029;
        public static final int selectedBold=0x7f010019;
        public static final int selectedColor=0x7f010007;
        public static final int show_pictures=0x7f01001f;
        public static final int show_search_box=0x7f01002a;
        public static final int show_title_bar=0x7f010021;
        public static final int snap=0x7f01000d;
        public static final int src_icon_id=0x7f01005c;
        public static final int status_img_id=0x7f010056;
        public static final int strokeColor=0x7f01000e;
        public static final int strokeWidth=0x7f010008;
        public static final int sub_item_container_id=0x7f010052;
        public static final int sub_item_layout_id=0x7f010050;
        public static final int sub_item_text_id=0x7f010051;
        public static final int text_id=0x7f01005a;
        public static final int thumbnail_id=0x7f010045;
        public static final int tile_1_id=0x7f010035;
        public static final int tile_2_id=0x7f010036;
        public static final int titlePadding=0x7f01001a;
        public static final int title_bar_background=0x7f010024;
        public static final int title_id=0x7f010042;
        public static final int title_text=0x7f010022;
        public static final int topPadding=0x7f01001b;
        public static final int unit_padding=0x7f010059;
        public static final int unselectedColor=0x7f010009;
        public static final int video_layout_id=0x7f010031;
        public static final int vpiCirclePageIndicatorStyle=0x7f010000;
        public static final int vpiIconPageIndicatorStyle=0x7f010001;
        public static final int vpiLinePageIndicatorStyle=0x7f010002;
        public static final int vpiTabPageIndicatorStyle=0x7f010004;
        public static final int vpiTitlePageIndicatorStyle=0x7f010003;
        public static final int vpiUnderlinePageIndicatorStyle=0x7f010005;
    }
    public static final class bool {
        public static final int default_circle_indicator_centered=0x7f080000;
        public static final int default_circle_indicator_snap=0x7f080001;
        public static final int default_line_indicator_centered=0x7f080002;
        public static final int default_title_indicator_selected_bold=0x7f080003;
        public static final int default_underline_indicator_fades=0x7f080004;
        public static final int ga_autoActivityTracking=0x7f080005;
        public static final int ga_reportUncaughtExceptions=0x7f080006;
    }
    public static final class color {
        public static final int com_facebook_blue=0x7f070011;
        public static final int com_facebook_loginview_text_color=0x7f070015;
        public static final int com_facebook_usersettingsfragment_connected_shadow_color=0x7f070013;
        public static final int com_facebook_usersettingsfragment_connected_text_color=0x7f070012;
        public static final int com_facebook_usersettingsfragment_not_connected_text_color=0x7f070014;
        public static final int default_circle_indicator_fill_color=0x7f070008;
        public static final int default_circle_indicator_page_color=0x7f070009;
        public static final int default_circle_indicator_stroke_color=0x7f07000a;
        public static final int default_line_indicator_selected_color=0x7f07000b;
        public static final int default_line_indicator_unselected_color=0x7f07000c;
        public static final int default_title_indicator_footer_color=0x7f07000d;
        public static final int default_title_indicator_selected_color=0x7f07000e;
        public static final int default_title_indicator_text_color=0x7f07000f;
        public static final int default_underline_indicator_selected_color=0x7f070010;
        public static final int fanwall_text_bg=0x7f070019;
        public static final int fanwall_text_bg_stroke=0x7f07001a;
        public static final int footer_sel=0x7f07001f;
        public static final int grey=0x7f07001e;
        public static final int light_black=0x7f070022;
        public static final int light_grey=0x7f07001b;
        public static final int like_btn_bg=0x7f07001c;
        public static final int like_btn_bg_stroke=0x7f07001d;
        public static final int more_sel=0x7f070020;
        public static final int transparent=0x7f070021;
        public static final int txt_container=0x7f070016;
        public static final int txt_desc_color=0x7f070018;
        public static final int txt_title_color=0x7f070017;
        public static final int vpi__background_holo_dark=0x7f070000;
        public static final int vpi__background_holo_light=0x7f070001;
        public static final int vpi__bright_foreground_disabled_holo_dark=0x7f070004;
        public static final int vpi__bright_foreground_disabled_holo_light=0x7f070005;
        public static final int vpi__bright_foreground_holo_dark=0x7f070002;
        public static final int vpi__bright_foreground_holo_light=0x7f070003;
        public static final int vpi__bright_foreground_inverse_holo_dark=0x7f070006;
        public static final int vpi__bright_foreground_inverse_holo_light=0x7f070007;
        public static final int vpi__dark_theme=0x7f070023;
        public static final int vpi__light_theme=0x7f070024;
    }
    public static final class dimen {
        public static final int cell_heigh=0x7f0a001c;
        public static final int cell_margin_left=0x7f0a001e;
        public static final int cell_margin_top=0x7f0a001d;
        public static final int cell_text_size=0x7f0a001f;
        public static final int cell_width=0x7f0a001b;
        public static final int com_facebook_loginview_height=0x7f0a0014;
        public static final int com_facebook_loginview_padding_bottom=0x7f0a0012;
        public static final int com_facebook_loginview_padding_left=0x7f0a000f;
        public static final int com_facebook_loginview_padding_right=0x7f0a0010;
        public static final int com_facebook_loginview_padding_top=0x7f0a0011;
        public static final int com_facebook_loginview_text_size=0x7f0a0015;
        public static final int com_facebook_loginview_width=0x7f0a0013;
        public static final int com_facebook_profilepictureview_preset_size_large=0x7f0a0018;
        public static final int com_facebook_profilepictureview_preset_size_normal=0x7f0a0017;
        public static final int com_facebook_profilepictureview_preset_size_small=0x7f0a0016;
        public static final int com_facebook_usersettingsfragment_profile_picture_height=0x7f0a000e;
        public static final int com_facebook_usersettingsfragment_profile_picture_width=0x7f0a000d;
        public static final int default_circle_indicator_radius=0x7f0a0000;
        public static final int default_circle_indicator_stroke_width=0x7f0a0001;
        public static final int default_line_indicator_gap_width=0x7f0a0003;
        public static final int default_line_indicator_line_width=0x7f0a0002;
        public static final int default_line_indicator_stroke_width=0x7f0a0004;
        public static final int default_title_indicator_clip_padding=0x7f0a0005;
        public static final int default_title_indicator_footer_indicator_height=0x7f0a0007;
        public static final int default_title_indicator_footer_indicator_underline_padding=0x7f0a0008;
        public static final int default_title_indicator_footer_line_height=0x7f0a0006;
        public static final int default_title_indicator_footer_padding=0x7f0a0009;
        public static final int default_title_indicator_text_size=0x7f0a000a;
        public static final int default_title_indicator_title_padding=0x7f0a000b;
        public static final int default_title_indicator_top_padding=0x7f0a000c;
        public static final int txt_desc_size=0x7f0a0021;
        public static final int txt_title_size=0x7f0a0020;
        public static final int week_left_margin=0x7f0a001a;
        public static final int week_top_margin=0x7f0a0019;
    }
    public static final class drawable {
        public static final int accounts_help1=0x7f020000;
        public static final int accounts_help2=0x7f020001;
        public static final int background=0x7f020002;
        public static final int backrepeat=0x7f020003;
        public static final int bg_alternate_text=0x7f020004;
        public static final int bg_body=0x7f020005;
        public static final int bg_bottom_half=0x7f020006;
        public static final int bg_carousel=0x7f020007;
        public static final int bg_expand_collapse=0x7f020008;
        public static final int bg_footer=0x7f020009;
        public static final int bg_gradient_body=0x7f02000a;
        public static final int bg_header=0x7f02000b;
        public static final int bg_load_progress1=0x7f02000c;
        public static final int bg_load_progress2=0x7f02000d;
        public static final int bg_load_progress3=0x7f02000e;
        public static final int bg_load_progress4=0x7f02000f;
        public static final int bg_load_progress5=0x7f020010;
        public static final int bg_load_progress6=0x7f020011;
        public static final int bg_load_progress7=0x7f020012;
        public static final int bg_load_progress8=0x7f020013;
        public static final int bg_loading=0x7f020014;
        public static final int bg_quote=0x7f020015;
        public static final int bg_ribbon_tile1=0x7f020016;
        public static final int bg_ribbon_tile2=0x7f020017;
        public static final int bg_ribbon_tile3=0x7f020018;
        public static final int bg_shadow=0x7f020019;
        public static final int bg_text=0x7f02001a;
        public static final int bg_tile1=0x7f02001b;
        public static final int bg_tile2=0x7f02001c;
        public static final int bg_tile2_3=0x7f02001d;
        public static final int bg_tile3=0x7f02001e;
        public static final int bg_tile4=0x7f02001f;
        public static final int obbevia_logo=0x7f020020;
        public static final int border=0x7f020021;
        public static final int btn_holder_bg=0x7f020022;
        public static final int btn_reply=0x7f020023;
        public static final int btn_style=0x7f020024;
        public static final int btn_tint=0x7f020025;
        public static final int buy=0x7f020026;
        public static final int calendar_week=0x7f020027;
        public static final int close_btn_img=0x7f020028;
        public static final int com_facebook_button_check=0x7f020029;
        public static final int com_facebook_button_check_off=0x7f02002a;
        public static final int com_facebook_button_check_on=0x7f02002b;
        public static final int com_facebook_button_grey_focused=0x7f02002c;
        public static final int com_facebook_button_grey_normal=0x7f02002d;
        public static final int com_facebook_button_grey_pressed=0x7f02002e;
        public static final int com_facebook_close=0x7f02002f;
        public static final int com_facebook_icon=0x7f020030;
        public static final int com_facebook_list_divider=0x7f020031;
        public static final int com_facebook_list_section_header_background=0x7f020032;
        public static final int com_facebook_loginbutton_blue=0x7f020033;
        public static final int com_facebook_loginbutton_blue_focused=0x7f020034;
        public static final int com_facebook_loginbutton_blue_normal=0x7f020035;
        public static final int com_facebook_loginbutton_blue_pressed=0x7f020036;
        public static final int com_facebook_loginbutton_silver=0x7f020037;
        public static final int com_facebook_logo=0x7f020038;
        public static final int com_facebook_picker_item_background=0x7f020039;
        public static final int com_facebook_picker_list_focused=0x7f02003a;
        public static final int com_facebook_picker_list_longpressed=0x7f02003b;
        public static final int com_facebook_picker_list_pressed=0x7f02003c;
        public static final int com_facebook_picker_list_selector=0x7f02003d;
        public static final int com_facebook_picker_list_selector_background_transition=0x7f02003e;
        public static final int com_facebook_picker_list_selector_disabled=0x7f02003f;
        public static final int com_facebook_picker_top_button=0x7f020040;
        public static final int com_facebook_place_default_icon=0x7f020041;
        public static final int com_facebook_profile_default_icon=0x7f020042;
        public static final int com_facebook_profile_picture_blank_portrait=0x7f020043;
        public static final int com_facebook_profile_picture_blank_square=0x7f020044;
        public static final int com_facebook_top_background=0x7f020045;
        public static final int com_facebook_top_button=0x7f020046;
        public static final int com_facebook_usersettingsfragment_background_gradient=0x7f020047;
        public static final int divider=0x7f020048;
        public static final int divider_bk=0x7f020049;
        public static final int fanwall_text_style=0x7f02004a;
        public static final int fb_account_logo=0x7f02004b;
        public static final int fb_medium=0x7f02004c;
        public static final int fb_small=0x7f02004d;
        public static final int fill_shlok=0x7f02004e;
        public static final int fold=0x7f02004f;
        public static final int footer_sel=0x7f020050;
        public static final int fwd=0x7f020051;
        public static final int hatewall_txt_bg=0x7f020052;
        public static final int hdr_btn_lhs=0x7f020053;
        public static final int help_accounts=0x7f020054;
        public static final int help_fanwall=0x7f020055;
        public static final int help_general=0x7f020056;
        public static final int help_topfan=0x7f020057;
        public static final int ic_launcher=0x7f020058;
        public static final int icon=0x7f020059;
        public static final int invite_btn=0x7f02005a;
        public static final int left=0x7f02005b;
        public static final int like=0x7f02005c;
        public static final int like_bg=0x7f02005d;
        public static final int like_bg_style=0x7f02005e;
        public static final int like_count_bg_style=0x7f02005f;
        public static final int mail_medium=0x7f020060;
        public static final int mail_small=0x7f020061;
        public static final int main_msg=0x7f020062;
        public static final int marker=0x7f020063;
        public static final int minus=0x7f020064;
        public static final int more_select=0x7f020065;
        public static final int more_select_style=0x7f020066;
        public static final int no_image=0x7f020067;
        public static final int pause=0x7f020068;
        public static final int pause_btn=0x7f020069;
        public static final int play=0x7f02006a;
        public static final int play_btn=0x7f02006b;
        public static final int plus=0x7f02006c;
        public static final int reply_cnt=0x7f02006d;
        public static final int right=0x7f02006e;
        public static final int search_btn=0x7f02006f;
        public static final int seek_bar=0x7f020070;
        public static final int seek_bar_bg=0x7f020071;
        public static final int seek_bar_progress=0x7f020072;
        public static final int seek_bar_style=0x7f020073;
        public static final int seek_thumb=0x7f020074;
        public static final int select_more=0x7f020075;
        public static final int select_timeline_btn=0x7f020076;
        public static final int speech_bubble_1=0x7f020077;
        public static final int speech_bubble_2=0x7f020078;
        public static final int speech_bubble_active=0x7f020079;
        public static final int start=0x7f02007a;
        public static final int stop_btn=0x7f02007b;
        public static final int tabs_bg=0x7f02007c;
        public static final int thumbnail_container_bottom=0x7f02007d;
        public static final int thumbnail_container_top=0x7f02007e;
        public static final int thumbnail_container_top_bk=0x7f02007f;
        public static final int tile_bg1=0x7f020080;
        public static final int tile_bg2=0x7f020081;
        public static final int tile_bg3=0x7f020082;
        public static final int tile_bg4=0x7f020083;
        public static final int timeline=0x7f020084;
        public static final int timeline_btn=0x7f020085;
        public static final int tvf_logo_hdr=0x7f020086;
        public static final int twitter_account_logo=0x7f020087;
        public static final int twitter_medium=0x7f020088;
        public static final int twitter_small=0x7f020089;
        public static final int typeb_calendar_today=0x7f02008a;
        public static final int vpi__tab_indicator=0x7f02008b;
        public static final int vpi__tab_selected_focused_holo=0x7f02008c;
        public static final int vpi__tab_selected_holo=0x7f02008d;
        public static final int vpi__tab_selected_pressed_holo=0x7f02008e;
        public static final int vpi__tab_unselected_focused_holo=0x7f02008f;
        public static final int vpi__tab_unselected_holo=0x7f020090;
        public static final int vpi__tab_unselected_pressed_holo=0x7f020091;
        public static final int web_logo=0x7f020092;
        public static final int youtube_account_logo=0x7f020093;
    }
    public static final class id {
        public static final int SecondaryProgress=0x01010000;
        public static final int ac_help1=0x7f06000e;
        public static final int ac_help2=0x7f06001c;
        public static final int accounts=0x7f0600bc;
        public static final int accounts_pic=0x7f0600bd;
        public static final int address=0x7f0600e3;
        public static final int album_cover=0x7f0600cc;
        public static final int album_name=0x7f0600cd;
        public static final int alert_img=0x7f060023;
        public static final int alert_msg=0x7f060026;
        public static final int all_accounts=0x7f06000d;
        public static final int announce_img=0x7f060027;
        public static final int bg_more=0x7f060093;
        public static final int bg_news_row=0x7f06008d;
        public static final int bg_video=0x7f06008f;
        public static final int bio_text=0x7f0600ed;
        public static final int blot=0x7f06009f;
        public static final int obbevia_logo=0x7f0600a0;
        public static final int bottom=0x7f060003;
        public static final int btn_txt=0x7f060029;
        public static final int buffering=0x7f0600d0;
        public static final int buy_btn=0x7f06002b;
        public static final int buy_btn_img=0x7f06002c;
        public static final int buy_container=0x7f060070;
        public static final int buy_main=0x7f06006f;
        public static final int calendar=0x7f0600a8;
        public static final int com_facebook_login_activity_progress_bar=0x7f06002f;
        public static final int com_facebook_picker_activity_circle=0x7f06002e;
        public static final int com_facebook_picker_checkbox=0x7f060031;
        public static final int com_facebook_picker_checkbox_stub=0x7f060035;
        public static final int com_facebook_picker_divider=0x7f060039;
        public static final int com_facebook_picker_done_button=0x7f060038;
        public static final int com_facebook_picker_image=0x7f060032;
        public static final int com_facebook_picker_list_section_header=0x7f060036;
        public static final int com_facebook_picker_list_view=0x7f06002d;
        public static final int com_facebook_picker_profile_pic_stub=0x7f060033;
        public static final int com_facebook_picker_row_activity_circle=0x7f060030;
        public static final int com_facebook_picker_title=0x7f060034;
        public static final int com_facebook_picker_title_bar=0x7f06003b;
        public static final int com_facebook_picker_title_bar_stub=0x7f06003a;
        public static final int com_facebook_placepickerfragment_search_box_stub=0x7f06003c;
        public static final int com_facebook_usersettingsfragment_login_button=0x7f060041;
        public static final int com_facebook_usersettingsfragment_logo_image=0x7f06003f;
        public static final int com_facebook_usersettingsfragment_profile_name=0x7f060040;
        public static final int comment_details=0x7f06004f;
        public static final int comment_user_data=0x7f060047;
        public static final int comment_user_details=0x7f060046;
        public static final int contact_email=0x7f06008b;
        public static final int contact_list=0x7f060085;
        public static final int contact_name=0x7f06008a;
        public static final int contact_preview=0x7f060089;
        public static final int contact_select=0x7f06008c;
        public static final int copy_pic=0x7f0600c0;
        public static final int copyright=0x7f0600bf;
        public static final int desc=0x7f0600e6;
        public static final int dhyaanVideo=0x7f0600d5;
        public static final int dismiss_btn=0x7f060025;
        public static final int divider=0x7f060062;
        public static final int divider_below_search=0x7f0600df;
        public static final int divider_cnt=0x7f0600ff;
        public static final int divider_header=0x7f06000f;
        public static final int divider_header_inner=0x7f060088;
        public static final int divider_state=0x7f0600fd;
        public static final int divider_title=0x7f0600fe;
        public static final int edit_text=0x7f06001e;
        public static final int edit_text_container=0x7f06001f;
        public static final int facebook=0x7f060099;
        public static final int facebook_logo=0x7f06009a;
        public static final int fan_comment=0x7f060052;
        public static final int fan_data=0x7f06000a;
        public static final int fan_stats=0x7f06000c;
        public static final int fan_total_stats=0x7f06000b;
        public static final int fanwall_comment_time=0x7f060054;
        public static final int fanwall_profile_pic=0x7f060050;
        public static final int fanwall_row_img=0x7f060051;
        public static final int fanwall_src_icon=0x7f060055;
        public static final int fanwall_text=0x7f060043;
        public static final int fanwall_user=0x7f060053;
        public static final int fb_ac=0x7f060011;
        public static final int fb_btn=0x7f060012;
        public static final int fb_email=0x7f060013;
        public static final int fb_row=0x7f060010;
        public static final int footer=0x7f060021;
        public static final int footer_drawer=0x7f06005c;
        public static final int footer_main=0x7f060020;
        public static final int footer_reborn_header=0x7f0600c4;
        public static final int footer_reborn_header_img=0x7f0600c3;
        public static final int footer_sub_item_text=0x7f06005f;
        public static final int funda=0x7f060066;
        public static final int funda_reply=0x7f060067;
        public static final int gallery=0x7f06006a;
        public static final int gallery_desc=0x7f06007c;
        public static final int gallery_photo=0x7f06007b;
        public static final int galley_grid=0x7f0600d8;
        public static final int header=0x7f060009;
        public static final int header_main=0x7f060008;
        public static final int help_img=0x7f06007e;
        public static final int help_layout=0x7f06007d;
        public static final int hint=0x7f0600a9;
        public static final int home_btn=0x7f060061;
        public static final int home_btn_sel=0x7f060063;
        public static final int hscroll_thumbs_rl=0x7f0600e9;
        public static final int hscroll_timeline_btn_ll=0x7f0600eb;
        public static final int id_btn=0x7f0600ee;
        public static final int img=0x7f060081;
        public static final int img_id=0x7f060075;
        public static final int invite=0x7f06001d;
        public static final int invite_search=0x7f060082;
        public static final int item_btn=0x7f060064;
        public static final int item_btn_sel=0x7f060065;
        public static final int item_desc=0x7f060072;
        public static final int item_pic=0x7f06006c;
        public static final int l_accounts=0x7f0600bb;
        public static final int l_blot=0x7f06009e;
        public static final int l_btn=0x7f060028;
        public static final int l_btns=0x7f06006d;
        public static final int l_copyright=0x7f0600be;
        public static final int l_desc=0x7f06007a;
        public static final int l_facebook=0x7f060098;
        public static final int l_fanwall_reply=0x7f06004e;
        public static final int l_footer=0x7f06005d;
        public static final int l_gallery=0x7f060069;
        public static final int l_home=0x7f060060;
        public static final int l_links=0x7f0600b6;
        public static final int l_more_header=0x7f0600c1;
        public static final int l_news=0x7f0600b3;
        public static final int l_photos=0x7f0600ad;
        public static final int l_quotes=0x7f060077;
        public static final int l_rules=0x7f0600f9;
        public static final int l_store_items=0x7f06006b;
        public static final int l_tile2=0x7f0600a5;
        public static final int l_timeline=0x7f0600aa;
        public static final int l_topfan=0x7f0600b8;
        public static final int l_topfan_list=0x7f0600f8;
        public static final int l_twitter=0x7f06009b;
        public static final int l_video=0x7f0600b0;
        public static final int l_web1=0x7f060095;
        public static final int large=0x7f060007;
        public static final int latest_updates=0x7f0600a4;
        public static final int left_btn=0x7f060073;
        public static final int like_btn=0x7f060091;
        public static final int like_btn_img=0x7f060092;
        public static final int like_cnt=0x7f06004c;
        public static final int like_container=0x7f06006e;
        public static final int like_main=0x7f06004b;
        public static final int linearLayout1=0x7f0600de;
        public static final int linearLayout2=0x7f0600d9;
        public static final int linearLayout3=0x7f0600dc;
        public static final int links=0x7f060094;
        public static final int links_pic=0x7f0600b7;
        public static final int loading_img=0x7f0600a1;
        public static final int main_img=0x7f0600c6;
        public static final int main_msg=0x7f0600a3;
        public static final int main_screen=0x7f0600a2;
        public static final int main_sponsor=0x7f0600c2;
        public static final int marker=0x7f0600c5;
        public static final int menu_item_text=0x7f06005e;
        public static final int moreCategory=0x7f0600c7;
        public static final int more_layout=0x7f060042;
        public static final int music_controls=0x7f0600c8;
        public static final int music_player=0x7f0600e8;
        public static final int news=0x7f0600b4;
        public static final int news_content=0x7f0600d3;
        public static final int news_pic=0x7f0600b5;
        public static final int news_preview=0x7f06008e;
        public static final int news_time=0x7f0600d4;
        public static final int news_title=0x7f0600d2;
        public static final int next=0x7f0600ca;
        public static final int none=0x7f060000;
        public static final int normal=0x7f060006;
        public static final int photos=0x7f0600ae;
        public static final int photos_grid=0x7f0600e5;
        public static final int photos_pic=0x7f0600af;
        public static final int picker_subtitle=0x7f06003e;
        public static final int playOrPause=0x7f0600c9;
        public static final int play_btn=0x7f0600d6;
        public static final int play_btn_img=0x7f0600d7;
        public static final int play_container=0x7f060079;
        public static final int play_main=0x7f060078;
        public static final int play_pause_btn=0x7f0600ce;
        public static final int player_main=0x7f0600e7;
        public static final int progressBar=0x7f0600cb;
        public static final int reply_cnt=0x7f060056;
        public static final int reply_divider=0x7f06004d;
        public static final int right_btn=0x7f060074;
        public static final int rules=0x7f0600fb;
        public static final int rules_divider=0x7f0600fa;
        public static final int search_box=0x7f06003d;
        public static final int search_btn=0x7f0600e1;
        public static final int select_all=0x7f060083;
        public static final int selected_all=0x7f060084;
        public static final int signout_btn=0x7f060015;
        public static final int signout_fb_main=0x7f060014;
        public static final int signout_twitter_btn=0x7f06001b;
        public static final int signout_twitter_main=0x7f06001a;
        public static final int small=0x7f060005;
        public static final int splash_video=0x7f0600e0;
        public static final int status=0x7f06002a;
        public static final int stop_btn=0x7f0600cf;
        public static final int store_row=0x7f060080;
        public static final int store_row_main=0x7f06007f;
        public static final int tab1=0x7f060087;
        public static final int tabhost=0x7f060086;
        public static final int temple_search=0x7f0600e2;
        public static final int text=0x7f060076;
        public static final int text_desc=0x7f0600e4;
        public static final int text_divider=0x7f060071;
        public static final int thumb=0x7f0600f0;
        public static final int thumb_top_bg=0x7f0600ef;
        public static final int ticker=0x7f060068;
        public static final int tile1=0x7f060058;
        public static final int tile2=0x7f060059;
        public static final int tile3=0x7f0600a6;
        public static final int tile4=0x7f0600a7;
        public static final int tile_img=0x7f06005a;
        public static final int time_line_bg=0x7f0600ea;
        public static final int timeline=0x7f0600ab;
        public static final int timeline_grid=0x7f0600ec;
        public static final int timeline_pic=0x7f0600ac;
        public static final int timer=0x7f0600d1;
        public static final int title=0x7f060022;
        public static final int title_msg=0x7f060024;
        public static final int top=0x7f060004;
        public static final int topfan=0x7f0600b9;
        public static final int topfan_data=0x7f0600f1;
        public static final int topfan_details=0x7f0600fc;
        public static final int topfan_divider=0x7f0600f7;
        public static final int topfan_era=0x7f0600f5;
        public static final int topfan_name=0x7f0600f4;
        public static final int topfan_pic=0x7f0600ba;
        public static final int topfan_profile_pic=0x7f0600f2;
        public static final int topfan_total_stats=0x7f0600f6;
        public static final int topfan_user_details=0x7f0600f3;
        public static final int triangle=0x7f060001;
        public static final int twitter=0x7f06009c;
        public static final int twitter_ac=0x7f060017;
        public static final int twitter_btn=0x7f060018;
        public static final int twitter_handle=0x7f060019;
        public static final int twitter_logo=0x7f06009d;
        public static final int twitter_row=0x7f060016;
        public static final int underline=0x7f060002;
        public static final int user_comment=0x7f06004a;
        public static final int user_comment_time=0x7f060049;
        public static final int user_data=0x7f060044;
        public static final int user_name=0x7f060048;
        public static final int user_profile_pic=0x7f060045;
        public static final int video_desc=0x7f060100;
        public static final int video_duration=0x7f060101;
        public static final int video_preview=0x7f060090;
        public static final int video_tile_latest=0x7f060057;
        public static final int video_title=0x7f06005b;
        public static final int videos=0x7f0600b1;
        public static final int videos_pic=0x7f0600b2;
        public static final int viewVideoButton=0x7f0600dd;
        public static final int web1=0x7f060096;
        public static final int web1_logo=0x7f060097;
        public static final int web_engine=0x7f060102;
        public static final int youtubeIdLabel=0x7f0600da;
        public static final int youtubeIdText=0x7f0600db;
    }
    public static final class integer {
        public static final int default_circle_indicator_orientation=0x7f090000;
        public static final int default_title_indicator_footer_indicator_style=0x7f090001;
        public static final int default_title_indicator_line_position=0x7f090002;
        public static final int default_underline_indicator_fade_delay=0x7f090003;
        public static final int default_underline_indicator_fade_length=0x7f090004;
    }
    public static final class layout {
        public static final int accounts=0x7f030000;
        public static final int alert_dialog=0x7f030001;
        public static final int announcements=0x7f030002;
        public static final int book=0x7f030003;
        public static final int book_list_row=0x7f030004;
        public static final int buy=0x7f030005;
        public static final int com_facebook_friendpickerfragment=0x7f030006;
        public static final int com_facebook_login_activity_layout=0x7f030007;
        public static final int com_facebook_picker_activity_circle_row=0x7f030008;
        public static final int com_facebook_picker_checkbox=0x7f030009;
        public static final int com_facebook_picker_image=0x7f03000a;
        public static final int com_facebook_picker_list_row=0x7f03000b;
        public static final int com_facebook_picker_list_section_header=0x7f03000c;
        public static final int com_facebook_picker_search_box=0x7f03000d;
        public static final int com_facebook_picker_title_bar=0x7f03000e;
        public static final int com_facebook_picker_title_bar_stub=0x7f03000f;
        public static final int com_facebook_placepickerfragment=0x7f030010;
        public static final int com_facebook_placepickerfragment_list_row=0x7f030011;
        public static final int com_facebook_usersettingsfragment=0x7f030012;
        public static final int copyright=0x7f030013;
        public static final int edit_text_with_image=0x7f030014;
        public static final int empty_item=0x7f030015;
        public static final int fan_wall=0x7f030016;
        public static final int fan_wall_reply=0x7f030017;
        public static final int fan_wall_row=0x7f030018;
        public static final int flip_tile=0x7f030019;
        public static final int footer=0x7f03001a;
        public static final int footer_container=0x7f03001b;
        public static final int footer_item=0x7f03001c;
        public static final int footer_sub_container=0x7f03001d;
        public static final int footer_sub_item=0x7f03001e;
        public static final int funda_session=0x7f03001f;
        public static final int gallery=0x7f030020;
        public static final int gallery_store_row=0x7f030021;
        public static final int gallery_text_img_row=0x7f030022;
        public static final int gallery_text_row=0x7f030023;
        public static final int gallery_with_desc=0x7f030024;
        public static final int help=0x7f030025;
        public static final int image=0x7f030026;
        public static final int img_only=0x7f030027;
        public static final int invite_list=0x7f030028;
        public static final int invite_row=0x7f030029;
        public static final int latest_news_row=0x7f03002a;
        public static final int latest_video_row=0x7f03002b;
        public static final int like=0x7f03002c;
        public static final int links=0x7f03002d;
        public static final int loading=0x7f03002e;
        public static final int main=0x7f03002f;
        public static final int main_calendar=0x7f030030;
        public static final int more=0x7f030031;
        public static final int more_header=0x7f030032;
        public static final int music_control=0x7f030033;
        public static final int music_list=0x7f030034;
        public static final int music_row=0x7f030035;
        public static final int news_list=0x7f030036;
        public static final int news_row=0x7f030037;
        public static final int one_video=0x7f030038;
        public static final int play=0x7f030039;
        public static final int preview_gallery=0x7f03003a;
        public static final int progress_item=0x7f03003b;
        public static final int quotes=0x7f03003c;
        public static final int reforms=0x7f03003d;
        public static final int sample=0x7f03003e;
        public static final int sign_out=0x7f03003f;
        public static final int song_video_list=0x7f030040;
        public static final int start_splash=0x7f030041;
        public static final int store=0x7f030042;
        public static final int temple_list=0x7f030043;
        public static final int temple_row=0x7f030044;
        public static final int text=0x7f030045;
        public static final int text_and_photos=0x7f030046;
        public static final int text_read=0x7f030047;
        public static final int tiles=0x7f030048;
        public static final int timeline=0x7f030049;
        public static final int timeline_buttons=0x7f03004a;
        public static final int timeline_tags=0x7f03004b;
        public static final int timeline_thumbs=0x7f03004c;
        public static final int top_fan=0x7f03004d;
        public static final int topfan_row=0x7f03004e;
        public static final int unavailable_item=0x7f03004f;
        public static final int video_divider_row=0x7f030050;
        public static final int video_row=0x7f030051;
        public static final int webpage=0x7f030052;
    }
    public static final class raw {
        public static final int menu=0x7f050000;
    }
    public static final class string {
        public static final int alert_dialog_ok=0x7f0c0020;
        public static final int app_name=0x7f0c0001;
        public static final int com_facebook_choose_friends=0x7f0c0014;
        public static final int com_facebook_dialogloginactivity_ok_button=0x7f0c0005;
        public static final int com_facebook_internet_permission_error_message=0x7f0c0018;
        public static final int com_facebook_internet_permission_error_title=0x7f0c0017;
        public static final int com_facebook_loading=0x7f0c0016;
        public static final int com_facebook_loginview_cancel_action=0x7f0c000b;
        public static final int com_facebook_loginview_log_in_button=0x7f0c0007;
        public static final int com_facebook_loginview_log_out_action=0x7f0c000a;
        public static final int com_facebook_loginview_log_out_button=0x7f0c0006;
        public static final int com_facebook_loginview_logged_in_as=0x7f0c0008;
        public static final int com_facebook_loginview_logged_in_using_facebook=0x7f0c0009;
        public static final int com_facebook_logo_content_description=0x7f0c000c;
        public static final int com_facebook_nearby=0x7f0c0015;
        public static final int com_facebook_picker_done_button_text=0x7f0c0013;
        public static final int com_facebook_placepicker_subtitle_catetory_only_format=0x7f0c0011;
        public static final int com_facebook_placepicker_subtitle_format=0x7f0c0010;
        public static final int com_facebook_placepicker_subtitle_were_here_only_format=0x7f0c0012;
        public static final int com_facebook_requesterror_password_changed=0x7f0c001b;
        public static final int com_facebook_requesterror_permissions=0x7f0c001d;
        public static final int com_facebook_requesterror_reconnect=0x7f0c001c;
        public static final int com_facebook_requesterror_relogin=0x7f0c001a;
        public static final int com_facebook_requesterror_web_login=0x7f0c0019;
        public static final int com_facebook_usersettingsfragment_log_in_button=0x7f0c000d;
        public static final int com_facebook_usersettingsfragment_logged_in=0x7f0c000e;
        public static final int com_facebook_usersettingsfragment_not_logged_in=0x7f0c000f;
        public static final int company=0x7f0c001f;
        public static final int copyright=0x7f0c0025;
        public static final int defaultYoutubeVideoId=0x7f0c0004;
        public static final int dir_name=0x7f0c0024;
        public static final int fb_login=0x7f0c0021;
        public static final int fb_logout=0x7f0c0022;
        public static final int ga_trackingId=0x7f0c001e;
        public static final int hello=0x7f0c0000;
        public static final int hint=0x7f0c0026;
        public static final int osho_desc=0x7f0c0023;
        public static final int viewVideoButton=0x7f0c0003;
        public static final int youtubevideoid=0x7f0c0002;
    }
    public static final class style {
        public static final int DiscoTextStyle=0x7f0b000a;
        public static final int TextAppearance_TabPageIndicator=0x7f0b0003;
        public static final int Theme_PageIndicatorDefaults=0x7f0b0000;
        public static final int Widget=0x7f0b0001;
        public static final int Widget_IconPageIndicator=0x7f0b0004;
        public static final int Widget_TabPageIndicator=0x7f0b0002;
        public static final int com_facebook_loginview_default_style=0x7f0b0005;
        public static final int com_facebook_loginview_silver_style=0x7f0b0006;
        public static final int editTxtStyle=0x7f0b0009;
        public static final int txt_general=0x7f0b0007;
        public static final int txt_heading=0x7f0b0008;
    }
    public static final class styleable {
        public static final int[] CirclePageIndicator={
            0x010100c4, 0x010100d4, 0x7f010006, 0x7f010008,
            0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d,
            0x7f01000e
        };
        public static final int CirclePageIndicator_android_background=1;
        public static final int CirclePageIndicator_android_orientation=0;
        public static final int CirclePageIndicator_centered=2;
        public static final int CirclePageIndicator_fillColor=4;
        public static final int CirclePageIndicator_pageColor=5;
        public static final int CirclePageIndicator_radius=6;
        public static final int CirclePageIndicator_snap=7;
        public static final int CirclePageIndicator_strokeColor=8;
        public static final int CirclePageIndicator_strokeWidth=3;
        public static final int[] ContentWidgetView={
            0x7f010041, 0x7f010042, 0x7f010043, 0x7f010045,
            0x7f01005a, 0x7f01005b, 0x7f01005c, 0x7f01005d
        };
        public static final int ContentWidgetView_comment_cnt_id=7;
        public static final int ContentWidgetView_content_layout_id=0;
        public static final int ContentWidgetView_date_id=5;
        public static final int ContentWidgetView_like_id=2;
        public static final int ContentWidgetView_src_icon_id=6;
        public static final int ContentWidgetView_text_id=4;
        public static final int ContentWidgetView_thumbnail_id=3;
        public static final int ContentWidgetView_title_id=1;
        public static final int[] CustomEditText={
            0x7f01003c, 0x7f01003d
        };
        public static final int CustomEditText_close_btn_img=0;
        public static final int CustomEditText_hint_txt=1;
        public static final int[] DrawerFooterView={
            0x7f01003e, 0x7f01003f, 0x7f010040, 0x7f01004f,
            0x7f010050, 0x7f010051, 0x7f010052, 0x7f010053,
            0x7f010054
        };
        public static final int DrawerFooterView_container_id=7;
        public static final int DrawerFooterView_container_layout_id=8;
        public static final int DrawerFooterView_item_clicked_icon_id=3;
        public static final int DrawerFooterView_item_icon_id=2;
        public static final int DrawerFooterView_item_layout_id=0;
        public static final int DrawerFooterView_item_text_id=1;
        public static final int DrawerFooterView_sub_item_container_id=6;
        public static final int DrawerFooterView_sub_item_layout_id=4;
        public static final int DrawerFooterView_sub_item_text_id=5;
        public static final int[] EventWidgetView={
            0x7f010042, 0x7f010043, 0x7f01005b, 0x7f010063,
            0x7f010064
        };
        public static final int EventWidgetView_date_id=2;
        public static final int EventWidgetView_future_marker_id=3;
        public static final int EventWidgetView_like_id=1;
        public static final int EventWidgetView_place_id=4;
        public static final int EventWidgetView_title_id=0;
        public static final int[] ExpandCollapseSignView={
            0x7f010037, 0x7f010038
        };
        public static final int ExpandCollapseSignView_collapse_id=1;
        public static final int ExpandCollapseSignView_expand_id=0;
        public static final int[] FanWallRowWidgetView={
            0x7f010041, 0x7f01005e, 0x7f01005f
        };
        public static final int FanWallRowWidgetView_content_layout_id=0;
        public static final int FanWallRowWidgetView_content_view_id=1;
        public static final int FanWallRowWidgetView_profile_pic_id=2;
        public static final int[] FlipTileView={
            0x7f010034, 0x7f010035, 0x7f010036
        };
        public static final int FlipTileView_delay=0;
        public static final int FlipTileView_tile_1_id=1;
        public static final int FlipTileView_tile_2_id=2;
        public static final int[] ImageWidgetView={
            0x7f010039
        };
        public static final int ImageWidgetView_high_priority=0;
        public static final int[] ImgGallery={
            0x0101004c
        };
        public static final int ImgGallery_android_galleryItemBackground=0;
        public static final int[] LikeWidgetView={
            0x7f01004c, 0x7f01004d, 0x7f01004e
        };
        public static final int LikeWidgetView_like_cnt_id=1;
        public static final int LikeWidgetView_like_layout_id=0;
        public static final int LikeWidgetView_like_table=2;
        public static final int[] LinePageIndicator={
            0x010100d4, 0x7f010006, 0x7f010007, 0x7f010008,
            0x7f010009, 0x7f01000f, 0x7f010010
        };
        public static final int LinePageIndicator_android_background=0;
        public static final int LinePageIndicator_centered=1;
        public static final int LinePageIndicator_gapWidth=6;
        public static final int LinePageIndicator_lineWidth=5;
        public static final int LinePageIndicator_selectedColor=2;
        public static final int LinePageIndicator_strokeWidth=3;
        public static final int LinePageIndicator_unselectedColor=4;
        public static final int[] MultiItemGalleryView={
            0x7f010031, 0x7f010032, 0x7f010033
        };
        public static final int MultiItemGalleryView_news_layout_id=1;
        public static final int MultiItemGalleryView_photo_layout_id=2;
        public static final int MultiItemGalleryView_video_layout_id=0;
        public static final int[] MultiItemListView={
            0x7f010031, 0x7f010032, 0x7f010033
        };
        public static final int MultiItemListView_news_layout_id=1;
        public static final int MultiItemListView_photo_layout_id=2;
        public static final int MultiItemListView_video_layout_id=0;
        public static final int[] NewsView={
            0x7f010042, 0x7f010043, 0x7f010044, 0x7f010045,
            0x7f010062
        };
        public static final int NewsView_created_date_id=4;
        public static final int NewsView_desc_id=2;
        public static final int NewsView_like_id=1;
        public static final int NewsView_thumbnail_id=3;
        public static final int NewsView_title_id=0;
        public static final int[] TextThumbnailGalleryView={
            0x7f010046, 0x7f010047, 0x7f010048, 0x7f010049,
            0x7f01004a, 0x7f01004b
        };
        public static final int TextThumbnailGalleryView_nav_left_id=4;
        public static final int TextThumbnailGalleryView_nav_right_id=5;
        public static final int TextThumbnailGalleryView_one_row_desc_id=2;
        public static final int TextThumbnailGalleryView_one_row_img_id=1;
        public static final int TextThumbnailGalleryView_one_row_layout=0;
        public static final int TextThumbnailGalleryView_one_row_title_id=3;
        public static final int[] ThumbImageWidgetView={
            0x7f01003a, 0x7f01003b
        };
        public static final int ThumbImageWidgetView_img_height=1;
        public static final int ThumbImageWidgetView_img_width=0;
        public static final int[] TitlePageIndicator={
            0x01010095, 0x01010098, 0x010100d4, 0x7f010007,
            0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014,
            0x7f010015, 0x7f010016, 0x7f010017, 0x7f010018,
            0x7f010019, 0x7f01001a, 0x7f01001b
        };
        public static final int TitlePageIndicator_android_background=2;
        public static final int TitlePageIndicator_android_textColor=1;
        public static final int TitlePageIndicator_android_textSize=0;
        public static final int TitlePageIndicator_clipPadding=4;
        public static final int TitlePageIndicator_footerColor=5;
        public static final int TitlePageIndicator_footerIndicatorHeight=8;
        public static final int TitlePageIndicator_footerIndicatorStyle=7;
        public static final int TitlePageIndicator_footerIndicatorUnderlinePadding=9;
        public static final int TitlePageIndicator_footerLineHeight=6;
        public static final int TitlePageIndicator_footerPadding=10;
        public static final int TitlePageIndicator_linePosition=11;
        public static final int TitlePageIndicator_selectedBold=12;
        public static final int TitlePageIndicator_selectedColor=3;
        public static final int TitlePageIndicator_titlePadding=13;
        public static final int TitlePageIndicator_topPadding=14;
        public static final int[] TreeView={
            0x7f01003e, 0x7f01003f, 0x7f010055, 0x7f010056,
            0x7f010057, 0x7f010058, 0x7f010059
        };
        public static final int TreeView_folded_icon_id=5;
        public static final int TreeView_item_img_id=2;
        public static final int TreeView_item_layout_id=0;
        public static final int TreeView_item_text_id=1;
        public static final int TreeView_open_icon_id=4;
        public static final int TreeView_status_img_id=3;
        public static final int TreeView_unit_padding=6;
        public static final int[] UnderlinePageIndicator={
            0x010100d4, 0x7f010007, 0x7f01001c, 0x7f01001d,
            0x7f01001e
        };
        public static final int UnderlinePageIndicator_android_background=0;
        public static final int UnderlinePageIndicator_fadeDelay=3;
        public static final int UnderlinePageIndicator_fadeLength=4;
        public static final int UnderlinePageIndicator_fades=2;
        public static final int UnderlinePageIndicator_selectedColor=1;
        public static final int[] VideoView={
            0x7f010042, 0x7f010043, 0x7f010044, 0x7f010060,
            0x7f010061
        };
        public static final int VideoView_desc_id=2;
        public static final int VideoView_duration_id=4;
        public static final int VideoView_like_id=1;
        public static final int VideoView_preview_id=3;
        public static final int VideoView_title_id=0;
        public static final int[] ViewPagerIndicator={
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005
        };
        public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle=0;
        public static final int ViewPagerIndicator_vpiIconPageIndicatorStyle=1;
        public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle=2;
        public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle=4;
        public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle=3;
        public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle=5;
        public static final int[] com_facebook_friend_picker_fragment={
            0x7f010026
        };
        public static final int com_facebook_friend_picker_fragment_multi_select=0;
        public static final int[] com_facebook_login_view={
            0x7f01002b, 0x7f01002c, 0x7f01002d, 0x7f01002e
        };
        public static final int com_facebook_login_view_confirm_logout=0;
        public static final int com_facebook_login_view_fetch_user_info=1;
        public static final int com_facebook_login_view_login_text=2;
        public static final int com_facebook_login_view_logout_text=3;
        public static final int[] com_facebook_picker_fragment={
            0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022,
            0x7f010023, 0x7f010024, 0x7f010025
        };
        public static final int com_facebook_picker_fragment_done_button_background=6;
        public static final int com_facebook_picker_fragment_done_button_text=4;
        public static final int com_facebook_picker_fragment_extra_fields=1;
        public static final int com_facebook_picker_fragment_show_pictures=0;
        public static final int com_facebook_picker_fragment_show_title_bar=2;
        public static final int com_facebook_picker_fragment_title_bar_background=5;
        public static final int com_facebook_picker_fragment_title_text=3;
        public static final int[] com_facebook_place_picker_fragment={
            0x7f010027, 0x7f010028, 0x7f010029, 0x7f01002a
        };
        public static final int com_facebook_place_picker_fragment_radius_in_meters=0;
        public static final int com_facebook_place_picker_fragment_results_limit=1;
        public static final int com_facebook_place_picker_fragment_search_text=2;
        public static final int com_facebook_place_picker_fragment_show_search_box=3;
        public static final int[] com_facebook_profile_picture_view={
            0x7f01002f, 0x7f010030
        };
        public static final int com_facebook_profile_picture_view_is_cropped=1;
        public static final int com_facebook_profile_picture_view_preset_size=0;
    }
}
