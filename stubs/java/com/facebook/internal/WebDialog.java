/*
 * Stand-in for the Facebook SDK's web dialog (the Facebook pages can't be had here). It shows a
 * WebView on its URL; as no page loads here, it never completes by itself and ends only when
 * cancelled.
 */
package com.facebook.internal;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.facebook.FacebookException;

public class WebDialog extends Dialog
{
    static final String TAG = "FacebookWebDialog";

    public interface OnCompleteListener
    {
        void onComplete(Bundle values, FacebookException error);
    }

    private final String url;
    private OnCompleteListener onCompleteListener;

    public WebDialog(Context context, String url)
    {
        super(context);
        this.url = url;
    }

    public void setOnCompleteListener(OnCompleteListener listener)
    {
        onCompleteListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The query is left out of the log: it carries the access token.
        Log.i(TAG, "dialog on " + url.split("\\?", 2)[0]);
        WebView webView = new WebView(getContext());
        setContentView(webView);
        webView.loadUrl(url);
    }
}
