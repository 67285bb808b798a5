/*
 * Declares storage of looked-up numbers: bulk and single writes, lookups by number, and marking
 * numbers as favourites or history entries, which can be listed and cleared.
 */
package com.velroto.superyellowpage.db.biz;

import com.velroto.superyellowpage.modelbean.CallLogItem;
import com.velroto.superyellowpage.modelbean.RecognitionTelephone;

import java.util.List;

/**
 * Looked-up numbers (table recognize), with favourites and history.
 */
public interface RecognizeDaoBiz {
    List<RecognitionTelephone> getAllRecognitionTelephones();

    RecognitionTelephone getRecognitionEntity(String telNum);

    /**
     * Returns an int count, unlike insert, which returns a long row id.
     */
    int insertBatch(List<RecognitionTelephone> rts);

    long insert(RecognitionTelephone r);

    int update(RecognitionTelephone r);

    CallLogItem getFlag(String tel);

    boolean find(String key);

    boolean delete(String key);

    List<RecognitionTelephone> queryHistoryList();

    List<RecognitionTelephone> queryFavoriteList();

    boolean cancelFavoriteTelephone(String tel);

    boolean clearAllHistories();

    boolean clearHistoryByNumber(String tel);

    boolean isFavorited(String tel);

    boolean addFavoriteTelephone(String tel);

    boolean addHistory(String tel);
}
