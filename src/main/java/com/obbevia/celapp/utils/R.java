package com.obbevia.celapp.utils;

import android.app.Activity;

import com.obbevia.celapp.utils.footer.FooterHandler;
import com.obbevia.lib.utils.MenuManager;

import java.util.ArrayList;
import java.util.List;

public interface R {

    class anim {
        public static int right_slide_in;
        public static int right_slide_out;
        public static int slide_up;
    }

    class drawable {
        public static int home_txt;
        public static int no_image;
        public static int more_txt;
        public static int news_txt;
        public static int pause;
        public static int start;
        public static int fb_small;
        public static int twitter_small;
        public static int tabs_bg;
        public static int btn_truth_def;
        public static int mail_medium;
        public static int fb_medium;
        public static int select_timeline_btn;
        public static int timeline_btn;
        public static int photo_back;
        public static int video_back;
        public static int twitter_medium;
        public static int btn_truth_sel;
        public static int btn_dare_def;
        public static int help_accounts;
        public static int help_fanwall;
        public static int help_general;
        public static int help_general_with_header;
        public static int help_more;
        public static int help_topfan;
        public static int mail_small;
        public static int btn_dare_sel;
        public static int ic_launcher;
        public static int bg_bottom_half;
        public static int speech_bubble_1;
        public static int speech_bubble_2;
        public static int speech_bubble_active;
        public static int thumbnail_container_bottom;
        public static int thumbnail_container_top;
        public static int hatewall_bg;
        public static int hatewall_txt_bg;
        public static int fanwall_txt;
        public static int funda_txt;
        public static int hatewall_txt;
        public static int bg_alternate_text;
        public static int bg_text;
    }

    class layout {
        public static int main;
        public static int announcements;
        public static int help;
        public static int alert_dialog;
        public static int preview_gallery;
        public static int webpage;
        public static int timeline_buttons;
        public static int timeline_tags;
        public static int fan_wall_row;
        public static int news_row;
        public static int video_row;
        public static int gallery_text_row;
        public static int empty_item;
        public static int quotes;
        public static int gallery;
        public static int one_video;
        public static int timeline_thumbs;
        public static int add_video;
        public static int more;
        public static int news_list;
        public static int song_video_list;
        public static int video_divider_row;
        public static int timeline;
        public static int fan_wall;
        public static int unavailable_item;
        public static int gallery_with_desc;
        public static int hate_wall;
        public static int topfan_row;
        public static int user_list;
        public static int user_list_row;
        public static int text_read;
        public static int music_list;
        public static int music_row;
        public static int top_fan;
        public static int invite_list;
        public static int invite_row;
        public static int event_list;
        public static int event_row;
        public static int accounts;
        public static int concert;
        public static int booking_form;
        public static int event_detail;
        public static int temple_list;
        public static int temple_row;
        public static int video;
        public static int copyright;
        public static int links;
        public static int fan_wall_reply;
        public static int counseling;
        public static int footer_sub1;
        public static int footer_sub2;
        public static int store;
        public static int footer_sub3;
        public static int progress_item;
        public static int osho;
        public static int funda_session;
    }

