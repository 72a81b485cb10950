/*
 * Reads main.vers and main.text from a server answer. If the trimmed version is above
 * MainActivity.appCode, it turns on the exit dialog and sets MainActivity.defaultLabel to the
 * trimmed text; for example, appCode 12 with vers " 15" qualifies. A missing or non-numeric
 * version ends in a caught exception and changes nothing.
 */
package norteza.weather.report.temperature.forecast;

import org.json.JSONObject;

public class NoticeParser
{
	public NoticeParser(JSONObject serverAnswerJsonObject)
	{
		JSONObject myJsonObject = null;
		
		try {				
			
			myJsonObject = serverAnswerJsonObject.getJSONObject("main");
		
		} catch (Exception e) {}		
		
		String[] resultProperties = null;
		
		String applicationVersion = null;
		String textValue = null;
				
		try {

			applicationVersion = myJsonObject.getString("vers");
		
		} catch (Exception e) {}
		
		try {

			textValue = myJsonObject.getString("text");
		
		} catch (Exception e) {}
		
		resultProperties = new String[] { applicationVersion, textValue };
		
		if (resultProperties != null)
		{
			try {

				if (resultProperties[0].length() > 0)
				{
					if (MainActivity.appCode < Integer.valueOf(resultProperties[0].trim()))
					{
						MainActivity.exitDialogEnabled = true;
						
						MainActivity.defaultLabel = resultProperties[1].trim();					     
					}
				}
			} catch (Exception e) {}
		}		
	}
}
