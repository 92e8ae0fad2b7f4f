/*
 * Shows an HTML asset in a WebView after replacing placeholder text, and hides a loading view once
 * the page finishes. startUp loads the filename argument once the views are bound, and setHtml can
 * load another file later. Links tapped in the page open through an outside ACTION_VIEW intent
 * instead of inside the WebView.
 */
package au.gov.pelvedex.water.waterlive.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import au.gov.pelvedex.water.waterlive.LogTags;
import au.gov.pelvedex.water.waterlive.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_html_text)
public class HtmlTextFragment extends Fragment {

    @ViewById(R.id.html_text_body) protected WebView webView;

    @ViewById(R.id.html_loading) protected View loadingView;

    @FragmentArg protected String filename;

    /**
     * Keys are literal text searched for in the HTML, and each value replaces its key. The default
     * empty map means no replacements.
     */
    @FragmentArg protected HashMap<String, String> substitutions = new HashMap<>();

    @AfterViews
    protected void startUp() {
        if (filename != null) {
            setHtml(filename);
        }
    }

    public void setHtml(String filename) {
        this.filename = filename;
        try {
            // Take some html from eg the assets and display it
            InputStream is = getResources().getAssets().open(filename);
            // No charset is given, so the asset is decoded with the platform default charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder html = new StringBuilder();
            String line;
            // readLine strips line endings, so each line gets its break back.
            while ((line = reader.readLine()) != null) {
                html.append(line).append('\n');
            }
            is.close();
            // Replacements run one placeholder at a time, in the map's iteration order.
            for (String placeholder : substitutions.keySet()) {
                replaceAll(html, placeholder, substitutions.get(placeholder));
            }
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    hideLoading();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every navigation request goes to an ACTION_VIEW intent, and returning true
                    // stops the WebView from loading it itself.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
            });
            // With the asset folder as base URL, relative references in the HTML resolve to other
            // assets.
            webView.loadDataWithBaseURL("file:///android_asset/", html.toString(), "text/html", "UTF8", null);
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            webView.setBackgroundColor(Color.TRANSPARENT);
        } catch (Exception e) {
            Log.e(LogTags.UI, "Error reading file '" + filename + "'", e);
        }
    }

    /*
     * Replaces every occurrence of placeholder in input with substitution,
     * continuing the search after each inserted substitution.
     */
    public static void replaceAll(StringBuilder input, String placeholder, String substitution) {
        int index = input.indexOf(placeholder);
        while (index != -1) {
            input.replace(index, index + placeholder.length(), substitution);
            // Example: replacing "{x}" with "{x}!" in "{x}{x}" gives "{x}!{x}" with the index at
            // 4, then "{x}!{x}!" with the index at 8, and then the loop ends.
            index += substitution.length();
            index = input.indexOf(placeholder, index);
        }
    }

    /**
     * Called from onPageFinished, and hides the view shown while the page loads.
     */
    @UiThread
    protected void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

}
