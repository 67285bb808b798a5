/*
 * Robolectric tests of the camera page and the QR card on the cover. Photos taken by the shutter
 * button or by a volume key land as JPEG files under DCIM/Camera. A photo cropped through the
 * picker becomes a QR card image that enables the QR page, and a cancelled crop leaves an earlier
 * card enabled. The cover's own crop page saves the crop back to the crop activity. setUp
 * activates a session and grants camera and storage permissions. tearDown releases the cover pages
 * and clears the shadow camera list, so one test's cameras do not reach the next.
 */
package com.lanveno.vservice.ui.page;

import static com.lanveno.vservice.ui.page.CoverPages.current;
import static com.lanveno.vservice.ui.page.CoverPages.idle;
import static com.lanveno.vservice.ui.page.CoverPages.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;
import android.widget.ImageView;

import com.lanveno.common.notification.CoverDetector;
import com.lanveno.common.ui.crop.CropActivity;
import com.lanveno.common.util.StorageUtils;
import com.lanveno.vservice.VAppImpl;
import com.lanveno.vservice.VService;
import com.lanveno.vservice.event.IdlePolicy;
import com.lanveno.vservice.manager.BreathLightManager;
import com.lanveno.vservice.manager.PageManager;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.ui.activity.SelectPhotoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CameraAndQrCardTest {
    @Before
    public void setUp() {
        CoverPages.activate();
        shadowOf(VAppImpl.getApp()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        CoverPages.release();
        ShadowCamera.clearCameraInfo();
    }

    /**
     * listFiles returns null while the directory does not exist yet, as before the first photo.
     * That case becomes an empty array so counts still work.
     */
    private static File[] photos(File dir) {
        File[] files = dir.listFiles();
        return files == null ? new File[0] : files;
    }

    /** Idles the main looper while the camera opens and the JPEG is written on other threads. */
    private static File[] awaitPhotos(File dir, int count, Runnable shutter) throws InterruptedException {
        for (int i = 0; i < 500 && photos(dir).length < count; i++) {
            shutter.run();
            idle();
            Thread.sleep(10);
        }
        return photos(dir);
    }

    @Test
    public void shutterAndVolumeKeyTakeJpegsIntoDcim() throws Exception {
        // Camera 0 faces front and camera 1 faces back with orientation 90. The later check that
        // id 1 was opened shows the page chose the back camera.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, front);
        ShadowCamera.addCameraInfo(1, back);
        // Marks external storage mounted and registers StatFs figures for its directory, so
        // storage queries on that path get answers.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 100, 100);
        CoverPages.coverClosed();
        tap(R.id.ibtn_main_menu_camera);
        final CameraPage page = (CameraPage) current();
        // The display hands the preview its surface.
        TextureView preview = page.getView().findViewById(R.id.cameraPreview);
        // Robolectric creates no real display surface, so the listener is called by hand with a
        // 400x400 texture.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 400, 400);

        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        File[] shot = awaitPhotos(dcim, 1, new Runnable() {
            @Override
            public void run() {
                page.getView().findViewById(R.id.btn_camera).performClick();
            }
        });
        assertEquals(1, shot.length);
        // Expected name: IMG_, eight digits, an underscore, six digits, any suffix, then .jpg.
        assertTrue(shot[0].getName().matches("IMG_\\d{8}_\\d{6}.*\\.jpg"));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        shot = awaitPhotos(dcim, 2, new Runnable() {
            @Override
            public void run() {
                // The volume-up key is sent through the clock window and must take a second photo
                // while the camera page stays current.
                BreathLightManager.getInstance().getClockWindow().dispatchKeyEvent(
                        new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
            }
        });
        assertEquals(2, shot.length);
        assertTrue(current() instanceof CameraPage);
    }

    @Test
    public void croppedPhotoBecomesTheBlurredQrCardOnTheCover() throws Exception {
        // Opens the picker in QR-code mode. startCropImage then launches the crop for a result,
        // with an output Uri naming where the crop goes.
        SelectPhotoActivity picker = Robolectric.buildActivity(SelectPhotoActivity.class,
                new Intent().putExtra(SelectPhotoActivity.KEY_REQUEST_CODE, SelectPhotoActivity.REQUEST_CODE_QRCODE))
                .setup().get();
        picker.startCropImage(Uri.parse("file:///sdcard/DCIM/card.jpg"), SelectPhotoActivity.KEY_QRCODE_IMGPATH);
        Intent crop = shadowOf(picker).getNextStartedActivityForResult().intent;
        // The crop writes its output where the picker asked.
        Uri output = crop.getParcelableExtra("output");
        // Writes a 60x60 solid-colour PNG to that output path before the result is delivered.
        Bitmap cropped = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(0xFF2060C0);
        FileOutputStream out = new FileOutputStream(output.getPath());
        cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        assertFalse(IdlePolicy.getInstance().isQrcodePageEnabled());

        // RESULT_OK starts the card's processing off the main thread. The loop idles up to 300
        // rounds of 10 ms until the QR page is enabled, and the card file must then be non-empty.
        shadowOf(picker).receiveResult(crop, Activity.RESULT_OK, null);
        File card = new File(StorageUtils.getQrcodeClockBgPath(picker));
        for (int i = 0; i < 300 && !IdlePolicy.getInstance().isQrcodePageEnabled(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(IdlePolicy.getInstance().isQrcodePageEnabled());
        assertTrue(card.length() > 0);

        CoverPages.coverClosed();
        QrcodePage page = (QrcodePage) PageManager.getInstance().findPage(QrcodePage.class);
        assertNotNull(page);
        ImageView image = page.getView().findViewById(R.id.iv_qrcode);
        // The card shown is 24 px wide while the crop was 60 px, so the cover shows a scaled-down
        // copy rather than the crop itself.
        assertEquals(24, ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void aCancelledCropKeepsTheCardMadeBefore() {
        IdlePolicy.getInstance().setQrcodeCardEnabled(true); // the blur of an earlier card finished
        ActivityController<SelectPhotoActivity> controller = Robolectric.buildActivity(SelectPhotoActivity.class,
                new Intent().putExtra(SelectPhotoActivity.KEY_REQUEST_CODE, SelectPhotoActivity.REQUEST_CODE_QRCODE))
                .setup();
        SelectPhotoActivity picker = controller.get();
        picker.startCropImage(Uri.parse("file:///sdcard/DCIM/card.jpg"), SelectPhotoActivity.KEY_QRCODE_IMGPATH);
        // A cancelled result must leave the enabled flag as it was, even after the picker is torn
        // down.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        controller.pause().stop().destroy();
        assertTrue(IdlePolicy.getInstance().isQrcodePageEnabled());
        IdlePolicy.getInstance().release(); // the next test starts without a card
    }

    /**
     * Native graphics and an xhdpi 360x640 dp screen give real bitmap decoding and a fixed
     * geometry for the touch coordinates used below.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void saveOnTheCoverCropPageWritesTheCropAndReturns() throws Exception {
        // Starts the cover service directly and reports the cover closed, so the crop page has a
        // cover to appear on.
        CoverPages.service = Robolectric.buildService(VService.class).create().startCommand(0, 1);
        CoverDetector.getInstance().notifyCovered();
        idle();
        File photo = new File(VAppImpl.getApp().getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(photo);
        // A 200x100 source photo in the cache directory, handed to the crop activity through the
        // picker's intent.
        Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        SelectPhotoActivity picker = Robolectric.buildActivity(SelectPhotoActivity.class,
                new Intent().putExtra(SelectPhotoActivity.KEY_REQUEST_CODE, SelectPhotoActivity.REQUEST_CODE_QRCODE))
                .setup().get();
        picker.startCropImage(Uri.fromFile(photo), SelectPhotoActivity.KEY_QRCODE_IMGPATH);
        Intent intent = shadowOf(picker).getNextStartedActivityForResult().intent;
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        // The crop page reaches the cover asynchronously, so the loop waits up to 300 rounds for
        // it to become current.
        for (int i = 0; i < 300 && !(current() instanceof CropImagePage); i++) {
            Thread.sleep(10);
            idle();
        }
        // CoverPages.at maps the button's centre (0.5, 0.5 of its size) to touch coordinates.
        // inCircle must hold for that point before the down and up events are sent.
        float[] save = CoverPages.at(current().getView().findViewById(R.id.btn_save), 0.5f, 0.5f);
        assertTrue(CoverPages.inCircle(save));
        CoverPages.touch(MotionEvent.ACTION_DOWN, save);
        CoverPages.touch(MotionEvent.ACTION_UP, save);
        // Saving must finish the crop activity with RESULT_OK, leave a non-empty output file and
        // remove the crop page from the page manager.
        for (int i = 0; i < 300 && !crop.isFinishing(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertTrue(new File(((Uri) intent.getParcelableExtra("output")).getPath()).length() > 0);
        assertNull(PageManager.getInstance().findPage(CropImagePage.class));
    }
}
