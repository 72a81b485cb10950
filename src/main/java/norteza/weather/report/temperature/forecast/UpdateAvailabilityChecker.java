/*
 * Reads main.vers and main.pack from a server answer. When the package name is not empty and the
 * trimmed version is above MainActivity.appCode, it shows UpdateAppDialog for that package; for
 * example, appCode 12 with vers "15" shows it. UpdateAppDialog then re-adds itself after each
 * dismissal under the same tag. A missing field or a non-numeric version ends in a caught
 * exception and shows nothing.
 */
package norteza.weather.report.temperature.forecast;

import android.support.v4.app.FragmentManager;

import org.json.JSONObject;

public class UpdateAvailabilityChecker
{
	public UpdateAvailabilityChecker(FragmentManager fm, JSONObject serverAnswerJsonObject)
	{
		JSONObject myJsonObject = null;
		
		try {				
			
			myJsonObject = serverAnswerJsonObject.getJSONObject("main");
		
		} catch (Exception e) {}		
		
		String[] resultProperties = null;
		
		String applicationVersion = null;
		String applicationPackage = null;
		
		try {

			applicationVersion = myJsonObject.getString("vers");
		
		} catch (Exception e) {}
		
		try {

			applicationPackage = myJsonObject.getString("pack");
		
		} catch (Exception e) {}
		
		resultProperties = new String[] { applicationVersion, applicationPackage };
		
		if (resultProperties != null)
		{
			try {

				if (resultProperties[1].length() > 0)
				{
					if (MainActivity.appCode < Integer.valueOf(resultProperties[0].trim()))
					{
						UpdateAppDialog updateAppDialog = UpdateAppDialog.newInstance(resultProperties[1], MainActivity.appCode, resultProperties[0].trim());
						
						updateAppDialog.show(fm, "calceloldparking");    		     
					}
				}
				
			} catch (Exception e) {}
		}		
	}
}
