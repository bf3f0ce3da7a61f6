/*
 * Defines the on-device SQLite schema: one name constant per table, and one private method per
 * table that passes a column list to the shared table builder. SQLiteOpenHelper calls onCreate
 * when the database is first created, which builds all 32 tables. It calls onUpgrade when the
 * stored schema version is below DATABASE_VERSION. The upgrade path ignores the version numbers it
 * receives: it drops and rebuilds 29 tables, so their rows are lost, while the users, resources
 * and img_cache tables keep their rows and columns. The static helpers let other code create or
 * empty a table through the same builder.
 */
package com.obbevia.celapp.utils.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Wrapper around SQLiteOpenHelper.
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * File name passed to SQLiteOpenHelper. Changing it makes the app open a new, empty database
     * and run onCreate there; the old file stays on the device.
     */
    private static final String DATABASE_NAME = "celapp.db";

    /**
     * Schema version stored inside the database file. Raising it makes the next open call
     * onUpgrade, which is the only way an edited field list reaches existing installs, since
     * onCreate never runs again for a database that already exists. Lowering it makes
     * SQLiteOpenHelper's default onDowngrade throw, because this class does not override it.
     */
    private static final int DATABASE_VERSION = 10;

    public static final String VIDEOS_TABLE = "videos";

    public static final String AUDIO_TABLE = "audio";

    public static final String IMGS_TABLE = "imgs";

    public static final String USERS_TABLE = "users";

    public static final String FAN_WALL_TABLE = "fan_wall";

    public static final String ANNOUNCEMENT_TABLE = "announcements";

    public static final String NEWS_TABLE = "news";

    public static final String EVENT_TABLE = "events";

    public static final String RESOURCES_TABLE = "resources";

    /**
     * Each table constant is the SQL name that onCreate, onUpgrade and other code use. Some SQL
     * names differ from the constant's wording (this one is img_cache, FRIENDS_TABLE is frnds), so
     * code should refer to tables through the constants.
     */
    public static final String URL_CACHE_TABLE = "img_cache";

    public static final String TIMELINE_TABLE = "timeline";

    public static final String TIMELINE_IMG_TABLE = "timeline_img";

    public static final String FAN_WALL_REPLY_TABLE = "fan_wall_reply";

    public static final String FB_COMMENT_CACHE_TABLE = "fb_comment_cache";

    public static final String FB_REPLY_CACHE_TABLE = "fb_reply_cache";

    public static final String TWITTER_COMMENT_CACHE_TABLE = "twitter_comment_cache";

    public static final String AD_TABLE = "ads";

    public static final String FUNDA_TABLE = "funda";

    public static final String LOGIN_USER_TABLE = "login_users";

    public static final String FUNDA_TEXT_TABLE = "funda_text";

    public static final String FRIENDS_TABLE = "frnds";

    public static final String POINTS_TABLE = "points";

    public static final String TOP_FANS_TABLE = "top_fan";

    public static final String TEXT_AND_IMG_TABLE = "textandimg";

    public static final String BOOKS_TABLE = "books";

    public static final String CHAPTERS_TABLE = "chapters";

    public static final String SECTIONS_TABLE = "sections";

    public static final String RANDOM_IMG_TABLE = "random_img";

    public static final String FAQ_TABLE = "faq";

    public static final String TEMPLE_TABLE = "temple";

    public static final String TRACKS_TABLE = "tracks";

    public static final String PEOPLE_TABLE = "people";

    /**
     * The null cursor factory makes queries return the platform's default cursors. The constructor
     * does not open the file; SQLiteOpenHelper opens it, and runs onCreate or onUpgrade, on the
     * first getReadableDatabase or getWritableDatabase call.
     */
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Passes the table name and column list unchanged to the shared DBUtils builder. Each entry in
     * fields is one complete column definition, such as "id integer primary key", so a type or
     * constraint goes in the same string as its column name.
     */
    public static void createTable(SQLiteDatabase db, String nm, String[] fields) {
        com.obbevia.lib.utils.DBUtils.createTable(db, nm, fields);
    }

    /**
     * A delete with a null where clause removes every row but keeps the table and its columns,
     * unlike dropTable, which removes the table itself.
     */
    public static void clearTable(SQLiteDatabase db, String table) {
        db.delete(table, null, null);
    }

    private void createVideosTable(SQLiteDatabase db) {
        String[] fields = new String[] {
            "id integer primary key",
            "path text",
            "title text",
            "description text",
            "src text",
            "duration text",
            "screen_shot text",
            "like_cnt integer",
            "i_like integer",
            "is_playlist integer",
            "publish_date text",
            "youtube_like_cnt",
            "tag text"
        };

        createTable(db, VIDEOS_TABLE, fields);
    }

    private void createImgsTable(SQLiteDatabase db) {
        String[] fields = new String[] {
            "id integer primary key",
            "local_path text",
            "url text",
            "description text",
            "like_cnt integer",
            "i_like integer",
            "tag text"
        };
        createTable(db, IMGS_TABLE, fields);
    }

    /**
     * With autoincrement, SQLite assigns ids itself and never reuses the id of a deleted row.
     * Tables declared with a plain integer primary key may reuse the highest freed id, or store
     * whatever id the inserting code supplies.
     */
    private void createUsersTable(SQLiteDatabase db) {
        String[] fields = new String[] {
            "id integer primary key autoincrement",
            "name text",
            "pic text",
            "ext_uid text",
            "source text"
        };
        createTable(db, USERS_TABLE, fields);
    }

    private void createFanWallTable(SQLiteDatabase db) {
        String[] fields = new String[] {
            "id integer primary key",
            "comment text",
            "like_cnt integer",
            "i_like integer",
            "create_time text",
            "uid integer",
            "cache_time text",
            "reply_cnt integer",
            "mark integer",
            "hidden integer",
            "ext_id text"
        };
        createTable(db, FAN_WALL_TABLE, fields);
    }

    /**
     * Each reply row stores main_post_ext_id and main_post_src as text. PageFanWallReplyIterator
     * passes this same pair to DBAccess when it reads the latest reply and all replies for one
     * post. No fan_wall id column appears in this table.
     */
    private void createFanWallReplyTable(SQLiteDatabase db) {
        String[] fields = new String[] {
            "id integer primary key",
            "comment text",
            "like_cnt integer",
            "i_like integer",
            "create_time text",
            "uid integer",
            "cache_time text",
            "main_post_ext_id text",
            "main_post_src text"
        };
        createTable(db, FAN_WALL_REPLY_TABLE, fields);
    }

    private void createNewsTable(SQLiteDatabase db) {
        String[] fields = new String[] {
            "id integer primary key",
            "title text",
            "description text",
            "img text",
            "link text",
            "like_cnt integer",
            "i_like integer",
            "created_time date",
            "tag text"
        };
        createTable(db, NEWS_TABLE, fields);
    }

    private void createResourcesTable(SQLiteDatabase db) {
        String[] fields = new String[] {
            "id integer primary key",
            "version integer",
            "key text",
            "img text"
        };
        createTable(db, RESOURCES_TABLE, fields);
    }

    /**
     * Only this table, the users table and the resources table are left out of onUpgrade, so their
     * rows and columns survive a version bump. A column added here reaches existing installs only
     * if onUpgrade also rebuilds this table.
     */
    private void createUrlCacheTable(SQLiteDatabase db) {
        String[] fields = new String[] {
            "id integer primary key autoincrement",
            "url text",
            "path text",
            "cached_date datetime",
        };

        createTable(db, URL_CACHE_TABLE, fields);
    }

    /**
     * timeline_id is a plain integer column. No reference constraint appears in this list, so any
     * tie to a timeline row exists only in the queries that read it.
     */
    private void createTimelineImgTable(SQLiteDatabase db) {
        String[] fields = new String[] {
            "id integer primary key",
            "timeline_id integer",
            "img text",
            "is_logo integer"
        };
        createTable(db, TIMELINE_IMG_TABLE, fields);
    }

    private void createTimelineTable(SQLiteDatabase db) {
        String[] fields = new String[] {
            "id integer primary key",
            "description text",
            "tag text"
        };

        createTable(db, TIMELINE_TABLE, fields);
    }

    private void createAudioTable(SQLiteDatabase db) {
        String[] fields = new String[] {
            "id integer primary key",
            "url text",
            "title text",
            "description text",
            "duration text",
            "like_cnt int",
            "i_like integer",
            "path text",
            "size integer",
            "tag text"
        };
        createTable(db, AUDIO_TABLE, fields);
    }

    private void createFBCommentCacheTable(SQLiteDatabase db) {
        String[] fields = new String[] {
            "id integer primary key autoincrement",
            "fb_id text",
            "comment text",
            "like_cnt integer",
            "i_like integer",
            "create_time text",
            "cache_time text",
            "uid integer",
            "reply_cnt integer"
        };
        createTable(db, FB_COMMENT_CACHE_TABLE, fields);
    }

    private void createFBReplyCacheTable(SQLiteDatabase db) {
        String[] fields = new String[] {
            "id integer primary key autoincrement",
            "fb_id text",
            "comment text",
            "like_cnt integer",
            "i_like integer",
            "create_time text",
            "cache_time text",
            "uid integer",
            "fb_comment_id integer"
        };
        createTable(db, FB_REPLY_CACHE_TABLE, fields);
    }

    private void createTwitterCommentCacheTable(SQLiteDatabase db) {
        String[] fields = new String[] {
            "id integer primary key autoincrement",
            "twitter_id text",
            "comment text",
            "like_cnt integer",
            "i_like integer",
            "create_time text",
            "cache_time text",
            "uid integer",
            "reply_cnt integer",
            "fw_id integer"
        };
        createTable(db, TWITTER_COMMENT_CACHE_TABLE, fields);
    }

    /**
     * Rows get local autoincrement ids, while ad_id and banner_id are stored as ordinary integer
     * columns beside them. Two rows can therefore carry the same ad_id unless the builder adds a
     * constraint.
     */
    private void createAdTable(SQLiteDatabase db) {
        String[] fields = new String[] {
            "id integer primary key autoincrement",
            "ad_id integer",
            "banner_id integer",
            "logo text",
            "start text",
            "expires text",
            "tag text",
            "img text",
            "link text",
            "duration integer"
        };
        createTable(db, AD_TABLE, fields);
    }

    private void createFundaTable(SQLiteDatabase db) {
        String[] fields = new String[] {
            "id integer primary key",
            "posted_on text"
        };
        createTable(db, FUNDA_TABLE, fields);
    }

    private void createFundaTextTable(SQLiteDatabase db) {
        String[] fields = new String[] {
            "id integer primary key",
            "funda_id integer",
            "tag text",
            "description text"
        };
        createTable(db, FUNDA_TEXT_TABLE, fields);
    }

    private void createFriendsTable(SQLiteDatabase db) {
        String[] fields = new String[] {
            "id integer primary key",
            "email text",
            "invited integer"
        };
        createTable(db, FRIENDS_TABLE, fields);
    }

    private void createLoginUserTable(SQLiteDatabase db) {
        String[] fields = new String[] {
            "id integer primary key",
            "ext_uid text",
            "src text"
        };
        createTable(db, LOGIN_USER_TABLE, fields);
    }

    private void createPeopleTable(SQLiteDatabase db) {
        String[] fields = new String[] {
            "id integer primary key",
            "name text",
            "description text",
            "dob text",
            "photo text"
        };
        createTable(db, PEOPLE_TABLE, fields);
    }

    /**
     * The points, top_fan and faq tables list no id column. Their rows have only SQLite's implicit
     * rowid, and nothing in these lists rules out identical rows.
     */
    private void createPointsTable(SQLiteDatabase db) {
        String[] fields = new String[] {
            "description text",
            "points integer"
        };
        createTable(db, POINTS_TABLE, fields);
    }

    private void createTopFansTable(SQLiteDatabase db) {
        String[] fields = new String[] {
            "name text",
            "points integer",
            "ts text",
            "pic text"
        };
        createTable(db, TOP_FANS_TABLE, fields);
    }

    private void createTextAndImg(SQLiteDatabase db) {
        String[] fields = new String[] {
            "id integer primary key",
            "description text",
            "img text",
            "tag text",
            "title text",
            "auxdesc text",
            "link text"
        };
        createTable(db, TEXT_AND_IMG_TABLE, fields);
    }

    private void createBooks(SQLiteDatabase db) {
        String[] fields = new String[] {
            "id integer primary key",
            "title text",
            "img text",
            "tag text"
        };
        createTable(db, BOOKS_TABLE, fields);
    }

    private void createChapters(SQLiteDatabase db) {
        String[] fields = new String[] {
            "id integer primary key",
            "title text",
            "img text",
            "tag text",
            "bookid integer"
        };
        createTable(db, CHAPTERS_TABLE, fields);
    }

    /**
     * chapterid here and bookid in the chapters table are plain integer columns with no reference
     * constraint in these lists. Any joining of books, chapters and sections is left to the
     * queries that read them.
     */
    private void createSections(SQLiteDatabase db) {
        String[] fields = new String[] {
            "id integer primary key",
            "title text",
            "img text",
            "tag text",
            "description text",
            "chapterid integer"
        };
        createTable(db, SECTIONS_TABLE, fields);
    }

    private void createRandomImg(SQLiteDatabase db) {
        String[] fields = new String[] {
            "id integer primary key",
            "img text",
            "tag text",
            "auxid integer"
        };
        createTable(db, RANDOM_IMG_TABLE, fields);
    }

    private void createFaqTable(SQLiteDatabase db) {
        String[] fields = new String[] {
            "faq text"
        };
        createTable(db, FAQ_TABLE, fields);
    }

    private void createTempleTable(SQLiteDatabase db) {
        String[] fields = new String[] {
            "id integer primary key",
            "address text",
            "title text"
        };
        createTable(db, TEMPLE_TABLE, fields);
    }

    private void createTracksTable(SQLiteDatabase db) {
        String[] fields = new String[] {
            "id integer primary key",
            "title text",
            "audioid integer",
            "textandimgid integer",
            "link text"
        };
        createTable(db, TRACKS_TABLE, fields);
    }

    private void createAnnouncementTable(SQLiteDatabase db) {
        String[] fields = new String[] {
            "id integer primary key",
            "title text",
            "img text",
            "link text",
            "pub_date text"
        };
        createTable(db, ANNOUNCEMENT_TABLE, fields);
    }

    private void createEventTable(SQLiteDatabase db) {
        String[] fields = new String[] {
            "id integer primary key",
            "title text",
            "start text",
            "end text",
            "address text",
            "link text",
            "link_name text",
            "img_tag text",
            "like_cnt integer",
            "i_like integer",
            "description text"
        };
        createTable(db, EVENT_TABLE, fields);
    }

    /**
     * SQLiteOpenHelper runs this inside a transaction and records the version only on success. If
     * any create throws, the whole schema is rolled back and the next open runs onCreate again. A
     * table added here must also be added to onUpgrade, or installs that already have the file
     * will never get it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        createVideosTable(db);
        createImgsTable(db);
        createUsersTable(db);
        createFanWallTable(db);
        createNewsTable(db);
        createResourcesTable(db);
        createUrlCacheTable(db);
        createTimelineTable(db);
        createTimelineImgTable(db);
        createAudioTable(db);
        createFanWallReplyTable(db);
        createFBCommentCacheTable(db);
        createFBReplyCacheTable(db);
        createTwitterCommentCacheTable(db);
        createAdTable(db);
        createFundaTable(db);
        createFundaTextTable(db);
        createFriendsTable(db);
        createLoginUserTable(db);
        createPointsTable(db);
        createTopFansTable(db);
        createTextAndImg(db);
        createBooks(db);
        createChapters(db);
        createSections(db);
        createRandomImg(db);
        createFaqTable(db);
        createTempleTable(db);
        createTracksTable(db);
        createAnnouncementTable(db);
        createEventTable(db);
        createPeopleTable(db);
    }

    /**
     * IF EXISTS lets the drop succeed when the table is missing, for example one that an older
     * schema never had. The name is concatenated straight into the statement; every caller in this
     * class passes one of the table constants.
     */
    public void dropTable(SQLiteDatabase db, String tbl) {
        db.execSQL("DROP TABLE IF EXISTS " + tbl);
    }

    /**
     * oldVersion and newVersion are not read. Every upgrade, from any version to this one, runs
     * the same drop and rebuild inside the transaction SQLiteOpenHelper opens for it. For example,
     * going from 9 to 10 and going from 3 to 10 both discard every row in these 29 tables.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        dropTable(db, TIMELINE_TABLE);
        dropTable(db, TIMELINE_IMG_TABLE);
        dropTable(db, IMGS_TABLE);
        dropTable(db, AUDIO_TABLE);
        dropTable(db, FAN_WALL_TABLE);
        dropTable(db, FAN_WALL_REPLY_TABLE);
        dropTable(db, FB_COMMENT_CACHE_TABLE);
        dropTable(db, FB_REPLY_CACHE_TABLE);
        dropTable(db, TWITTER_COMMENT_CACHE_TABLE);
        dropTable(db, AD_TABLE);
        dropTable(db, FUNDA_TABLE);
        dropTable(db, FUNDA_TEXT_TABLE);
        dropTable(db, FRIENDS_TABLE);
        dropTable(db, LOGIN_USER_TABLE);
        dropTable(db, POINTS_TABLE);
        dropTable(db, TOP_FANS_TABLE);
        dropTable(db, TEXT_AND_IMG_TABLE);
        dropTable(db, BOOKS_TABLE);
        dropTable(db, CHAPTERS_TABLE);
        dropTable(db, SECTIONS_TABLE);
        dropTable(db, RANDOM_IMG_TABLE);
        dropTable(db, FAQ_TABLE);
        dropTable(db, TEMPLE_TABLE);
        dropTable(db, TRACKS_TABLE);
        dropTable(db, VIDEOS_TABLE);
        dropTable(db, ANNOUNCEMENT_TABLE);
        dropTable(db, NEWS_TABLE);
        dropTable(db, EVENT_TABLE);
        dropTable(db, PEOPLE_TABLE);

        // Creates run only after all drops have finished, so each table is rebuilt from its
        // current field list in place of the old one. If a create throws, the transaction rolls
        // back the drops as well, and the stored version stays unchanged.
        createTimelineTable(db);
        createTimelineImgTable(db);
        createImgsTable(db);
        createAudioTable(db);
        createFanWallTable(db);
        createFanWallReplyTable(db);
        createFBCommentCacheTable(db);
        createFBReplyCacheTable(db);
        createTwitterCommentCacheTable(db);
        createAdTable(db);
        createFundaTable(db);
        createFundaTextTable(db);
        createFriendsTable(db);
        createLoginUserTable(db);
        createPointsTable(db);
        createTopFansTable(db);
        createTextAndImg(db);
        createBooks(db);
        createChapters(db);
        createSections(db);
        createRandomImg(db);
        createFaqTable(db);
        createTempleTable(db);
        createTracksTable(db);
        createVideosTable(db);
        createAnnouncementTable(db);
        createNewsTable(db);
        createEventTable(db);
        // The users, resources and img_cache tables are neither dropped nor created here, so their
        // schema stays as it was when the database was first created.
        createPeopleTable(db);
    }
}
