/*
 * Manages the offline data package by refreshing it, seeding it from app assets, and downloading
 * and unpacking it into local storage. checkOfflineFileUpdate and downloadOfflineFile hand
 * requests to the long pool. copyAssetsOfflineFile unpacks a bundled zip into Constant.APP_DB_PATH
 * only when local files are missing or the asset's version is newer. The four-argument
 * downloadFile enqueues a DownloadManager job whose id is kept in preferences under DL_ID; a
 * completion receiver then unzips the file and clears that id. The flag-based overloads download
 * with DownloadFile, unzip, reload the city list and broadcast the result.
 */
package com.velroto.superyellowpage.biz.offlinefile;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.pelnerix.android.common.job.AsyncJobListener;
import com.pelnerix.android.common.pool.ThreadManager;
import com.pelnerix.android.common.utils.Logger;
import com.pelnerix.android.common.utils.SharedPreferencesUtility;
import com.velroto.superyellowpage.biz.LogicBizFactory;
import com.velroto.superyellowpage.download.DecompressZip;
import com.velroto.superyellowpage.download.DownloadFile;
import com.velroto.superyellowpage.modelbean.PkgInfo;
import com.velroto.superyellowpage.req.CityListReq;
import com.velroto.superyellowpage.req.DownloadOfflineFileReq;
import com.velroto.superyellowpage.req.UpdateOfflineDataReq;
import com.velroto.superyellowpage.utils.Constant;
import com.velroto.superyellowpage.utils.FileUtil;
import com.velroto.superyellowpage.utils.Utils;
import com.velroto.superyellowpage.utils.ZipUtils;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FilePkgBizImpl implements FilePkgBiz {

    private static final String TAG = FilePkgBizImpl.class.getSimpleName();

    private SharedPreferencesUtility sp;
    private Context context;

    /**
     * This preference key holds the id of the DownloadManager job in flight. While it is present
     * and the job is active, no new job is enqueued.
     */
    private static final String DL_ID = "downloadId";
    private DownloadManager downloadManager;
    /**
     * These hold the target directory and file name from the latest four-argument downloadFile
     * call, and the completion receiver reads them back.
     */
    private String path;
    private String fileName;

    public FilePkgBizImpl(Context context) {
        this.context = context;
        // These preferences store both the download id and the forward_url value.
        sp = LogicBizFactory.createSharedPreferencesUtility(context);
    }

    @Override
    public void checkOfflineFileUpdate(AsyncJobListener asyncJobListener) {
        UpdateOfflineDataReq updateOfflineDataReq = new UpdateOfflineDataReq(context);
        updateOfflineDataReq.addListener(asyncJobListener);

        ThreadManager.getInstance().getLongPool().execute(updateOfflineDataReq);
    }

    @Override
    public void downloadOfflineFile(AsyncJobListener asyncJobListener, PkgInfo pkg) {
        DownloadOfflineFileReq downloadOfflineFileReq = new DownloadOfflineFileReq(context, pkg);
        downloadOfflineFileReq.addListener(asyncJobListener);

        ThreadManager.getInstance().getLongPool().execute(downloadOfflineFileReq);
    }

    /**
     *
     * @param fileDirName 目录名
     * @param fileName assets中的zip包名
     * @return true=解压成功或无需更新，false=失败
     */
    @Override
    public synchronized boolean copyAssetsOfflineFile(String fileDirName, String fileName){
        // The stored forward_url is cleared before seeding, whatever the outcome.
        sp.putString("forward_url", "");

        Logger.e(TAG, "default path:" + Constant.APP_DB_PATH);
        File fDefaultDir = new File(Constant.APP_DB_PATH + "logo/");
        File fDefaultFile = new File(Constant.APP_DB_PATH + "c0.json");
        File fDefaultFile2 = new File(Constant.APP_DB_PATH + "city.json");

        boolean b = true;
        // An installed package counts as present only when c0.json, city.json and logo/ all exist.
        // If any one is missing, the asset is unpacked without a version check.
        if (fDefaultFile != null && fDefaultFile.exists()
                && fDefaultFile2 != null && fDefaultFile2.exists()
                && fDefaultDir != null && fDefaultDir.exists()) {

            int currentVersion = LogicBizFactory.createCityDataBiz().getOfflineVersionInCity();
            // Example: with asset name 0_abcd_12.zip, an API key starting abcd and installed
            // version 10, 12 > 10, so the asset is copied. A name that does not match gives -1, so
            // it is not copied over any installed version of zero or more.
            int versionInName = getAssetsFileVersion(fileName);
            if (versionInName > currentVersion) { // 如果asset中的离线文件版本，大于本地缓存离线文件版本，就保存它
                if (copyFileToMobile(context, fileDirName, fileName)) {
                    b = true;
                }else{
                    b = false;
                }
            }else{
                // When the asset is not newer, the existing files are kept and the call still
                // counts as success.
                b = true;
            }
        } else {
            if (copyFileToMobile(context, fileDirName, fileName)) {
                b = true;
            }else{
                b = false;
            }
        }
        return b;
    }

    private int getAssetsFileVersion(String fileName) {
        if (! TextUtils.isEmpty(Constant.API_KEY)) {
            // Builds a case-insensitive pattern of the form 0_, then the first four key
            // characters, then _, digits and zip. substring needs a key of at least four
            // characters, and an empty digit run makes Integer.valueOf throw
            // NumberFormatException.
            String sRegex = "0_" + Constant.API_KEY.substring(0, 4) + "_(\\d*?).zip";
            sRegex = "(?i)" + sRegex; // 忽略大小写匹配
            Pattern pattern = Pattern.compile(sRegex);
            Matcher matcher = pattern.matcher(fileName);

            if (matcher.find()) {
                return Integer.valueOf(matcher.group(1));
            }
        }
        // Returns -1 when no API key is set or the name does not match the pattern.
        return -1;
    }

    private boolean copyFileToMobile(Context context, String fileDirName, String fileName){
        // Copies the asset zip into APP_DB_PATH, unzips it there and deletes the zip. If unzipping
        // throws, the error is printed, false is returned and the copied zip stays on disk.
        if (FileUtil.copyAssetsFile(context, Constant.APP_DB_PATH, fileName)) {
            File file = new File(Constant.APP_DB_PATH + fileName);

            try {
                ZipUtils.upZipFile(file, Constant.APP_DB_PATH);
                file.delete();
                Logger.i(TAG, "解压缩文件成功...");
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     *  下载离线文件入口函数
     */
    @Override
    public void downloadFile(PkgInfo pkg) {
        // An absent or empty API_KEY throws here. A key shorter than four characters fails instead
        // inside substring.
        if (null == Constant.API_KEY || Constant.API_KEY.length() <= 0) {
            throw new IllegalArgumentException("API_KEY is null,please check your code");
        } else {
            // For a key beginning abcd, the file name is 0_abcd.zip. It goes under
            // Constant.APP_SUB_DIRNAME through the three-argument overload, which uses flag 0.
            String fileName = "0_" + Constant.API_KEY.substring(0, 4) + ".zip";
            downloadFile(pkg, Constant.APP_SUB_DIRNAME, fileName);
        }
    }

    @Override
    public void downloadFile(PkgInfo pkg, int flag) {
        if (null == Constant.API_KEY || Constant.API_KEY.length() <= 0) {
            throw new IllegalArgumentException("API_KEY is null,please check your code");
        } else {
            String fileName = "0_" + Constant.API_KEY.substring(0, 4) + ".zip";
            // Passes flag 1 whatever the argument is, which selects the ACTION_UPDATE_OFFLINE_FILE
            // broadcast in the four-argument overload.
            downloadFile(pkg, Constant.APP_SUB_DIRNAME, fileName, 1);
        }
    }

    /**
     *
     *  通过系统下载管理器下载离线文件
     *
     * @param pkg
     *            离线包信息
     * @param dirName
     *            存放路径的根目录
     * @param subDirName
     *            根目录下的子目录
     * @param fileName
     *            文件名，不包含路径，要带后缀名
     */
    @Override
    public void downloadFile(PkgInfo pkg, String dirName, String subDirName, String fileName) {
        downloadManager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        // Plain concatenation with no separator inserted. The receiver later opens path + fileName
        // joined the same way.
        this.path = dirName + subDirName;
        this.fileName = fileName;
        // A stored id whose job is no longer pending, running or paused is stale, so the job is
        // removed and the key cleared to let a new download start. An active job keeps the key
        // set, and the call then does nothing more.
        if (sp.contains(DL_ID) && !isDownloadActive(sp.getLong(DL_ID, 0))) {
            downloadManager.remove(sp.getLong(DL_ID, 0));
            sp.remove(DL_ID);
        }
        if (!sp.contains(DL_ID)) {
            Logger.i("pkgDecoderApi", "start download");
            long downloadId = -1;

            try {
                String url = pkg.getPkgUrl();
                // A null or empty URL skips the enqueue entirely, and nothing is stored or
                // registered.
                if (null != url && url.length() > 0) {
                    Logger.i("pkgDecoderApi", "url = " + url);
                    Logger.i("pkgDecoderApi", "file path = " + this.path);
                    Uri resource = Uri.parse(url);
                    DownloadManager.Request request = new DownloadManager.Request(
                            resource);
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                            | DownloadManager.Request.NETWORK_MOBILE);
                    request.setAllowedOverRoaming(false);
                    MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                    String mimeString = mimeTypeMap
                            .getMimeTypeFromExtension(MimeTypeMap
                                    .getFileExtensionFromUrl(url));
                    request.setMimeType(mimeString);
                    request.setVisibleInDownloadsUi(true);
                    // A destination is set only when dirName lies under external storage (if it is
                    // available) or under the app files directory (if it is not), and the folder
                    // can be created. Otherwise the request is enqueued with no destination set.
                    if(Utils.isExternalStorageAvailable(context)){//优先存放在SD卡
                        if(dirName.equals(Environment.getExternalStorageDirectory().getAbsolutePath()) 
                                || dirName.contains(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                            if(createFolder(this.path)){
                                request.setDestinationInExternalPublicDir(subDirName, this.fileName);
                                Logger.i("pkgDecoderApi", "1 path = " + this.path + " subPath=" + subDirName);
                            } else {
                                Logger.i("pkg", "创建目录失败");
                            }
                        }
                    } else {
                        if(dirName.equals(context.getFilesDir().getAbsolutePath()) 
                                || dirName.contains(context.getFilesDir().getAbsolutePath())) {
                            if(createFolder(this.path)) {
                                request.setDestinationInExternalFilesDir(context, subDirName, this.fileName);
                                Logger.i("pkgDecoderApi", "2 path = " + this.path + " subPath=" + subDirName);
                            } else {
                                Logger.i("pkg", "创建目录失败");
                            }
                        }
                    }
                    // 设置下载中在下载管理器上显示标题
                    request.setTitle("离线数据下载");
                    // The id is saved before the receiver is registered, so both the completion
                    // handler and later calls can find and remove this job.
                    downloadId = downloadManager.enqueue(request);
                    sp.putLong(DL_ID, downloadId);
                    context.registerReceiver(receiver, new IntentFilter(
                            DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                }
            } catch (Exception e) {
                // On any exception, a stored job and its id are discarded and the receiver is
                // unregistered. If nothing was stored yet, nothing is undone.
                if (sp.contains(DL_ID)) {
                    if (downloadId != -1) {
                        downloadManager.remove(downloadId);
                    }
                    downloadManager.remove(sp.getLong(DL_ID, 0));
                    sp.remove(DL_ID);
                    if (null != receiver) {
                        context.unregisterReceiver(receiver);
                    }
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true when the directory already exists or mkdirs creates it. A plain file at that
     * path makes mkdirs return false.
     */
    private boolean createFolder(String path) {
        File file = new File(path);
        if(file.exists() && file.isDirectory()) {
            return true;
        }else{
            return file.mkdirs();
        }
    }

    /**
     * Pending, running and paused count as active. A null cursor or an unknown id counts as
     * inactive, which lets the caller clear the stored id.
     */
    private boolean isDownloadActive(long id) {
        Cursor c = downloadManager.query(new DownloadManager.Query().setFilterById(id));
        if (c == null) {
            return false;
        }
        try {
            if (!c.moveToFirst()) {
                return false;
            }
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            return status == DownloadManager.STATUS_PENDING
                    || status == DownloadManager.STATUS_RUNNING
                    || status == DownloadManager.STATUS_PAUSED;
        } finally {
            c.close();
        }
    }

    /**
     * The receiver uses the path and fileName fields as last set by the four-argument
     * downloadFile, not values taken from the intent.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.v("intent",
                    intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0)
                            + "");
            queryDownloadStatus(context, path, fileName);
        }
    };

    /**
     *  下载完成后解压文件并清除下载记录
     * */
    private void queryDownloadStatus(Context context, String path, String fileName) {
        Logger.v("down", "下载完成");
        // Looks for the download at path + fileName, with no separator added.
        File file = new File(path + fileName);
        Logger.i("log", "path=" + path + " fileName=" + fileName);
        try {
            // A missing file is only logged, and the cleanup below still runs.
            if (null != file && file.exists()) {
                // 解压缩文件，并删除压缩包
                ZipUtils.upZipFile(file, path);
                file.delete();
                Logger.i("down", "解压缩文件成功...");
            }else{
                Logger.i("down", "文件不存在...");
            }
        } catch (Exception e) {
            Logger.i("down", "下载失败...");
            // A partial or corrupt archive is deleted so that the next download starts fresh.
            if (null != file && file.exists()) {
                Logger.i("down", "删除文件");
                file.delete();
            }
            e.printStackTrace();
        }

        // Cleanup runs whether or not the unzip succeeded. The job record and DL_ID are dropped
        // and the receiver is unregistered, so the next downloadFile call may enqueue again.
        downloadManager.remove(sp.getLong(DL_ID, 0));
        sp.remove(DL_ID);
        if (null != receiver) {
            context.unregisterReceiver(receiver);
        }
    }



    /**
     *
     *  下载离线文件入口函数
     *
     * @param pkg
     *            离线包信息
     * @param dirName
     *            指定BASE_PATH下要创建的目录的目录名
     * @param fileName
     *            zip包名
     */
    @SuppressLint("InlinedApi")
    @Override
    public void downloadFile(PkgInfo pkg, String dirName, String fileName) {
        // The default flag 0 means a successful run sends the per-file download.success.<fileName>
        // broadcast.
        downloadFile(pkg, dirName, fileName, 0);
    }

    @Override
    public void downloadFile(PkgInfo pkg, String dirName, String fileName, int flag) {
        Logger.i(TAG, "downloadFile");
        // A null pkg or an empty URL throws before any file work is done.
        if (null == pkg || TextUtils.isEmpty(pkg.getPkgUrl())) {
            throw new IllegalArgumentException("pkg or url is null");
        }

        //去掉dirName末尾的/
        if(dirName.endsWith(File.separator)) {
            dirName = dirName.substring(0, dirName.length()-File.separator.length());
        }
        // Example: dirName sub/ becomes sub, so dirPath is BASE_PATH + sub and zipFile is that
        // directory plus / plus fileName. concat adds no separator between BASE_PATH and dirName.
        String dirPath = Constant.BASE_PATH.concat(dirName);
        File zipDir = new File(dirPath);
        File zipFile = new File(zipDir.getPath() + File.separator + fileName);
        // The result of createFolder is ignored here.
        if (!zipDir.exists()) {
            createFolder(zipDir.getAbsolutePath());
        }
        Logger.i(TAG, "pkg.getPkgUrl:" + pkg.getPkgUrl() + ";zipDir:" + zipDir
               + ";zipFile:" + zipFile);
        // Without mobiloc.dat in the target directory, String.replace rewrites every
        // key-prefix-plus-underscore in the URL to its _full_ form. For example, x/abcd_7.zip
        // becomes x/abcd_full_7.zip.
        File targetFile = new File(zipDir.getPath() + File.separator + "mobiloc.dat");
        String pkgUrl = pkg.getPkgUrl();
        if (!targetFile.exists()) {
            pkgUrl = pkg.getPkgUrl().replace(Constant.API_KEY.substring(0, 4)+"_", Constant.API_KEY
                    .substring(0, 4) + "_full_");
            Logger.i(TAG, "notHas-pkgUrl:" + pkgUrl);
        }
        // Success is judged only by whether zipFile exists after this call.
        DownloadFile.download(pkgUrl, zipFile, zipDir);
        
        if(zipFile != null && zipFile.exists()){
            // Unzips into the same directory the zip was saved in, then deletes the archive.
            unzipFile(zipFile, zipDir);
            zipFile.delete();
            new CityListReq().run(); // the package's city list replaces the one in memory
            
            // Broadcasts only when an API key is set. Flag 1 sends ACTION_UPDATE_OFFLINE_FILE,
            // including to stopped packages, and only if fileName contains the key prefix. Any
            // other flag sends download.success.<fileName>.
            if(!TextUtils.isEmpty(Constant.API_KEY)){
                if(flag == 1){
                    Logger.i(TAG, "type==1");
                    if (fileName.contains(Constant.API_KEY.substring(0, 4))) {
                        Intent intent2=new Intent();
                        intent2.setAction(Constant.ACTION_UPDATE_OFFLINE_FILE);
                        intent2.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                        context.sendBroadcast(intent2);
                    }
                } else {
                    Intent intent = new Intent("download.success." + fileName);
                    context.sendBroadcast(intent);
                    Logger.i("downloadFile", "发送更新广播成功:" + fileName);
                }
                Logger.i("downloadFile", "解压缩文件成功...");
            }
        }

    }

    /**
     * This method is protected, so subclasses may override the extraction. DecompressZip receives
     * the target path with a trailing separator.
     */
    protected void unzipFile(File zipFile, File zipDir) {
        DecompressZip decompressZip=new DecompressZip(zipFile.getPath(), zipDir.getPath()+File.separator);
        decompressZip.unzip();
    }
}
