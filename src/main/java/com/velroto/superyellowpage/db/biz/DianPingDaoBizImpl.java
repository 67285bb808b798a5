/*
 * Fetches every review row of one shop through DianPingDao and maps the rows to Comments objects
 * with the factory's list handler.
 */
package com.velroto.superyellowpage.db.biz;

import android.content.Context;

import com.velroto.superyellowpage.db.dao.DianPingDao;
import com.velroto.superyellowpage.db.handler.CursorHandlerFactory;
import com.velroto.superyellowpage.modelbean.Comments;

import java.util.List;

public class DianPingDaoBizImpl implements DianPingDaoBiz {
    private DianPingDao dianPingDao;

    public DianPingDaoBizImpl(Context context) {
        dianPingDao = new DianPingDao(context);
    }

    @Override
    public List<Comments> getDianPingBeanByShopId(String shopId) {
        // A null column array selects all columns of the table.
        return dianPingDao.query(null, "shop_id = ?", new String[]{shopId}, CursorHandlerFactory.createDianPingHandlerList());
    }
}
