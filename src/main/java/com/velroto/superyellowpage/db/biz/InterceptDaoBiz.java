/*
 * Declares listing, adding, removing and looking up the keywords stored for interception.
 */
package com.velroto.superyellowpage.db.biz;

import java.util.List;

/**
 * Interception keywords (table intercept_keywords).
 */
public interface InterceptDaoBiz {
    List<String> getInterceptKeywords();

    long insert(String keyword);

    boolean delete(String keyword);

    boolean find(String word);
}
