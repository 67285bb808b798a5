/*
 * Keeps a zip path and a target folder and unpacks the one into the other when unzip runs. Any
 * exception from ZipUtils is only logged, so the caller gets no sign of a failure.
 */
package com.velroto.superyellowpage.download;

import com.pelnerix.android.common.utils.Logger;
import com.velroto.superyellowpage.utils.ZipUtils;

import java.io.File;

/**
 * Unzips a downloaded package into its folder.
 */
public class DecompressZip {
    private final String zipPath;
    private final String location;

    public DecompressZip(String zipPath, String location) {
        this.zipPath = zipPath;
        this.location = location;
    }

    public void unzip() {
        try {
            ZipUtils.upZipFile(new File(zipPath), location);
        } catch (Exception e) {
            Logger.e("DecompressZip", e);
        }
    }
}