    class id {
        public static int btn_prev_entries;
        public static int chat;
        public static int fan_stats;
        public static int backToMore;
        public static int twitter_handle;
        public static int fanwall_comment_time;
        public static int twitter_row;
        public static int fb_row;
        public static int footer_main;
        public static int img_menu;
        public static int footer_tag;
        public static int screen_name;
        public static int event_title;
        public static int gallery;
        public static int fan_wall_btn;
        public static int announce_img;
        public static int home_btn;
        public static int topfan_total_stats;
        public static int user_profile_pic;
        public static int title_msg;
        public static int invite_search;
        public static int main_sponsor;
        public static int invite;
        public static int text;
        public static int revolver;
        public static int selected_all_text;
        public static int recommended_by;
        public static int video_tile_latest;
        public static int footer_reborn;
        public static int user_comment;
        public static int reply_cnt_main;
        public static int text_read_btn_sel;
        public static int like_btn;
        public static int timeline_grid;
        public static int video_desc;
        public static int user_comment_time;
        public static int dates;
        public static int event_detail_btn;
        public static int timer;
        public static int moreCategory;
        public static int btn_txt;
        public static int progressBar;
        public static int main_screen;
        public static int handicap;
        public static int fan_total_stats;
        public static int ticker;
        public static int fan_comment;
        public static int gallery_desc;
        public static int comment_details;
        public static int selected_all;
        public static int select_all;
        public static int news_content;
        public static int revolver_footer;
        public static int fanwall_btn_sel;
        public static int event_desc;
        public static int galley_grid;
        public static int hscroll_timeline_btn_ll;
        public static int temple_search;
        public static int user_name;
        public static int gallery_photo;
        public static int footer_btn;
        public static int hscroll_timeline_txt_ll;
        public static int started_golf;
        public static int user_desc;
        public static int topfan_era;
        public static int alert_msg;
        public static int video_duration;
        public static int footer_sub3_btn;
        public static int tile4;
        public static int footer_sub3_main;
        public static int user_age;
        public static int web_engine;
        public static int search_btn;
        public static int event_place;
        public static int thumb;
        public static int hscroll_thumbs_rl;
        public static int dismiss_btn;
        public static int fanwall_text;
        public static int video_preview;
        public static int address;
        public static int news_time;
        public static int text_read_btn;
        public static int contact_preview;
        public static int tabhost;
        public static int tab1;
        public static int news_btn;
        public static int video_title;
        public static int fanwall_profile_pic;
        public static int event_date;
        public static int counsel_btn_sel;
        public static int l_accounts;
        public static int bio_text;
        public static int video_btn;
        public static int counsel_btn;
        public static int bio_1975;
        public static int bio_1981;
        public static int bio_1996;
        public static int bio_1997;
        public static int bio_2001;
        public static int bio_2002;
        public static int bio_2005;
        public static int bio_2007;
        public static int btn_sel_1975;
        public static int btn_sel_1981;
        public static int btn_sel_1996;
        public static int btn_sel_1997;
        public static int btn_sel_2001;
        public static int btn_sel_2002;
        public static int btn_sel_2005;
        public static int btn_sel_2007;
        public static int l_osho;
        public static int funda;
        public static int funda_reply;
        public static int bg_news_row;
        public static int l_topfan;
        public static int div3_sel;
        public static int div4_sel;
        public static int div5_sel;
        public static int l_topfan_list;
        public static int div1_sel;
        public static int div7_sel;
        public static int div8_sel;
        public static int contact_select;
        public static int l_temples;
        public static int div2_sel;
        public static int l_news;
        public static int l_ibn7;
        public static int fb_btn;
        public static int twitter_ac;
        public static int l_btn;
        public static int signout_btn;
        public static int reply_cnt;
        public static int music_controls;
        public static int more_btn_sel;
        public static int l_desc;
        public static int l_twitter;
        public static int age;
        public static int footer_right_btn;
        public static int divider_state;
        public static int l_blot;
        public static int l_web1;
        public static int l_web2;
        public static int l_web3;
        public static int l_facebook;
        public static int footer_reborn_header;
        public static int like_main;
        public static int l_gallery;
        public static int l_video;
        public static int l_blog;
        public static int l_store;
        public static int l_mtv;
        public static int l_copyright;
        public static int msg_btn_sel;
        public static int fanwall_user;
        public static int divider_cnt;
        public static int footer_layout;
        public static int music_control_main;
        public static int contact_email;
        public static int map;
        public static int event_photo_btn;
        public static int dare_btn;
        public static int booking_btn;
        public static int latest_updates;
        public static int help_img;
        public static int booking_btn_sel;
        public static int playOrPause;
        public static int title;
        public static int btn_talent_submit;
        public static int l_footer;
        public static int tooltip_1;
        public static int contact_name;
        public static int topfan_name;
        public static int club;
        public static int btn_drawer;
        public static int dhyaanVideo;
        public static int divider_title;
        public static int fb_ac;
        public static int fb_email;
        public static int footer_drawer;
        public static int footer_left_btn;
        public static int footer_sub1_btn;
        public static int footer_sub1_main;
        public static int footer_sub2_btn;
        public static int footer_sub2_main;
        public static int footer_top_divider_header;
        public static int header_main;
        public static int help_layout;
        public static int home_btn_sel;
        public static int l_links;
        public static int l_photos;
        public static int l_timeline;
        public static int l_youtube;
        public static int like_cnt;
        public static int more_btn;
        public static int msg_btn;
        public static int news_btn_sel;
        public static int news_title;
        public static int next;
        public static int signout_fb_main;
        public static int signout_twitter_main;
        public static int surface;
        public static int topfan_profile_pic;
        public static int truth_btn;
        public static int video;
        public static int video_btn_sel;
    }

