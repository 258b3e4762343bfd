/*
 * Receives location fixes from AbstractLocationService and stores latitude and longitude as
 * strings in ApplicationDataHolder's static fields. For each fix it starts a thread that
 * reverse-geocodes the position into a one-line address in ApplicationDataHolder.address.
 */
package com.garvofen.one.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.ralvenia.sdk.premium.geoloc.AbstractLocationService;
import com.garvofen.switcher.ApplicationDataHolder;

import java.util.List;
import java.util.Locale;

public class LocationService extends AbstractLocationService {
    
    /**
     * Looks up one address for the given coordinates and stores it only if they are still the
     * latest fix.
     */
    public static class AddressDiscoveryRunnable implements Runnable {
        
        private Context mContext;
        private String mLatitude;
        private String mLongitude;
        
        public AddressDiscoveryRunnable(Context context, String latitude, String longitude) {
            mContext = context;
            mLatitude = latitude;
            mLongitude = longitude;
        }

        @Override
        public void run() {
            Geocoder gcd = new Geocoder(mContext, Locale.getDefault());
            String fullAddress = "";
            
            try {
                List<Address> addresses = gcd.getFromLocation(Double.parseDouble(mLatitude), Double.parseDouble(mLongitude), 1);
                
                if (addresses.size() > 0) {
                    // Take First address
                    Address address = addresses.get(0);
                    int addressLinesSize = address.getMaxAddressLineIndex();
                    for (int i = 0; i <= addressLinesSize; i++) {
                        if (i != 0) {
                            fullAddress += ", ";
                        }
                        fullAddress += address.getAddressLine(i);
                    }
                }
            }  catch (Throwable th) {
                th.printStackTrace();
            } finally {
                // The context reference is dropped after the lookup, whether or not it failed.
                mContext = null;
            }
            
            // A result for an older fix is discarded once the static coordinates have changed. An
            // empty result never overwrites a stored address.
            if (fullAddress.length() > 0 && ApplicationDataHolder.latitude.equals(mLatitude) && ApplicationDataHolder.longitude.equals(mLongitude)) {
                ApplicationDataHolder.address = fullAddress;
            }
        }
        
    }
    
    @Override
    public void locationUpdated(Location location) {
        String latitude = String.valueOf(location.getLatitude());
        String longitude = String.valueOf(location.getLongitude());
        
        ApplicationDataHolder.latitude = latitude;
        ApplicationDataHolder.longitude = longitude;
        
        // Geocoding can block on the network, so it runs on its own thread; a new fix overwrites
        // the coordinates first, making older lookups stale.
        new Thread( new AddressDiscoveryRunnable(this, latitude, longitude) ).start();
    }

    @Override
    protected int getFrequency_UpdateLocation() {
        // 600,000 ms, which is ten minutes.
        return 10 * ONE_MINUTE;
    }

    @Override
    protected int getTime_StopService() {
        // 120,000 ms, which is two minutes.
        return 2 * ONE_MINUTE;
    }
    
}
