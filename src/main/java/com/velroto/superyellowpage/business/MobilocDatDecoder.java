package com.velroto.superyellowpage.business;

import com.pelnerix.android.common.utils.Logger;
import com.velroto.superyellowpage.modelbean.MobileLocation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Mobile number segments to city and operator, from mobiloc.dat: UTF-8 text, one line per
 * segment, "prefix cityId operator" separated by single spaces, where prefix is the first 7
 * digits of the number and operator is 1 (mobile), 2 (unicom) or 3 (telecom). The file is read
 * once and kept until it changes.
 */
public class MobilocDatDecoder {
    private static final Map<String, Object[]> CACHE = new HashMap<String, Object[]>();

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
            int[] segment = segments().get(tel.substring(0, 7));
            if (segment == null) {
                return null;
            }
            MobileLocation location = new MobileLocation();
            location.setCityId(segment[0]);
            location.setMobileOperatorType(segment[1]);
            return location;
        } catch (IOException e) {
            Logger.e("MobilocDatDecoder", e);
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, int[]> segments() throws IOException {
        synchronized (CACHE) {
            Object[] cached = CACHE.get(file.getPath());
            if (cached != null && (Long) cached[0] == file.lastModified() + file.length()) {
                return (Map<String, int[]>) cached[1];
            }
            Map<String, int[]> segments = new HashMap<String, int[]>();
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] parts = line.trim().split(" ");
                    if (parts.length == 3) {
                        segments.put(parts[0], new int[]{Integer.parseInt(parts[1]), Integer.parseInt(parts[2])});
                    }
                }
            } finally {
                reader.close();
            }
            CACHE.put(file.getPath(), new Object[]{file.lastModified() + file.length(), segments});
            return segments;
        }
    }
}
