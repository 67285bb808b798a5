/*
 * Feeds a ViewPager one page per status bar notification, building each page from scratch from the
 * notification's icon and its parsed title and text. A page shows the app icon over a blurred,
 * widened copy of the notification's picture. For the packages in mParticularPkg, a contact icon
 * and name replace the title. Tapping a page opens NotificationPage with the StatusBarNotification
 * in a Bundle. destroyItem recycles the bitmaps a page created. getItemPosition makes every page
 * rebuild on each data change, and destroy drops the list and context so the pager then sees zero
 * pages.
 */
package com.lanveno.vservice.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanveno.common.util.AppInfoHelper;
import com.lanveno.common.util.BitmapUtils;
import com.lanveno.common.util.LogUtils;
import com.lanveno.vservice.VAppImpl;
import com.lanveno.vservice.event.NotificationParser;
import com.lanveno.vservice.manager.PageManager;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.screen.ScreenLayout;
import com.lanveno.vservice.ui.page.NotificationPage;
import com.lanveno.vservice.ui.widget.BackgroundView;
import com.lanveno.vservice.ui.widget.BlurredView;

import java.util.ArrayList;
import java.util.HashSet;

@SuppressLint("InflateParams")
public class ClockNotificationAdapter extends PagerAdapter {
    public static final String TAG = "UWinNotification";
    /**
     * Holds the caller's list by reference, not a copy, and is never null between construction and
     * destroy.
     */
    private ArrayList<StatusBarNotification> mDatas;
    /**
     * Taken from the application object when the adapter is created, not passed in by the caller.
     */
    private Context mContext = VAppImpl.getApp().getContext();
    private HashSet<String> mParticularPkg = new HashSet<String>(); // 持有微信，qq的notification特殊处理

    public ClockNotificationAdapter(ArrayList<StatusBarNotification> datas) {
        mParticularPkg.add("com.tencent.mobileqq");
        mParticularPkg.add("com.tencent.mm");
        updateData(datas);
    }

    /**
     * A null list becomes an empty one, so getCount and instantiateItem always have a list to
     * read. notifyDataSetChanged then rebuilds every page because getItemPosition returns
     * POSITION_NONE.
     */
    public void updateData(ArrayList<StatusBarNotification> datas) {
        if (datas == null) {
            mDatas = new ArrayList<StatusBarNotification>();
        } else {
            mDatas = datas;
        }
        notifyDataSetChanged();
    }

