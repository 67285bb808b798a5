/*
 * Creates and migrates the app's recognition.db SQLite database, now at version 6, through the
 * platform SQLiteOpenHelper callbacks. A new file goes through onCreate, which builds all nine
 * tables in one pass and seeds tag_category. An older file goes through onUpgrade, which picks one
 * step per old version; that step adds only what the version lacked and jumps straight to 6
 * instead of chaining steps. catchError drops every table and rebuilds the current schema. Table
 * and column names all come from DatabaseStruct, so createDatabase and every upgrade step must be
 * kept in agreement whenever the schema changes.
 */
package com.velroto.superyellowpage.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelnerix.android.common.utils.Logger;

/**
 * Instances are obtained through SQLiteOpenHelperFactory, which keeps a single one per process.
 */
public class MySQliteOpenHelper extends SQLiteOpenHelper {

    private static final String TAG = "MySQliteOpenHelper";
    /**
     * File name in the app's database directory; changing it opens a new empty database instead of
     * renaming the existing one.
     */
    private static final String DB_NAME = "recognition.db";
    /**
     * Raising this makes the platform call onUpgrade with the stored version as oldVersion. A new
     * version then needs its own case, the change added to every existing buildDatabaseV...ToHEAD
     * step, and the same change in createDatabase.
     */
    private static final int DB_VERSION = 6;
    
    public MySQliteOpenHelper(Context context) {
        // A null cursor factory selects the default one, and the file is opened later, on the
        // first getReadableDatabase or getWritableDatabase call, not here.
        super(context, DB_NAME, null , DB_VERSION);
    }

