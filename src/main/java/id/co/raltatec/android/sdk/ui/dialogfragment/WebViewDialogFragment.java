/*
 * Shows a web page inside a retained dialog. newInstance packs the request code, HTTP method, URL,
 * cache flag and POST body into the arguments, and onCreate reads them back into fields.
 * onCreateView then wires a fresh WebView with progress and redirect handling and checks the URL.
 * onResume performs the single load as GET or POST. Redirects can hand mail links to an email
 * chooser or, for request code 11, close the dialog on a "thankyou" URL and show a status dialog,
 * and onDestroy tears the WebView down and blanks the token cookie.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.Constants;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.common.ViewUtil;

import java.io.File;
import java.util.Date;

public class WebViewDialogFragment extends BaseDialogFragment {

    public static final String KTag = "WebViewDialogFragment";

    private static final String mHttpMethodKey = "id.co.raltatec.android.sdk.ui.dialogfragment.http_method";
    private static final String mUrlKey = "id.co.raltatec.android.sdk.ui.dialogfragment.url";
    private static final String mEnableCacheKey = "id.co.raltatec.android.sdk.ui.dialogfragment.enable_cache";
    private static final String mRequestCodeKey = "id.co.raltatec.android.sdk.ui.dialogfragment.request_code";
    private static final String mPostDataKey = "id.co.raltatec.android.sdk.ui.dialogfragment.post_data";

    private static final int mWebViewLayoutId = ViewUtil.getLayoutId("web_view");
    private static final int mWebViewResId = ViewUtil.getId("wvTopupOther");
    private static final int mPbProgressBar = ViewUtil.getId("pbProgressBar");

    /**
     * Substring that marks the end of the top-up flow; a redirect URL containing it finishes the
     * dialog, but only when the request code is 11.
     */
    private final String mTopupWebViewEndRedirect = "thankyou";

    private WebView mWebView;
    private ProgressBar mProgressBar;
    private boolean mEnableCache;
    private int mRequestCode;
    private byte[] mPostData;
    /**
     * Set in onCreateView once the URL passes the http prefix check; onResume loads nothing while
     * it is false.
     */
    private boolean mValidUrl = false;
    /**
     * Starts true so the first onResume loads the page; onResume clears it afterwards, so later
     * resumes of the retained fragment keep the current page instead of reloading it.
     */
    private boolean mReload = true;
    private int mHttpMethod = Constants.KHttpMethodGet;
    /**
     * Set just before a top-up finish dismisses the dialog, so onDismiss skips the base class
     * handling for that one dismissal.
     */
    private boolean mFinish = false;
    private String mUrl;
    private WebSettings settings;

    public static WebViewDialogFragment newInstance(int aRequestCode, int aHttpMethod, String aUrl, boolean aEnableCache,
                                                    byte[] aPostData) {
        WebViewDialogFragment dialog = new WebViewDialogFragment();
        Bundle args = new Bundle();

        // Passes the web_view layout under the shared layout-resource key; the other keys are
        // private to this class and are read back in onCreate.
        args.putInt("id.co.raltatec.android.sdk.ui.dialogfragment.layout_resource", mWebViewLayoutId);
        args.putInt(mRequestCodeKey, aRequestCode);
        args.putInt(mHttpMethodKey, aHttpMethod);
        args.putString(mUrlKey, aUrl);
        args.putBoolean(mEnableCacheKey, aEnableCache);
        // The POST body may be null; it is only sent when the method equals
        // Constants.KHttpMethodPost.
        args.putByteArray(mPostDataKey, aPostData);

        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // retain this fragment
        setRetainInstance(true);

        // Because the instance is retained, these fields survive configuration changes; a missing
        // bundle leaves the defaults (GET, request code 0, null URL), and that null URL later
        // fails the URL check.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mRequestCode = bundle.getInt(mRequestCodeKey);
            mHttpMethod = bundle.getInt(mHttpMethodKey);
            mUrl = bundle.getString(mUrlKey);
            mEnableCache = bundle.getBoolean(mEnableCacheKey);
            mPostData = bundle.getByteArray(mPostDataKey);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        NLog.d(KTag, "onCreateView");

        super.onCreateView(inflater, container, savedInstanceState);

        // With the fragment retained, the WebView from a previous view is still held in this
        // field, so it is destroyed before the new layout's WebView replaces it.
        if (mWebView != null)
            mWebView.destroy();
        mWebView = mView.findViewById(mWebViewResId);
        mProgressBar = mView.findViewById(mPbProgressBar);

        Drawable draw = getResources().getDrawable(SdkUtils.pbWebViewProgressbarId);
        // Layout params are in pixels, so the bar is a 5 px strip.
        mProgressBar.getLayoutParams().height = 5;
        mProgressBar.setProgressDrawable(draw); 

        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {

                // The bar reappears whenever a load reports less than 100 and hides at exactly
                // 100; e.g. progress 30 shows it at 30%, and progress 100 hides it again.
                if (progress < 100 && mProgressBar.getVisibility() == ProgressBar.GONE) {
                    mProgressBar.setVisibility(ProgressBar.VISIBLE);
                }

                mProgressBar.setProgress(progress);

                if (progress == 100)
                    mProgressBar.setVisibility(ProgressBar.GONE);
            }
        });

        mWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

        if (mWebView != null) {

            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // Returning true stops the WebView from loading the URL itself; false lets it
                    // navigate normally.
                    final boolean lBool;

                    NLog.d(KTag, "redirecting to: " + url);

                    if (url.contains("ymsgr:")) {
                        // messenger links are swallowed
                        lBool = true;
                    } else if (url.contains("mailto:") && !url.replace("mailto:", "").isEmpty()) {
                        // Every "mailto:" occurrence is stripped, so the recipient is the rest of
                        // the URL, query included; when that remainder is empty the URL goes to
                        // the else branch instead.
                        String recipient = url.replace("mailto:", "");
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setType("text/plain");
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
                        getActivity().startActivity(Intent.createChooser(emailIntent, getString(SdkUtils.msgSendMail)));
                        lBool = true;
                    } else {
                        //topup benefit notification
                        if (mRequestCode == 11 && url.contains(mTopupWebViewEndRedirect)) {
                            // The flag must be set before dismiss() so onDismiss sees it; the
                            // status dialog is then shown on the activity rather than inside this
                            // dialog.
                            mFinish = true;
                            dismiss();
                            SdkUtils.showStatusDialog(getActivity(), getString(SdkUtils.msgTopupThankyou), true);

                            lBool = true;
                        } else
                            lBool = false;
                    }

                    return lBool;

                }
            });

            settings = mWebView.getSettings();
            // Appends " raltatec-sdk" to the default user agent; the leading space keeps it a
            // separate token.
            settings.setUserAgentString(settings.getUserAgentString() + " raltatec-sdk");

            settings.setJavaScriptEnabled(true);
            settings.setBuiltInZoomControls(true);
            settings.setSupportZoom(true);

            // disable cache unless enabled
            settings.setCacheMode(mEnableCache ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);

            // check if the URL is valid
            if ((mUrl != null) && (mUrl.startsWith("http"))) {

                NLog.d(KTag, "Web view URL is valid - " + mUrl);

                // The prefix test accepts both http and https URLs; any other value, including
                // null, leaves mValidUrl false.
                mValidUrl = true;

                if ((mWebView.getUrl() == null) || (mUrl.compareTo(mWebView.getUrl()) != 0))
                    mReload = true;
            } else {

                NLog.e(KTag, "Web view URL is invalid - " + mUrl);
            }

            /* Show an error if the given URL is invalid. */
            if (!mValidUrl) {
                // An invalid URL still returns the view after the alert, but onResume will load
                // nothing into it.
                String message = getString(SdkUtils.msgLaunchError);
                SdkUtils.displayAlertDialog(getActivity(), SdkUtils.AlertType.ERROR, message, true);
            }
        }

        return mView;
    }

    /**
     * Recursively deletes entries under dir whose last-modified time is older than numDays and
     * returns how many were deleted, nested ones included. Subdirectories are emptied before their
     * own age check because File.delete only removes empty directories. For numDays 7 the cutoff
     * is now minus 604,800,000 ms. A null or non-directory dir returns 0, and any exception ends
     * the scan, is logged, and the count reached so far is returned.
     */
    static int clearCacheFolder(final File dir, final int numDays) {

        int deletedFiles = 0;

        if (dir!= null && dir.isDirectory()) {
            try {
                for (File child:dir.listFiles()) {

                    //first delete subdirectories recursively
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, numDays);
                    }

                    //then delete the files and subdirectories in this dir
                    //only empty directories can be deleted, so subdirs have been done first
                    if (child.lastModified() < 
                    		new Date().getTime() - 
                    		numDays * 86400000L) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            }
            catch(Exception e) {
                NLog.e(KTag, String.format("Failed to clean the cache, error %s", e.getMessage()));
            }
        }

        return deletedFiles;
    }

    /**
     * Prunes the app cache directory of entries older than numDays and logs the deleted count;
     * numDays 0 removes everything last modified before now.
     */
    public static void clearCache(final Context context, final int numDays) {

        NLog.i(KTag, String.format("Starting cache prune, deleting files older than %d days", numDays));
        int numDeletedFiles = clearCacheFolder(context.getCacheDir(), numDays);
        NLog.i(KTag, String.format("Cache pruning completed, %d files deleted", numDeletedFiles));
    }

    @Override
    public void onResume() {
        super.onResume();

        NLog.d(KTag, "onResume");

        // load the URL once if it is valid
        if ((mWebView != null) && (mValidUrl == true) && (mReload == true)) {

            NLog.d(KTag, String.format("Launching webview with %s request to %s...",
                    mHttpMethod == Constants.KHttpMethodPost ? "POST" : "GET",
                    mUrl));

            // POST sends mPostData as the body; every other method value falls back to a plain
            // GET.
            if (mHttpMethod == Constants.KHttpMethodPost)
                mWebView.postUrl(mUrl, mPostData);
            else
                mWebView.loadUrl(mUrl);
        }

        // Cleared on every resume, whether a load ran or not, so only a later onCreateView that
        // sees a changed URL can trigger another load.
        mReload = false;
    }

    @Override
    protected int adjustWidthSize() {
        // Returns MATCH_PARENT so the dialog spans the full screen width.
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void onDestroy() {

        NLog.d(KTag, "onDestroy");

        // Loading a blank page and clearing history before destroy() stops the current page and
        // drops its back stack; the field is then nulled so the retained instance keeps no
        // destroyed WebView.
        mWebView.loadUrl("about:blank");

        mWebView.clearHistory();
        mWebView.destroy();
        mWebView = null;

        // clear session cookie
        CookieManager.getInstance().
                setCookie(String.format(".%s", getPlatform().getDomainName()),
                        "token=");

        super.onDestroy();
    }

    public void showDialog(FragmentManager aFrgMgr) {
        show(aFrgMgr, KTag);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // After a top-up finish the base class dismissal handling is skipped; every other
        // dismissal goes through it.
        if (!mFinish)
            super.onDismiss(dialog);
    }

}