    class raw {
        public static int gun_fire;
        public static int gun_loader_spin;
    }

    class string {
        public static int bio_desc_1975;
        public static int bio_desc_1981;
        public static int bio_desc_1996;
        public static int bio_desc_1997;
        public static int bio_desc_2001;
        public static int bio_desc_2002;
        public static int bio_desc_2005;
        public static int bio_desc_2007;
    }
    
    class styleable {
        public static int[] ImgGallery;
    }

    class app_specific {

        public static final String GLOBAL_PREF = "global_pref";
        public static final String C2DM_CODE = "c2dm_code";
        public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss"; // TIMESTAMP
        public static final String FB_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

        private static boolean initialized = false;
        private static int CID;

        public static final boolean DEBUG = false;

        public static final String CMS_FEED_BASE_URL = "http://celapp.example";
        public static final String CMS_ENTRY = "http://celapp.example/cms_web/CelAppCMS/src/mvc/entry.php";
        public static final String MAGAZINE = "http://celapp.example/cms_web/CelAppCMS/src/admin/magazine.php";

        public static boolean _goHome=false;
        public static boolean _goMore=false;

        public static String CONTENT_DIR = null;
        public static String USER_AGENT = "InkStudio";
        public static String MARKET_URL = null;

        // Like landing page: default link or the short content url
        public static LikePropertyType defaultLikeMode = LikePropertyType.DEFAULT_BLOTC_LINK;

        public static enum LikePropertyType {
            DEFAULT_BLOTC_LINK, CONTENT_URL
        }

        // WallProperties for the fanwall
        public static WallProperties[] wallProperties = null;

        public static boolean IS_FB_LOGIN_ENABLED = true;
        public static boolean IS_TWITTER_LOGIN_ENABLED = true;

        public static LoginMode loginMode = LoginMode.ALL_OK;

        // Facebook Dev App Id
        public static String FB_APP_ID = null;
        public static List<String> FB_READ_PERMISSIONS = null;
        public static List<String> FB_WRITE_PERMISSIONS = null;

        // Twitter consumer key and secret
        public static String TWITTER_KEY = null;
        public static String TWITTER_SECRET = null;

        // Celeb Information
        public static String CELEB_NAME = null;
        public static String CELEB_FB_PAGE_ID = null;
        public static String CELEB_TWITTER_HANDLE = null;
        public static String CELEB_PIC = null;

        public static boolean hasPoints = false;
        public static boolean hasAnalytics = false;
        public static LatestUpdateConfig latestUpdateConfig = null;

        public static String FB_MY_RO_ACCESS_TOKEN = null;
        public static String TWITTER_MY_RO_CONSUMER_KEY = null;
        public static String TWITTER_MY_RO_CONSUMER_SECRET = null;
        public static String TWITTER_MY_RO_USER_TOKEN = null;
        public static String TWITTER_MY_RO_USER_SECRET = null;

        public static class LatestUpdateConfig {

            public static enum TileContentType {
                VIDEO_LATEST,
                VIDEO_MOST_POPULAR,
                NEWS_LATEST,
                PHOTO_LATEST,
            };

