/*
 * Keeps the list of intercept keywords in the key_word column through InterceptKeyDao, supporting
 * reading all keywords, adding, removing and testing for one keyword.
 */
package com.velroto.superyellowpage.db.biz;

import android.content.Context;
import android.text.TextUtils;

import com.velroto.superyellowpage.db.dao.InterceptKeyDao;
import com.velroto.superyellowpage.db.handler.CursorHandlerFactory;

import java.util.List;

public class InterceptDaoBizImpl implements InterceptDaoBiz {
    private InterceptKeyDao interceptKeyDao;

    public InterceptDaoBizImpl(Context context) {
        this.interceptKeyDao = new InterceptKeyDao(context);
    }

    @Override
    public List<String> getInterceptKeywords() {
        String[] columns = {"key_word"};
        // A null selection and null arguments mean no row filter, so every stored keyword is
        // returned.
        return interceptKeyDao.query(columns, null, null, CursorHandlerFactory.createInterceptHandler());
    }

    @Override
    public long insert(String keyword) {
        // A null or empty keyword returns 0 without touching the store.
        if (TextUtils.isEmpty(keyword)) {
            return 0;
        }
        // An already stored keyword is updated onto itself rather than inserted again, so a
        // keyword never gets a second row here.
        return find(keyword) ? interceptKeyDao.update(keyword, "key_word = ?", new String[]{keyword}) : interceptKeyDao.insert(keyword);
    }

    @Override
    public boolean delete(String keyword) {
        // The result is true only when at least one row matched the keyword.
        int n = interceptKeyDao.delete("key_word = ?", new String[] {keyword});
        return n > 0;
    }

    @Override
    public boolean find(String word) {
        String[] columns = {"key_word"};
        return interceptKeyDao.find(columns, "key_word = ?", new String[]{word});
    }
}
