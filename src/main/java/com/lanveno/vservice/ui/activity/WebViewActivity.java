/*
 * Hosts a single web page in a WebView created in code, loading the URI passed in the launching
 * intent and finishing at once when that URI is empty. onCreate runs initData, then initView
 * (which builds the view, its clients and the bottom bar), then configWebView, then loads the
 * page. The activity is also the download listener and the scroll callback of that view. A bottom
 * bar of back and forward icons follows the page history through updateBar and hides while the
 * page scrolls down. Downloads go to the system download manager when it supports notification
 * visibility, and otherwise to another app through a view intent.
 */
package com.lanveno.vservice.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lanveno.common.ui.BaseFragmentActivity;
import com.lanveno.common.util.LogUtils;
import com.lanveno.common.util.ReflectHelper;
import com.lanveno.common.util.StringUtils;
import com.lanveno.vservice.meizu.R;
import com.lanveno.vservice.ui.widget.ProtectedWebView;

import java.io.File;

public class WebViewActivity extends BaseFragmentActivity implements DownloadListener, ProtectedWebView.OnScrollChangedCallback {
  private static final String TAG = WebViewActivity.class.getSimpleName();
  private String mTitleText;
  public static final String INTENT_KEY_COOKIE = "cookie";
  public static final String INTENT_KEY_URI = "uri";
  public static final String INTENT_KEY_TITLE = "title";
  public static final String INTENT_KEY_FROM = "from";

  public static final int FROM_KEYDOOR = 1;
  private int mFrom;
  private String mCookie;
  private String mUri;

  private WebView mWebView;

  private ImageView mIvWebBack;

  private ImageView mIvWebForward;

  private ViewGroup mWebContentView;
  private ProgressBar mProgressBar;

  private ViewGroup mBottomBar;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentViewNoTitle(R.layout.activity_webview);

    // On failure the activity finishes without building the web view or loading anything, so later
    // lifecycle methods may see mWebView as null.
    boolean isInitDataRight = initData(getIntent());