            public static class TileSpec {
                public int tileContainerViewId = -1, tileViewId, tileBgId, delay, startIdx = 0;
                public boolean increasingOrder = true;
                public String menuJsonId = null, tag = null;
                public TileContentType type;
                public boolean flipper = true;

                public TileSpec(int viewId, String menuJsonId, TileContentType type,
                                int tileBgId, int delay, boolean increasingorder, int startidx) {
                    tileContainerViewId = -1;
                    tileViewId = viewId;
                    this.type = type;
                    this.tileBgId = tileBgId;
                    this.delay = delay;
                    this.increasingOrder = increasingorder;
                    this.startIdx = startidx;
                    this.menuJsonId = menuJsonId;
                }

                public TileSpec(int tileContainerViewId, String menuJsonId, int viewId, TileContentType type,
                                int tileBgId, int delay, boolean increasingorder, int startidx) {
                    this.tileContainerViewId = tileContainerViewId;
                    tileViewId = viewId;
                    this.type = type;
                    this.tileBgId = tileBgId;
                    this.delay = delay;
                    this.increasingOrder = increasingorder;
                    this.startIdx = startidx;
                    this.menuJsonId = menuJsonId;
                }
            };

            public boolean tileView = true;
            static public int VIDEO_LIMIT = 5;
            static public int NEWS_LIMIT = 5;
            static public int PHOTO_LIMIT = 5;

            public String[] needPhoto = new String[]{"default"};

            public List<TileSpec> tileSpecList = null;

            public void addTileSpec(TileSpec spec) {
                if (tileSpecList == null) {
                    tileSpecList = new ArrayList<TileSpec>();
                }
                this.tileSpecList.add(spec);
            }
        }

        public static class Links {
            public static String FB_LINK = "https://m.facebook.com/sample.page";
            public static String TWITTER_LINK = "https://mobile.twitter.com/samplepage";
            public static String BLOT_LINK = "http://celapp.example";
            public static String UTUBE_LINK = "http://www.youtube.com/user/samplechannel/videos";
            public static String OFFICIAL_WEBSITE = "http://www.official-site.example";
            public static String FOUNDATION = "http://www.official-site.example/foundation.html";
            public static String FRIENDS1 = "http://www.friend-site.example";
        }

        public static boolean PUSH_ENABLED = true;

        public static String CMS_SECRET_KEY = null;
        public static String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
        public static String GCM_INTENT_SERVICE = "com.obbevia.celapp.utils.c2dm.GCMIntentService";

        public static class WallProperties {

            public boolean fb_in_fan_wall;
            public boolean twitter_in_fan_wall;
            public boolean cms_in_fan_wall;
            public boolean has_reply;
            public int mark = 0;
            public String hashTag = null;

            public WallProperties(boolean fb_in_fan_wall, boolean twitter_in_fan_wall, boolean cms_in_fan_wall,
                                  boolean has_reply, int mark, String hashTag) {
                this.fb_in_fan_wall = fb_in_fan_wall;
                this.twitter_in_fan_wall = twitter_in_fan_wall;
                this.cms_in_fan_wall = cms_in_fan_wall;
                this.has_reply = has_reply;
                this.mark = mark;
                this.hashTag = hashTag;
            }
        }

        public static MenuManager menuManager = null;
        public static ObjectManager objectManager = null;

        public static void setInitialized(boolean initialized) {
            app_specific.initialized = initialized;
        }

        public static boolean isInitialized() {
            return initialized;
        }

        public static void setCid(int CID) {
            app_specific.CID = CID;
        }

        public static int getCid() {
            return CID;
        }
    }

    enum LoginMode {
        FB_ONLY,
        TWITTER_ONLY,
        FB_PREF,
        TWITTER_PREF,
        ALL_OK
    }

    public static interface ObjectManager {

        public static final int MAIN_ACTIVITY = 0;
        public static final int MORE_ACTIVITY = 1;

        public FooterHandler createFooterHandler(Activity activity);

        public Class<?> getActivity(int which);
    }

    void initialize();
}
