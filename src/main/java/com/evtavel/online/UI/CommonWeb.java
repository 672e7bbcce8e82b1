/*
 * Shows a web page in an in-app WebView with JavaScript on, with the title taken from the intent.
 * initUI finds the views that initEvent and initValue use, so it has to run before them. The
 * toolbar's navigation button closes the screen.
 */
package com.evtavel.online.UI;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.evtavel.online.R;

/**
 * Shows the page at the "url" extra under the "title" extra.
 */
public class CommonWeb extends BaseActivity {
    private Toolbar toolbar;
    private TextView common_title_tv;
    private WebView common_web_view;

    @Override
    void setContentView() {
        setContentView(R.layout.activity_common_web);
    }

    @Override
    void initUI() {
        toolbar = findViewById(R.id.common_toolbar);
        common_title_tv = findViewById(R.id.common_title_tv);
        common_web_view = findViewById(R.id.common_web_view);
    }

    @Override
    void initEvent() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    void initValue() {
        // A missing "title" extra gives null, which TextView shows as empty text.
        common_title_tv.setText(getIntent().getStringExtra("title"));
        common_web_view.getSettings().setJavaScriptEnabled(true);
        // Links open in this view instead of the browser.
        common_web_view.setWebViewClient(new WebViewClient());
        // The client is set before this call, so it already applies to the first load and to its
        // redirects.
        common_web_view.loadUrl(getIntent().getStringExtra("url"));
    }
}