    if (!isInitDataRight) {
      LogUtils.info2(TAG, "init data failed!");
      finish();
    } else {
      initView();
      configWebView(mWebView);
      mWebView.loadUrl(mUri);
    }

  }


  @Override
  protected void onPause() {
    super.onPause();
    if (Build.VERSION.SDK_INT >= 11) {
      mWebView.onPause();
    } else {
      ReflectHelper.invokeNoArgMethod(mWebView, "onPause");
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (Build.VERSION.SDK_INT >= 11) {
      mWebView.onResume();
    } else {
      ReflectHelper.invokeNoArgMethod(mWebView, "onResume");
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // the web view is never created when initData fails
    if (mWebView == null) {
      return;
    }
    mWebView.setVisibility(View.GONE);
    // The view is detached from the web_content container before destroy(). The reference is then
    // cleared, so the null check in onPageFinished skips updateBar.
    getWebViewParent().removeView(mWebView);
    mWebView.removeAllViews();
    mWebView.destroy();
    mWebView = null;
  }

  /**
   * Returns true only when the URI extra is non-empty. Only in that case does the title fall back
   * to the browser_title string and the source default to 0. Example: an empty uri returns false
   * and onCreate finishes; a uri with no title returns true with the default title.
   */
  private boolean initData(Intent intent) {
    mCookie = intent.getStringExtra(INTENT_KEY_COOKIE);
    mUri = intent.getStringExtra(INTENT_KEY_URI);
    mTitleText = intent.getStringExtra(INTENT_KEY_TITLE);
    boolean isUriNull = StringUtils.isEmpty(mUri);
    if (!isUriNull) {
      if (StringUtils.isEmpty(mTitleText)) {
        mTitleText = getString(R.string.browser_title);
      }
      mFrom = intent.getIntExtra(INTENT_KEY_FROM, 0);
    }

    return !isUriNull;
  }


  private void initView() {
    // The web view must exist before it is added to the web_content container, which
    // getWebViewParent later returns for removal.
    createWebView();
    mWebContentView = (ViewGroup) findViewById(R.id.web_content);
    mWebContentView.addView(mWebView);
    mWebView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogUtils.debug2(TAG, "shouldOverrideUrlLoading:" + url);
        // Returning false lets the WebView load each link itself inside this activity instead of
        // handing it to another app.
        return false;
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The page can finish loading after the activity starts finishing or after onDestroy has
        // cleared mWebView; in that case the bar update is skipped.
        if (!isFinishing() && mWebView != null) {
          updateBar();
        } else {
          LogUtils.warn2(TAG, "webview do onPageFinished while activity is destory!");
        }
      }
    });


    mProgressBar = (ProgressBar) findViewById(R.id.loading_progress);
    mWebView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);

        mProgressBar.setProgress(newProgress);


        // Example: 40 shows the bar at 40% and 100 hides it; any later value below 100 shows it
        // again.
        if (newProgress == 100) {
          mProgressBar.setVisibility(View.GONE);
        } else {
          mProgressBar.setVisibility(View.VISIBLE);
        }
      }
    });


    mBottomBar = (ViewGroup)findViewById(R.id.bottomBar);
    mIvWebBack = (ImageView) findViewById(R.id.web_backward);
    mIvWebForward = (ImageView) findViewById(R.id.web_forward);
    mBottomBar.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Returning true marks touches delivered to the bar itself as handled.
        return true;
      }
    });

    // Sets the starting icon state; a fresh view has no history, so both arrows start unclickable.
    updateBar();

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      // Removes the JavaScript interface of this name before the first page is loaded, since
      // onCreate calls loadUrl only after initView returns.
      mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
    }



  }

  protected void createWebView() {
    ProtectedWebView webView = new ProtectedWebView(this);
    webView.setScrollBarStyle(ProtectedWebView.SCROLLBARS_OUTSIDE_OVERLAY);
    webView.setDownloadListener(this);
    webView.setVisibility(View.VISIBLE);
    // Scroll changes come back to onScroll, which toggles the bottom bar.
    webView.setOnScrollChangedCallback(this);
    mWebView = webView;
  }

  @SuppressLint("SetJavaScriptEnabled")
  protected void configWebView(WebView webView) {
    WebSettings webSettings = webView.getSettings();
    webSettings.setSupportZoom(true);
    webSettings.setBuiltInZoomControls(false);
    webSettings.setUseWideViewPort(true);
    webSettings.setLoadWithOverviewMode(true);
    webSettings.setJavaScriptEnabled(true);
    // For API levels above GINGERBREAD_MR1 and below JELLY_BEAN_MR1, the interface removal done in
    // initView is repeated here.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1
        && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
      mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
    }
    /* 使用 dom storage */
    webSettings.setDomStorageEnabled(true);

    webSettings.setDatabaseEnabled(true);

    // The tag is appended only when absent, so configuring the same view again does not stack it.
    // Example: with version code 42, "Mozilla/5.0 ..." becomes "Mozilla/5.0 ... vkei/42".
    String userAgent = webSettings.getUserAgentString();
    String tag = " vkei/" + StringUtils.getVersionCode(this);
    if (userAgent.indexOf(tag) < 0) {
      webSettings.setUserAgentString(userAgent + tag);
    }

  }

  /**
   * Each arrow gets its _d drawable and is clickable when the history allows that direction;
   * otherwise it gets the plain drawable and is not clickable. Needs mWebView and both icons, so
   * call it only after initView.
   */
  private void updateBar() {
    if (mWebView.canGoBack()) {
      mIvWebBack.setImageResource(R.drawable.icon_webview_back_d);
      mIvWebBack.setClickable(true);
    } else {
      mIvWebBack.setImageResource(R.drawable.icon_webview_back);
      mIvWebBack.setClickable(false);
    }

    if (mWebView.canGoForward()) {
      mIvWebForward.setImageResource(R.drawable.icon_webview_forward_d);
      mIvWebForward.setClickable(true);
    } else {
      mIvWebForward.setImageResource(R.drawable.icon_webview_forward);
      mIvWebForward.setClickable(false);
    }
  }

  @Override
  public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
    try {
      boolean execute = false;
      // execute records whether the download manager accepted the request, and decides whether
      // onDownloadFile shows its notice.
      final Uri uri = Uri.parse(url);
      if (Build.VERSION.SDK_INT >= 9) {
        //设置下载request,可以使系统的下载管理接收并处理该请求。
        if (checkSetNotificationVisibilityMethod()) {
          DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
          DownloadManager.Request request = new DownloadManager.Request(uri);
          //正在下载中和下载完成 都会通知 。
          request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

          File dirFile=  Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
          // Without an existing public Downloads directory the file cannot be placed there, so the
          // URL goes to a view intent instead.
          if(dirFile != null && dirFile.exists()) {
            String fileName = uri.getLastPathSegment();
            if (fileName == null || fileName.equals("")) {
              fileName = "file_" + System.currentTimeMillis();
            }
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            dm.enqueue(request);
            execute = true;
          } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
          }
        } else {
          Intent intent = new Intent(Intent.ACTION_VIEW, uri);
          startActivity(intent);
        }
      } else {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
      }
      onDownloadFile(url, execute);

    } catch (Exception e) {
      LogUtils.logErrorWithThrowable(TAG, "", e);
    }
  }

  /**
   * Shows the downloading notice only when the request was enqueued; the view-intent fallback
   * shows nothing.
   */
  protected void onDownloadFile(String url, boolean exeDownload) {
    if (exeDownload) {
      Resources resources = getResources();
      String infoStr = resources.getString(R.string.url_downloading_text);
      showBubbleTop(infoStr);
    }
  }


  protected boolean checkSetNotificationVisibilityMethod() {
    return ReflectHelper.findMethod(DownloadManager.Request.class, "setNotificationVisibility", new Class<?>[]{Integer.TYPE}) != null;
  }


  protected ViewGroup getWebViewParent() {
    return mWebContentView;
  }


  /**
   * Each navigation step is followed by updateBar so the arrow icons match the new history
   * position.
   */
  public void onClickWebBackward(View v) {
    mWebView.goBack();
    updateBar();
  }

  public void onClickWebFroward(View v) {
    mWebView.goForward();
    updateBar();


  }

  public void onClickWebRefresh(View v) {
    mWebView.reload();
  }


  @Override
  protected boolean onBackBtnClick() {
    // RESULT_OK is set on each back action that reaches this method, before the base handling
    // runs.
    setResult(Activity.RESULT_OK);
    return super.onBackBtnClick();
  }

  @Override
  public void onBackPressed() {
    onBackBtnClick();
    super.onBackPressed();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The back key walks the page history first; only when no history is left does it fall through
    // to the default handling.
    if (KeyEvent.KEYCODE_BACK == keyCode && mWebView.canGoBack()) {
      mWebView.goBack();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onScroll(int dx, int dy) {
    LogUtils.debug2(TAG, "dx=" + dx + "; dy=" + dy);
    // Example: dy=12 (scrolling down) hides the bar; dy=-5 or dy=0 shows it again.
    if (dy > 0) {
      mBottomBar.setVisibility(View.GONE);
    } else {
      mBottomBar.setVisibility(View.VISIBLE);
    }
  }
}
