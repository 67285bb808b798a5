/*
 * Turns query cursors into the SDK's beans for the DAOs and business classes. Two generic
 * builders, list and first, wrap a RowMapper into a CursorHandler; the mappers read columns
 * through the str, integer, lng and dbl helpers, which give null or zero for a column the query
 * did not select. The public create methods only pair a mapper with one of the two builders, so
 * the list handler and the single-row handler of the same bean fill it the same way.
 */
package com.velroto.superyellowpage.db.handler;

import android.database.Cursor;

import com.pelnerix.android.common.db.handler.CursorHandler;
import com.velroto.superyellowpage.modelbean.Comments;
import com.velroto.superyellowpage.modelbean.CustomMenu;
import com.velroto.superyellowpage.modelbean.Groupon;
import com.velroto.superyellowpage.modelbean.MemoryImageBean;
import com.velroto.superyellowpage.modelbean.RecognitionTelephone;
import com.velroto.superyellowpage.modelbean.Tag;
import com.velroto.superyellowpage.modelbean.TagTelephone;
import com.velroto.superyellowpage.modelbean.TelephoneFlag;
import com.velroto.superyellowpage.modelbean.TelephoneNum;

import java.util.ArrayList;
import java.util.List;

/**
 * Cursor handlers of the SDK's tables. Columns are read by name, so any projection order works.
 * Single-row handlers give null when there is no row; list handlers give an empty list.
 */
public class CursorHandlerFactory {

    /** Maps each row to a bean. */
    private interface RowMapper<T> {
        /**
         * Called with the cursor already on a row; a mapper reads that row only and must not move
         * the cursor, or list would skip or repeat rows.
         */
        T map(Cursor c);
    }

    /**
     * Returns a new handler object per call that holds nothing but the mapper; it does not close
     * the cursor it is given.
     */
    private static <T> CursorHandler<List<T>> list(final RowMapper<T> mapper) {
        return new CursorHandler<List<T>>() {
            @Override
            public List<T> handle(Cursor c) {
                List<T> result = new ArrayList<T>();
                // moveToNext starts from the cursor's current position: a fresh query cursor sits
                // before the first row, so every row is read, but rows before an already moved
                // position are left out. A null cursor gives an empty list.
                while (c != null && c.moveToNext()) {
                    result.add(mapper.map(c));
                }
                return result;
            }
        };
    }

    private static <T> CursorHandler<T> first(final RowMapper<T> mapper) {
        return new CursorHandler<T>() {
            @Override
            public T handle(Cursor c) {
                // moveToFirst rewinds, so this works wherever the cursor stands; rows after the
                // first are ignored.
                return c != null && c.moveToFirst() ? mapper.map(c) : null;
            }
        };
    }

    /**
     * Null for a column the query did not select as well as for an SQL NULL value, so a caller can
     * tell an unset field from an empty string.
     */
    private static String str(Cursor c, String col) {
        int i = c.getColumnIndex(col);
        return i < 0 || c.isNull(i) ? null : c.getString(i);
    }

    /**
     * An absent column gives 0; unlike str there is no isNull check, so an SQL NULL is left to
     * Cursor.getInt.
     */
    private static int integer(Cursor c, String col) {
        int i = c.getColumnIndex(col);
        return i < 0 ? 0 : c.getInt(i);
    }

    /**
     * Same rule as integer, and dbl below follows it too: an absent column gives 0, with no NULL
     * check.
     */
    private static long lng(Cursor c, String col) {
        int i = c.getColumnIndex(col);
        return i < 0 ? 0L : c.getLong(i);
    }

    private static double dbl(Cursor c, String col) {
        int i = c.getColumnIndex(col);
        return i < 0 ? 0d : c.getDouble(i);
    }

