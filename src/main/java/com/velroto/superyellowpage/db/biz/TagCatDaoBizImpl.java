/*
 * Reads every row of the tag category table through TagCatDao, selecting only the id and tag_name
 * columns with no filter or arguments, and turns each row into a Tag with the sign-list cursor
 * handler.
 */
package com.velroto.superyellowpage.db.biz;

import android.content.Context;

import com.velroto.superyellowpage.db.dao.TagCatDao;
import com.velroto.superyellowpage.db.handler.CursorHandlerFactory;
import com.velroto.superyellowpage.modelbean.Tag;

import java.util.List;

public class TagCatDaoBizImpl implements TagCatDaoBiz {
    private static final String[] COLUMNS = {"id", "tag_name"};
    private TagCatDao tagCatDao;

    public TagCatDaoBizImpl(Context context) {
        tagCatDao = new TagCatDao(context);
    }

    @Override
    public List<Tag> getAll() {
        return tagCatDao.query(COLUMNS, null, null, CursorHandlerFactory.createSignListHandler());
    }
}
