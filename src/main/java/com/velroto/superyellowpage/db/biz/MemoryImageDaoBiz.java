/*
 * Contract for a per-shop cached image, keyed by shop id and holding an old image string plus logo
 * bytes.
 */
package com.velroto.superyellowpage.db.biz;

import com.velroto.superyellowpage.modelbean.MemoryImageBean;

public interface MemoryImageDaoBiz {
    MemoryImageBean query(String shopId);
    long insert(String shopId, String oldImage, byte[] logoBinary);
    int update(String shopId, String oldImage, byte[] logoBinary);
    boolean find(String shopId);
}
