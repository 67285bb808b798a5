package com.velroto.superyellowpage.db.biz;

import com.velroto.superyellowpage.modelbean.Tag;

import java.util.List;

/**
 * The tag categories a number can be marked with (table tag_category).
 */
public interface TagCatDaoBiz {
    List<Tag> getAll();
}
