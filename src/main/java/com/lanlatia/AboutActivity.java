/*
 * Shows the app's about-us page. On create it builds a wait dialog that cannot be cancelled, makes
 * the back image finish the screen and sets up the web view. If a network is available, it sets
 * the Type field to "aboutus" and calls getCms. getCms queues an asynchronous Retrofit request for
 * that type, turns the untyped reply into a CmsContentList and loads the first entry's HTML into
 * the web view. MyBrowser keeps link taps inside the same web view and shows the view once a page
 * finishes loading. Type must be set before getCms runs, because the request reads it.
 */
package com.lanlatia;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.lanlatia.Core.CoreActivity;
import com.lanlatia.Retrofit.CmsContentData;
import com.lanlatia.Retrofit.CmsContentList;
import com.lanlatia.Utils.UtilityMethods;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class AboutActivity extends CoreActivity {

    /**
     * Holds this instance so that the anonymous listener and callbacks can pass the activity as a
     * Context, where a bare this would name the inner object.
     */
    private AboutActivity activity;
    ImageView imgBack;
    private AlertDialog progressDialog;
    WebView myWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        activity = this;
        // Cannot be cancelled, so the user cannot dismiss it while the request runs. It is closed
        // by onResponse, by onFailure or when a page finishes.
        progressDialog = new ProgressDialog(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        progressDialog.setMessage("Please Wait...");
        progressDialog.setCancelable(false);

        imgBack = findViewById(R.id.imgBack);
        myWebView = findViewById(R.id.myWebView);

        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.setWebChromeClient(new WebChromeClient());
        myWebView.getSettings().setJavaScriptEnabled(true);
        // Installed after the settings so that navigation and page-finished events go through
        // MyBrowser.
        myWebView.setWebViewClient(new MyBrowser());

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Without a network only a toast appears and getCms is never called, so the web view keeps
        // whatever state the layout gave it.
        if (UtilityMethods.isInternetAvailable(activity)) {
            Type = "aboutus";
            getCms();
        } else {
            UtilityMethods.showToastTastyFailure("No network connection", activity);
        }
    }

    /**
     * Content type sent as the first request argument. It stays empty until onCreate sets it.
     */
    String Type = "";

    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            System.out.println("linkurl" + url);
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The HTML loaded by onResponse also ends here. The dialog is normally already closed
            // by then, and the isShowing check skips a second dismiss.
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            myWebView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always returns true, whatever happens. The real outcome arrives later through the callback.
     */
    public boolean getCms() {

        if (UtilityMethods.isInternetAvailable(activity)) {
            progressDialog.show();

            // Builds the request from Type and a fixed second string, then logs the resolved URL.
            Call<Object> call = RBRestClient.getClient().getcms(Type, "Q21lbitYV09HZlRwb2h4QmNlcEN4dz09");
            Log.e("TAG", "MY\u00c2\u00a0gson.JSON:: AS PARAMETER " + call.request().url());
            // The request runs in the background. On Android, Retrofit delivers the callbacks on
            // the main thread, so they can touch the dialog and the web view directly.
            call.enqueue(new retrofit2.Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    progressDialog.dismiss();
                    Log.e("TAG", "response 33: " + new Gson().toJson(response.body()));
                    // The body arrives as a generic Object, so it is turned back into JSON and
                    // parsed again as CmsContentList. A null body becomes the text "null", which
                    // Gson parses to null.
                    CmsContentList cmsContentList = new Gson().fromJson(new Gson().toJson(response.body()), CmsContentList.class);
                    // An answer with no body, such as an error status, shows the HTTP message as a
                    // toast. Only status "S" counts as success. Any other status shows the server's
                    // message as a toast.
                    if (cmsContentList == null) {
                        UtilityMethods.showToastTastyFailure(response.message(), activity);
                    } else if (cmsContentList.getStatus().equals("S")) {
                        List<CmsContentData> cmscontentdata = cmsContentList.getCmscontentdata();
                        // Only the first entry's description is rendered, as UTF-8 HTML, if there is one.
                        if (cmscontentdata != null && !cmscontentdata.isEmpty())
                            myWebView.loadDataWithBaseURL(null, cmscontentdata.get(0).getDescription(), "text/html", "utf-8", null);
                    } else {
                        UtilityMethods.showToastTastyFailure(cmsContentList.getMessage(), activity);
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    // A transport failure is logged and shown as a toast.
                    progressDialog.dismiss();
                    Log.e("TAG", "onFailure: " + t.toString());
                    UtilityMethods.showToastTastyFailure("Could not reach the server", activity);
                }
            });
        } else {
            // Offline: no request is sent and the event is only logged.
            progressDialog.dismiss();
            Log.e("Internet   ", "Not Available.....");
        }
        return true;
    }
}
