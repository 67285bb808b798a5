/*
 * Business layer over the recognized-number table, with tel_number as the lookup key. find,
 * delete, update, insert and getRecognitionEntity pass numbers through Utils.trimTelNum first, so
 * these paths compare and store only the trimmed form. Inserts are upserts: find is checked and an
 * existing row is updated in place. Favorites and history are columns on the same rows, selected
 * as favorites = 1 and history_time > 0. The favorite and history methods near the end hand the
 * raw number straight to the DAO without trimming.
 */
package com.velroto.superyellowpage.db.biz;

import android.content.Context;

import com.pelnerix.android.common.utils.Logger;
import com.velroto.superyellowpage.db.dao.RecognizeDao;
import com.velroto.superyellowpage.db.dao.TagCatDao;
import com.velroto.superyellowpage.db.handler.CursorHandlerFactory;
import com.velroto.superyellowpage.modelbean.CallLogItem;
import com.velroto.superyellowpage.modelbean.RecognitionTelephone;
import com.velroto.superyellowpage.modelbean.Tag;
import com.velroto.superyellowpage.utils.Utils;

import java.util.List;

/**
 * Combines RecognizeDao for recognized numbers with TagCatDao, which resolves flag labels into
 * category ids.
 */
public class RecognizeDaoBizImpl implements RecognizeDaoBiz {
    private static final String TAG = RecognizeDaoBizImpl.class.getSimpleName();

    private RecognizeDao recognizeDao;
    private TagCatDao tagCatDao;

    public RecognizeDaoBizImpl(Context context) {
        recognizeDao = new RecognizeDao(context);
        tagCatDao = new TagCatDao(context);
    }

    @Override
    public List<RecognitionTelephone> getAllRecognitionTelephones() {

        String[] columns = new String[]{"shop_id", "shop_name",
                "tel_number", "tel_desc", "tel_source",
                "tel_type", "tel_flag", "tel_ranking",
                "tel_location", "logo", "image",
                "website", "address", "weibo",
                "city_name", "city_id", "district_name",
                "district_id", "intro", "url",
                "cat_ids", "cat_names", "flag_type",
                "flag_num", "auth", "highrisk",
                "slogan", "date_time", "lat", "lng", "favorites", "history_time", "price", "score", "slogan_img"};
        // The selection and arguments are null, so every row is returned in whatever order the DAO
        // yields.
        List<RecognitionTelephone> rts = recognizeDao.query(columns,
                null, null,
                CursorHandlerFactory.createRecognizeHandlerList());

        return rts;
    }

    @Override
    public RecognitionTelephone getRecognitionEntity(String telNum) {
        String[] columns = new String[]{"shop_id", "shop_name",
                "tel_number", "tel_desc", "tel_source",
                "tel_type", "tel_flag", "tel_ranking",
                "tel_location", "logo", "image",
                "website", "address", "weibo",
                "city_name", "city_id", "district_name",
                "district_id", "intro", "url",
                "cat_ids", "cat_names", "flag_type",
                "flag_num", "auth", "highrisk",
                "slogan", "date_time", "lat", "lng", "favorites", "history_time", "price", "score", "slogan_img"};
        String selection = "tel_number = ?";
        // The number is trimmed so that a raw caller number matches the trimmed key that insert
        // and update store.
        String param = Utils.trimTelNum(telNum);
        String[] selectionArgs = new String[]{param};
        return recognizeDao.query(columns, selection, selectionArgs,
                CursorHandlerFactory.createRecognizeHandler());
    }

    @Override
    public int insertBatch(List<RecognitionTelephone> rts) {
        // A null or empty list returns -1 without touching the table.
        if (rts == null || rts.size() == 0) return -1;
        // Each item is upserted on its own; find trims the number, and the per-item results from
        // update and insert are not kept.
        for (RecognitionTelephone r : rts) {
            if (find(r.getTel().getTelNum())) {
                update(r);
            } else {
                insert(r);
            }
        }
        return -1;
    }

    @Override
    public long insert(RecognitionTelephone r) {
        // Checks the trimmed number. On a hit the call is routed to update, which also trims and
        // overwrites.
        if(find(Utils.trimTelNum(r.getTel().getTelNum()))) {
            return update(r);
        } else {
            Logger.i(TAG, "insert rt = " + r.toString());
            // Writes the trimmed number back into the caller's bean before inserting, so the
            // stored tel_number equals what later lookups search for.
            r.getTel().setTelNum(Utils.trimTelNum(r.getTel().getTelNum()));
            return recognizeDao.insert(r);
        }
    }

