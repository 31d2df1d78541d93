/*
 * Forwards each position update from the platform to at most one LocationCaptureWidget, and
 * ignores status and provider changes.
 */
package me.twig.twigme.receivers;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import me.twig.twigme.helpers.LocationCaptureWidget;

/**
 * Gets the device's position from the platform's LocationManager and hands it to the location
 * widget that asked for it.
 */
public class LocationReceiver implements LocationListener {

    /**
     * Null when built with the Context constructor; never changed afterwards.
     */
    private LocationCaptureWidget locationCaptureWidget;

    /**
     * A receiver that no widget waits for: the positions it gets are dropped.
     */
    public LocationReceiver(Context context) {
    }

    public LocationReceiver(LocationCaptureWidget locationCaptureWidget) {
        this.locationCaptureWidget = locationCaptureWidget;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Every update is forwarded as it arrives; nothing here stops listening after the first
        // one.
        if (locationCaptureWidget != null) {
            locationCaptureWidget.onLocationCaptured(location);
        }
    }

    // Abstract before API 30, so they are kept for older devices.
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Switching a provider on or off gives the widget no call.
     */
    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
