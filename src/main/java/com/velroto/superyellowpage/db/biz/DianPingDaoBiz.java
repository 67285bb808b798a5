package com.velroto.superyellowpage.db.biz;

import com.velroto.superyellowpage.modelbean.Comments;

import java.util.List;

/**
 * Reviews of shops (table dianping).
 */
public interface DianPingDaoBiz {
    List<Comments> getDianPingBeanByShopId(String shopId);
}
