/*
 * Inflates the privacy layout and loads a fixed privacy policy page into its WebView with
 * JavaScript on; the page loads again each time the fragment creates its view.
 */
package norteza.weather.report.temperature.forecast;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

public class PrivacyPolicyFragment extends Fragment
{
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
		View view = inflater.inflate(R.layout.privacy_fragment, container, false);
		
		WebView webView = view.findViewById(R.id.myWebView);
		
		webView.getSettings().setJavaScriptEnabled(true);
		
		webView.loadUrl("https://privacy.example/home");
			
		return view;		
    }
}
