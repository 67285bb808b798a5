package com.velroto.superyellowpage.db.biz;

import com.velroto.superyellowpage.modelbean.TelephoneNum;

import java.util.List;

/**
 * The other numbers of a looked-up number (table telephone), keyed by pNumber.
 */
public interface TelephoneDaoBiz {
    List<TelephoneNum> getAll(String key);

    long insert(TelephoneNum telephoneNum, String key);

    int generalInsert(TelephoneNum[] telephoneNum, String key);

    boolean find(String key, String tel);

    boolean find(String key);

    int update(TelephoneNum telephoneNum, String key);

    int delete(String key);

    int deleteAll();
}
