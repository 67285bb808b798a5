/*
 * Holds the table and column names of the local SQLite store as string constants, one nested class
 * per table. MySQliteOpenHelper concatenates them into its CREATE, ALTER, INSERT and DROP
 * statements. A value changed here changes the SQL built from now on, but not tables already
 * present in an existing database file.
 */
package com.velroto.superyellowpage.db;

public class DatabaseStruct {

	/**
	 * Columns of the recognize table. Several constants differ from their column text, such as
	 * NAME for shop_name, LOCATION for tel_location, WEB for website and INNTRO for intro, so SQL
	 * should be built from the constants rather than from guessed names.
	 */
	public static class RECOGNIZE {
		public static final String TABLE_NAME = "recognize";
		public static final String SHOP_ID = "shop_id";
		public static final String NAME = "shop_name";
		public static final String LOGO = "logo";
		public static final String IMAGE = "image";
		public static final String URL = "url";
		public static final String TEL_NUMBER = "tel_number";
		public static final String TEL_SOURCE = "tel_source";
		public static final String TEL_DESC = "tel_desc";
		public static final String TEL_TYPE = "tel_type";
		public static final String TEL_FLAG = "tel_flag";
		public static final String AUTH = "auth";
		public static final String TEL_RANKING = "tel_ranking";
		public static final String LOCATION = "tel_location";
		public static final String WEB = "website";
		public static final String CITY_NAME = "city_name";
		public static final String CITY_ID = "city_id";
		public static final String DISTRICT_NAME = "district_name";
		public static final String DISTRICT_ID = "district_id";
		public static final String INNTRO = "intro";
		public static final String ADDRESS = "address";
		public static final String CATEGORY_IDS = "cat_ids";
		public static final String CATEGORY_NAMES = "cat_names";
		public static final String WEIBO = "weibo";
		public static final String FLAG_TYPE = "flag_type";
		public static final String FLAG_NUM = "flag_num";
		public static final String LAT = "lat";
		public static final String LNG = "lng";
		public static final String DATETIME = "date_time";
		public static final String HIGHRISK = "highrisk";
		public static final String SLOGAN = "slogan";
		/**
		 * SLOGAN_IMG, PRICE and SCORE are added by ALTER TABLE on upgrades from versions 1 to 3,
		 * and FAVORITES and HISTORY_TIME on upgrades from versions 1 and 2, so in upgraded files
		 * these sit at the end of the table.
		 */
		public static final String SLOGAN_IMG = "slogan_img";
		public static final String FAVORITES = "favorites";
		public static final String HISTORY_TIME = "history_time";
		public static final String PRICE = "price";
		public static final String SCORE = "score";
	}

	/**
	 * Columns of the custom table. NUMBER has the same column text, pNumber, as
	 * TELEPHONENUM.NUMBER, and SHOP_ID is appended by ALTER TABLE on upgrades from versions 1 to
	 * 3.
	 */
	public static class CUSTOMMENU {
		public static final String TABLE_NAME = "custom";
		public static final String _ID = "_id";
		public static final String NUMBER = "pNumber";
		public static final String TITLE = "title";
		public static final String SUBTITLE = "subtitle";
		public static final String ICON = "icon";
		public static final String URL = "url";
		public static final String SHOP_ID = "shop_id";
	}
	
	public static class TELEPHONENUM {
		public static final String TABLE_NAME = "telephone";
		public static final String _ID = "_id";
		public static final String TELNUM = "telnum";
		public static final String TELDESC = "teldesc";
		public static final String TELTYPE = "teltype";
		public static final String TELRANK = "telrank";
		public static final String FLAG = "flag";
		public static final String NUMBER = "pNumber";
		public static final String MARKICON = "markicon";
		public static final String UPLOADED = "uploaded";
	}
	
	/**
	 * Columns of the largeimage table. IMAGE maps to old_image, and LOGO_BINARY is a BLOB column
	 * that every upgrade path from versions 1 to 5 adds.
	 */
	public static class MEMORYIMAGE {
		public static final String TABLE_NAME = "largeimage";
		public static final String SHOP_ID = "shop_id";
		public static final String IMAGE = "old_image";
		public static final String LOGO_BINARY = "logo_binary";
	}

    /**
     * Columns of the groupon table. Unlike the other classes, these constants are lowercase and
     * equal their column text.
     */
    public static class GROUPON {
        public static final String TABLE_NAME = "groupon";
        public static final String _ID = "_id";
        public static final String SHOP_ID = "shop_id";
        public static final String groupon_id = "groupon_id";
        public static final String title = "title";
        public static final String short_title = "short_title";
        public static final String url = "url";
        public static final String wap_url = "wap_url";
        public static final String detail = "detail";
        public static final String city = "city";
        public static final String source = "source";
        public static final String category = "category";
        public static final String subcategory = "subcategory";
        public static final String logo = "logo";
        public static final String sold_out = "sold_out";
        public static final String refund = "refund";
        public static final String reservation = "reservation";
        public static final String rebate = "rebate";
        public static final String price = "price";
        public static final String value = "value";
        public static final String start_time = "start_time";
        public static final String bought = "bought";
        public static final String end_time = "end_time";
    }

    /**
     * Columns of the dianping table. Its CREATE statements also declare a url column that has no
     * constant here, so SQL that uses it must spell the name out.
     */
    public static class DIANPING {
        public static final String TABLE_NAME = "dianping";
        public static final String _ID = "_id";
        public static final String count = "count";
        public static final String SHOP_ID = "shop_id";
        public static final String review_id = "review_id";
        public static final String more_reviews_url = "more_reviews_url";
        public static final String user_nickname = "user_nickname";
        public static final String created_time = "created_time";
        public static final String text_excerpt = "text_excerpt";
        public static final String review_rating = "review_rating";
        public static final String product_rating = "product_rating";
        public static final String decoration_rating = "decoration_rating";
        public static final String service_rating = "service_rating";
        public static final String review_url = "review_url";
        public static final String source = "source";
        public static final String source_logo = "source_logo";
    }

	/**
	 * Columns of tag_category, which is seeded with eight rows whose ID values are the text '1' to
	 * '8'. NAME has the same column text, tag_name, as TAGNUMBER.MARK_TAG.
	 */
	public static class TAGCATEGORY {
	    public static final String TABLE_NAME = "tag_category";
	    public static final String ID = "id";
	    public static final String NAME = "tag_name";
	}

	/**
	 * Single-column keyword table, created by every upgrade path from versions 1 to 4.
	 */
	public static class INTERCEPT {
		public static final String TABLE_NAME = "intercept_keywords";
		public static final String KEYWORD = "key_word";
	}

    /**
     * Columns of the tag table, which pairs a number with a tag name. UPLOADED reads 0 when an
     * insert leaves it out.
     */
    public static class TAGNUMBER {
        public static final String TABLE_NAME = "tag";
        public static final String TELNUMBER = "number";
        public static final String MARK_TAG = "tag_name";
        public static final String UPLOADED = "uploaded";
    }

}
