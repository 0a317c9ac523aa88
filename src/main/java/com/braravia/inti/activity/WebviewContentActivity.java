/*
 * Shows a web page from the intent's "url" extra inside a WebView, with an optional share menu,
 * and routes special links out to other apps or back into the app. onCreate reads the extras and
 * sets the flag fields, then calls setupToolbar and after it loadWebviewContent, which read
 * mustHideNavBar and isStudyPathGenerator respectively. MyWebViewClient shows the progress bars
 * when a page starts. When a page finishes it injects a script that hides page elements, hides the
 * bars five seconds later, and applies the zoom settings again. Its shouldOverrideUrlLoading tests
 * each link against prefixes and substrings in a fixed order and returns true on every path, so
 * the WebView only navigates through explicit loadUrl calls.
 */
package com.braravia.inti.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.braravia.inti.R;
import com.braravia.inti.util.CustomAnalytics;
import com.braravia.inti.util.ShareLinkHelper;
import com.flurry.android.FlurryAgent;

import java.net.URISyntaxException;

public class WebviewContentActivity extends BaseActivity {
    static final String TAG = "WebviewContentActivity";

    /**
     * Progress bar shown by onPageStarted; setValue writes its level and loadWebviewContent resets
     * it to 0.
     */
    private ProgressBar progresses;
    private ProgressBar progressesDialog;
    /**
     * Container that loadWebviewContent and the page-finish handler hide; onPageStarted shows only
     * the two bars, not this layout.
     */
    private RelativeLayout relativeLayout;
    private WebView webView;
    /**
     * True whenever the intent has an "is_feed" key, whatever its value; it turns on the share
     * menu and the page-finish branch for feeds.
     */
    private boolean isFeedWebview;
    private boolean isFeedLinkWebview;
    /**
     * Passed to the share analytics event; both stay null when the intent is not a feed.
     */
    private String feedId;
    private String feedTitle;
    /**
     * The URL the activity was opened with; every share action sends this value, not the page the
     * user has navigated to since.
     */
    private String urlLink;
    private boolean mustHideNavBar;
    /**
     * mCustomViewContainer, mCustomViewCallback and mContentView are read and written only by the
     * WebChromeClient that HelloWebViewClient installs.
     */
    private FrameLayout mCustomViewContainer;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    private LinearLayout mContentView;
    /**
     * Layout parameters used to add a fullscreen custom view to mCustomViewContainer, centred at
     * its own size.
     */
    FrameLayout.LayoutParams COVER_SCREEN_GRAVITY_CENTER = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    /**
     * Set from the presence of "is_study_path_generator"; it turns off zoom and makes the back key
     * step through the web history.
     */
    private boolean isStudyPathGenerator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_content);

        FlurryAgent.logEvent("Open the Webview");

        // Setup runs only when both "title" and "url" are present; otherwise the toolbar, the
        // WebView and the view fields stay unset.
        if (getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("title")
                && getIntent().getExtras().containsKey("url")) {

            final String url = getIntent().getExtras().getString("url");
            String title = getIntent().getExtras().getString("title");
            // Only the presence of the key counts, so an "is_feed" extra set to false still marks
            // the page as a feed.
            isFeedWebview = getIntent().getExtras().containsKey("is_feed");
            if (isFeedWebview) {
                isFeedLinkWebview = getIntent().getExtras().containsKey("is_link");
                feedId = getIntent().getExtras().getString("feed_id");
                // The feed title is the same value as the "title" extra and is kept for the share
                // analytics event.
                feedTitle = getIntent().getExtras().getString("title");
            }

            urlLink = url;

            mustHideNavBar = getIntent().getExtras().containsKey("hide_nav_bar");

            isStudyPathGenerator = getIntent().getExtras().containsKey("is_study_path_generator");

            // The flags above must be set before these two calls, because setupToolbar reads
            // mustHideNavBar and loadWebviewContent reads isStudyPathGenerator.
            setupToolbar(title);
            loadWebviewContent(url);

            // Logs one "Open_webview" event that carries both the title and the URL as parameters.
            Bundle bundle = new Bundle();
            bundle.putString("webview_title", title);
            bundle.putString("webview_url", url);
            trackEventWithParams("Open_webview", bundle);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // The share menu is inflated only for feeds; the up button still works for every page
        // because onOptionsItemSelected handles android.R.id.home.
        if (isFeedWebview) {
            menuInflater.inflate(R.menu.menu_web_view, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The bundle is built for every item but is sent only by the four share cases below.
        Bundle bundle = new Bundle();
        bundle.putString("url_to_share", urlLink);

        // Each of the four share actions logs one "tap"/"share" event with the feed id and title
        // before its own share event; the home item logs nothing.
        if (item.getItemId() == R.id.action_share_fb || item.getItemId() == R.id.action_share_twitter || item.getItemId() == R.id.action_share_copy_link || item.getItemId() == R.id.action_share_browser) {
                CustomAnalytics.sendAnalytics(this, "tap", "share", feedId , feedTitle);
        }

        switch (item.getItemId()) {
            case R.id.action_share_fb:
                trackEventWithParams("Facebook_share_feed", bundle);
                ShareLinkHelper.shareMessage(ShareLinkHelper.Type.FACEBOOK, this, urlLink);
                return true;
            case R.id.action_share_twitter:
                trackEventWithParams("Twitter_share_feed", bundle);
                ShareLinkHelper.shareMessage(ShareLinkHelper.Type.TWITTER, this, urlLink);
                return true;
            case R.id.action_share_copy_link:
                trackEventWithParams("Copy_link_share_feed", bundle);
                ShareLinkHelper.shareMessage(ShareLinkHelper.Type.COPY_CLIPBOARD, this, urlLink);
                return true;
            case R.id.action_share_browser:
                trackEventWithParams("Open_in_browser_share_feed", bundle);
                ShareLinkHelper.shareMessage(ShareLinkHelper.Type.BROWSER, this, urlLink);
                return true;
            // The close icon on the toolbar reports as home, so it goes through onBackPressed and
            // gets the same WebView stop and exit animation as the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
    }

    private void setupToolbar(String title) {
        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setTitle(title);

        // Replaces the up arrow with a close image; the click still arrives as android.R.id.home.
        toolbar.setNavigationIcon(R.mipmap.img_button_close);

        //Hide navigation bar if indicated on intent param.
        if (mustHideNavBar) {
            // Only the toolbar is hidden; back navigation through the key still works.
            toolbar.setVisibility(View.GONE);
        }
    }


    private void loadWebviewContent(String url) {
        webView = (WebView) findViewById(R.id.webview_container);
        webView.loadUrl(url);

        // An initial scale of 1, together with overview mode and the wide viewport, makes the page
        // open zoomed out to show its full width.
        webView.setInitialScale(1);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        webView.setBackgroundColor(getResources().getColor(R.color.white));

        // All cookies are cleared each time a page is set up, so each opening starts without
        // cookies kept from earlier pages.
        CookieManager.getInstance().removeAllCookie();

        // Both views are only stored here; fullscreen custom views use them later.
        mContentView = findViewById(R.id.linearlayout);
        mCustomViewContainer = findViewById(R.id.fullscreen_custom_content);

        WebSettings webSettings = webView.getSettings();
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setSupportZoom(true);

        // Disable zooming for the study path generator.
        if (isStudyPathGenerator) {
            webSettings.setBuiltInZoomControls(false);
            webSettings.setSupportZoom(false);
            webSettings.setDisplayZoomControls(false);
        }

        // MyWebViewClient handles page start, page finish and link routing for this WebView.
        webView.setWebViewClient(new MyWebViewClient());

        relativeLayout = findViewById(R.id.relative_layout_progress_bar);
        progresses = findViewById(R.id.progressBar);
        progressesDialog = findViewById(R.id.progressBarDialog);
        // The bar starts at 0, and both spinners stay hidden until onPageStarted makes them
        // visible.
        progresses.setProgress(0);
        progressesDialog.setVisibility(View.GONE);
        relativeLayout.setVisibility(View.GONE);
    }

    /**
     * Sets the level of the progress bar; the value is read against the bar's maximum.
     */
    public void setValue(int progress) {
        this.progresses.setProgress(progress);
    }

    @Override
    public void onBackPressed() {
        // Loading is replaced and stopped before the activity finishes, so the page stops its work
        // while the screen closes.
        webView.loadUrl("");
        webView.stopLoading();
        super.onBackPressed();

        // Called after super so that the slide animation applies to this exit.
        overridePendingTransition(R.anim.left_to_right,
                R.anim.right_to_left);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The study path generator navigates back through the web history first.
        if (isStudyPathGenerator && event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                onBackPressed();
            }
            // Returning true consumes the key, so the default handling does not also call
            // onBackPressed after goBack.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Installed on the WebView in loadWebviewContent; it reads the activity's flags and progress
     * views directly.
     */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // The feed and non-feed branches inject the same script and schedule the same delayed
            // hide.
            if (!isFeedWebview) {
                // js_remove_header code removes the global header which is shared in different urls on webview.
                String js_remove_header = "if (typeof(document.getElementsByClassName('header')[0]) != 'undefined' " +
                        "&& document.getElementsByClassName('header')[0] != null)" +
                        "{document.getElementsByClassName('header')[0].style.display = 'none';}" +
                        "if (typeof(document.getElementsByClassName('qlivechat')[0]) != 'undefined' " +
                        "&& document.getElementsByClassName('qlivechat')[0] != null)" +
                        "{document.getElementsByClassName('qlivechat')[0].style.display = 'none';}" +
                        "if (typeof(document.getElementsByClassName('qhappenings')[0]) != 'undefined' " +
                        "&& document.getElementsByClassName('qhappenings')[0] != null)" +
                        "{document.getElementsByClassName('qhappenings')[0].style.display = 'none';}" +
                        "if (typeof(document.getElementsByClassName('searchcontainer')[0]) != 'undefined' " +
                        "&& document.getElementsByClassName('searchcontainer')[0] != null)" +
                        "{document.getElementsByClassName('searchcontainer')[0].style.display = 'none';}" +
                        "if (typeof(document.getElementsByClassName('naviBar')[0]) != 'undefined' " +
                        "&& document.getElementsByClassName('naviBar')[0] != null)" +
                        "{document.getElementsByClassName('naviBar')[0].style.display = 'none';}" +
                        "if (document.getElementsByClassName(\"pageTitle\")[0] != null) " +
                        "document.getElementsByClassName(\"pageTitle\")[0].setAttribute(\"style\",\"background:#e9e9e9 url(\'\') no-repeat right top\");" +
                        "if (document.getElementsByClassName(\"footer trueFooter\")[0] != null) " +
                        "document.getElementsByClassName(\"footer trueFooter\")[0].setAttribute(\"style\",\"margin-bottom:0px\");" +
                        "if (typeof(document.getElementsByClassName('qlivechat')[0]) != 'undefined' " +
                        "&& document.getElementsByClassName('qlivechat')[0] != null){document.getElementsByClassName('qlivechat')[0].style.display = 'none';}" +
                        "if (typeof(document.getElementsByClassName('qhappenings')[0]) != 'undefined' " +
                        "&& document.getElementsByClassName('qhappenings')[0] != null)" +
                        "{document.getElementsByClassName('qhappenings')[0].style.display = 'none';}";
                // A javascript: URL runs the script in the current page; the trailing void(0)
                // makes the expression yield undefined, so the WebView keeps the page instead of
                // showing a result.
                webView.loadUrl("javascript:" +
                        js_remove_header +
                        " void(0);");

                //hide the spinner.
                Handler handler = new Handler();
                // Bars are hidden 5000 ms after each page finishes. If page A finishes at 0 s and
                // page B starts at 2 s, this runnable still hides the bars at 5 s while B is
                // loading.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        progresses.setVisibility(View.GONE);
                        progressesDialog.setVisibility(View.GONE);
                        relativeLayout.setVisibility(View.GONE);
                    }
                }, 5000);
            } else if (isFeedWebview) {
                // js_remove_header code removes the global header which is shared in different urls on webview.
                String js_remove_header = "if (typeof(document.getElementsByClassName('header')[0]) != 'undefined' " +
                        "&& document.getElementsByClassName('header')[0] != null)" +
                        "{document.getElementsByClassName('header')[0].style.display = 'none';}" +
                        "if (typeof(document.getElementsByClassName('qlivechat')[0]) != 'undefined' " +
                        "&& document.getElementsByClassName('qlivechat')[0] != null)" +
                        "{document.getElementsByClassName('qlivechat')[0].style.display = 'none';}" +
                        "if (typeof(document.getElementsByClassName('qhappenings')[0]) != 'undefined' " +
                        "&& document.getElementsByClassName('qhappenings')[0] != null)" +
                        "{document.getElementsByClassName('qhappenings')[0].style.display = 'none';}" +
                        "if (typeof(document.getElementsByClassName('searchcontainer')[0]) != 'undefined' " +
                        "&& document.getElementsByClassName('searchcontainer')[0] != null)" +
                        "{document.getElementsByClassName('searchcontainer')[0].style.display = 'none';}" +
                        "if (typeof(document.getElementsByClassName('naviBar')[0]) != 'undefined' " +
                        "&& document.getElementsByClassName('naviBar')[0] != null)" +
                        "{document.getElementsByClassName('naviBar')[0].style.display = 'none';}" +
                        "if (document.getElementsByClassName(\"pageTitle\")[0] != null) " +
                        "document.getElementsByClassName(\"pageTitle\")[0].setAttribute(\"style\",\"background:#e9e9e9 url(\'\') no-repeat right top\");" +
                        "if (document.getElementsByClassName(\"footer trueFooter\")[0] != null) " +
                        "document.getElementsByClassName(\"footer trueFooter\")[0].setAttribute(\"style\",\"margin-bottom:0px\");" +
                        "if (typeof(document.getElementsByClassName('qlivechat')[0]) != 'undefined' " +
                        "&& document.getElementsByClassName('qlivechat')[0] != null){document.getElementsByClassName('qlivechat')[0].style.display = 'none';}" +
                        "if (typeof(document.getElementsByClassName('qhappenings')[0]) != 'undefined' " +
                        "&& document.getElementsByClassName('qhappenings')[0] != null)" +
                        "{document.getElementsByClassName('qhappenings')[0].style.display = 'none';}";
                webView.loadUrl("javascript:" +
                        js_remove_header +
                        " void(0);");

                //hide the spinner.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        progresses.setVisibility(View.GONE);
                        progressesDialog.setVisibility(View.GONE);
                        relativeLayout.setVisibility(View.GONE);
                    }
                }, 5000);
            } else {
                //hide the spinner.
                progresses.setVisibility(View.GONE);
                progressesDialog.setVisibility(View.GONE);
                relativeLayout.setVisibility(View.GONE);
            }

            // These settings are applied again after every page that finishes loading; zoom stays
            // off for the study path generator.
            view.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
            view.getSettings().setJavaScriptEnabled(true);
            view.getSettings().setBuiltInZoomControls(!isStudyPathGenerator);
            view.getSettings().setAllowContentAccess(true);
            view.getSettings().setSupportZoom(!isStudyPathGenerator);
        }

        // This method is for handling the custom intents for whatsapp:// fb:// deep link
        // This method has been introduced for handling the ACTION_VIEW intent exception with no application
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null && (url.startsWith("whatsapp://") || url.startsWith("fb://") || url.startsWith("waze://"))) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    view.getContext().startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(getApplicationContext(), "Application is not installed in your device.", Toast.LENGTH_LONG).show();
                }
            } else if (url != null && url.contains(".pdf")) {
                //get the pdf file reading with a Intent.ACTION_VIEW
                Uri webpage = Uri.parse(url);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(webpage, "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // Try to avoid ActivityNotFoundException
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(WebviewContentActivity.this, "Required PDF reader application to open this file", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(WebviewContentActivity.this, "Unknown error", Toast.LENGTH_SHORT).show();
                }
            } else if (url != null && url.contains("inticallback:surveyCompletion")) {
                // send analytics on survey completion
                CustomAnalytics.sendAnalytics(WebviewContentActivity.this, "tap", "prep_completion", "", "");
             } else if (url != null && url.contains("inticallback:closeWindows")) {
                // closes webview
                onBackPressed();
            } else if (url != null && url.contains("inticallback:openwindows::")) {
                // opens webview
                String url_new = url.replace("inticallback:openwindows::","");
                if (URLUtil.isNetworkUrl(url_new)) {
                    Intent intent = new Intent (WebviewContentActivity.this, WebviewContentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "");
                    bundle.putString("url", url_new);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            } else if (url != null && url.startsWith("tel:")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(getApplicationContext(), "Application is not installed in your device.", Toast.LENGTH_LONG).show();
                }
            } else if (url != null && url.startsWith("intent")) {
                // Load the browser fallback url of an intent link.
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME );
                    String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                    if (fallbackUrl != null && URLUtil.isNetworkUrl(fallbackUrl)) {
                        view.loadUrl(fallbackUrl);
                        return true;
                    }
                } catch (URISyntaxException e) {
                }
            } else {
                // Load default url if everything else fails.
                view.loadUrl(url);
            }
            // Every branch ends here with true, so the WebView never carries out a navigation by
            // itself.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Both bars appear at the start of every page load, including the pages this client
            // loads itself through loadUrl.
            progresses.setVisibility(View.VISIBLE);
            progressesDialog.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }
    }

    /**
     * When a link is clicked it installs a new WebChromeClient that moves fullscreen custom views,
     * such as video, into mCustomViewContainer, and then loads the link with zoom turned on.
     */
    private class HelloWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Show custom views (such as fullscreen video) in the custom view container
            view.getSettings().setJavaScriptEnabled(true);
            view.getSettings().setPluginState(WebSettings.PluginState.ON);
            view.setWebChromeClient(new WebChromeClient() {
                private View mCustomView;


                @Override
                public void onShowCustomView(View paramView, CustomViewCallback paramCustomViewCallback)
                {
                    // Only one custom view is shown at a time; a second request is ignored while
                    // mCustomView is set. mCustomView belongs to each new chrome client, and each
                    // click creates a new one.
                    if (mCustomView != null)
                    {
                        return;
                    }
                    mCustomViewContainer.addView(paramView, COVER_SCREEN_GRAVITY_CENTER);
                    mCustomView = paramView;
                    mCustomViewCallback = paramCustomViewCallback;
                    // Hides the normal content and brings the fullscreen container to the front so
                    // the custom view covers the screen.
                    mContentView.setVisibility(View.GONE);
                    mCustomViewContainer.setVisibility(View.VISIBLE);
                    mCustomViewContainer.bringToFront();
                }

            });
            // The link is loaded only after the chrome client is in place, so custom views from
            // the new page reach it.
            view.loadUrl(url);
            view.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
            view.getSettings().setJavaScriptEnabled(true);
            view.getSettings().setBuiltInZoomControls(true);
            view.getSettings().setAllowContentAccess(true);
            view.getSettings().setSupportZoom(true);
            return true;
        }
    }

}
