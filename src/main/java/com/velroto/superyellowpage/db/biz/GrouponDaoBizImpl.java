/*
 * Fetches the group-buy deals of one shop through GrouponDao, mapping all columns of the matching
 * rows to Groupon objects.
 */
package com.velroto.superyellowpage.db.biz;

import android.content.Context;

import com.velroto.superyellowpage.db.dao.GrouponDao;
import com.velroto.superyellowpage.db.handler.CursorHandlerFactory;
import com.velroto.superyellowpage.modelbean.Groupon;

import java.util.List;

public class GrouponDaoBizImpl implements GrouponDaoBiz {
    private GrouponDao grouponDao;

    public GrouponDaoBizImpl(Context context) {
        grouponDao = new GrouponDao(context);
    }

    @Override
    public List<Groupon> getAllGrouponByShopId(String shopId) {
        // The shop id is bound as a query argument rather than spliced into the where text.
        return grouponDao.query(null, "shop_id = ?", new String[]{shopId}, CursorHandlerFactory.createGrouponHandlerList());
    }
}
