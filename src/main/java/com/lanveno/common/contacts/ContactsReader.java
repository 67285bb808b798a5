/*
 * Reads phone entries from the contacts provider into Contact objects, ordered by the provider's
 * localized sort key. It skips rows without a number and repeated numbers. readContacts clears and
 * fills the caller's list, or a new list when given null. It records the numbers already seen in a
 * map bucketed by prefix through addUniquePhone, and empties that map with clearMap once the query
 * ends.
 */
package com.lanveno.common.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.lanveno.common.battery.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsReader {

    private ContactsReader() {
        // 不能使用new ContactsReader创建其实例
    }

    private static ContactsReader instance;

    public static ContactsReader getInstance() {
        if (instance == null) {
            instance = new ContactsReader();
        }
        return instance;
    }

    public ArrayList<Contact> readContacts(Context context, ArrayList<Contact> outbuf) {
        Cursor cursor = null;
        Uri uri = Phone.CONTENT_URI;
        // Column order here fixes the cursor indexes 0 to 4 read in the loop.
        String[] projection = {Phone.DISPLAY_NAME, Phone.NUMBER, Phone.CONTACT_ID, Phone.PHOTO_ID, "sort_key"};
        if (outbuf == null) {
            outbuf = new ArrayList<>();
        }
        // Whatever the passed list held before is discarded.
        outbuf.clear();
        HashMap<String, List<String>> unique = new HashMap<>();
        ContentResolver resolver = context.getContentResolver();
        try {
            String order = Phone.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc";
            cursor = resolver.query(uri, projection, null, null, order);
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                String number = cursor.getString(1);
                String id = cursor.getString(2);
                long photoID = cursor.getLong(3);
                String sortKey = cursor.getString(4);
                // A row with no number, or with neither a sort key nor a number to take the first
                // letter from, is skipped.
                if (number == null || (TextUtils.isEmpty(sortKey) && number.isEmpty())) {
                    continue;
                }
                // Only the first row with a given number string is kept. Later rows with the same
                // number are dropped even if the name differs.
                if (addUniquePhone(unique, number)) {
                    Contact tmpContact = new Contact(id, name, number, photoID);
                    // Takes the first character of sort_key, or of the number when the key is
                    // empty or null.
                    tmpContact.firstLetter = (TextUtils.isEmpty(sortKey) ? number : sortKey).substring(0, 1);
                    outbuf.add(tmpContact);
                }
            }
        } catch (Exception e) {
            // If anything in the loop throws, the entries gathered up to that point are returned.
            return outbuf;

        } finally {
            if (cursor != null)
                cursor.close();
            // Runs on both the normal and the exception path.
            clearMap(unique);
        }
        return outbuf;
    }

    // 清除缓存
    private void clearMap(Map<String, List<String>> map) {
        if (map == null || map.size() == 0) {
            return;
        }
        for (List<String> die : map.values()) {
            die.clear();
        }
        map.clear();
    }

    private boolean addUniquePhone(Map<String, List<String>> map, String phone) {
        // An eleven-digit number starting with 1 is bucketed by its first three digits; for
        // example, 13800000000 goes under 138. Every other number goes under unknown.
        String primary = "unknown";
        if (phone.startsWith("1") && phone.length() == 11) {
            primary = phone.substring(0, 3);
        }
        List<String> numberList = map.get(primary);
        if (numberList == null) {
            numberList = new ArrayList<>();
            map.put(primary, numberList);
        }

        // Compares exact strings, so the same number written with spaces counts as new. Returns
        // true only when the number was not yet in its bucket.
        if (!numberList.contains(phone)) {
            numberList.add(phone);
            return true;
        }
        return false;
    }
}
