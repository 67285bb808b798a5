/*
 * Declares offline-package operations: starting an update check or a download that report to a
 * listener, unpacking a bundled asset archive, and a set of downloadFile overloads that take a
 * package plus an optional directory, file name and flag.
 */
package com.velroto.superyellowpage.biz.offlinefile;

import com.pelnerix.android.common.job.AsyncJobListener;
import com.velroto.superyellowpage.modelbean.PkgInfo;

public interface FilePkgBiz {

    void checkOfflineFileUpdate(AsyncJobListener asyncJobListener);

    void downloadOfflineFile(AsyncJobListener asyncJobListener, PkgInfo pkg);

    boolean copyAssetsOfflineFile(String path, String fileName);

    public void downloadFile(PkgInfo pkg, int flag);

    public void downloadFile(PkgInfo pkg);

    public void downloadFile(PkgInfo pkg, String path, String fileName, int flag);

    public void downloadFile(PkgInfo pkg, String path, String fileName);

    public void downloadFile(PkgInfo pkg, String dirName, String subDirName, String fileName);
}
