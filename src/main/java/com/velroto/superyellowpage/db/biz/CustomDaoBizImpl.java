/*
 * Reads a shop's custom menu entries from the custom table through CustomDao and turns the rows
 * into CustomMenu objects with the factory's list handler.
 */
package com.velroto.superyellowpage.db.biz;

import android.content.Context;

import com.velroto.superyellowpage.db.dao.CustomDao;
import com.velroto.superyellowpage.db.handler.CursorHandlerFactory;
import com.velroto.superyellowpage.modelbean.CustomMenu;

import java.util.List;

public class CustomDaoBizImpl implements CustomDaoBiz {
    private CustomDao customDao;

    public CustomDaoBizImpl(Context context) {
        customDao = new CustomDao(context);
    }

    @Override
    public List<CustomMenu> getAll(String shopId) {
        // Only these five columns are fetched, so the handler sees no others.
        String[] columns = {"title", "subtitle", "icon", "url", "shop_id"};
        return customDao.query(columns, "shop_id = ?", new String[]{shopId}, CursorHandlerFactory.createCustomHandlerList());
    }
}
