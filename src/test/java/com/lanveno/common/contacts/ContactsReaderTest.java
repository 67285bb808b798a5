/*
 * Robolectric tests of the contacts reader against fake providers registered under the contacts
 * authority. Each provider returns fixed phone rows laid out in the reader's projection order,
 * which the assertions show as name, number, contact id, photo id, then sort key. The tests check
 * that the reader asks for sorting by the primary sort key, keeps only the first row of a repeated
 * number, derives a first letter for each contact, and keeps reading past a row without name or
 * sort key.
 */
package com.lanveno.common.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.lanveno.common.battery.Contact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ContactsReaderTest {
    /**
     * Static because Robolectric creates the provider, so this is how it hands the requested sort
     * order back to the test.
     */
    static String sortOrder;

    /** The contacts provider: phone rows in the order of their sort key. */
    public static class Phones extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            sortOrder = order;
            // Built on the caller's projection, so the five values of each row must match the
            // number of columns the reader asks for.
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{"Anna", "13800000001", "1", 0L, "Anna"});
            // Same number as the row above, so the reader is expected to drop it.
            c.addRow(new Object[]{"Anna Work", "13800000001", "1", 0L, "Anna Work"});
            c.addRow(new Object[]{"Bob", "555-0100", "2", 7L, "Bob"});
            c.addRow(new Object[]{"Zed", "555-0101", "3", 0L, "Zed"});
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A contact saved with a number but no name has no sort key. */
    public static class PhonesWithNameless extends Phones {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{"Anna", "13800000001", "1", 0L, "Anna"});
            // No name and no sort key; the test expects the first letter to come from the number
            // instead, giving 5.
            c.addRow(new Object[]{null, "555-0199", "4", 0L, null});
            c.addRow(new Object[]{"Zed", "555-0101", "3", 0L, "Zed"});
            return c;
        }
    }

    @Test
    public void contactWithoutSortKeyDoesNotEndTheRead() {
        Robolectric.setupContentProvider(PhonesWithNameless.class, ContactsContract.AUTHORITY);
        ArrayList<Contact> list = ContactsReader.getInstance().readContacts(RuntimeEnvironment.getApplication(), null);

        assertEquals(3, list.size());
        assertEquals("5", list.get(1).firstLetter);
        assertEquals("Zed", list.get(2).name);
    }

    @Test
    public void readsSortedContactsWithoutRepeatedNumbersAndWithFirstLetters() {
        Robolectric.setupContentProvider(Phones.class, ContactsContract.AUTHORITY);
        // A non-empty list is passed in, yet the result holds only the three provider contacts, so
        // the earlier entry does not survive.
        ArrayList<Contact> old = new ArrayList<>();
        old.add(new Contact());
        ArrayList<Contact> list = ContactsReader.getInstance().readContacts(RuntimeEnvironment.getApplication(), old);

        // The provider does not sort its rows, so the expected order rests on the reader asking
        // for the primary sort key.
        assertTrue(sortOrder.startsWith(ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY));
        assertEquals(3, list.size());
        assertEquals("Anna", list.get(0).name);
        assertEquals("A", list.get(0).firstLetter);
        assertEquals("Bob 555-0100 2 7 B", list.get(1).name + " " + list.get(1).phone + " "
                + list.get(1).contactId + " " + list.get(1).photoId + " " + list.get(1).firstLetter);
        assertEquals("Z", list.get(2).firstLetter);
    }
}
