/*
 * Declares the operations on the user's number marks, each keyed by a number string: reading all
 * marks, inserting and updating a TagTelephone, looking up a number's Tag, checking and deleting.
 */
package com.velroto.superyellowpage.db.biz;

import com.velroto.superyellowpage.modelbean.Tag;
import com.velroto.superyellowpage.modelbean.TagTelephone;

import java.util.List;
import java.util.Map;

/**
 * The user's marks on numbers (table tag).
 */
public interface TagDaoBiz {
    List<TagTelephone> getAll();

    Map<String, String> getAllMarkNums();

    long insert(TagTelephone markTelephone);

    int update(TagTelephone markTelephone);

    Tag getTagByNumber(String number);

    boolean find(String number);

    boolean delete(String number);

    List<TagTelephone> getNonUploadedTels();
}