    /**
     * Fills the shop fields on the RecognitionTelephone and reads the tel_* columns into a nested
     * TelephoneNum, which is attached even when every tel_* column is absent.
     */
    private static final RowMapper<RecognitionTelephone> RECOGNIZE = new RowMapper<RecognitionTelephone>() {
        @Override
        public RecognitionTelephone map(Cursor c) {
            RecognitionTelephone rt = new RecognitionTelephone();
            rt.setId(str(c, "shop_id"));
            rt.setName(str(c, "shop_name"));
            TelephoneNum tel = new TelephoneNum();
            tel.setTelNum(str(c, "tel_number"));
            tel.setTelDesc(str(c, "tel_desc"));
            tel.setTelSource(str(c, "tel_source"));
            tel.setTelType(integer(c, "tel_type"));
            tel.setTelFlag(str(c, "tel_flag"));
            tel.setTelRanking(integer(c, "tel_ranking"));
            rt.setTel(tel);
            rt.setLocation(str(c, "tel_location"));
            rt.setLogo(str(c, "logo"));
            rt.setLargeImage(str(c, "image"));
            rt.setWebsite(str(c, "website"));
            rt.setAddress(str(c, "address"));
            rt.setWeibo(str(c, "weibo"));
            rt.setCityName(str(c, "city_name"));
            rt.setCityId(str(c, "city_id"));
            rt.setDistrictName(str(c, "district_name"));
            rt.setDistrictId(str(c, "district_id"));
            rt.setIntro(str(c, "intro"));
            rt.setUrl(str(c, "url"));
            rt.setCatIds(str(c, "cat_ids"));
            rt.setCatNames(str(c, "cat_names"));
            // A flag is attached only when flag_type is selected and not NULL; otherwise setFlag
            // is never called and the bean's flag stays as the bean had it. A flag_num value alone
            // creates no flag.
            String flagType = str(c, "flag_type");
            if (flagType != null) {
                TelephoneFlag flag = new TelephoneFlag();
                flag.setType(flagType);
                flag.setNum(integer(c, "flag_num"));
                rt.setFlag(flag);
            }
            rt.setAuth(integer(c, "auth"));
            rt.setHighRisk(integer(c, "highrisk"));
            rt.setSlogan(str(c, "slogan"));
            rt.setSloganImg(str(c, "slogan_img"));
            rt.setDateTime(lng(c, "date_time"));
            rt.setLat(dbl(c, "lat"));
            rt.setLng(dbl(c, "lng"));
            rt.setFavorites(integer(c, "favorites"));
            rt.setHistoryTime(lng(c, "history_time"));
            rt.setPrice(str(c, "price"));
            rt.setScore(dbl(c, "score"));
            return rt;
        }
    };

    /**
     * Maps a row of number marks: the number, its tag_name as the mark, and the uploaded state,
     * which is 0 when that column is not selected.
     */
    private static final RowMapper<TagTelephone> MARK = new RowMapper<TagTelephone>() {
        @Override
        public TagTelephone map(Cursor c) {
            TagTelephone t = new TagTelephone();
            t.setNumber(str(c, "number"));
            t.setMarkTag(str(c, "tag_name"));
            t.setUploaded(integer(c, "uploaded"));
            return t;
        }
    };

    /**
     * Reads the same id and tag_name columns that TagCatDao writes; id is read as a string
     * whatever type it is stored with.
     */
    private static final RowMapper<Tag> SIGN = new RowMapper<Tag>() {
        @Override
        public Tag map(Cursor c) {
            Tag t = new Tag();
            t.setId(str(c, "id"));
            t.setName(str(c, "tag_name"));
            return t;
        }
    };

    /**
     * The reverse of TelephoneDao.beanToContentValues: the same five columns, while pNumber is not
     * read back.
     */
    private static final RowMapper<TelephoneNum> TELEPHONE = new RowMapper<TelephoneNum>() {
        @Override
        public TelephoneNum map(Cursor c) {
            TelephoneNum t = new TelephoneNum();
            t.setTelNum(str(c, "telnum"));
            t.setTelDesc(str(c, "teldesc"));
            t.setTelType(integer(c, "teltype"));
            t.setTelRanking(integer(c, "telrank"));
            t.setTelFlag(str(c, "flag"));
            return t;
        }
    };

    /**
     * Reads by position, not by name: the value is whatever column the query lists first, as a
     * string.
     */
    private static final RowMapper<String> FIRST_COLUMN = new RowMapper<String>() {
        @Override
        public String map(Cursor c) {
            return c.getString(0);
        }
    };

    public static CursorHandler<List<String>> createInterceptHandler() {
        return list(FIRST_COLUMN);
    }

    /**
     * Reads the first row into the image bean's constructor; the blob is null when logo_binary is
     * absent or NULL, the same rule str applies to text.
     */
    public static CursorHandler<MemoryImageBean> createMemoryImageHandler() {
        return first(new RowMapper<MemoryImageBean>() {
            @Override
            public MemoryImageBean map(Cursor c) {
                int i = c.getColumnIndex("logo_binary");
                return new MemoryImageBean(str(c, "shop_id"), str(c, "old_image"), i < 0 || c.isNull(i) ? null : c.getBlob(i));
            }
        });
    }