    @Override
    public int update(RecognitionTelephone r) {
        // update also changes the caller's bean. The trimmed value is both written into the row
        // and used in the where clause, so the key stays stable.
        String parm = Utils.trimTelNum(r.getTel().getTelNum());
        r.getTel().setTelNum(parm);
        Logger.i(TAG, "update number = " + parm + " rt = " + r.toString());
        return recognizeDao.update(r, "tel_number = ?", new String[]{parm});
    }

    @Override
    public CallLogItem getFlag(String tel) {
        // Returns null when the number has no recognized row.
        RecognitionTelephone entity = getRecognitionEntity(tel);
        if (entity == null) return null;
        CallLogItem flag = new CallLogItem();
        // The flag count is converted to text because CallLogItem takes it as its number field.
        flag.setNumber(String.valueOf(entity.getFlag().getNum()));
        // The flag type is a label: its tag category id gives the type, "8" (manual input) when
        // the label is no category.
        Tag category = tagCatDao.query(new String[]{"id", "tag_name"}, "tag_name = ?",
                new String[]{entity.getFlag().getType()}, CursorHandlerFactory.createSignHandler());
        // Integer.parseInt throws NumberFormatException if a stored category id is not a decimal
        // integer.
        flag.setType(Integer.parseInt(category != null ? category.getId() : "8"));
        return flag;
    }

    @Override
    public boolean find(String key) {
        // A null or empty key returns false before any query runs.
        if(key == null || key.length() <= 0) return false;
        String[] columns = new String[]{"tel_number"};
        // Any non-null result from the find handler counts as present.
        return recognizeDao.query(columns, "tel_number = ?",
                new String[]{Utils.trimTelNum(key)},
                CursorHandlerFactory.createRecognizeFindHandler()) == null ? false : true;
    }

    @Override
    public boolean delete(String key) {
        if(key == null || key.length() <= 0) return false;
        int result = recognizeDao.delete("tel_number = ?",
                new String[]{Utils.trimTelNum(key)});
        // Returns true only when at least one row was deleted.
        return result <= 0 ? false : true;
    }

    @Override
    public List<RecognitionTelephone> queryHistoryList() {
        String[] columns = {
                "shop_id", "shop_name", "tel_number",
                "tel_desc", "tel_source", "tel_type",
                "tel_flag", "tel_ranking", "tel_location",
                "logo", "image", "website",
                "address", "weibo", "city_name",
                "city_id", "district_name", "district_id",
                "intro", "url", "slogan_img",
                "cat_ids", "cat_names", "flag_type",
                "flag_num", "auth", "highrisk",
                "slogan", "date_time", "lat",
                "lng", "favorites", "history_time",
                "price", "score"
        };

        // The ORDER BY is carried inside the selection string. Only rows with a positive
        // history_time count as history, and the newest come first.
        String selection = "history_time > 0 ORDER BY history_time DESC";
        String[] selectionArgs = null;
        return recognizeDao.query(columns,
                selection, selectionArgs,
                CursorHandlerFactory.createRecognizeHandlerList());
    }

    @Override
    public List<RecognitionTelephone> queryFavoriteList() {
        String[] columns = {
                "shop_id", "shop_name", "tel_number",
                "tel_desc", "tel_source", "tel_type",
                "tel_flag", "tel_ranking", "tel_location",
                "logo", "image", "website",
                "address", "weibo", "city_name",
                "city_id", "district_name", "district_id",
                "intro", "url", "cat_ids",
                "cat_names", "flag_type",
                "flag_num", "auth", "highrisk",
                "slogan", "slogan_img", "date_time",
                "lat", "lng", "favorites",
                "history_time",
                "price", "score"
        };

        // A favorite is marked by favorites being 1. No arguments are needed because the value is
        // a literal.
        String selection = "favorites = 1";
        String[] selectionArgs = null;
        return recognizeDao.query(columns,
                selection, selectionArgs,
                CursorHandlerFactory.createRecognizeHandlerList());
    }

    @Override
    public boolean cancelFavoriteTelephone(String tel) {
        // The untrimmed number goes straight to the DAO here, unlike in find and delete.
        return recognizeDao.cancelFav(tel);
    }

    @Override
    public boolean clearAllHistories() {
        return recognizeDao.clearAllHistories();
    }

    @Override
    public boolean clearHistoryByNumber(String tel) {
        return recognizeDao.clearHistoryByNumber(tel);
    }

    @Override
    public boolean isFavorited(String tel) {
        return recognizeDao.isFavorited(tel);
    }

    @Override
    public boolean addFavoriteTelephone(String tel) {
        return recognizeDao.addFavoriteTelephone(tel);
    }

    @Override
    public boolean addHistory(String tel) {
        return recognizeDao.addHistory(tel);
    }
}
