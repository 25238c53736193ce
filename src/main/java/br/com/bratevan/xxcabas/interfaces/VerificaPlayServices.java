/*
 * Reports whether Google Play services is usable on the device. If the error is one the user can
 * resolve, it shows the library's dialog tied to act with request code 9000. On any failure it
 * returns false.
 */
package br.com.bratevan.xxcabas.interfaces;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class VerificaPlayServices {
	
	public boolean hasPlayServices(Context ctx, Activity act){

        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(ctx);
       
        if (result != ConnectionResult.SUCCESS) {
        	
        	if(googleAPI.isUserResolvableError(result)) {
        		googleAPI.getErrorDialog(act, result, 9000).show();
            }
            return false;
        }
        return true;
    }
}
