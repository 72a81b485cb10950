/*
 * Shows a location warning with two buttons. Settings opens the system location source settings.
 * Cancel shows a fresh copy of this dialog while both the GPS and the network providers are off,
 * so cancelling cannot get rid of it while location stays disabled.
 */
package norteza.weather.report.temperature.forecast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

public class GpsWarningDialog extends DialogFragment
{	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		 View gpsWarningDialogLayout = getActivity().getLayoutInflater().inflate(R.layout.gps_warning_dialog, null);
		 
		 AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		 
		 builder.setView(gpsWarningDialogLayout)		 
		 
				.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener()
		        {
					public void onClick(DialogInterface dialog, int id)
		            {
						// Started from the fragment with request code 0; the dialog closes on this
						// click as well.
						startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
		            }
		        })
		        
		        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		        {
		            public void onClick(DialogInterface dialog, int id)
		            {
		            	// Either provider being enabled is enough to let the dialog stay closed.
		            	if (!MainActivity.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !MainActivity.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
	            		{
		            		GpsWarningDialog gpsWarningDialog = new GpsWarningDialog();		            		
		            		
		            		gpsWarningDialog.show(getActivity().getSupportFragmentManager(), "noneProviderDialog");
	            		}
		            }
		        });
		 
		 return builder.create();
	}
}
