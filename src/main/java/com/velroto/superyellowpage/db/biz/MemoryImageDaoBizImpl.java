/*
 * Stores one cached image row per shop id through MemoryImageDao. insert works as an upsert: it
 * calls find first and routes to update when the shop already has a row. find reruns the full
 * query and treats a null handler result as no row.
 */
package com.velroto.superyellowpage.db.biz;

import android.content.Context;
import android.text.TextUtils;

import com.velroto.superyellowpage.db.dao.MemoryImageDao;
import com.velroto.superyellowpage.db.handler.CursorHandlerFactory;
import com.velroto.superyellowpage.modelbean.MemoryImageBean;

public class MemoryImageDaoBizImpl implements MemoryImageDaoBiz{
    private MemoryImageDao memoryImageDao;
    public MemoryImageDaoBizImpl(Context context) {
        memoryImageDao = new MemoryImageDao(context);
    }
    @Override
    public MemoryImageBean query(String shopId) {
        String[] columns = new String[]{"shop_id", "old_image", "logo_binary"};
        return memoryImageDao.query(columns, "shop_id = ?", new String[]{shopId}, CursorHandlerFactory.createMemoryImageHandler());
    }

    @Override
    public long insert(String shopId, String oldImage, byte[] logo_binary) {
        // Returns -1 only when the shop id is empty and also either the old image is empty or the
        // logo bytes are null or empty. A non-empty shop id passes whatever the image fields hold.
        if (TextUtils.isEmpty(shopId) && (TextUtils.isEmpty(oldImage) || logo_binary == null || logo_binary.length == 0)) {
            return -1;
        }
        // Calling insert a second time for the same shop id goes to update, whose int result is
        // widened to long.
        return find(shopId) ? update(shopId,oldImage,logo_binary) : memoryImageDao.insert(new MemoryImageBean(shopId,oldImage,logo_binary));
    }

    @Override
    public int update(String shopId,String oldImage,byte[] logo_binary) {
        if (TextUtils.isEmpty(shopId) && (TextUtils.isEmpty(oldImage) || logo_binary == null || logo_binary.length == 0)) {
            return -1;
        }

        // The row is matched by shop_id and overwritten with a new bean built from all three
        // arguments.
        return memoryImageDao.update(new MemoryImageBean(shopId,oldImage,logo_binary), "shop_id = ?" , new String[]{shopId});
    }

    @Override
    public boolean find(String shopId) {
        String[] columns = new String[]{"shop_id", "old_image", "logo_binary"};
        return memoryImageDao.query(columns, "shop_id = ?", new String[]{shopId}, CursorHandlerFactory.createMemoryImageHandler()) != null;
    }
}
