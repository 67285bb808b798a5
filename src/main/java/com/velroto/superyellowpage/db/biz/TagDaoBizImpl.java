/*
 * Keeps user-assigned tags for phone numbers through TagDao, using the columns number, tag_name
 * and uploaded. insert upserts by number. getTagByNumber reads a number's tag name and then looks
 * that name up in the tag category table to attach a category id. getNonUploadedTels returns rows
 * whose uploaded column is still 0.
 */
package com.velroto.superyellowpage.db.biz;

import android.content.Context;
import android.text.TextUtils;

import com.pelnerix.android.common.utils.Logger;
import com.velroto.superyellowpage.db.dao.TagCatDao;
import com.velroto.superyellowpage.db.dao.TagDao;
import com.velroto.superyellowpage.db.handler.CursorHandlerFactory;
import com.velroto.superyellowpage.modelbean.Tag;
import com.velroto.superyellowpage.modelbean.TagTelephone;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagDaoBizImpl implements TagDaoBiz {

    private TagDao markDao = null;
    /**
     * The Context is kept only so that getTagByNumber can build a TagCatDao.
     */
    private Context context;

    public TagDaoBizImpl(Context context) {
        markDao = new TagDao(context);
        this.context = context;
    }

    @Override
    public List<TagTelephone> getAll() {
        String[] columns = new String[]{"number", "tag_name", "uploaded"};
        return markDao.query(columns, null, null, CursorHandlerFactory.createMarkHanderList());
    }

    /**
     * Builds a map with each number as both key and value, giving set-like lookup. A number
     * appearing more than once collapses into one entry.
     */
    @Override
    public Map<String, String> getAllMarkNums() {
        List<TagTelephone> list = getAll();
        Map<String, String> numList = new HashMap<String, String>();
        for (TagTelephone each : list){
            numList.put(each.getNumber(), each.getNumber());
        }
        return numList;
    }

    @Override
    public long insert(TagTelephone markTelephone) {
        // Existing numbers go to update, whose int count is widened to long; new numbers are
        // inserted.
        return find(markTelephone.getNumber()) ? update(markTelephone) : markDao.insert(markTelephone);
    }

    @Override
    public int update(TagTelephone markTelephone) {
        return markDao.update(markTelephone, "number = ? ", new String[]{markTelephone.getNumber()});
    }

    @Override
    public Tag getTagByNumber(String number) {
        String[] columns = new String[]{"number", "tag_name", "uploaded"};
        TagTelephone r = markDao.query(columns, "number = ?", new String[]{number},
                CursorHandlerFactory.createMarkHandler());
        // Returns null when the number has no row or its stored tag name is empty.
        if(r == null || TextUtils.isEmpty(r.getMarkTag())) return null;
        Logger.e(r.toString());
        // The returned Tag carries the stored tag name. Its id comes from the category table
        // lookup below.
        Tag sign = new Tag();
        sign.setName(r.getMarkTag());
        Logger.e(sign.toString());
        String columns_sign[] = new String[]{"id", "tag_name"};
        // A new TagCatDao is built on every call rather than held as a field.
        TagCatDao tagCatDao = new TagCatDao(context);
        Tag tag = tagCatDao.query(columns_sign, "tag_name = ?", new String[]{r.getMarkTag()},
                CursorHandlerFactory.createSignHandler());
        if(tag != null) {
            sign.setId(tag.getId());
            Logger.e(sign.toString());
        } else {
            // fallback id when the tag name has no category entry
            sign.setId("8");
        }
        return sign;
    }

    @Override
    public boolean find(String number) {
        String[] columns = new String[]{"number", "tag_name", "uploaded"};
        // A non-null result from the mark handler means the number has a row.
        return markDao.query(columns, "number = ?", new String[]{number},
                CursorHandlerFactory.createMarkHandler()) != null;
    }

    @Override
    public boolean delete(String number) {
        // Returns true only when at least one row was removed.
        int result = markDao.delete("number = ? ", new String[]{number});
        return result <= 0 ? false : true;
    }

    @Override
    public List<TagTelephone> getNonUploadedTels() {
        String[] columns = new String[]{"number", "tag_name", "uploaded"};
        // The uploaded value is a literal in the selection, so there are no selection arguments.
        return markDao.query(columns, "uploaded = 0 ", null, CursorHandlerFactory.createMarkHanderList());
    }

}
