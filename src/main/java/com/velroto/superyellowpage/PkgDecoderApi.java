package com.velroto.superyellowpage;

import android.content.Context;

import com.velroto.superyellowpage.modelbean.PkgInfo;
import com.velroto.superyellowpage.modelbean.RecognitionTelephone;

/**
 * The offline data: installing the bundled package, decoding number records, and checking for
 * and downloading newer packages.
 */
public interface PkgDecoderApi {
    void initOfflineFile();

    RecognitionTelephone decodeDataByTelnum(int cityId, String tel);

    RecognitionTelephone decodeDataByTelnum(int cityId, String dir, String indexName, String dataName, String tel);

    PkgInfo checkPkgUpdate(Context context);

    int getCurrentOfflineFileVersion();

    void downloadPkg(Context context, PkgInfo pkg, int flag);

    void downloadPkg(Context context, PkgInfo pkg);

    void downloadFile(Context context, PkgInfo pkg, String dirName, String fileName);
}
