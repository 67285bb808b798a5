/*
 * Lets the user pick a local photo and, depending on the request code in the launch intent, mark
 * wallpapers, crop a clock background, or crop and blur a QR-code card image. One DataLoader fills
 * the album popup. Each album choice replaces a second loader, which fills the photo grid through
 * this activity's DataLoaderListener callbacks. The chosen photo goes to CropActivity with an
 * output file named from the clock id or the QR-code key. Only a QR-code crop reports back here;
 * its image is then blurred on a worker thread and the outcome is posted to handleMsg.
 */
package com.lanveno.vservice.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanveno.common.ui.BaseFragmentActivity;
import com.lanveno.common.ui.crop.CropActivity;
import com.lanveno.common.ui.toast.VToast;
import com.lanveno.common.util.LogUtils;
import com.lanveno.common.util.StorageUtils;
import com.lanveno.vservice.event.IdlePolicy;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.model.AtomicOrder.LongOrder;
import com.lanveno.vservice.model.DataLoader;
import com.lanveno.vservice.model.DataLoader.DataLoaderListener;
import com.lanveno.vservice.model.ListItems.GalleryEntity;
import com.lanveno.vservice.model.ListItems.LocalPhoto;
import com.lanveno.vservice.model.LocalGalleryDataSource;
import com.lanveno.vservice.model.LocalPhotoDataSource;
import com.lanveno.vservice.screen.ScreenLayout;
import com.lanveno.vservice.ui.adapter.PickerGalleryAdapter;
import com.lanveno.vservice.ui.adapter.SelectableGridToListViewAdapter;
import com.lanveno.vservice.ui.widget.GridToListViewAdapter.OnGridItemClickListener;
import com.lanveno.vservice.utils.BlurUtils;
import com.lanveno.vservice.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectPhotoActivity extends BaseFragmentActivity
        implements View.OnClickListener, OnItemClickListener,
        DataLoaderListener<LocalPhoto>, OnGridItemClickListener {
    /**
     * Posted from the blur thread through the activity's handler; handleMsg turns each into a
     * toast.
     */
    private static final int MSG_BLUR_COMPLETE = 100;
    private static final int MSG_BLUR_FAIL     = 101;

    private static final String TAG = "SelectPhotoActivity";

    /**
     * Each value is both the KEY_REQUEST_CODE extra that picks the mode and a request code for
     * startActivityForResult: REQUEST_CODE_CLOCK is reused for the camera capture and
     * REQUEST_CODE_QRCODE for the crop.
     */
    public static final int REQUEST_CODE_NONE = 0;
    public static final int REQUEST_CODE_WALLPAPER = 1;
    public static final int REQUEST_CODE_CLOCK = 2;
    public static final int REQUEST_CODE_QRCODE = 3;
    public static final String KEY_REQUEST_CODE = "key_request_code";
    /**
     * Also serves as the crop output name for QR-code images; startCropImage compares against it
     * to decide whether to wait for a result.
     */
    public static final String KEY_QRCODE_IMGPATH = "qrcode";

    public static final String KEY_CUSTOM_CLOCK_ID = "key_custom_clock_id";
    public static final String DEFAULT_CUSTOM_CLOCK_ID = "1";

    private ListView mListView;
    private SelectableGridToListViewAdapter<LocalPhoto> mAdapter;
    private DataLoader<LocalPhoto, Long> mDataLoader;
    private DataLoader<GalleryEntity, Long> mGalleryLoader;
    private DataLoaderListener<GalleryEntity> mGalleryListener;
    private PickerGalleryAdapter mGalleryAdaper;
    /**
     * INVALID_BUCKET_ID (-1) means no album is chosen, and 0 means all albums at once, as handled
     * in initPhotosData. initData sets 0 before the first load.
     */
    private long mSelBucketId = -1;
    private TextView mAlbumName;
    private View mGalleryListBg;
    private ListView mGalleryListView;
    private int  mRequestCode = REQUEST_CODE_NONE;

    private AlertDialog.Builder mBuilder;

    /**
     * Passed as the crop output name for clock images, so each clock id gets its own file. The
     * KEY_CUSTOM_CLOCK_ID extra replaces it when that extra is non-empty.
     */
    private String mCustomClockId = DEFAULT_CUSTOM_CLOCK_ID;

    private static final long INVALID_BUCKET_ID = -1L;

    /**
     * Set in onCreate only for QR-code requests, to the same file URI that startCropImage hands
     * the crop as output, so the blur reads the image just cropped.
     */
    public  String   mQrcodeImgPath;

    /**
     * Read on the main thread in onActivityResult and written on the blur thread, so a second blur
     * is not started while one is still running.
     */
    private boolean mIsBluring = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setShieldMessageWhenPaused(false);

        setContentView(R.layout.activity_select_photo);
        setTitleText(R.string.select_photo_title);

        mRequestCode = getIntent().getIntExtra(KEY_REQUEST_CODE, REQUEST_CODE_NONE);
        if (REQUEST_CODE_QRCODE == mRequestCode) {
            // Has to match getCropOutputUri(KEY_QRCODE_IMGPATH) in startCropImage, because the
            // blur later opens this path.
            mQrcodeImgPath = getCropOutputUri(KEY_QRCODE_IMGPATH).toString();
        }

        String temp = getIntent().getStringExtra(KEY_CUSTOM_CLOCK_ID);
        if (!TextUtils.isEmpty(temp)) {
            mCustomClockId = temp;
        }

        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Pauses and detaches both loaders and the grid's click listener before the activity goes
        // away, then clears Universal Image Loader's in-memory bitmap cache.
        if (mDataLoader != null) {
            mDataLoader.pause();
            mDataLoader.removeListeners();
            mDataLoader = null;
        }
        if (mGalleryLoader != null) {
            mGalleryLoader.pause();
            mGalleryLoader.removeListeners();
            mGalleryLoader = null;
        }
        if (mAdapter != null) {
            mAdapter.setGridOnItemClickListener(null);
            mAdapter = null;
        }
        if (mGalleryListView != null) {
            mGalleryListView.setOnItemClickListener(null);
            mGalleryListView = null;
        }
        ImageLoader.getInstance().clearMemoryCache();

        super.onDestroy();
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.tag_grid_list_view);
        mAdapter = new SelectableGridToListViewAdapter<LocalPhoto>(getApplicationContext(), 4);
        mListView.setAdapter(mAdapter);
        mAdapter.setGridOnItemClickListener(this);

        // Only wallpaper mode puts the grid into edit mode; there onClickGridItem toggles
        // selection instead of cropping.
        if (mRequestCode == REQUEST_CODE_WALLPAPER) {
            mAdapter.enterEditMode();
        }

        findViewById(R.id.select_album).setOnClickListener(this);
        mAlbumName = (TextView) findViewById(R.id.select_album);

        mGalleryListBg = findViewById(R.id.gallery_list_bg);
        // The dimmed backdrop and the album list both start hidden; showGallery and dismissGallery
        // animate them in and out.
        mGalleryListBg.setVisibility(View.INVISIBLE);
        mGalleryListBg.setOnClickListener(this);

        mGalleryListView = (ListView) findViewById(R.id.gallery_list_view);
        mGalleryListView.setVisibility(View.INVISIBLE);
        mGalleryListView.setOnItemClickListener(this);

        mGalleryAdaper = new PickerGalleryAdapter(getApplicationContext());
        mGalleryListView.setAdapter(mGalleryAdaper);
    }

    private void initData() {
        // Bucket 0 makes initPhotosData load every album without waiting for the album list;
        // onGalleryLoaded may later switch to a specific album.
        mSelBucketId = 0;
        mGalleryListener = new DataLoaderListener<GalleryEntity>() {

            @Override
            public void onLoadStart() {
            }

            @Override
            public void onLoadData(boolean isReloading, List<GalleryEntity> datas) {
                // Album results arrive only through this callback; the listener's other callbacks
                // are left empty.
                onGalleryLoaded(datas);
            }

            @Override
            public void onLoadEnd() {
            }

            @Override
            public void onDeleteData(List<Long> ids) {

            }

            @Override
            public void onClearData() {

            }

        };
        mGalleryLoader = new DataLoader<GalleryEntity, Long>(new LocalGalleryDataSource(
                getApplicationContext()), new LongOrder(), mGalleryListener, getHandler());
        mGalleryLoader.reset();

        // mSelBucketId was just set to 0, so this check always passes here.
        if (mSelBucketId != INVALID_BUCKET_ID) {
            initPhotosData(mSelBucketId);
        }
    }

    /**
     * Adds the albums to the popup, then keeps the current album if the adapter holds it, else
     * picks the album named exactly "Camera", else the first in datas; photos reload only when the
     * choice changed. Example: selection 0 with albums 5 "Camera" and 9 and no id 0 drops 0 and
     * picks 5, which differs from 0, so initPhotosData(5) runs. If an entry with id 0 exists, 0
     * stays and nothing reloads.
     */
    private void onGalleryLoaded(List<GalleryEntity> datas) {
        mGalleryAdaper.addGallery(datas);
        mGalleryAdaper.notifyDataSetChanged();

        long oldSelId = mSelBucketId;
        // Here getItem is called with a bucket id, not a list position.
        if (mSelBucketId != INVALID_BUCKET_ID && mGalleryAdaper.getItem(mSelBucketId) == null) {
            mSelBucketId = INVALID_BUCKET_ID;
        }
        if (mSelBucketId == INVALID_BUCKET_ID) {
            for (GalleryEntity item : datas) {
                // Case-sensitive match, searching only the albums in this delivery.
                if (item.mName.equals("Camera")) {
                    mSelBucketId = item.mId;
                    break;
                }
            }
            // With an empty delivery, mSelBucketId stays INVALID_BUCKET_ID.
            if (mSelBucketId == INVALID_BUCKET_ID && datas.size() > 0) {
                mSelBucketId = datas.get(0).mId;
            }
        }

        GalleryEntity entity = mGalleryAdaper.getItem(mSelBucketId);
        // The album name and the popup's current mark change only when the chosen id is found in
        // the adapter.
        if (entity != null) {
            if (oldSelId != mSelBucketId) {
                initPhotosData(mSelBucketId);
            }

            mAlbumName.setText(entity.mName);
            mGalleryAdaper.setCurId(mSelBucketId);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Looks up by popup row position, unlike the bucket-id lookups in onGalleryLoaded.
        final GalleryEntity entity = mGalleryAdaper.getItem(position);
        if (entity == null) {
            LogUtils.warn2(TAG, "entity is null!");
            return;
        }

        // Runs the same closing animations as dismissGallery, but the list's own listener below
        // also applies the chosen album once its animation ends.
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.gallery_bg_alpha_out);
        animation.setInterpolator(new LinearInterpolator());
        animation.setAnimationListener(new ShowHideAnimationListener(mGalleryListBg, false));
        mGalleryListBg.startAnimation(animation);

        animation = AnimationUtils
                .loadAnimation(getApplicationContext(), R.anim.gallery_popup_out);
        animation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides with GONE rather than the INVISIBLE that ShowHideAnimationListener uses.
                mGalleryListView.setVisibility(View.GONE);

                // Picking the album already shown only closes the popup, with no reload.
                if (entity.mId != mSelBucketId) {
                    mSelBucketId = entity.mId;

                    mAlbumName.setText(entity.mName);
                    mGalleryAdaper.setCurId(mSelBucketId);
                    mGalleryAdaper.notifyDataSetChanged();

                    initPhotosData(mSelBucketId);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mGalleryListView.startAnimation(animation);
    }

    /**
     * Builds a photo source for one album. For bucket 0 it builds one over the ids of every album
     * now in the popup except 0 itself, then swaps in a new photo loader. Example: a popup holding
     * albums 0, 5 and 9 gives ["5", "9"]; if the popup is still empty, the list is empty.
     */
    private void initPhotosData(long bucketId) {
        LocalPhotoDataSource ds = new LocalPhotoDataSource(bucketId);
        if (bucketId == 0) {
            List<String> buckets = new ArrayList<String>();
            for (int index = 0, count = mGalleryAdaper.getCount(); index < count; index++) {
                GalleryEntity entity = mGalleryAdaper.getItem(index);
                if (entity.mId != 0) {
                    buckets.add(String.valueOf(entity.mId));
                }
            }

            // The boolean passed to the multi-album source is false only for QR-code requests.
            if (REQUEST_CODE_QRCODE != mRequestCode) {
                ds = new LocalPhotoDataSource(buckets, true);
            } else {
                ds = new LocalPhotoDataSource(buckets, false);
            }
        }
        // The old loader is paused and loses its listeners before the new one is created, so it
        // stops calling into this activity.
        if (mDataLoader != null) {
            mDataLoader.pause();
            mDataLoader.removeListeners();
        }
        mDataLoader = new DataLoader<LocalPhoto, Long>(ds, new LongOrder(), this, getHandler());
        mDataLoader.reset();
    }

    @Override
    public void onLoadStart() {
        // The loading dialog spans the photo loader's onLoadStart to onLoadEnd; the album loader's
        // listener shows none.
        showLoadingDialog(getString(R.string.common_loading));
    }

    @Override
    public void onLoadData(boolean isReloading, List<LocalPhoto> datas) {
        // Each delivery replaces the grid contents instead of appending, whatever isReloading
        // says.
        mAdapter.onClearData();
        mAdapter.onAddData(datas);
    }

    @Override
    public void onLoadEnd() {
        dismissLoadingDialog();
    }

    @Override
    public void onDeleteData(List<Long> ids) {
    }

    @Override
    public void onClearData() {

    }

    @Override
    public void onClickGridItem(View view, int pos) {
        // What a tap does depends on mRequestCode; with REQUEST_CODE_NONE it does nothing.
        LocalPhoto entity = mAdapter.getItem(pos);
        if (entity != null) {
            if (mRequestCode == REQUEST_CODE_WALLPAPER) {
                // Toggles selection by photo id and redraws only the tapped cell.
                mAdapter.setItemSelect(entity.mId);
                mAdapter.updateItemView(view, mAdapter.isSelected(entity.mId));
            } else if (mRequestCode == REQUEST_CODE_CLOCK) {
                if (entity.mId == 0) {
                    // take a new picture
                    startTakePicture();
                } else {
                    // select from the picture library
                    startCropImage(Uri.parse(entity.mUrl), mCustomClockId);
                }
            } else if (mRequestCode == REQUEST_CODE_QRCODE) {
                // Crops into the QR-code file; startCropImage waits for the result so
                // onActivityResult can blur it.
                startCropImage(Uri.parse(entity.mUrl), KEY_QRCODE_IMGPATH);
            }
        }
    }

    @Override
    protected void handleMsg(Message msg) {
        // A toast is created and shown for every message; only the two blur messages give it text.
        VToast vToast = new VToast(this);
        switch (msg.what) {
            case MSG_BLUR_COMPLETE:
                vToast.setMessage(getString(R.string.qrcode_card_success));
                // A failed blur only shows a toast, so the card stays disabled after a failure.
                IdlePolicy.getInstance().setQrcodeCardEnabled(true);
                break;
            case MSG_BLUR_FAIL:
                vToast.setMessage(getString(R.string.qrcode_card_fail));
                break;
            default:
                break;
        }
        vToast.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Anything but RESULT_OK, such as a cancelled camera or crop, is ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_CLOCK: {
                Uri imageUri = null;
                if (data != null) {
                    // Camera apps given EXTRA_OUTPUT may return no data. The fallback then points
                    // at the temp path that startTakePicture asked them to write.
                    imageUri = data.getData();
                }
                if (imageUri == null) {
                    imageUri = getTakePictureOutputUri();
                }
                // crop the image from the camera
                startCropImage(imageUri, mCustomClockId);
                break;
            }
            case REQUEST_CODE_QRCODE: {
                if (!mIsBluring) {
                    // The cover hides the card while a new one is made; a finished blur turns it
                    // back on. Backing out or cancelling the crop leaves the card as it was.
                    IdlePolicy.getInstance().setQrcodeCardEnabled(false);
                    // The outcome is posted back through the activity's handler to handleMsg
                    // rather than acted on in this worker thread.
                    new Thread() {
                        @Override
                        public void run() {
                            mIsBluring = true;
                            if (BlurUtils.blurImage(SelectPhotoActivity.this, mQrcodeImgPath)) {
                                getHandler().sendEmptyMessage(MSG_BLUR_COMPLETE);
                            } else {
                                getHandler().sendEmptyMessage(MSG_BLUR_FAIL);
                            }
                            mIsBluring = false;
                        }
                    }.start();
                }
                break;
            }
            default:
                break;
        }

    }

    private Uri getCropOutputUri(String picFormat) {
        String path = StorageUtils.getCustomClockBgPath(getApplicationContext(), picFormat);
        return Uri.parse("file://" + path);
    }

    private Uri getTakePictureOutputUri() {
        String path = StorageUtils.getTempImagePath();
        return Uri.parse("file://" + path);
    }

    /**
     * Without camera and storage permission, this only requests it; the user has to tap the camera
     * tile again after granting.
     */
    public void startTakePicture() {
        if (PermissionUtils.hasCameraStoragePermission(this)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, getTakePictureOutputUri());
            startActivityForResult(intent, REQUEST_CODE_CLOCK);
        } else {
            PermissionUtils.requestPermissions(this, new Integer[] { PermissionUtils.CODE_CAMERA_STORAGE });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty permissions array comes from an interrupted request and is ignored. Any denied
        // permission opens the permission dialog.
        if (permissions.length == 0) {
            return;
        }
        if (!PermissionUtils.isAllGranted(grantResults)) {
            showPermissionPageDialog();
        }
    }

    private void showPermissionPageDialog() {
        // The dialog builder is created on the first denial and reused after that.
        if (mBuilder == null) {
            mBuilder = PermissionUtils.createPermissionDialog(this,
                    getResources().getString(R.string.permission_lack_camera_storage));
        }
        mBuilder.show();
    }

    /**
     * Sends the image to CropActivity with a PNG output file named from picFormat and a size from
     * ScreenLayout. Only the QR-code key starts it for a result; clock crops start without one, so
     * no onActivityResult follows them.
     */
    public void startCropImage(Uri uri, String picFormat) {
        Intent intent = new Intent();
        intent.setClass(this, CropActivity.class);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("output", getCropOutputUri(picFormat));
        intent.putExtra("outputFormat", "png");
        intent.putExtra("outputX", ScreenLayout.getInstance().getCircleWidth());
        intent.putExtra("outputY", ScreenLayout.getInstance().getCircleSize());

        if (picFormat.equals(KEY_QRCODE_IMGPATH)) {
            intent.putExtra(KEY_REQUEST_CODE, REQUEST_CODE_QRCODE);
            startActivityForResult(intent, REQUEST_CODE_QRCODE);
        } else {
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open album popup first; only a second back leaves the activity.
        if (mGalleryListView.getVisibility() == View.VISIBLE) {
            dismissGallery();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.select_album:
                selectGallery();
                break;

            case R.id.gallery_list_bg:
                dismissGallery();
                break;
        }
    }

    /**
     * Tapping the album name toggles the popup open or closed.
     */
    private void selectGallery() {
        if (mGalleryListView.getVisibility() == View.VISIBLE) {
            dismissGallery();
        } else {
            showGallery();
        }
    }

    private void showGallery() {
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.gallery_bg_alpha_in);
        animation.setInterpolator(new LinearInterpolator());
        animation.setAnimationListener(new ShowHideAnimationListener(mGalleryListBg, true));
        mGalleryListBg.startAnimation(animation);

        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.gallery_popup_in);
        animation.setAnimationListener(new ShowHideAnimationListener(mGalleryListView, true));
        mGalleryListView.startAnimation(animation);
    }

    private void dismissGallery() {
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.gallery_bg_alpha_out);
        animation.setInterpolator(new LinearInterpolator());
        animation.setAnimationListener(new ShowHideAnimationListener(mGalleryListBg, false));
        mGalleryListBg.startAnimation(animation);

        animation = AnimationUtils
                .loadAnimation(getApplicationContext(), R.anim.gallery_popup_out);
        animation.setAnimationListener(new ShowHideAnimationListener(mGalleryListView, false));
        mGalleryListView.startAnimation(animation);
    }

    /**
     * Makes its view unclickable while the animation runs, then restores clicks and sets VISIBLE
     * or INVISIBLE when it ends.
     */
    private static class ShowHideAnimationListener implements AnimationListener {
        private View mView;
        private boolean mVisiable;

        public ShowHideAnimationListener(View view, boolean visible) {
            mView = view;
            mVisiable = visible;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            mView.setClickable(false);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            mView.setClickable(true);

            if (mVisiable) {
                mView.setVisibility(View.VISIBLE);
            } else {
                mView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

    }

}
