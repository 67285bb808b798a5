package com.velroto.superyellowpage.impl;

import android.content.Context;
import android.text.TextUtils;

import com.pelnerix.android.common.http.NetUtils;
import com.pelnerix.android.common.http.RequestVo;
import com.pelnerix.android.common.utils.Logger;
import com.velroto.superyellowpage.PkgDecoderApi;
import com.velroto.superyellowpage.biz.LogicBizFactory;
import com.velroto.superyellowpage.biz.offlinefile.FilePkgBizImpl;
import com.velroto.superyellowpage.modelbean.PkgInfo;
import com.velroto.superyellowpage.modelbean.RecognitionTelephone;
import com.velroto.superyellowpage.modelbean.TelephoneNum;
import com.velroto.superyellowpage.parser.RecognitionEntityParser;
import com.velroto.superyellowpage.utils.Constant;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The offline data. A number table is a pair of files:
 * <ul>
 * <li>the index (d&lt;id&gt;_it.dat): UTF-8 text, one line per number, "number offset length"
 * separated by single spaces, where offset and length give the record's bytes in the data
 * file;</li>
 * <li>the data (d&lt;id&gt;.dat): the UTF-8 JSON records one after another, each in the shape
 * RecognitionEntityParser reads (the same shape resolvetel/ answers).</li>
 * </ul>
 * Downloads and unzipping are handed to FilePkgBizImpl.
 */
public class PkgDecoderApiImpl implements PkgDecoderApi {
    private static final String TAG = PkgDecoderApiImpl.class.getSimpleName();

    /** Index files read so far: path -> (lastModified + length, number -> {offset, length}). */
    private static final Map<String, Object[]> INDEXES = new HashMap<String, Object[]>();

    private final Context context;

    PkgDecoderApiImpl(Context context) {
        this.context = context;
    }

    /** Installs the bundled package assets/0_&lt;key4&gt;_&lt;ver&gt;.zip. */
    @Override
    public void initOfflineFile() {
        if (TextUtils.isEmpty(Constant.API_KEY) || Constant.API_KEY.length() < 4) {
            return;
        }
        Pattern pattern = Pattern.compile("(?i)0_" + Pattern.quote(Constant.API_KEY.substring(0, 4)) + "_\\d+\\.zip");
        try {
            String[] assets = context.getAssets().list("");
            for (String name : assets == null ? new String[0] : assets) {
                if (pattern.matcher(name).matches()) {
                    new FilePkgBizImpl(context).copyAssetsOfflineFile(Constant.APP_DB_PATH, name);
                    return;
                }
            }
        } catch (IOException e) {
            Logger.e(TAG, e);
        }
    }

    @Override
    public RecognitionTelephone decodeDataByTelnum(int cityId, String tel) {
        return decodeDataByTelnum(cityId, Constant.BASE_PATH + Constant.APP_SUB_DIRNAME,
                "d" + cityId + "_it.dat", "d" + cityId + ".dat", tel);
    }

    /** The record of tel, or null when the number is not in the table or the files can't be read. */
    @Override
    public RecognitionTelephone decodeDataByTelnum(int cityId, String dir, String indexName, String dataName, String tel) {
        if (TextUtils.isEmpty(tel)) {
            return null;
        }
        try {
            long[] pos = readIndex(new File(dir, indexName)).get(tel);
            if (pos == null) {
                return null;
            }
            byte[] record = new byte[(int) pos[1]];
            RandomAccessFile data = new RandomAccessFile(new File(dir, dataName), "r");
            try {
                data.seek(pos[0]);
                data.readFully(record);
            } finally {
                data.close();
            }
            RecognitionTelephone rt = new RecognitionEntityParser().parseJSON(new String(record, "UTF-8"));
            if (rt.getTel() == null) {
                rt.setTel(new TelephoneNum());
            }
            rt.getTel().setTelNum(tel);
            return rt;
        } catch (Exception e) {
            Logger.e(TAG, e);
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    /**
     * Reads a text file of "key a b" lines (an index, or mobiloc.dat's segments) once and keeps
     * it until the file changes.
     */
    public static Map<String, long[]> readIndex(File file) throws IOException {
        synchronized (INDEXES) {
            Object[] cached = INDEXES.get(file.getPath());
            if (cached != null && (Long) cached[0] == file.lastModified() + file.length()) {
                return (Map<String, long[]>) cached[1];
            }
            Map<String, long[]> index = new HashMap<String, long[]>();
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] parts = line.trim().split(" ");
                    if (parts.length == 3) {
                        index.put(parts[0], new long[]{Long.parseLong(parts[1]), Long.parseLong(parts[2])});
                    }
                }
            } finally {
                reader.close();
            }
            INDEXES.put(file.getPath(), new Object[]{file.lastModified() + file.length(), index});
            return index;
        }
    }

    /**
     * Asks APP_HOST/offline/ for the newest package: {"ver":n,"pkgUrl":"..."}. Null without an
     * answer.
     */
    @Override
    public PkgInfo checkPkgUpdate(Context context) {
        RequestVo vo = new RequestVo();
        vo.context = context;
        vo.requestUrl = Constant.APP_HOST + "offline/?apikey=" + Constant.API_KEY + "&uid=" + Constant.GLOBLE_DEVICE_ID
                + "&ver=" + getCurrentOfflineFileVersion();
        try {
            String json = NetUtils.get(vo);
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            JSONObject o = new JSONObject(json);
            PkgInfo pkg = new PkgInfo();
            pkg.setVer(o.getInt("ver"));
            pkg.setPkgUrl(o.optString("pkgUrl", null));
            return pkg;
        } catch (Exception e) {
            Logger.e(TAG, e);
            return null;
        }
    }

    /** The version of the installed data, kept in its city list; -1 without data. */
    @Override
    public int getCurrentOfflineFileVersion() {
        return LogicBizFactory.createCityDataBiz().getOfflineVersionInCity();
    }

    @Override
    public void downloadPkg(Context context, PkgInfo pkg, int flag) {
        new FilePkgBizImpl(context).downloadFile(pkg, flag);
    }

    @Override
    public void downloadPkg(Context context, PkgInfo pkg) {
        new FilePkgBizImpl(context).downloadFile(pkg);
    }

    @Override
    public void downloadFile(Context context, PkgInfo pkg, String dirName, String fileName) {
        new FilePkgBizImpl(context).downloadFile(pkg, dirName, fileName);
    }
}
