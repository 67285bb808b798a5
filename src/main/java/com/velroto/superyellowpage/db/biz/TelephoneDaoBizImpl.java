/*
 * Stores the phone numbers that belong to a shop through TelephoneDao: the shop id goes in pNumber
 * and each number in telnum. Rows are addressed by the pair of pNumber and telnum. generalInsert
 * replaces a shop's whole set of numbers by deleting its rows and then writing each number passed
 * in.
 */
package com.velroto.superyellowpage.db.biz;

import android.content.Context;

import com.velroto.superyellowpage.db.dao.TelephoneDao;
import com.velroto.superyellowpage.db.handler.CursorHandlerFactory;
import com.velroto.superyellowpage.modelbean.TelephoneNum;

import java.util.List;

public class TelephoneDaoBizImpl implements TelephoneDaoBiz {

    private TelephoneDao telephoneDao;

    public TelephoneDaoBizImpl(Context context) {
        telephoneDao = new TelephoneDao(context);
    }

    @Override
    public List<TelephoneNum> getAll(String shopId) {
        String[] columns = new String[]{"telnum", "teldesc",
                "teltype", "telrank", "flag"};
        // Every number stored under the given shop id is returned.
        String selection = "pNumber = ? ";
        String[] selectionArgs = new String[]{shopId};
        return telephoneDao.query(columns, selection, selectionArgs,
                CursorHandlerFactory.createtelephoneHandlerList());
    }

    @Override
    public long insert(TelephoneNum telephoneNum, String shopId) {
        return telephoneDao.insert(telephoneNum, shopId);
    }

    @Override
    public int generalInsert(TelephoneNum[] telephoneNum, String shopId) {
        // The delete runs before the null check. A null or empty array therefore still clears the
        // shop's numbers and then returns -1.
        delete(shopId);

        if (telephoneNum == null || telephoneNum.length == 0) {
            return -1;
        }
        for (TelephoneNum r : telephoneNum) {
            // Once the delete has run, find only hits numbers repeated within this same array. For
            // [A, A], the first A is inserted and the second updates that row.
            if (find(shopId,r.getTelNum())) {
                update(r,shopId);
            } else {
                insert(r, shopId);
            }
        }
        // Returns 1 once the loop ends, whatever the individual inserts and updates returned.
        return 1;
    }

    @Override
    public boolean find(String shopId, String telephoneNum) {
        String[] columns = new String[]{"telnum"};
        return telephoneDao.query(columns,
                "pNumber = ? and telnum = ? ",
                new String[]{shopId, telephoneNum},
                CursorHandlerFactory.createTelephoneFindHandler()) != null;
    }

    @Override
    public boolean find(String shopId) {
        String[] columns = new String[]{"telnum"};
        return telephoneDao.query(columns,
                "pNumber = ? ",
                new String[]{shopId},
                CursorHandlerFactory.createTelephoneFindHandler()) != null;
    }

    @Override
    public int update(TelephoneNum telephoneNum, String shopId) {
        // The where clause uses the bean's own number, so only the row already holding that number
        // is overwritten.
        return telephoneDao.update(telephoneNum,
                "pNumber = ? and telnum = ? ",
                new String[]{shopId, telephoneNum.getTelNum()});
    }

    @Override
    public int delete(String shopId) {
        return telephoneDao.delete(
                "pNumber = ?", new String[]{shopId});
    }

    @Override
    public int deleteAll() {
        // Passes no selection and no arguments, so the delete is not limited to any one shop.
        return telephoneDao.delete(null, null);
    }
}
