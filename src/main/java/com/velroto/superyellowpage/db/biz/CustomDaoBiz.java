package com.velroto.superyellowpage.db.biz;

import com.velroto.superyellowpage.modelbean.CustomMenu;

import java.util.List;

/**
 * Custom menus of shops (table custom).
 */
public interface CustomDaoBiz {
    List<CustomMenu> getAll(String shopId);
}
