package com.velroto.superyellowpage.db.biz;

import com.velroto.superyellowpage.modelbean.Groupon;

import java.util.List;

/**
 * Group-buy deals of shops (table groupon).
 */
public interface GrouponDaoBiz {
    List<Groupon> getAllGrouponByShopId(String shopId);
}
