/*
 * Builds a feedback dialog that sets MainActivity.exitDisabled and marks the app as rated as soon
 * as the dialog is built. Its message is MainActivity.defaultLabel. The rate button opens the
 * app's store page. The contact button starts an email whose subject holds the app name and
 * version code. The cancel button just closes the dialog.
 */
package norteza.weather.report.temperature.forecast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class FeedbackDialog extends DialogFragment
{	
	final String defaultPackage = "norteza.weather.report.temperature.forecast";
	
	String pendingText = "";
	
	public FeedbackDialog() {}
	
	/**
	 * Sends an ACTION_SEND intent for any MIME type. If no installed app can handle it, nothing
	 * happens and no error is shown.
	 */
	public void sendEmail(String[] recipients, String subject, Uri attachment)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);

	    intent.setType("*/*");

	    intent.putExtra(Intent.EXTRA_EMAIL, recipients);

	    intent.putExtra(Intent.EXTRA_SUBJECT, subject);

	    intent.putExtra(Intent.EXTRA_STREAM, attachment);

	    if (intent.resolveActivity(getActivity().getPackageManager()) != null)
	    {
	    	startActivity(intent);
	    }
	}		
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{			
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    MainActivity.exitDisabled = true;
	    
	    // The rated flag is saved before any button is pressed, and commit() writes it
	    // synchronously.
	    SharedPreferences.Editor editor = MainActivity.prefs.edit();							    			
	    
	    editor.putBoolean(MainActivity.ratedKey, true);		    
			    
		editor.commit();
	   
	    builder.setIcon(R.drawable.ic_d_info);
	    
	    builder.setTitle(R.string.feedback);
	    
	    builder.setMessage(MainActivity.defaultLabel);					    				    			       
	    
	    builder.setPositiveButton(R.string.rate, new DialogInterface.OnClickListener()
	    	{
	    		public void onClick(DialogInterface dialog, int id)
	    		{	    			
	    			try
	        		{	    			  	    						
	    				// With no app able to open the link, the exception is dropped and the
	    				// dialog simply closes.
	    				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + defaultPackage)));
	    						    						    			
	        		} catch (ActivityNotFoundException anfe) {}				    			
				}
	    	});					    					    	
	    
	    builder.setNegativeButton(R.string.contact_only, new DialogInterface.OnClickListener()
	    {
	    	public void onClick(DialogInterface dialog, int id)
			{	    					    		
		    	int code = 0;
		    	
		    	try
		    	{				    		
		    		// If the package lookup fails, the code stays 0 and the subject shows the app
		    		// name followed by " v0".
		    		PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
		    		
		    		code = packageInfo.versionCode;
		    		
				} catch (PackageManager.NameNotFoundException e) {

					e.printStackTrace();
				}	    	
		    	
		    	String subject = getString(R.string.app_name) + " v" + code;
		    	
		    	FeedbackDialog.this.sendEmail(new String[] { "support@vendor.example" }, (subject + "Note 3"), null);	    	
		    	
			}
	    });					    		    
	    
	    // Add action buttons
	    builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener()
	    {
	    	public void onClick(DialogInterface dialog, int id)
	    	{
	    		    		
			}
	    });					    	    		    				
	    
	    return builder.create();
	}
}
