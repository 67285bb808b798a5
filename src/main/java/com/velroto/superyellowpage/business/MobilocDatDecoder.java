package com.velroto.superyellowpage.business;

import com.pelnerix.android.common.utils.Logger;
import com.velroto.superyellowpage.impl.PkgDecoderApiImpl;
import com.velroto.superyellowpage.modelbean.MobileLocation;

import java.io.File;
import java.io.IOException;

/**
 * Mobile number segments to city and operator, from mobiloc.dat: UTF-8 text, one line per
 * segment, "prefix cityId operator" separated by single spaces, where prefix is the first 7
 * digits of the number and operator is 1 (mobile), 2 (unicom) or 3 (telecom). The file is read
 * once and kept until it changes.
 */
public class MobilocDatDecoder {
    private final File file;

    public MobilocDatDecoder(String dirPath, String fileName) {
        this.file = new File(dirPath, fileName);
    }

    /** The segment of a mobile number, or null when it is unknown or the file can't be read. */
    public MobileLocation searchTelLocationByNumber(String tel) {
        if (tel == null || tel.length() < 7) {
            return null;
        }
        try {
            long[] segment = PkgDecoderApiImpl.readIndex(file).get(tel.substring(0, 7));
            if (segment == null) {
                return null;
            }
            MobileLocation location = new MobileLocation();
            location.setCityId((int) segment[0]);
            location.setMobileOperatorType((int) segment[1]);
            return location;
        } catch (IOException e) {
            Logger.e("MobilocDatDecoder", e);
            return null;
        }
    }
}