    /** 刷新所有item */
    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every object makes the pager destroy and re-instantiate all
        // pages after notifyDataSetChanged, so a changed list never leaves stale pages showing.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The returned view is also the page key, and isViewFromObject matches it by identity.
        View view = setupItemView(position, mDatas.get(position));
        container.addView(view);
        return view;
    }

    private View setupItemView(int position, final StatusBarNotification sbn) {
        // A new holder is created for each page and stored as the view's tag, which is how
        // destroyItem later finds the bitmaps to release.
        ViewHolder holder = new ViewHolder();
        View view = LayoutInflater.from(mContext).inflate(R.layout.clock_notification_item, null);
        final String pkg = sbn.getPackageName();
        holder.mIvBlurImageView = (BlurredView) view.findViewById(R.id.biv_clock_notification);
        RelativeLayout headLayout = (RelativeLayout) view
                .findViewById(R.id.layout_clock_notification_top_part);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headLayout.getLayoutParams();
        // The header is half the circle size plus 2. For example, a circle size of 300 gives a
        // height of 152.
        params.height = ScreenLayout.getInstance().getCircleSize() / 2 + 2;
        headLayout.setLayoutParams(params);
        holder.mBgView = (BackgroundView) view.findViewById(R.id.bg_clock_notification_item);
        holder.mBgView.setTopColor(mContext.getResources().getColor(R.color.bg_clock_notification_top));
        holder.mBgView.setBottomColor(mContext.getResources()
                .getColor(R.color.bg_clock_notification_bottom));
        holder.mBgView.setTopHeight(50);
        holder.mAppIcon = AppInfoHelper.getAppIcon(mContext, pkg);
        holder.mIvAppIcon = (ImageView) view.findViewById(R.id.iv_clock_notification_item_icon);
        holder.mIvAppIcon.setImageDrawable(holder.mAppIcon);
        holder.mTvTitle = (TextView) view.findViewById(R.id.tv_clock_notification_item_app);
        holder.mTvContent = (TextView) view.findViewById(R.id.tv_clock_notification_item_content);
        // The parsed SparseArray is read by index, with entry 0 as the title and entry 1 as the
        // content, so it must hold at least two entries.
        SparseArray<String> array = NotificationParser.getInstance().parse(sbn.getNotification());
        holder.mTvTitle.setText(array.valueAt(0));
        holder.mTvContent.setText(array.valueAt(1));
        holder.mContactIcon = getIconBitmap(sbn);

        // The width is 110% of the circle width, and the height keeps the icon's aspect ratio
        // using integer division. For example, a circle width of 200 and a 96x64 icon give 220 by
        // 146.
        int bitmapWidth = (int) (ScreenLayout.getInstance().getCircleWidth() * 1.1);
        int bitmapHeight = bitmapWidth * holder.mContactIcon.getHeight() / holder.mContactIcon.getWidth();
        // The scaled copy is kept in mOriginal, which destroyItem recycles separately from
        // mContactIcon.
        holder.mOriginal = BitmapUtils.scaleBitmap(holder.mContactIcon, bitmapWidth, bitmapHeight, false);
        holder.mIvBlurImageView.setBlurredScale(0.2f);
        holder.mIvBlurImageView.setBlurredLevel(100);
        holder.mIvBlurImageView.setBlurredHeight(ScreenLayout.getInstance().getCircleSize());
        holder.mIvBlurImageView.setBlurredImg(holder.mOriginal);

        // For the fixed packages, the first parsed string is shown as a contact name beside the
        // icon, and the app title view is hidden.
        if (isParticularPkg(sbn)) {
            holder.mIvContactIcon = (ImageView) view
                    .findViewById(R.id.iv_clock_notification_item_wechat_icon);
            holder.mTvContactName = (TextView) view
                    .findViewById(R.id.tv_clock_notification_item_wechat_name);
            holder.mIvContactIcon.setImageBitmap(holder.mContactIcon);
            holder.mIvContactIcon.setVisibility(View.VISIBLE);
            holder.mTvContactName.setVisibility(View.VISIBLE);
            holder.mTvContactName.setText(array.valueAt(0));
            holder.mTvTitle.setVisibility(View.GONE);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The notification itself is passed as a Parcelable under
                // key.STATUSBARNOTIFICATION.
                bundle.putParcelable("key.STATUSBARNOTIFICATION", sbn);
                PageManager.getInstance().openPage(NotificationPage.class, bundle);
            }
        });
        view.setTag(holder);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The holder is read from the tag before the view is removed, and a view without a holder
        // is only removed.
        ViewHolder holder = (ViewHolder) ((View) object).getTag();
        container.removeView((View) object);
        if (holder != null) {
            if (holder.mContactIcon != null) {
                holder.mContactIcon.recycle();
                holder.mContactIcon = null;
            }
            if (holder.mOriginal != null && !holder.mOriginal.isRecycled()) {
                holder.mOriginal.recycle();
                holder.mOriginal = null;
            }
            if (holder.mIvBlurImageView != null) {
                holder.mIvBlurImageView.recycle();
                holder.mIvBlurImageView = null;
            }
            holder.mAppIcon = null;
        }
    }

    @Override
    public int getCount() {
        // Returns 0 once destroy has nulled mDatas.
        return mDatas != null ? mDatas.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    class ViewHolder {
        ImageView mIvAppIcon, mIvContactIcon;
        TextView mTvContactName, mTvTitle, mTvContent;
        Drawable mAppIcon;
        BackgroundView mBgView;
        BlurredView mIvBlurImageView;
        Bitmap mContactIcon;
        Bitmap mOriginal;
    }

    /**
     * Nulling mDatas before notifyDataSetChanged makes the pager see zero pages. After this, no
     * new page can be built because mContext and mParticularPkg are null.
     */
    public void destroy() {
        if (mDatas != null) {
            mDatas = null;
            notifyDataSetChanged();
        }
        if (mParticularPkg != null) {
            mParticularPkg.clear();
            mParticularPkg = null;
        }
        if (mContext != null) {
            mContext = null;
        }
    }

    private boolean isParticularPkg(StatusBarNotification sbn) {
        String pkg = sbn.getPackageName();
        return mParticularPkg.contains(pkg);
    }

    private Bitmap getIconBitmap(final StatusBarNotification sbn) {
        // 获取图片的顺序：
        // notification(big icon) --> notification(large icon) --> notification(picture) --> app icon
        Notification notification = sbn.getNotification();
        // Each extra is cast straight to Bitmap, and a null result means that key is missing or
        // empty. The app icon is used only when all three extras are absent.
        Bitmap b = (Bitmap) notification.extras.getParcelable(Notification.EXTRA_LARGE_ICON_BIG);
        if (b == null) {
            b = (Bitmap) notification.extras.getParcelable(Notification.EXTRA_LARGE_ICON);
            if (b == null) {
                b = (Bitmap) notification.extras.getParcelable(Notification.EXTRA_PICTURE);
            }
        }

        if (b == null) {
            LogUtils.debug2(TAG, "icon = " + b + ", use app icon");
            b = AppInfoHelper.getAppIconBitmap(mContext, sbn.getPackageName());
        }
        Bitmap filter = BitmapUtils.createFillBgBmp(b, mContext.getResources().getColor(R.color.clock_bg));
        if (filter != null) { // 过滤失败直接使用原bitmap
            LogUtils.debug2(TAG, "createFillBgBmp");
            b = filter;
        }
        return b;
    }
}