    /**
     * The platform calls this only when the file's version is still 0. It runs inside the
     * platform's own transaction, and the version is recorded as 6 only if createDatabase returns
     * without throwing.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.d(TAG, "onCreate " + DB_VERSION);
        createDatabase(db);
    }

    /**
     * Each case goes from its old version directly to version 6 and breaks, so no case falls
     * through and each step must be complete on its own. Example: a file at version 3 runs only
     * buildDatabaseV3ToHEAD. The platform wraps this call in a transaction, so if any statement
     * throws, every change made here is rolled back and the stored version stays at oldVersion.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.d(TAG, "onUpgrade oldVersion=" + oldVersion + ",newVersion=" + newVersion);
        switch (oldVersion) {
            case 1: {
                buildDatabaseV1ToHEAD(db);
                break;
            }
            case 2: {
                buildDatabaseV2ToHEAD(db);
                break;
            }
            case 3: {
                buildDatabaseV3ToHEAD(db);
                break;
            }
            case 4: {
                buildDatabaseV4ToHEAD(db);
                break;
            }
            case 5: {
                buildDatabaseV5ToHEAD(db);
                break;
            }
            // Reached for any oldVersion other than 1 to 5; a version above 6 never gets here,
            // because the platform sends downgrades to onDowngrade instead.
            default: {
                // re-create completely
                createDatabase(db);
                break;
            }
        }
    }

    /**
     * Builds the full version 6 schema and is used by onCreate, catchError and the default upgrade
     * case. It is the only method that creates the telephone table.
     */
    private void createDatabase(SQLiteDatabase db) {
        Logger.d(TAG, "start create tables");
        // When called from onCreate, this transaction nests inside the platform's.
        // setTransactionSuccessful must run before endTransaction, or everything created here is
        // rolled back.
        db.beginTransaction();
        // tag_category has name first and id second; the seed inserts below name both columns, so
        // they do not depend on that order.
        db.execSQL("CREATE TABLE " + DatabaseStruct.TAGCATEGORY.TABLE_NAME + "(" + DatabaseStruct.TAGCATEGORY.NAME + " VARCHAR(30)" + "," + DatabaseStruct.TAGCATEGORY.ID + " VARCHAR(20)" + ")");
        // intercept_keywords has no key or unique constraint, so the same keyword can be stored
        // more than once.
        db.execSQL("CREATE TABLE " + DatabaseStruct.INTERCEPT.TABLE_NAME + "(" + DatabaseStruct.INTERCEPT.KEYWORD + " VARCHAR(30)" +")");
        // Seeds eight fixed categories with ids '1' to '8' stored as text. The version 1 and
        // version 2 upgrade steps insert the same eight rows, so any change here must be repeated
        // there.
        db.execSQL("insert into " + DatabaseStruct.TAGCATEGORY.TABLE_NAME +" (" + DatabaseStruct.TAGCATEGORY.NAME + "," + DatabaseStruct.TAGCATEGORY.ID + ") values ('广告推销','1')");
        db.execSQL("insert into " + DatabaseStruct.TAGCATEGORY.TABLE_NAME +" (" + DatabaseStruct.TAGCATEGORY.NAME + "," + DatabaseStruct.TAGCATEGORY.ID + ") values ('骚扰电话','2')");
        db.execSQL("insert into " + DatabaseStruct.TAGCATEGORY.TABLE_NAME +" (" + DatabaseStruct.TAGCATEGORY.NAME + "," + DatabaseStruct.TAGCATEGORY.ID + ") values ('诈骗电话','3')");
        db.execSQL("insert into " + DatabaseStruct.TAGCATEGORY.TABLE_NAME +" (" + DatabaseStruct.TAGCATEGORY.NAME + "," + DatabaseStruct.TAGCATEGORY.ID + ") values ('快递物流','4')");
        db.execSQL("insert into " + DatabaseStruct.TAGCATEGORY.TABLE_NAME +" (" + DatabaseStruct.TAGCATEGORY.NAME + "," + DatabaseStruct.TAGCATEGORY.ID + ") values ('外卖送餐','5')");
        db.execSQL("insert into " + DatabaseStruct.TAGCATEGORY.TABLE_NAME +" (" + DatabaseStruct.TAGCATEGORY.NAME + "," + DatabaseStruct.TAGCATEGORY.ID + ") values ('房产中介','6')");
        db.execSQL("insert into " + DatabaseStruct.TAGCATEGORY.TABLE_NAME +" (" + DatabaseStruct.TAGCATEGORY.NAME + "," + DatabaseStruct.TAGCATEGORY.ID + ") values ('保险理财','7')");
        db.execSQL("insert into " + DatabaseStruct.TAGCATEGORY.TABLE_NAME +" (" + DatabaseStruct.TAGCATEGORY.NAME + "," + DatabaseStruct.TAGCATEGORY.ID + ") values ('手动输入','8')");
        // recognize has no primary key or unique constraint, so the schema does not stop two rows
        // with the same shop_id or number. SQLite does not enforce VARCHAR lengths, so the sizes
        // are only hints; LONG columns get numeric affinity and DOUBLE columns real affinity.
        // Upgraded files get slogan_img, favorites, history_time, price and score appended at the
        // end rather than in this order, so code must read columns by name, not position.
        db.execSQL("CREATE TABLE " + DatabaseStruct.RECOGNIZE.TABLE_NAME + "(" 
            + DatabaseStruct.RECOGNIZE.SHOP_ID + " VARCHAR(40)"
            + "," + DatabaseStruct.RECOGNIZE.NAME + " VARCHAR(40)" 
            + "," + DatabaseStruct.RECOGNIZE.TEL_NUMBER + " VARCHAR(20)"
            + "," + DatabaseStruct.RECOGNIZE.TEL_DESC + " VARCHAR(40)" 
            + "," + DatabaseStruct.RECOGNIZE.TEL_SOURCE + " VARCHAR(40)"
            + "," + DatabaseStruct.RECOGNIZE.TEL_TYPE + " INTEGER" 
            + "," + DatabaseStruct.RECOGNIZE.TEL_FLAG + " VARCHAR(40)"
            + "," + DatabaseStruct.RECOGNIZE.TEL_RANKING + " INTEGER"
            + "," + DatabaseStruct.RECOGNIZE.LOCATION + " VARCHAR(40)" 
            + "," + DatabaseStruct.RECOGNIZE.LOGO + " VARCHAR(100)" 
            + "," + DatabaseStruct.RECOGNIZE.IMAGE + " VARCHAR(100)" 
            + "," + DatabaseStruct.RECOGNIZE.WEB + " VARCHAR(200)" 
            + "," + DatabaseStruct.RECOGNIZE.ADDRESS + " VARCHAR(200)" 
            + "," + DatabaseStruct.RECOGNIZE.WEIBO + " VARCHAR(40)" 
            + "," + DatabaseStruct.RECOGNIZE.CITY_NAME + " VARCHAR(20)" 
            + "," + DatabaseStruct.RECOGNIZE.CITY_ID + " VARCHAR(20)" 
            + "," + DatabaseStruct.RECOGNIZE.DISTRICT_NAME + " VARCHAR(40)" 
            + "," + DatabaseStruct.RECOGNIZE.DISTRICT_ID + " VARCHAR(20)" 
            + "," + DatabaseStruct.RECOGNIZE.INNTRO + " VARCHAR(400)" 
            + "," + DatabaseStruct.RECOGNIZE.URL + " VARCHAR(100)"
            + "," + DatabaseStruct.RECOGNIZE.CATEGORY_IDS + " VARCHAR(40)" 
            + "," + DatabaseStruct.RECOGNIZE.CATEGORY_NAMES + " VARCHAR(80)" 
            + "," + DatabaseStruct.RECOGNIZE.FLAG_TYPE + " VARCHAR(10)" 
            + "," + DatabaseStruct.RECOGNIZE.FLAG_NUM + " INTEGER"
            + "," + DatabaseStruct.RECOGNIZE.AUTH + " INTEGER"
            + "," + DatabaseStruct.RECOGNIZE.HIGHRISK + " INTEGER"      
            + "," + DatabaseStruct.RECOGNIZE.SLOGAN + " VARCHAR(100)" 
            + "," + DatabaseStruct.RECOGNIZE.SLOGAN_IMG + " VARCHAR(100)" 
            + ", " + DatabaseStruct.RECOGNIZE.DATETIME + " LONG" 
            + "," + DatabaseStruct.RECOGNIZE.LAT + " DOUBLE" 
            + "," + DatabaseStruct.RECOGNIZE.LNG + " DOUBLE"
            + ", " + DatabaseStruct.RECOGNIZE.FAVORITES + " INTEGER"
            + ", " + DatabaseStruct.RECOGNIZE.HISTORY_TIME + " LONG"
            + ", " + DatabaseStruct.RECOGNIZE.PRICE + " VARCHAR(20)"
            + ", " + DatabaseStruct.RECOGNIZE.SCORE + " double"
            + ")");
        // AUTOINCREMENT on _id means ids of deleted rows are never handed out again.
        db.execSQL("CREATE TABLE " + DatabaseStruct.TELEPHONENUM.TABLE_NAME + "("
            + DatabaseStruct.TELEPHONENUM._ID + " Integer primary key autoincrement"
            + "," + DatabaseStruct.TELEPHONENUM.NUMBER + " VARCHAR(20)" 
            + "," + DatabaseStruct.TELEPHONENUM.TELNUM + " VARCHAR(20)" 
            + "," + DatabaseStruct.TELEPHONENUM.TELDESC + " VARCHAR(40)" 
            + "," + DatabaseStruct.TELEPHONENUM.TELTYPE + " INTEGER" 
            + "," + DatabaseStruct.TELEPHONENUM.TELRANK + " INTEGER" 
            + "," + DatabaseStruct.TELEPHONENUM.FLAG + " VARCHAR(40)" 
            +  ")");  
        // shop_id is last here, which is where the upgrade steps' ALTER TABLE appends it, so new
        // and upgraded files keep the same column order for custom.
        db.execSQL("CREATE TABLE " + DatabaseStruct.CUSTOMMENU.TABLE_NAME + "(" 
            + DatabaseStruct.CUSTOMMENU._ID + " Integer primary key autoincrement" 
            + "," + DatabaseStruct.CUSTOMMENU.NUMBER + " VARCHAR(20)"
            + "," + DatabaseStruct.CUSTOMMENU.TITLE + " VARCHAR(20)" 
            + "," + DatabaseStruct.CUSTOMMENU.SUBTITLE + " VARCHAR(30)" 
            + "," + DatabaseStruct.CUSTOMMENU.ICON + " VARCHAR(40)" 
            + "," + DatabaseStruct.CUSTOMMENU.URL + " VARCHAR(40)" 
            + ", " + DatabaseStruct.CUSTOMMENU.SHOP_ID + " VARCHAR(40)" 
            +  ")");
        // logo_binary holds raw bytes as a BLOB; it is last here, as in files that gained it by
        // ALTER TABLE.
        db.execSQL("CREATE TABLE " + DatabaseStruct.MEMORYIMAGE.TABLE_NAME + "("
            + DatabaseStruct.MEMORYIMAGE.SHOP_ID + " VARCHAR(40)" 
            + "," + DatabaseStruct.MEMORYIMAGE.IMAGE + " VARCHAR(100)" 
            + "," + DatabaseStruct.MEMORYIMAGE.LOGO_BINARY + " BLOB" 
            + ")");
        // groupon links to a shop only through the shop_id text; there is no foreign key, so
        // deleting a shop's recognize row leaves its groupon rows in place.
        db.execSQL("CREATE TABLE " + DatabaseStruct.GROUPON.TABLE_NAME + "("
            + DatabaseStruct.GROUPON._ID + " Integer primary key autoincrement"
            + "," + DatabaseStruct.GROUPON.SHOP_ID + " VARCHAR(40)" 
            + "," + DatabaseStruct.GROUPON.groupon_id + " VARCHAR(40)" 
            + "," + DatabaseStruct.GROUPON.title + " VARCHAR(100)" 
            + "," + DatabaseStruct.GROUPON.short_title + " VARCHAR(40)" 
            + "," + DatabaseStruct.GROUPON.url + " VARCHAR(100)" 
            + "," + DatabaseStruct.GROUPON.wap_url + " VARCHAR(100)" 
            + "," + DatabaseStruct.GROUPON.detail + " VARCHAR(100)" 
            + "," + DatabaseStruct.GROUPON.city + " VARCHAR(20)" 
            + "," + DatabaseStruct.GROUPON.source + " VARCHAR(40)" 
            + "," + DatabaseStruct.GROUPON.category + " VARCHAR(40)" 
            + "," + DatabaseStruct.GROUPON.subcategory + " VARCHAR(40)" 
            + "," + DatabaseStruct.GROUPON.logo + " VARCHAR(100)" 
            + "," + DatabaseStruct.GROUPON.sold_out + " VARCHAR(40)" 
            + "," + DatabaseStruct.GROUPON.refund + " VARCHAR(40)" 
            + "," + DatabaseStruct.GROUPON.reservation + " VARCHAR(40)" 
            + "," + DatabaseStruct.GROUPON.rebate + " double" 
            + "," + DatabaseStruct.GROUPON.price + " double" 
            + "," + DatabaseStruct.GROUPON.value + " double" 
            + "," + DatabaseStruct.GROUPON.start_time + " LONG" 
            + "," + DatabaseStruct.GROUPON.bought + " INTEGER" 
            + "," + DatabaseStruct.GROUPON.end_time + " LONG" 
            + ")");
        // tag has no key, so tagging the same number twice adds a second row rather than replacing
        // the first.
        db.execSQL("CREATE TABLE " + DatabaseStruct.TAGNUMBER.TABLE_NAME + "("
            + DatabaseStruct.TAGNUMBER.TELNUMBER + " VARCHAR(20)" 
            + "," + DatabaseStruct.TAGNUMBER.MARK_TAG + " VARCHAR(40)" 
            + "," + DatabaseStruct.TAGNUMBER.UPLOADED + " INTEGER DEFAULT 0"  //tag upload flag, default value is 0
            + ")");
        // The url column is written as a literal rather than taken from DatabaseStruct, and the
        // same literal appears in the version 1 to 3 upgrade steps, so all four statements must
        // change together.
        db.execSQL("CREATE TABLE " + DatabaseStruct.DIANPING.TABLE_NAME + "("
            + DatabaseStruct.DIANPING._ID + " Integer primary key autoincrement"
            + "," + DatabaseStruct.DIANPING.count + " VARCHAR(20)" 
            + "," + DatabaseStruct.DIANPING.SHOP_ID + " VARCHAR(40)" 
            + "," + DatabaseStruct.DIANPING.review_id + " VARCHAR(40)" 
            + "," + DatabaseStruct.DIANPING.more_reviews_url + " VARCHAR(100)" 
            + "," + DatabaseStruct.DIANPING.user_nickname + " VARCHAR(40)" 
            + ",url VARCHAR(100)" 
            + "," + DatabaseStruct.DIANPING.created_time + " LONG" 
            + "," + DatabaseStruct.DIANPING.text_excerpt + " VARCHAR(200)" 
            + "," + DatabaseStruct.DIANPING.review_rating + " double" 
            + "," + DatabaseStruct.DIANPING.product_rating + " double" 
            + "," + DatabaseStruct.DIANPING.decoration_rating + " double" 
            + "," + DatabaseStruct.DIANPING.service_rating + " double" 
            + "," + DatabaseStruct.DIANPING.review_url + " VARCHAR(100)" 
            + "," + DatabaseStruct.DIANPING.source + " VARCHAR(40)" 
            + "," + DatabaseStruct.DIANPING.source_logo + " VARCHAR(40)" 
            +  ")");
        db.setTransactionSuccessful();
        db.endTransaction();
        Logger.d(TAG, "tables were created");
	}

