/*
 * Tests LocalGalleryDataSource against a fake MediaStore and CropActivity against a real picture
 * file. Media answers every query with the static rows cursor that each test fills, so albums()
 * groups exactly the rows the test added. photo writes a 200 by 100 PNG whose left half is red and
 * right half blue, which lets the crop test tell from pixel colours which part of the picture was
 * kept. Native graphics mode makes bitmaps hold real pixels for the compress, decode and getPixel
 * calls.
 */
package com.lanveno.vservice.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.lanveno.common.ui.crop.CropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/** Albums from MediaStore and the crop that turns a picked photo into a cover image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumAndCropTest {
    /**
     * Set by each test before albums() runs; Media returns this same cursor for every query.
     */
    static MatrixCursor rows;

    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Ignores projection, selection and sort, so columns and row order are exactly as the
            // test added them.
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static File photo(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        // Columns 100 to 199 are blue, splitting the picture into a red and a blue square of 100
        // by 100 each.
        for (int x = 100; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                b.setPixel(x, y, Color.BLUE);
            }
        }
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return f;
    }

    private static List<ListItems.GalleryEntity> albums() {
        // Registered on each call so MediaStore queries reach Media.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        return new LocalGalleryDataSource(RuntimeEnvironment.getApplication()).loadData(0L, 0L);
    }

    @Test
    public void albumsAreCountedPerBucketMostImagesFirst() throws Exception {
        String a = photo("a.png").getPath();
        rows = new MatrixCursor(new String[]{"bucket_id", "bucket_display_name", "_data", "_id"});
        rows.addRow(new Object[]{7L, "Screenshots", a, 1L});
        rows.addRow(new Object[]{9L, "Camera", a, 2L});
        rows.addRow(new Object[]{9L, "Camera", a, 3L});
        List<ListItems.GalleryEntity> list = albums();
        // Two buckets give three entries: the all-images entry first, then buckets by image count,
        // largest first, so Camera with 2 rows comes before Screenshots with 1.
        assertEquals(3, list.size());
        assertEquals(3, list.get(0).mImageCount); // all images
        assertEquals("Camera", list.get(1).mName);
        assertEquals(2, list.get(1).mImageCount);
        assertEquals("Screenshots", list.get(2).mName);
    }

    @Test
    public void anAlbumWithoutAPathIsSkippedAndTheOthersStay() throws Exception {
        String a = photo("a.png").getPath();
        rows = new MatrixCursor(new String[]{"bucket_id", "bucket_display_name", "_data", "_id"});
        // Both Pending rows have a null path, so that bucket is dropped while Camera stays after
        // the all-images entry, whose id is 0.
        rows.addRow(new Object[]{5L, "Pending", null, 1L});
        rows.addRow(new Object[]{5L, "Pending", null, 2L});
        rows.addRow(new Object[]{9L, "Camera", a, 3L});
        List<ListItems.GalleryEntity> list = albums();
        assertEquals(2, list.size());
        assertEquals(0, list.get(0).mId); // all images
        assertEquals("Camera", list.get(1).mName);
    }

    @Test
    public void anEmptyAlbumListsOnlyAllImages() {
        // An empty cursor still yields the all-images entry, with a count of 0.
        rows = new MatrixCursor(new String[]{"bucket_id", "bucket_display_name", "_data", "_id"});
        List<ListItems.GalleryEntity> list = albums();
        assertEquals(1, list.size());
        assertEquals(0, list.get(0).mImageCount);
    }

    @Test
    public void cropWritesWhatTheCircleShowsAtTheAskedSize() throws Exception {
        File out = new File(RuntimeEnvironment.getApplication().getFilesDir(), "custom-clock-bg-1.png");
        // The extras ask for a 60 by 60 PNG written to out, cut from the 200 by 100 red and blue
        // photo.
        Intent intent = new Intent().setDataAndType(Uri.fromFile(photo("pick.png")), "image/*")
                .putExtra("output", Uri.fromFile(out)).putExtra("outputFormat", "png")
                .putExtra("outputX", 60).putExtra("outputY", 60);
        ActivityController<CropActivity> controller = Robolectric.buildActivity(CropActivity.class, intent).setup();
        CropActivity crop = controller.get();
        // Each pass both sleeps in real time and advances the main looper, so work done on another
        // thread and posted back can run; the wait ends once a bitmap is set or after 100 passes
        // of 20 ms.
        for (int i = 0; i < 100 && crop.getBitmap() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        crop.startCropImage();
        // The same bounded wait, this time until the crop finishes the activity.
        for (int i = 0; i < 100 && !crop.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Bitmap result = BitmapFactory.decodeFile(out.getPath());
        assertEquals(60, result.getWidth());
        assertEquals(60, result.getHeight());
        // The picture covers the circle about its centre: red on the left, blue on the right.
        assertEquals(Color.RED, result.getPixel(5, 30));
        assertEquals(Color.BLUE, result.getPixel(55, 30));
        // getInstance reports the live activity and is cleared once it is destroyed.
        assertTrue(CropActivity.getInstance() == crop);
        controller.destroy();
        assertTrue(CropActivity.getInstance() == null);
    }
}
