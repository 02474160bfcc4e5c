/*
 * Reads the device position from Android's LocationManager and reverse-geocodes coordinates
 * through the Google Maps geocoding web service. The three single-provider getters share one flow:
 * check that the provider is enabled, register a listener with the 6000 ms and 1 m thresholds,
 * then return that provider's cached fix at once. getAvailableLocation instead compares the cached
 * fixes of every provider, registers the caller's listener for GPS and uploads a trace through
 * Utils.saveLog. getAddress and getNeighbourhood return nothing themselves; their text arrives
 * later through event.call from a RequestHelper response callback.
 */
package com.syvovan.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.syvovan.domain.IDorfak1;
import com.syvovan.domain.Market;
import com.syvovan.network.volley.RequestHelper;
import com.syvovan.network.volley.ResponseListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationHelper {

    /**
     * Minimum interval between delivered updates, in milliseconds (six seconds), shared by every
     * requestLocationUpdates call here.
     */
    private final static long MIN_TIME_BW_UPDATES = 6000;
    /**
     * Minimum movement in metres before another update is delivered; at 1 almost any change in
     * position passes.
     */
    private final static long MIN_DISTANCE_CHANGE_FOR_UPDATES = 1;

    /**
     * Registers the listener on the passive provider and returns that provider's cached last fix
     * at once, which may be old. Fresh fixes reach only the listener; without one nothing stays
     * registered. Returns null when the provider is disabled or location permission is denied.
     */
    public static Location getLocationWithPassive(Context context, LocationListener locationListener) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // requestLocationUpdates rejects a null listener, so a no-op one is used, removed again
        // once the cached fix is read, and the caller gets only that fix.
        final boolean noOp = locationListener == null;
        if (locationListener == null) {
            locationListener = new LocationListener() {
                public void onLocationChanged(Location location) {
                }

                public void onProviderDisabled(String provider) {
                }

                public void onProviderEnabled(String provider) {
                }

                public void onStatusChanged(String provider, int status,
                        Bundle extras) {
                }
            };
        }

        if (locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
            try {
                // The passive provider never powers up hardware of its own; the listener only
                // hears fixes that other clients request.
                locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, MIN_TIME_BW_UPDATES,
                        MIN_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
                Location location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                if (noOp) locationManager.removeUpdates(locationListener);
                return location;
            } catch (SecurityException e) {
                LogHelper.e(e.toString());
            }

        }
        return null;
    }

    /**
     * Same flow as getLocationWithPassive on the GPS provider: a caller's listener stays
     * registered and keeps GPS active until the caller removes it, and the returned fix is null
     * when GPS has no cached one yet.
     */
    public static Location getLocationWithGPS(Context context, LocationListener locationListener) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // Recorded before the substitution below, because afterwards locationListener is never
        // null; removeUpdates must drop only the listener made here, never one the caller still
        // owns.
        final boolean noOp = locationListener == null;
        if (locationListener == null) {
            locationListener = new LocationListener() {
                public void onLocationChanged(Location location) {
                }

                public void onProviderDisabled(String provider) {
                }

                public void onProviderEnabled(String provider) {
                }

                public void onStatusChanged(String provider, int status,
                        Bundle extras) {
                }
            };
        }

        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            try {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES,
                        MIN_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
                Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                // Removing the temporary listener right after the read keeps this call from
                // leaving GPS running with nobody listening.
                if (noOp) locationManager.removeUpdates(locationListener);
                return location;
            } catch (SecurityException e) {
                LogHelper.e(e.toString());
            }
        }
        return null;
    }

    /**
     * Same flow on the network provider, whose fixes come from cell and Wi-Fi data and are usually
     * coarser than GPS.
     */
    public static Location getLocationWithNetwork(Context context, LocationListener locationListener) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        final boolean noOp = locationListener == null;
        if (locationListener == null) {
            locationListener = new LocationListener() {
                public void onLocationChanged(Location location) {
                }

                public void onProviderDisabled(String provider) {
                }

                public void onProviderEnabled(String provider) {
                }

                public void onStatusChanged(String provider, int status,
                        Bundle extras) {
                }
            };
        }

        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            try {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES,
                        MIN_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
                Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (noOp) locationManager.removeUpdates(locationListener);
                return location;
            } catch (SecurityException e) {
                LogHelper.e(e.toString());
            }
        }
        return null;
    }

    /**
     * Unlike the single-provider getters it substitutes no listener, so the caller must pass one,
     * and a missing location permission is not caught here but reaches the caller as
     * SecurityException.
     */
    public static Location getAvailableLocation(Context context, LocationListener locationListener) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        Location bestLocation = null;
        // false asks for every provider, including disabled ones, since a disabled provider can
        // still hold a cached fix.
        List<String> providers = locationManager.getProviders(false);
        // picks the last known location with the smallest accuracy radius
        StringBuilder stringBuilder = new StringBuilder();
        for (String provider : providers) {
            stringBuilder.append("provider:").append(provider).append("\n");
            Location l = locationManager.getLastKnownLocation(provider);
            if (l == null) {
                stringBuilder.append("l == null\n");
                continue;
            }
            LogHelper.d("provider Accuracy:" + l.getAccuracy());
            stringBuilder.append("provider Accuracy:").append(l.getAccuracy()).append("=>").append(l.getLatitude())
                    .append(",").append(l.getLongitude()).append("\n");
            // Accuracy is a radius in metres, so smaller wins: with gps at 12.0 and network at
            // 30.0, gps is kept, and a later provider at 8.0 replaces it. The strict comparison
            // keeps the first of two equal radii.
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                LogHelper.d("choose");
                stringBuilder.append("choose\n");
                bestLocation = l;
            }
            stringBuilder.append("--------\n");
        }

        stringBuilder.append("requestLocationUpdates\n");
        // The caller's listener is registered for GPS after the scan and never removed here, so
        // the returned cached fix is only a starting value and fresh positions come through the
        // listener.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES,
                MIN_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
        // The trace is sent under Market.Easyvet whatever market the app targets; saveLog catches
        // its own exceptions, so the upload cannot stop the location from being returned.
        Utils.saveLog(context, Market.Easyvet, "TEST***" + stringBuilder.toString());
        return bestLocation;
    }

    /**
     * Reverse-geocodes lat and lng with Persian results and passes an address built from the first
     * result with address_components to event.call. The call returns at once; the callback runs
     * when RequestHelper delivers the response, and on a network error or any parsing exception
     * event is never called.
     */
    public static void getAddress(Context context, double lat, double lng, final IDorfak1 event) {
        // The doubles are joined in their default string form, e.g. 35.7 and 51.4 give
        // latlng=35.7,51.4; every parameter travels in this query string while the posted form
        // stays empty.
        String uri = "/maps/api/geocode/json?latlng=" + lat + "," + lng
                + "&sensor=false&language=fa&key=YOUR_GOOGLE_MAPS_API_KEY";
        ResponseListener responseListener = new ResponseListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }

            @Override
            public void onResponse(String content) {
                try {
                    JSONObject obj = new JSONObject(content);
                    // A missing results key throws JSONException, caught below, so the caller gets
                    // no callback at all rather than an empty string.
                    JSONArray results = new JSONArray(obj.get("results").toString());
                    String addr = "";
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject address = results.getJSONObject(i);
                        if (!address.getString("address_components").isEmpty()) {
                            JSONArray component = new JSONArray(address.get("address_components").toString());
                            // Components are read in reverse, e.g. [c0, c1, c2, c3, ...] yields
                            // "c3، c2, c1"; fewer than four components throw and nothing is
                            // delivered.
                            addr = component.getJSONObject(3).getString("short_name") + "، "
                                    + component.getJSONObject(2).getString("short_name") + ", "
                                    + component.getJSONObject(1).getString("short_name");
                            break;
                        }
                    }
                    // With an empty results array addr is still empty, so event receives "".
                    event.call(addr);
                } catch (Exception e) {
                }
            }
        };
        Map<String, String> data = new HashMap<>();
        new RequestHelper("https://maps.googleapis.com").post(context, uri, responseListener, data);
    }

    /**
     * Reverse-geocodes like getAddress but takes the first formatted_address longer than 10
     * characters and passes on its second piece after splitting at the Arabic comma, or the whole
     * address when it holds no such comma.
     */
    public static void getNeighbourhood(Context context, double lat, double lng, final IDorfak1 event) {
        String uri = "/maps/api/geocode/json?latlng=" + lat + "," + lng
                + "&sensor=false&language=fa&key=YOUR_GOOGLE_MAPS_API_KEY";
        ResponseListener resp = new ResponseListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }

            @Override
            public void onResponse(String content) {
                try {
                    JSONObject obj = new JSONObject(content);
                    JSONArray results = new JSONArray(obj.get("results").toString());
                    String addr = "";
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject address = results.getJSONObject(i);
                        // A 10-character address is skipped and the next result tried; if none is
                        // longer, addr stays empty.
                        if (!address.getString("formatted_address").isEmpty() && address.getString("formatted_address").length() > 10) {
                            addr = address.getString("formatted_address");
                            break;
                        }
                    }
                    if (addr.isEmpty()) {
                        event.call("");
                        return;
                    }
                    // The pieces are not trimmed: "A، B، C" splits into "A", " B" and " C", so
                    // event receives " B" with its leading space.
                    String[] addrStr = addr.split("،");
                    if (addrStr.length >= 2) {
                        event.call(addrStr[1]);
                        return;
                    } else {
                        event.call(addrStr[0]);
                        return;
                    }
                } catch (Exception e) {
                }
            }
        };
        Map<String, String> data = new HashMap<>();
        new RequestHelper("https://maps.googleapis.com").post(context, uri, resp, data);
    }

    /**
     * Reports only whether the provider is switched on in settings, not whether a fix is
     * available.
     */
    public static boolean isGpsEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isNetEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
