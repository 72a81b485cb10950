/*
 * Loads the terms page that matches the device language into a WebView with JavaScript on.
 */
package norteza.weather.report.temperature.forecast;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.Locale;

public class TermsOfServiceFragment extends Fragment
{
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
		View view = inflater.inflate(R.layout.tos_fragment, container, false);
		
		WebView webView = view.findViewById(R.id.myWebView);
		
		webView.getSettings().setJavaScriptEnabled(true);
		
		Locale currentLocale = Locale.getDefault();
		
		// getDisplayLanguage() names the language in the default display locale, so a device set
		// to Russian, Turkish or German yields the native names tested below. Any other language,
		// or a display locale in another language, gets the English page.
		String currentLanguage = currentLocale.getDisplayLanguage();						
		
		if (currentLanguage.equalsIgnoreCase("русский")) // ru // Russian
		{
			webView.loadUrl("http://vendor.example/tos/carlocator/tos-ru.html");
		
		} else if (currentLanguage.equalsIgnoreCase("Türkçe")) // tr // Turkish
		{
			webView.loadUrl("http://vendor.example/tos/carlocator/tos-tr.html");
		
		} else if (currentLanguage.equalsIgnoreCase("Deutsch")) // de // German
		{
			webView.loadUrl("http://vendor.example/tos/carlocator/tos-de.html");
		
		} else // en // English
		{
			webView.loadUrl("http://vendor.example/tos/carlocator/tos-en.html");
		}					
			
		return view;		
    }
}
