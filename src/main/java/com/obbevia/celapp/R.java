package com.obbevia.celapp;

public final class R {
    public static final class attr {
        public static final int close_btn_img=0x7f01003c;
        public static final int hint_txt=0x7f01003d;
        public static final int item_layout_id=0x7f01003e;
        public static final int item_text_id=0x7f01003f;
        public static final int item_icon_id=0x7f010040;
        public static final int content_layout_id=0x7f010041;
        public static final int title_id=0x7f010042;
        public static final int like_id=0x7f010043;
        public static final int desc_id=0x7f010044;
        public static final int thumbnail_id=0x7f010045;
        public static final int text_id=0x7f01005a;
        public static final int date_id=0x7f01005b;
        public static final int src_icon_id=0x7f01005c;
        public static final int comment_cnt_id=0x7f01005d;
        public static final int one_row_layout=0x7f010046;
        public static final int one_row_img_id=0x7f010047;
        public static final int one_row_desc_id=0x7f010048;
        public static final int one_row_title_id=0x7f010049;
        public static final int nav_left_id=0x7f01004a;
        public static final int nav_right_id=0x7f01004b;
        public static final int like_layout_id=0x7f01004c;
        public static final int like_cnt_id=0x7f01004d;
        public static final int like_table=0x7f01004e;
        public static final int item_clicked_icon_id=0x7f01004f;
        public static final int sub_item_layout_id=0x7f010050;
        public static final int sub_item_text_id=0x7f010051;
        public static final int sub_item_container_id=0x7f010052;
        public static final int container_id=0x7f010053;
        public static final int container_layout_id=0x7f010054;
        public static final int item_img_id=0x7f010055;
        public static final int status_img_id=0x7f010056;
        public static final int open_icon_id=0x7f010057;
        public static final int folded_icon_id=0x7f010058;
        public static final int unit_padding=0x7f010059;
        public static final int collapse_id=0x7f010038;
        public static final int expand_id=0x7f010037;
        public static final int delay=0x7f010034;
        public static final int tile_1_id=0x7f010035;
        public static final int tile_2_id=0x7f010036;
        public static final int high_priority=0x7f010039;
        public static final int img_width=0x7f01003a;
        public static final int img_height=0x7f01003b;
        public static final int video_layout_id=0x7f010031;
        public static final int news_layout_id=0x7f010032;
        public static final int photo_layout_id=0x7f010033;
        public static final int future_marker_id=0x7f010063;
        public static final int place_id=0x7f010064;
        public static final int preview_id=0x7f010060;
        public static final int duration_id=0x7f010061;
        public static final int profile_pic_id=0x7f01005f;
        public static final int content_view_id=0x7f01005e;
        public static final int created_date_id=0x7f010062;
        public static final int radius_in_meters=0x7f010027;
        public static final int results_limit=0x7f010028;
        public static final int search_text=0x7f010029;
        public static final int show_search_box=0x7f01002a;
        public static final int multi_select=0x7f010026;
        public static final int show_pictures=0x7f01001f;
        public static final int title_text=0x7f010022;
        public static final int done_button_text=0x7f010023;
        public static final int title_bar_background=0x7f010024;
        public static final int done_button_background=0x7f010025;
        public static final int show_title_bar=0x7f010021;
        public static final int extra_fields=0x7f010020;
        public static final int confirm_logout=0x7f01002b;
        public static final int fetch_user_info=0x7f01002c;
        public static final int login_text=0x7f01002d;
        public static final int logout_text=0x7f01002e;
        public static final int preset_size=0x7f01002f;
        public static final int is_cropped=0x7f010030;
        public static final int vpiCirclePageIndicatorStyle=0x7f010000;
        public static final int vpiIconPageIndicatorStyle=0x7f010001;
        public static final int vpiLinePageIndicatorStyle=0x7f010002;
        public static final int vpiTitlePageIndicatorStyle=0x7f010003;
        public static final int vpiTabPageIndicatorStyle=0x7f010004;
        public static final int vpiUnderlinePageIndicatorStyle=0x7f010005;
        public static final int centered=0x7f010006;
        public static final int selectedColor=0x7f010007;
        public static final int strokeWidth=0x7f010008;
        public static final int unselectedColor=0x7f010009;
        public static final int fillColor=0x7f01000a;
        public static final int pageColor=0x7f01000b;
        public static final int radius=0x7f01000c;
        public static final int snap=0x7f01000d;
        public static final int strokeColor=0x7f01000e;
        public static final int lineWidth=0x7f01000f;
        public static final int gapWidth=0x7f010010;
        public static final int clipPadding=0x7f010011;
        public static final int footerColor=0x7f010012;
        public static final int footerLineHeight=0x7f010013;
        public static final int footerIndicatorStyle=0x7f010014;
        public static final int footerIndicatorHeight=0x7f010015;
        public static final int footerIndicatorUnderlinePadding=0x7f010016;
        public static final int footerPadding=0x7f010017;
        public static final int linePosition=0x7f010018;
        public static final int selectedBold=0x7f010019;
        public static final int titlePadding=0x7f01001a;
        public static final int topPadding=0x7f01001b;
        public static final int fades=0x7f01001c;
        public static final int fadeDelay=0x7f01001d;
        public static final int fadeLength=0x7f01001e;
    }
    public static final class bool {
         public static final int default_circle_indicator_centered=0x7f080000;
         public static final int default_circle_indicator_snap=0x7f080001;
         public static final int default_line_indicator_centered=0x7f080002;
         public static final int default_title_indicator_selected_bold=0x7f080003;
         public static final int default_underline_indicator_fades=0x7f080004;
    }
    public static final class color {
         public static final int vpi__background_holo_dark=0x7f070000;
         public static final int vpi__background_holo_light=0x7f070001;
         public static final int vpi__bright_foreground_holo_dark=0x7f070002;
         public static final int vpi__bright_foreground_holo_light=0x7f070003;
         public static final int vpi__bright_foreground_disabled_holo_dark=0x7f070004;
         public static final int vpi__bright_foreground_disabled_holo_light=0x7f070005;
         public static final int vpi__bright_foreground_inverse_holo_dark=0x7f070006;
         public static final int vpi__bright_foreground_inverse_holo_light=0x7f070007;
         public static final int vpi__light_theme=0x7f070024;
         public static final int vpi__dark_theme=0x7f070023;
         public static final int default_circle_indicator_fill_color=0x7f070008;
         public static final int default_circle_indicator_page_color=0x7f070009;
         public static final int default_circle_indicator_stroke_color=0x7f07000a;
         public static final int default_line_indicator_selected_color=0x7f07000b;
         public static final int default_line_indicator_unselected_color=0x7f07000c;
         public static final int default_title_indicator_footer_color=0x7f07000d;
         public static final int default_title_indicator_selected_color=0x7f07000e;
         public static final int default_title_indicator_text_color=0x7f07000f;
         public static final int default_underline_indicator_selected_color=0x7f070010;
         public static final int com_facebook_blue=0x7f070011;
         public static final int com_facebook_usersettingsfragment_connected_text_color=0x7f070012;
         public static final int com_facebook_usersettingsfragment_connected_shadow_color=0x7f070013;
         public static final int com_facebook_usersettingsfragment_not_connected_text_color=0x7f070014;
         public static final int com_facebook_loginview_text_color=0x7f070015;
    }
    public static final class dimen {
         public static final int default_circle_indicator_radius=0x7f0a0000;
		 public static final int default_circle_indicator_stroke_width=0x7f0a0001;
		 public static final int default_line_indicator_line_width=0x7f0a0002;
		 public static final int default_line_indicator_gap_width=0x7f0a0003;
		 public static final int default_line_indicator_stroke_width=0x7f0a0004;
		 public static final int default_title_indicator_clip_padding=0x7f0a0005;
		 public static final int default_title_indicator_footer_line_height=0x7f0a0006;
		 public static final int default_title_indicator_footer_indicator_height=0x7f0a0007;
		 public static final int default_title_indicator_footer_indicator_underline_padding=0x7f0a0008;
		 public static final int default_title_indicator_footer_padding=0x7f0a0009;
		 public static final int default_title_indicator_text_size=0x7f0a000a;
		 public static final int default_title_indicator_title_padding=0x7f0a000b;
		 public static final int default_title_indicator_top_padding=0x7f0a000c;
		 public static final int com_facebook_profilepictureview_preset_size_small=0x7f0a0016;
		 public static final int com_facebook_profilepictureview_preset_size_normal=0x7f0a0017;
		 public static final int com_facebook_profilepictureview_preset_size_large=0x7f0a0018;
		 public static final int com_facebook_loginview_padding_left=0x7f0a000f;
		 public static final int com_facebook_loginview_padding_right=0x7f0a0010;
		 public static final int com_facebook_loginview_padding_top=0x7f0a0011;
		 public static final int com_facebook_loginview_padding_bottom=0x7f0a0012;
		 public static final int com_facebook_loginview_width=0x7f0a0013;
		 public static final int com_facebook_loginview_height=0x7f0a0014;
		 public static final int com_facebook_loginview_text_size=0x7f0a0015;
		 public static final int com_facebook_usersettingsfragment_profile_picture_width=0x7f0a000d;
		 public static final int com_facebook_usersettingsfragment_profile_picture_height=0x7f0a000e;
    }
    public static final class drawable {
			public static final int icon=0x7f020059;
			public static final int fb_small=0x7f02004d;
			public static final int twitter_small=0x7f020089;
			public static final int vpi__tab_indicator=0x7f02008b;
			public static final int vpi__tab_selected_focused_holo=0x7f02008c;
			public static final int vpi__tab_selected_holo=0x7f02008d;
			public static final int vpi__tab_selected_pressed_holo=0x7f02008e;
			public static final int vpi__tab_unselected_focused_holo=0x7f02008f;
			public static final int vpi__tab_unselected_holo=0x7f020090;
			public static final int vpi__tab_unselected_pressed_holo=0x7f020091;
			public static final int com_facebook_picker_list_focused=0x7f02003a;
			public static final int com_facebook_picker_list_longpressed=0x7f02003b;
			public static final int com_facebook_picker_list_pressed=0x7f02003c;
			public static final int com_facebook_picker_list_selector=0x7f02003d;
			public static final int com_facebook_picker_list_selector_background_transition=0x7f02003e;
			public static final int com_facebook_picker_list_selector_disabled=0x7f02003f;
			public static final int com_facebook_picker_top_button=0x7f020040;
			public static final int com_facebook_top_background=0x7f020045;
			public static final int com_facebook_top_button=0x7f020046;
			public static final int com_facebook_picker_item_background=0x7f020039;
			public static final int com_facebook_list_section_header_background=0x7f020032;
			public static final int com_facebook_profile_picture_blank_square=0x7f020044;
			public static final int com_facebook_profile_picture_blank_portrait=0x7f020043;
			public static final int com_facebook_place_default_icon=0x7f020041;
			public static final int com_facebook_profile_default_icon=0x7f020042;
			public static final int com_facebook_button_grey_focused=0x7f02002c;
			public static final int com_facebook_button_grey_normal=0x7f02002d;
			public static final int com_facebook_button_grey_pressed=0x7f02002e;
			public static final int com_facebook_button_check=0x7f020029;
			public static final int com_facebook_button_check_off=0x7f02002a;
			public static final int com_facebook_button_check_on=0x7f02002b;
			public static final int com_facebook_close=0x7f02002f;
			public static final int com_facebook_loginbutton_blue=0x7f020033;
			public static final int com_facebook_loginbutton_blue_focused=0x7f020034;
			public static final int com_facebook_loginbutton_blue_normal=0x7f020035;
			public static final int com_facebook_loginbutton_blue_pressed=0x7f020036;
			public static final int com_facebook_loginbutton_silver=0x7f020037;
			public static final int com_facebook_list_divider=0x7f020031;
			public static final int com_facebook_icon=0x7f020030;
			public static final int com_facebook_logo=0x7f020038;
			public static final int com_facebook_usersettingsfragment_background_gradient=0x7f020047;
    }
    public static final class id {
			public static final int none=0x7f060000;
			public static final int triangle=0x7f060001;
			public static final int underline=0x7f060002;
			public static final int bottom=0x7f060003;
			public static final int top=0x7f060004;
			public static final int small=0x7f060005;
			public static final int normal=0x7f060006;
			public static final int large=0x7f060007;
			public static final int com_facebook_picker_list_view=0x7f06002d;
			public static final int com_facebook_picker_activity_circle=0x7f06002e;
			public static final int com_facebook_login_activity_progress_bar=0x7f06002f;
			public static final int com_facebook_picker_row_activity_circle=0x7f060030;
			public static final int com_facebook_picker_checkbox=0x7f060031;
			public static final int com_facebook_picker_image=0x7f060032;
			public static final int com_facebook_picker_profile_pic_stub=0x7f060033;
			public static final int com_facebook_picker_title=0x7f060034;
			public static final int com_facebook_picker_checkbox_stub=0x7f060035;
			public static final int com_facebook_picker_list_section_header=0x7f060036;
			public static final int com_facebook_picker_top_bar=0x7f060037;
			public static final int com_facebook_picker_done_button=0x7f060038;
			public static final int com_facebook_picker_divider=0x7f060039;
			public static final int com_facebook_picker_title_bar_stub=0x7f06003a;
			public static final int com_facebook_picker_title_bar=0x7f06003b;
			public static final int com_facebook_placepickerfragment_search_box_stub=0x7f06003c;
			public static final int search_box=0x7f06003d;
			public static final int picker_subtitle=0x7f06003e;
			public static final int com_facebook_usersettingsfragment_logo_image=0x7f06003f;
			public static final int com_facebook_usersettingsfragment_profile_name=0x7f060040;
			public static final int com_facebook_usersettingsfragment_login_button=0x7f060041;
			public static final int linearLayout2=0x7f0600d9;
			public static final int youtubeIdLabel=0x7f0600da;
			public static final int youtubeIdText=0x7f0600db;
			public static final int linearLayout3=0x7f0600dc;
			public static final int viewVideoButton=0x7f0600dd;
			public static final int linearLayout1=0x7f0600de;
    }
    public static final class integer {
        public static final int default_circle_indicator_orientation=0x7f090000;
		public static final int default_title_indicator_line_position=0x7f090002;
		public static final int default_title_indicator_footer_indicator_style=0x7f090001;
		public static final int default_underline_indicator_fade_delay=0x7f090003;
		public static final int default_underline_indicator_fade_length=0x7f090004;
    }
    public static final class layout {
        public static final int sample=0x7f03003e;
		public static final int com_facebook_picker_activity_circle_row=0x7f030008;
		public static final int com_facebook_picker_image=0x7f03000a;
		public static final int com_facebook_picker_checkbox=0x7f030009;
		public static final int com_facebook_picker_list_section_header=0x7f03000c;
		public static final int com_facebook_picker_list_row=0x7f03000b;
		public static final int com_facebook_picker_title_bar=0x7f03000e;
		public static final int com_facebook_picker_title_bar_stub=0x7f03000f;
		public static final int com_facebook_picker_search_box=0x7f03000d;
		public static final int com_facebook_login_activity_layout=0x7f030007;
		public static final int com_facebook_friendpickerfragment=0x7f030006;
		public static final int com_facebook_placepickerfragment=0x7f030010;
		public static final int com_facebook_placepickerfragment_list_row=0x7f030011;
		public static final int com_facebook_usersettingsfragment=0x7f030012;
    }
    public static final class string {
        public static final int hello=0x7f0c0000;
		public static final int app_name=0x7f0c0001;
		public static final int youtubevideoid=0x7f0c0002;
		public static final int viewVideoButton=0x7f0c0003;
		public static final int defaultYoutubeVideoId=0x7f0c0004;
		public static final int com_facebook_dialogloginactivity_ok_button=0x7f0c0005;
		public static final int com_facebook_loginview_log_in_button=0x7f0c0007;
		public static final int com_facebook_loginview_log_out_button=0x7f0c0006;
		public static final int com_facebook_loginview_logged_in_as=0x7f0c0008;
		public static final int com_facebook_loginview_logged_in_using_facebook=0x7f0c0009;
		public static final int com_facebook_loginview_log_out_action=0x7f0c000a;
		public static final int com_facebook_loginview_cancel_action=0x7f0c000b;
		public static final int com_facebook_logo_content_description=0x7f0c000c;
		public static final int com_facebook_usersettingsfragment_log_in_button=0x7f0c000d;
		public static final int com_facebook_usersettingsfragment_logged_in=0x7f0c000e;
		public static final int com_facebook_usersettingsfragment_not_logged_in=0x7f0c000f;
		public static final int com_facebook_placepicker_subtitle_format=0x7f0c0010;
		public static final int com_facebook_placepicker_subtitle_catetory_only_format=0x7f0c0011;
		public static final int com_facebook_placepicker_subtitle_were_here_only_format=0x7f0c0012;
		public static final int com_facebook_picker_done_button_text=0x7f0c0013;
		public static final int com_facebook_choose_friends=0x7f0c0014;
		public static final int com_facebook_nearby=0x7f0c0015;
		public static final int com_facebook_loading=0x7f0c0016;
		public static final int com_facebook_internet_permission_error_title=0x7f0c0017;
		public static final int com_facebook_internet_permission_error_message=0x7f0c0018;
		public static final int com_facebook_requesterror_web_login=0x7f0c0019;
		public static final int com_facebook_requesterror_relogin=0x7f0c001a;
		public static final int com_facebook_requesterror_password_changed=0x7f0c001b;
		public static final int com_facebook_requesterror_reconnect=0x7f0c001c;
		public static final int com_facebook_requesterror_permissions=0x7f0c001d;
    }
    public static final class style {
        public static final int Widget=0x7f0b0001;
        public static final int Widget_TabPageIndicator=0x7f0b0002;
        public static final int TextAppearance_TabPageIndicator=0x7f0b0003;
        public static final int com_facebook_loginview_default_style=0x7f0b0005;
        public static final int com_facebook_loginview_silver_style=0x7f0b0006;
        public static final int Theme_PageIndicatorDefaults=0x7f0b0000;
        public static final int Widget_IconPageIndicator=0x7f0b0004;
    }
    public static final class styleable {
        public static final int CirclePageIndicator_android_orientation = 0;
        public static final int CirclePageIndicator_android_background = 1;
        public static final int[] CirclePageIndicator = {
        	android.R.attr.orientation, android.R.attr.background
			, R.attr.centered,
        	R.attr.strokeWidth, R.attr.fillColor,
        	R.attr.pageColor, R.attr.radius, R.attr.snap, R.attr.strokeColor
        };
        public static final int CirclePageIndicator_centered = 2;
        public static final int CirclePageIndicator_strokeWidth = 3;
        public static final int CirclePageIndicator_fillColor = 4;
        public static final int CirclePageIndicator_pageColor = 5;
        public static final int CirclePageIndicator_radius = 6;
        public static final int CirclePageIndicator_snap = 7;
        public static final int CirclePageIndicator_strokeColor = 8;
        public static final int ContentWidgetView_content_layout_id =0;
        public static final int ContentWidgetView_title_id =1;
        public static final int ContentWidgetView_like_id =2;
        public static final int ContentWidgetView_thumbnail_id =3;
        public static final int ContentWidgetView_text_id =4;
        public static final int ContentWidgetView_date_id =5;
        public static final int ContentWidgetView_src_icon_id =6;
        public static final int ContentWidgetView_comment_cnt_id =7;
        public static final int[] ContentWidgetView = {R.attr.content_layout_id, R.attr.title_id,
        	R.attr.like_id, R.attr.thumbnail_id, R.attr.text_id,
        	R.attr.date_id, R.attr.src_icon_id, R.attr.comment_cnt_id};
        public static final int CustomEditText_close_btn_img=0;
        public static final int CustomEditText_hint_txt=1;
        public static final int[] CustomEditText = {R.attr.close_btn_img, R.attr.hint_txt};
        public static final int TreeView_item_layout_id=0;
        public static final int TreeView_item_text_id=1;
        public static final int TreeView_item_img_id=2;
        public static final int TreeView_status_img_id=3;
        public static final int TreeView_open_icon_id=4;
        public static final int TreeView_folded_icon_id=5;
        public static final int TreeView_unit_padding=6;
        public static final int[] TreeView = {R.attr.item_layout_id, R.attr.item_text_id,
        	R.attr.item_img_id, R.attr.status_img_id, R.attr.open_icon_id,
        	R.attr.folded_icon_id, R.attr.unit_padding};
        public static final int DrawerFooterView_item_layout_id =0;
        public static final int DrawerFooterView_item_text_id =1;
        public static final int DrawerFooterView_item_icon_id =2;
        public static final int DrawerFooterView_item_clicked_icon_id =3;
        public static final int DrawerFooterView_sub_item_layout_id =4;
        public static final int DrawerFooterView_sub_item_text_id =5;
        public static final int DrawerFooterView_sub_item_container_id =6;
        public static final int DrawerFooterView_container_id =7;
        public static final int DrawerFooterView_container_layout_id =8;
        public static final int[] DrawerFooterView = {R.attr.item_layout_id, R.attr.item_text_id,
        	R.attr.item_icon_id, R.attr.item_clicked_icon_id, R.attr.sub_item_layout_id,
        	R.attr.sub_item_text_id, R.attr.sub_item_container_id, R.attr.container_id,
        	R.attr.container_layout_id};
        public static final int ExpandCollapseSignView_expand_id =0;
        public static final int ExpandCollapseSignView_collapse_id =1;
        public static final int[] ExpandCollapseSignView = {R.attr.expand_id, R.attr.collapse_id};
        public static final int FlipTileView_delay =0;
        public static final int FlipTileView_tile_1_id =1;
        public static final int FlipTileView_tile_2_id =2;
        public static final int[] FlipTileView = {R.attr.delay, R.attr.tile_1_id, R.attr.tile_2_id};
        public static final int ImageWidgetView_high_priority =0;
        public static final int[] ImageWidgetView = {R.attr.high_priority};
        public static final int ThumbImageWidgetView_img_width =0;
        public static final int ThumbImageWidgetView_img_height =1;
        public static final int[] ThumbImageWidgetView = {R.attr.img_width, R.attr.img_height};
        public static final int MultiItemListView_video_layout_id =0;
        public static final int TextThumbnailGalleryView_one_row_layout =0;
        public static final int TextThumbnailGalleryView_one_row_img_id =1;
        public static final int TextThumbnailGalleryView_one_row_desc_id =2;
        public static final int TextThumbnailGalleryView_one_row_title_id =3;
        public static final int TextThumbnailGalleryView_nav_left_id =4;
        public static final int TextThumbnailGalleryView_nav_right_id =5;
        public static final int[] TextThumbnailGalleryView = {R.attr.one_row_layout, R.attr.one_row_img_id,
        	R.attr.one_row_desc_id, R.attr.one_row_title_id, R.attr.nav_left_id, R.attr.nav_right_id};
        public static final int NewsView_title_id =0;
        public static final int NewsView_like_id =1;
        public static final int NewsView_desc_id =2;
        public static final int NewsView_thumbnail_id =3;
        public static final int NewsView_created_date_id =4;
        public static final int[] NewsView = {R.attr.title_id, R.attr.like_id, R.attr.desc_id,
        	R.attr.thumbnail_id, R.attr.created_date_id};
        public static final int LikeWidgetView_like_layout_id =0;
        public static final int LikeWidgetView_like_cnt_id =1;
        public static final int LikeWidgetView_like_table =2;
        public static final int[] LikeWidgetView = {R.attr.like_layout_id, R.attr.like_cnt_id, R.attr.like_table};
        public static final int MultiItemListView_news_layout_id =1;
        public static final int MultiItemListView_photo_layout_id =2;
        public static final int[] MultiItemListView = {R.attr.video_layout_id, R.attr.news_layout_id,
        	R.attr.photo_layout_id};
        public static final int MultiItemGalleryView_video_layout_id =0;
        public static final int MultiItemGalleryView_news_layout_id =1;
        public static final int MultiItemGalleryView_photo_layout_id =2;
        public static final int[] MultiItemGalleryView = {R.attr.video_layout_id, R.attr.news_layout_id,
        	R.attr.photo_layout_id};
        public static final int VideoView_title_id =0;
        public static final int VideoView_like_id =1;
        public static final int VideoView_desc_id =2;
        public static final int VideoView_preview_id =3;
        public static final int VideoView_duration_id =4;
        public static final int[] VideoView = {R.attr.title_id, R.attr.like_id, R.attr.desc_id,
        	R.attr.preview_id, R.attr.duration_id};
        public static final int EventWidgetView_title_id =0;
        public static final int EventWidgetView_like_id =1;
        public static final int EventWidgetView_date_id =2;
        public static final int EventWidgetView_future_marker_id =3;
        public static final int EventWidgetView_place_id =4;
        public static final int[] EventWidgetView = {R.attr.title_id, R.attr.like_id, R.attr.date_id,
        	R.attr.future_marker_id, R.attr.place_id};
        public static final int FanWallRowWidgetView_profile_pic_id =2;
        public static final int FanWallRowWidgetView_content_view_id =1;
        public static final int FanWallRowWidgetView_content_layout_id =0;
        public static final int[] FanWallRowWidgetView = {R.attr.content_layout_id, R.attr.content_view_id,
        	R.attr.profile_pic_id};
        public static final int com_facebook_friend_picker_fragment_multi_select=0;
        public static final int com_facebook_picker_fragment_show_pictures=0;
        public static final int com_facebook_picker_fragment_extra_fields=1;
        public static final int com_facebook_picker_fragment_show_title_bar=2;
        public static final int com_facebook_picker_fragment_title_text=3;
        public static final int com_facebook_picker_fragment_done_button_text=4;
        public static final int com_facebook_picker_fragment_title_bar_background=5;
        public static final int com_facebook_picker_fragment_done_button_background=6;
        public static final int[] com_facebook_friend_picker_fragment={R.attr.multi_select};
        public static final int com_facebook_place_picker_fragment_radius_in_meters=0;
        public static final int com_facebook_place_picker_fragment_results_limit=1;
        public static final int com_facebook_place_picker_fragment_search_text=2;
        public static final int com_facebook_place_picker_fragment_show_search_box=3;
        public static final int[] com_facebook_picker_fragment={R.attr.show_pictures,R.attr.extra_fields,R.attr.show_title_bar
        		, R.attr.title_text,R.attr.done_button_text,
        		R.attr.title_bar_background,R.attr.done_button_background};
        	public static final int[] com_facebook_place_picker_fragment={R.attr.radius_in_meters
        		, R.attr.results_limit,R.attr.search_text, R.attr.show_search_box};
        	public static final int com_facebook_login_view_confirm_logout=0;
        	public static final int com_facebook_login_view_fetch_user_info= 1;
        	public static final int com_facebook_login_view_login_text =2;
        	public static final int com_facebook_login_view_logout_text= 3;
        	public static final int[] com_facebook_login_view =
        		{
        		R.attr.confirm_logout, R.attr.fetch_user_info,
        		R.attr.login_text,  R.attr.logout_text
        		};
        	public static final int com_facebook_profile_picture_view_preset_size=0;
        	public static final int com_facebook_profile_picture_view_is_cropped=1;
        	public static final int[] com_facebook_profile_picture_view = {
        		R.attr.preset_size, R.attr.is_cropped
        	};
        public static final int LinePageIndicator_centered=1;
        public static final int LinePageIndicator_gapWidth =6;
        public static final int LinePageIndicator_selectedColor =2;
        public static final int LinePageIndicator_strokeWidth =3;
        public static final int LinePageIndicator_unselectedColor =4;
        public static final int LinePageIndicator_lineWidth =5;
        public static final int LinePageIndicator_android_background =0;
        public static final int[] LinePageIndicator = {android.R.attr.background,R.attr.centered,
        	R.attr.selectedColor
        	 , R.attr.strokeWidth, R.attr.unselectedColor,
        	R.attr.lineWidth, R.attr.gapWidth};
        public static final int TitlePageIndicator_footerColor =5;
        public static final int TitlePageIndicator_footerIndicatorHeight =8;
        public static final int TitlePageIndicator_footerIndicatorUnderlinePadding =9;
        public static final int TitlePageIndicator_footerIndicatorStyle =7;
        public static final int TitlePageIndicator_footerLineHeight =6;
        public static final int TitlePageIndicator_android_textSize =0;
        public static final int TitlePageIndicator_footerPadding =10;
        public static final int TitlePageIndicator_selectedColor =3;
        public static final int TitlePageIndicator_linePosition =11;
        public static final int TitlePageIndicator_selectedBold =12;
        public static final int TitlePageIndicator_titlePadding =13;
        public static final int TitlePageIndicator_topPadding =14;
        public static final int TitlePageIndicator_clipPadding =4;
        public static final int TitlePageIndicator_android_textColor =1;
        public static final int TitlePageIndicator_android_background =2;
        public static final int[] TitlePageIndicator = {android.R.attr.textSize, android.R.attr.textColor
        	, android.R.attr.background, R.attr.selectedColor,
        	R.attr.clipPadding, R.attr.footerColor, R.attr.footerLineHeight,
        	R.attr.footerIndicatorStyle, R.attr.footerIndicatorHeight,
        	R.attr.footerIndicatorUnderlinePadding, R.attr.footerPadding,
        	R.attr.linePosition, R.attr.selectedBold,
        		R.attr.titlePadding, R.attr.topPadding};
        public static final int UnderlinePageIndicator_fadeLength =4;
        public static final int UnderlinePageIndicator_android_background =0;
        public static final int UnderlinePageIndicator_selectedColor =1;
        public static final int UnderlinePageIndicator_fades =2;
        public static final int UnderlinePageIndicator_fadeDelay =3;
        public static final int[] UnderlinePageIndicator = {android.R.attr.background
           	, R.attr.selectedColor, R.attr.fades, R.attr.fadeDelay,
        		R.attr.fadeLength};
        public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0x0;
        public static final int ViewPagerIndicator_vpiIconPageIndicatorStyle = 0x1;
        public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle = 0x2;
        public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 0x3;
        public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle = 0x4;
        public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 0x5;
        public static final int[] ViewPagerIndicator = {R.attr.vpiCirclePageIndicatorStyle,
        		R.attr.vpiIconPageIndicatorStyle, R.attr.vpiLinePageIndicatorStyle,
        		R.attr.vpiTitlePageIndicatorStyle, R.attr.vpiTabPageIndicatorStyle,
        		R.attr.vpiUnderlinePageIndicatorStyle};
    }
}