    public static CursorHandler<List<RecognitionTelephone>> createRecognizeHandlerList() {
        return list(RECOGNIZE);
    }

    public static CursorHandler<RecognitionTelephone> createRecognizeHandler() {
        return first(RECOGNIZE);
    }

    /**
     * Gives the first column of the first row as a string, or null when no row matched;
     * createTelephoneFindHandler builds the same handler.
     */
    public static CursorHandler<String> createRecognizeFindHandler() {
        return first(FIRST_COLUMN);
    }

    public static CursorHandler<List<TagTelephone>> createMarkHanderList() {
        return list(MARK);
    }

    public static CursorHandler<TagTelephone> createMarkHandler() {
        return first(MARK);
    }

    public static CursorHandler<Tag> createSignHandler() {
        return first(SIGN);
    }

    public static CursorHandler<List<Tag>> createSignListHandler() {
        return list(SIGN);
    }

    public static CursorHandler<List<TelephoneNum>> createtelephoneHandlerList() {
        return list(TELEPHONE);
    }

    public static CursorHandler<String> createTelephoneFindHandler() {
        return first(FIRST_COLUMN);
    }

    public static CursorHandler<List<CustomMenu>> createCustomHandlerList() {
        return list(new RowMapper<CustomMenu>() {
            @Override
            public CustomMenu map(Cursor c) {
                CustomMenu m = new CustomMenu();
                m.setTitle(str(c, "title"));
                m.setSubTitle(str(c, "subtitle"));
                m.setIcon(str(c, "icon"));
                m.setUrl(str(c, "url"));
                m.setShopId(str(c, "shop_id"));
                return m;
            }
        });
    }

    public static CursorHandler<List<Groupon>> createGrouponHandlerList() {
        return list(new RowMapper<Groupon>() {
            @Override
            public Groupon map(Cursor c) {
                Groupon g = new Groupon();
                g.setId(str(c, "groupon_id"));
                g.setTitle(str(c, "title"));
                g.setShortTitle(str(c, "short_title"));
                g.setUrl(str(c, "url"));
                g.setWapUrl(str(c, "wap_url"));
                g.setDetail(str(c, "detail"));
                g.setCity(str(c, "city"));
                g.setSource(str(c, "source"));
                g.setCategory(str(c, "category"));
                g.setSubCategory(str(c, "subcategory"));
                g.setLogo(str(c, "logo"));
                // Only the exact text "1" makes these flags true; "0", "true", NULL or an absent
                // column all give false. Example: a sold_out stored as the integer 1 comes back as
                // "1" through getString and gives true.
                g.setSoldOut("1".equals(str(c, "sold_out")));
                g.setRefund("1".equals(str(c, "refund")));
                g.setReservation("1".equals(str(c, "reservation")));
                g.setRebate(dbl(c, "rebate"));
                g.setPrice(dbl(c, "price"));
                g.setValue(dbl(c, "value"));
                g.setStartTime(lng(c, "start_time"));
                g.setEndTime(lng(c, "end_time"));
                g.setBought(integer(c, "bought"));
                return g;
            }
        });
    }

    /**
     * Maps review rows; the review rating and the three other ratings are doubles that are 0 when
     * their column is not selected, while count stays a string.
     */
    public static CursorHandler<List<Comments>> createDianPingHandlerList() {
        return list(new RowMapper<Comments>() {
            @Override
            public Comments map(Cursor c) {
                Comments m = new Comments();
                m.setCount(str(c, "count"));
                m.setMore_reviews_url(str(c, "more_reviews_url"));
                m.setReview_id(str(c, "review_id"));
                m.setUser_nickname(str(c, "user_nickname"));
                m.setCreated_time(lng(c, "created_time"));
                m.setText_excerpt(str(c, "text_excerpt"));
                m.setReview_rating(dbl(c, "review_rating"));
                m.setProduct_rating(dbl(c, "product_rating"));
                m.setDecoration_rating(dbl(c, "decoration_rating"));
                m.setService_rating(dbl(c, "service_rating"));
                m.setReview_url(str(c, "review_url"));
                m.setSource(str(c, "source"));
                m.setSource_logo(str(c, "source_logo"));
                return m;
            }
        });
    }
}
