/*
 * Shows the user guide PDF in a WebView. It reads the "pdf_language" extra from the launching
 * intent. "zh" picks the Chinese guide and any other value picks the English one. The chosen path
 * under Constants.DOCS_HOST is then loaded with JavaScript enabled.
 */
package com.obmemex.mobile.hktsmartline.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.obmemex.mobile.hktsmartline.R;
import com.obmemex.mobile.hktsmartline.util.Constants;

import java.util.Objects;

public class PDFActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.webview_pdf);
	    Bundle bundle = getIntent().getExtras();
	    // Throws at once if the activity was started with no extras at all.
	    Objects.requireNonNull(bundle);
	    String language = bundle.getString("pdf_language");
	    if (!Constants.release)
	    	Log.d("On-the-go", "PDFActivity pdf_language: "+language);
	    String url = "";
	    // Only an exact "zh" selects Chinese; if the extra is missing, language is null and this
	    // equals call throws NullPointerException.
	    if (language.equals("zh")){
	    	url = Constants.DOCS_HOST + "/products/Unified_Communications/Userguide_OTG_Android-Chinese.pdf";
	    }
	    else{
	    	url = Constants.DOCS_HOST + "/products/Unified_Communications/Userguide_OTG_Android-English.pdf";
	    }
	    
	    if (!Constants.release)
	    	Log.d("On-the-go", "PDFActivity url: "+url);
	    
	    WebView myWebView = (WebView) findViewById(R.id.webView1);
	    WebSettings webSettings = myWebView.getSettings();
	    webSettings.setJavaScriptEnabled(true);
	    myWebView.loadUrl(url);
	}
}
