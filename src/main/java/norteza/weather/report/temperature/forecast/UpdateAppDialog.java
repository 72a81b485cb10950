package norteza.weather.report.temperature.forecast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Tells the user a newer version exists and links to its store page.
 */
public class UpdateAppDialog extends DialogFragment
{	
	final String defaultPackage = "com.example.instant.read.locator";
	
	String packageName = "";
	
	int currentVersion;
	String latestVersion;	
	
	public UpdateAppDialog() {}
	
	/**
	 * The values are kept in the arguments Bundle, which a dialog recreated by the system gets back.
	 */
	public static UpdateAppDialog newInstance(String packageName, int currentVersion, String latestVersion)
	{
		UpdateAppDialog f = new UpdateAppDialog();

        Bundle args = new Bundle();
        
        args.putString("packageName", packageName);
        
        args.putInt("currentVersion", currentVersion);
        
        args.putString("latestVersion", latestVersion);
        
        f.setArguments(args);

        return f;
	}		
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{			
		packageName = getArguments().getString("packageName");
		currentVersion = getArguments().getInt("currentVersion");
		latestVersion = getArguments().getString("latestVersion");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    builder.setIcon(R.drawable.ic_d_info);
	    
	    builder.setTitle(R.string.update_app);
	    
	    builder.setMessage(R.string.update_app_latest_version);					    				    			       
	    
	    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
	    	{
	    		public void onClick(DialogInterface dialog, int id)
	    		{	    			
	    			try
	        		{	    			  	    						
	    				// Opens the package passed to newInstance. The tap does nothing when no
	    				// app handles the link.
	    				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
	    						    						    			
	        		} catch (ActivityNotFoundException anfe) {}				    			
				}
	    	});					    				    		    		    		    			    				    		    	       
	
	    return builder.create();
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{	
		super.onDismiss(dialog);
		
		// Show the dialog again while the installed version is still outdated. After the activity
		// is gone (a dismissal on destroy) there is nothing to show it in.
		if (getActivity() != null && currentVersion < Integer.valueOf(latestVersion))
		{						
			// Reuses the tag UpdateAvailabilityChecker shows it with. For example, with
			// currentVersion 12 and latestVersion "15", the dialog returns after every dismissal.
			// Like show(), but a dismissal after the activity saved its state may add it too.
			getActivity().getSupportFragmentManager().beginTransaction().add(this, "calceloldparking").commitAllowingStateLoss();
		}
	}	
}