    /**
     * Version 5 lacked only logo_binary. ALTER TABLE ADD appends it, and every existing row reads
     * null for it.
     */
    private void buildDatabaseV5ToHEAD(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + DatabaseStruct.MEMORYIMAGE.TABLE_NAME + " ADD " + DatabaseStruct.MEMORYIMAGE.LOGO_BINARY + " BLOB");
    }

    /**
     * Version 4 lacked intercept_keywords and logo_binary. A step must add only the pieces its
     * version lacked, because adding a table or column that already exists makes execSQL throw and
     * rolls back the whole upgrade.
     */
    private void buildDatabaseV4ToHEAD(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + DatabaseStruct.INTERCEPT.TABLE_NAME + "(" + DatabaseStruct.INTERCEPT.KEYWORD + " VARCHAR(30)" +")");
        db.execSQL("ALTER TABLE " + DatabaseStruct.MEMORYIMAGE.TABLE_NAME + " ADD " + DatabaseStruct.MEMORYIMAGE.LOGO_BINARY + " BLOB");
    }

	/**
	 * Beyond the version 4 changes, this step adds slogan_img, price and score to recognize,
	 * creates dianping and adds shop_id to custom. Its dianping statement must stay identical to
	 * the one in createDatabase.
	 */
	private void buildDatabaseV3ToHEAD(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + DatabaseStruct.MEMORYIMAGE.TABLE_NAME + " ADD " + DatabaseStruct.MEMORYIMAGE.LOGO_BINARY + " BLOB");
        db.execSQL("CREATE TABLE " + DatabaseStruct.INTERCEPT.TABLE_NAME + "(" + DatabaseStruct.INTERCEPT.KEYWORD + " VARCHAR(30)" +")");
        db.execSQL("ALTER TABLE " + DatabaseStruct.RECOGNIZE.TABLE_NAME + " ADD " + DatabaseStruct.RECOGNIZE.SLOGAN_IMG + " VARCHAR(100)");
        db.execSQL("CREATE TABLE " + DatabaseStruct.DIANPING.TABLE_NAME + "("
            + DatabaseStruct.DIANPING._ID + " Integer primary key autoincrement"
            + "," + DatabaseStruct.DIANPING.count + " VARCHAR(20)" 
            + "," + DatabaseStruct.DIANPING.SHOP_ID + " VARCHAR(40)" 
            + "," + DatabaseStruct.DIANPING.review_id + " VARCHAR(40)" 
            + "," + DatabaseStruct.DIANPING.more_reviews_url + " VARCHAR(100)" 
            + "," + DatabaseStruct.DIANPING.user_nickname + " VARCHAR(40)" 
            + ",url VARCHAR(100)" 
            + "," + DatabaseStruct.DIANPING.created_time + " LONG" 
            + "," + DatabaseStruct.DIANPING.text_excerpt + " VARCHAR(200)" 
            + "," + DatabaseStruct.DIANPING.review_rating + " double" 
            + "," + DatabaseStruct.DIANPING.product_rating + " double" 
            + "," + DatabaseStruct.DIANPING.decoration_rating + " double" 
            + "," + DatabaseStruct.DIANPING.service_rating + " double" 
            + "," + DatabaseStruct.DIANPING.review_url + " VARCHAR(100)" 
            + "," + DatabaseStruct.DIANPING.source + " VARCHAR(40)" 
            + "," + DatabaseStruct.DIANPING.source_logo + " VARCHAR(40)" 
            +  ")");
        db.execSQL("ALTER TABLE " + DatabaseStruct.CUSTOMMENU.TABLE_NAME + " ADD " + DatabaseStruct.CUSTOMMENU.SHOP_ID + " VARCHAR(40)");
        db.execSQL("ALTER TABLE " + DatabaseStruct.RECOGNIZE.TABLE_NAME + " ADD " + DatabaseStruct.RECOGNIZE.PRICE + " VARCHAR(20)");
        db.execSQL("ALTER TABLE " + DatabaseStruct.RECOGNIZE.TABLE_NAME + " ADD " + DatabaseStruct.RECOGNIZE.SCORE + " double");
    }

	/**
	 * The version 2 step plus the groupon table; it also creates and seeds tag_category.
	 * recognize, custom and largeimage are altered rather than created, so they must already exist
	 * in a version 1 file. No transaction is opened here; the platform's transaction around
	 * onUpgrade covers it.
	 */
	private void buildDatabaseV1ToHEAD(SQLiteDatabase db) {
        Logger.d(TAG, "start create tables");
        //tag_category
        db.execSQL("CREATE TABLE " + DatabaseStruct.TAGCATEGORY.TABLE_NAME + "(" + DatabaseStruct.TAGCATEGORY.NAME + " VARCHAR(30)" + "," + DatabaseStruct.TAGCATEGORY.ID + " VARCHAR(20)" + ")");
        // Same eight seed rows and ids as in createDatabase.
        db.execSQL("insert into " + DatabaseStruct.TAGCATEGORY.TABLE_NAME +" (" + DatabaseStruct.TAGCATEGORY.NAME + "," + DatabaseStruct.TAGCATEGORY.ID + ") values ('广告推销','1')");
        db.execSQL("insert into " + DatabaseStruct.TAGCATEGORY.TABLE_NAME +" (" + DatabaseStruct.TAGCATEGORY.NAME + "," + DatabaseStruct.TAGCATEGORY.ID + ") values ('骚扰电话','2')");
        db.execSQL("insert into " + DatabaseStruct.TAGCATEGORY.TABLE_NAME +" (" + DatabaseStruct.TAGCATEGORY.NAME + "," + DatabaseStruct.TAGCATEGORY.ID + ") values ('诈骗电话','3')");
        db.execSQL("insert into " + DatabaseStruct.TAGCATEGORY.TABLE_NAME +" (" + DatabaseStruct.TAGCATEGORY.NAME + "," + DatabaseStruct.TAGCATEGORY.ID + ") values ('快递物流','4')");
        db.execSQL("insert into " + DatabaseStruct.TAGCATEGORY.TABLE_NAME +" (" + DatabaseStruct.TAGCATEGORY.NAME + "," + DatabaseStruct.TAGCATEGORY.ID + ") values ('外卖送餐','5')");
        db.execSQL("insert into " + DatabaseStruct.TAGCATEGORY.TABLE_NAME +" (" + DatabaseStruct.TAGCATEGORY.NAME + "," + DatabaseStruct.TAGCATEGORY.ID + ") values ('房产中介','6')");
        db.execSQL("insert into " + DatabaseStruct.TAGCATEGORY.TABLE_NAME +" (" + DatabaseStruct.TAGCATEGORY.NAME + "," + DatabaseStruct.TAGCATEGORY.ID + ") values ('保险理财','7')");
        db.execSQL("insert into " + DatabaseStruct.TAGCATEGORY.TABLE_NAME +" (" + DatabaseStruct.TAGCATEGORY.NAME + "," + DatabaseStruct.TAGCATEGORY.ID + ") values ('手动输入','8')");
        //largeimage
        db.execSQL("ALTER TABLE " + DatabaseStruct.MEMORYIMAGE.TABLE_NAME + " ADD " + DatabaseStruct.MEMORYIMAGE.LOGO_BINARY + " BLOB");
        //intercept_keywords
        db.execSQL("CREATE TABLE " + DatabaseStruct.INTERCEPT.TABLE_NAME + "(" + DatabaseStruct.INTERCEPT.KEYWORD + " VARCHAR(30)" +")");
        //recognize
        db.execSQL("ALTER TABLE " + DatabaseStruct.RECOGNIZE.TABLE_NAME + " ADD " + DatabaseStruct.RECOGNIZE.SLOGAN_IMG + " VARCHAR(100)");
        //dianping
        db.execSQL("CREATE TABLE " + DatabaseStruct.DIANPING.TABLE_NAME + "("
            + DatabaseStruct.DIANPING._ID + " Integer primary key autoincrement"
            + "," + DatabaseStruct.DIANPING.count + " VARCHAR(20)" 
            + "," + DatabaseStruct.DIANPING.SHOP_ID + " VARCHAR(40)" 
            + "," + DatabaseStruct.DIANPING.review_id + " VARCHAR(40)" 
            + "," + DatabaseStruct.DIANPING.more_reviews_url + " VARCHAR(100)" 
            + "," + DatabaseStruct.DIANPING.user_nickname + " VARCHAR(40)" 
            + ",url VARCHAR(100)" 
            + "," + DatabaseStruct.DIANPING.created_time + " LONG" 
            + "," + DatabaseStruct.DIANPING.text_excerpt + " VARCHAR(200)" 
            + "," + DatabaseStruct.DIANPING.review_rating + " double" 
            + "," + DatabaseStruct.DIANPING.product_rating + " double" 
            + "," + DatabaseStruct.DIANPING.decoration_rating + " double" 
            + "," + DatabaseStruct.DIANPING.service_rating + " double" 
            + "," + DatabaseStruct.DIANPING.review_url + " VARCHAR(100)" 
            + "," + DatabaseStruct.DIANPING.source + " VARCHAR(40)" 
            + "," + DatabaseStruct.DIANPING.source_logo + " VARCHAR(40)" 
            +  ")");
        //custom
        db.execSQL("ALTER TABLE " + DatabaseStruct.CUSTOMMENU.TABLE_NAME + " ADD " + DatabaseStruct.CUSTOMMENU.SHOP_ID + " VARCHAR(40)");
        //recognize
        db.execSQL("ALTER TABLE " + DatabaseStruct.RECOGNIZE.TABLE_NAME + " ADD " + DatabaseStruct.RECOGNIZE.FAVORITES + " INTEGER");
        // favorites and history_time are added with no default, so existing rows read null for
        // both.
        db.execSQL("ALTER TABLE " + DatabaseStruct.RECOGNIZE.TABLE_NAME + " ADD " + DatabaseStruct.RECOGNIZE.HISTORY_TIME + " LONG");
        //groupon
        db.execSQL("CREATE TABLE " + DatabaseStruct.GROUPON.TABLE_NAME + "("
            + DatabaseStruct.GROUPON._ID + " Integer primary key autoincrement"
            + "," + DatabaseStruct.GROUPON.SHOP_ID + " VARCHAR(40)" 
            + "," + DatabaseStruct.GROUPON.groupon_id + " VARCHAR(40)" 
            + "," + DatabaseStruct.GROUPON.title + " VARCHAR(100)" 
            + "," + DatabaseStruct.GROUPON.short_title + " VARCHAR(40)" 
            + "," + DatabaseStruct.GROUPON.url + " VARCHAR(100)" 
            + "," + DatabaseStruct.GROUPON.wap_url + " VARCHAR(100)" 
            + "," + DatabaseStruct.GROUPON.detail + " VARCHAR(100)" 
            + "," + DatabaseStruct.GROUPON.city + " VARCHAR(20)" 
            + "," + DatabaseStruct.GROUPON.source + " VARCHAR(40)" 
            + "," + DatabaseStruct.GROUPON.category + " VARCHAR(40)" 
            + "," + DatabaseStruct.GROUPON.subcategory + " VARCHAR(40)" 
            + "," + DatabaseStruct.GROUPON.logo + " VARCHAR(100)" 
            + "," + DatabaseStruct.GROUPON.sold_out + " VARCHAR(40)" 
            + "," + DatabaseStruct.GROUPON.refund + " VARCHAR(40)" 
            + "," + DatabaseStruct.GROUPON.reservation + " VARCHAR(40)" 
            + "," + DatabaseStruct.GROUPON.rebate + " double" 
            + "," + DatabaseStruct.GROUPON.price + " double" 
            + "," + DatabaseStruct.GROUPON.value + " double" 
            + "," + DatabaseStruct.GROUPON.start_time + " LONG" 
            + "," + DatabaseStruct.GROUPON.bought + " INTEGER" 
            + "," + DatabaseStruct.GROUPON.end_time + " LONG" 
            + ")");
        //tag
        db.execSQL("CREATE TABLE " + DatabaseStruct.TAGNUMBER.TABLE_NAME + "("
            + DatabaseStruct.TAGNUMBER.TELNUMBER + " VARCHAR(20)" 
            + "," + DatabaseStruct.TAGNUMBER.MARK_TAG + " VARCHAR(40)" 
            + "," + DatabaseStruct.TAGNUMBER.UPLOADED + " INTEGER DEFAULT 0"  //tag upload flag, default value is 0
            + ")");
        //recognize
        db.execSQL("ALTER TABLE " + DatabaseStruct.RECOGNIZE.TABLE_NAME + " ADD " + DatabaseStruct.RECOGNIZE.PRICE + " VARCHAR(20)");
        db.execSQL("ALTER TABLE " + DatabaseStruct.RECOGNIZE.TABLE_NAME + " ADD " + DatabaseStruct.RECOGNIZE.SCORE + " double");
        Logger.d(TAG, "tables were created");
    }

    /**
     * Runs the same statements as the version 1 step except the groupon CREATE, so a version 2
     * file reaches version 6 with whatever groupon table it already had.
     */
    private void buildDatabaseV2ToHEAD(SQLiteDatabase db) {
        Logger.d(TAG, "start create tables");
        //tag_category
        db.execSQL("CREATE TABLE " + DatabaseStruct.TAGCATEGORY.TABLE_NAME + "(" + DatabaseStruct.TAGCATEGORY.NAME + " VARCHAR(30)" + "," + DatabaseStruct.TAGCATEGORY.ID + " VARCHAR(20)" + ")");
        db.execSQL("insert into " + DatabaseStruct.TAGCATEGORY.TABLE_NAME +" (" + DatabaseStruct.TAGCATEGORY.NAME + "," + DatabaseStruct.TAGCATEGORY.ID + ") values ('广告推销','1')");
        db.execSQL("insert into " + DatabaseStruct.TAGCATEGORY.TABLE_NAME +" (" + DatabaseStruct.TAGCATEGORY.NAME + "," + DatabaseStruct.TAGCATEGORY.ID + ") values ('骚扰电话','2')");
        db.execSQL("insert into " + DatabaseStruct.TAGCATEGORY.TABLE_NAME +" (" + DatabaseStruct.TAGCATEGORY.NAME + "," + DatabaseStruct.TAGCATEGORY.ID + ") values ('诈骗电话','3')");
        db.execSQL("insert into " + DatabaseStruct.TAGCATEGORY.TABLE_NAME +" (" + DatabaseStruct.TAGCATEGORY.NAME + "," + DatabaseStruct.TAGCATEGORY.ID + ") values ('快递物流','4')");
        db.execSQL("insert into " + DatabaseStruct.TAGCATEGORY.TABLE_NAME +" (" + DatabaseStruct.TAGCATEGORY.NAME + "," + DatabaseStruct.TAGCATEGORY.ID + ") values ('外卖送餐','5')");
        db.execSQL("insert into " + DatabaseStruct.TAGCATEGORY.TABLE_NAME +" (" + DatabaseStruct.TAGCATEGORY.NAME + "," + DatabaseStruct.TAGCATEGORY.ID + ") values ('房产中介','6')");
        db.execSQL("insert into " + DatabaseStruct.TAGCATEGORY.TABLE_NAME +" (" + DatabaseStruct.TAGCATEGORY.NAME + "," + DatabaseStruct.TAGCATEGORY.ID + ") values ('保险理财','7')");
        db.execSQL("insert into " + DatabaseStruct.TAGCATEGORY.TABLE_NAME +" (" + DatabaseStruct.TAGCATEGORY.NAME + "," + DatabaseStruct.TAGCATEGORY.ID + ") values ('手动输入','8')");
        //largeimage
        db.execSQL("ALTER TABLE " + DatabaseStruct.MEMORYIMAGE.TABLE_NAME + " ADD " + DatabaseStruct.MEMORYIMAGE.LOGO_BINARY + " BLOB");
        //intercept_keywords
        db.execSQL("CREATE TABLE " + DatabaseStruct.INTERCEPT.TABLE_NAME + "(" + DatabaseStruct.INTERCEPT.KEYWORD + " VARCHAR(30)" +")");
        //recognize
        db.execSQL("ALTER TABLE " + DatabaseStruct.RECOGNIZE.TABLE_NAME + " ADD " + DatabaseStruct.RECOGNIZE.SLOGAN_IMG + " VARCHAR(100)");
        //dianping
        db.execSQL("CREATE TABLE " + DatabaseStruct.DIANPING.TABLE_NAME + "("
            + DatabaseStruct.DIANPING._ID + " Integer primary key autoincrement"
            + "," + DatabaseStruct.DIANPING.count + " VARCHAR(20)" 
            + "," + DatabaseStruct.DIANPING.SHOP_ID + " VARCHAR(40)" 
            + "," + DatabaseStruct.DIANPING.review_id + " VARCHAR(40)" 
            + "," + DatabaseStruct.DIANPING.more_reviews_url + " VARCHAR(100)" 
            + "," + DatabaseStruct.DIANPING.user_nickname + " VARCHAR(40)" 
            + ",url VARCHAR(100)" 
            + "," + DatabaseStruct.DIANPING.created_time + " LONG" 
            + "," + DatabaseStruct.DIANPING.text_excerpt + " VARCHAR(200)" 
            + "," + DatabaseStruct.DIANPING.review_rating + " double" 
            + "," + DatabaseStruct.DIANPING.product_rating + " double" 
            + "," + DatabaseStruct.DIANPING.decoration_rating + " double" 
            + "," + DatabaseStruct.DIANPING.service_rating + " double" 
            + "," + DatabaseStruct.DIANPING.review_url + " VARCHAR(100)" 
            + "," + DatabaseStruct.DIANPING.source + " VARCHAR(40)" 
            + "," + DatabaseStruct.DIANPING.source_logo + " VARCHAR(40)" 
            +  ")");
        //custom
        db.execSQL("ALTER TABLE " + DatabaseStruct.CUSTOMMENU.TABLE_NAME + " ADD " + DatabaseStruct.CUSTOMMENU.SHOP_ID + " VARCHAR(40)");
        //recognize
        db.execSQL("ALTER TABLE " + DatabaseStruct.RECOGNIZE.TABLE_NAME + " ADD " + DatabaseStruct.RECOGNIZE.FAVORITES + " INTEGER");
        db.execSQL("ALTER TABLE " + DatabaseStruct.RECOGNIZE.TABLE_NAME + " ADD " + DatabaseStruct.RECOGNIZE.HISTORY_TIME + " LONG");
        //tag
        db.execSQL("CREATE TABLE " + DatabaseStruct.TAGNUMBER.TABLE_NAME + "("
            + DatabaseStruct.TAGNUMBER.TELNUMBER + " VARCHAR(20)" 
            + "," + DatabaseStruct.TAGNUMBER.MARK_TAG + " VARCHAR(40)" 
            + "," + DatabaseStruct.TAGNUMBER.UPLOADED + " INTEGER DEFAULT 0"  //tag upload flag, default value is 0
            + ")");
        //recognize
        db.execSQL("ALTER TABLE " + DatabaseStruct.RECOGNIZE.TABLE_NAME + " ADD " + DatabaseStruct.RECOGNIZE.PRICE + " VARCHAR(20)");
        db.execSQL("ALTER TABLE " + DatabaseStruct.RECOGNIZE.TABLE_NAME + " ADD " + DatabaseStruct.RECOGNIZE.SCORE + " double");
        // This message differs from the version 1 step's, which tells the two paths apart in the
        // log.
        Logger.d(TAG, "columns were added");
    }

    /**
     * Drops every table and rebuilds it through onCreate, so all stored rows are lost. The drop
     * must come first, because the plain CREATE TABLE statements fail on a table that still
     * exists. Neither method changes the database's version number, so it stays as it was.
     */
    public void catchError(SQLiteDatabase db){
        deleteDatabase(db);
        onCreate(db);
    }

	/**
	 * DROP TABLE IF EXISTS lets this run even when some of the nine tables are missing, and all
	 * drops commit together in one transaction.
	 */
	private void deleteDatabase(SQLiteDatabase db){
		Logger.d(TAG, "deleteDatabase");
        db.beginTransaction();
        db.execSQL("DROP TABLE IF EXISTS " + DatabaseStruct.RECOGNIZE.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DatabaseStruct.TELEPHONENUM.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DatabaseStruct.CUSTOMMENU.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DatabaseStruct.MEMORYIMAGE.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DatabaseStruct.GROUPON.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DatabaseStruct.TAGNUMBER.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DatabaseStruct.DIANPING.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DatabaseStruct.TAGCATEGORY.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + DatabaseStruct.INTERCEPT.TABLE_NAME);
    	db.setTransactionSuccessful();
        db.endTransaction();
	}
}
