/*
 * Holds one captured position and converts it to and from a JSON string of latitude and longitude.
 * createLocationCaptureWidget builds the button and text view that the other members write to.
 * getCurrentLocation requests one fix and hands this widget to a LocationReceiver.
 * onLocationCaptured stores the fix and, in submit mode, asks the hosting InteractionActivity to
 * close its popup and submit.
 */
package me.twig.twigme.helpers;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import me.twig.twigme.R;
import me.twig.twigme.activities.InteractionActivity;
import me.twig.twigme.logger.Log;
import me.twig.twigme.receivers.LocationReceiver;
import me.twig.twigme.util.Utils;

/**
 * A form field that captures the device's position: its button asks the form screen to track
 * the location, which then calls getCurrentLocation; the latitude and longitude captured are shown
 * and make the value, {"latitude":..,"longitude":..}. A widget that captures on submit is hidden,
 * and a capture made for a submit sends the form again.
 */
public class LocationCaptureWidget extends LinearLayout {

    public Button locationCaptureBtn;
    private TextView txtLocation;
    private boolean enable = true;
    private boolean getLocationOnSubmit;
    private boolean locationGotOnFormSubmit;
    private Location formLocationCaptureModel;

    public LocationCaptureWidget(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /**
     * Call after setEnable and before the other members, which use the views made here.
     */
    public void createLocationCaptureWidget() {
        locationCaptureBtn = new Button(getContext());
        locationCaptureBtn.setText(R.string.saveLocation);
        locationCaptureBtn.setAllCaps(false);
        // The flag may have been set by setEnable before the button existed; a later setEnable
        // reaches the button directly.
        locationCaptureBtn.setEnabled(enable);
        txtLocation = new TextView(getContext());
        addView(locationCaptureBtn);
        addView(txtLocation);
        setFormLocationCaptureModel(null);
    }

    /**
     * Asks the platform for one position from GPS, or from the network when GPS is off.
     */
    public void getCurrentLocation() {
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        // GPS wins whenever it is enabled; otherwise the network provider is asked, even if it too
        // is off.
        String provider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        try {
            // In submit mode a popup shows while waiting; the cast requires the widget to live in
            // an InteractionActivity, or it throws ClassCastException.
            if (getLocationOnSubmit) {
                ((InteractionActivity) getContext()).showFetchingLocationPopup();
            }
            // The fix is delivered on the main looper, so whatever the receiver does with this
            // widget runs on the UI thread.
            locationManager.requestSingleUpdate(provider, new LocationReceiver(this), Looper.getMainLooper());
        } catch (SecurityException e) {
            // Thrown when location permission is not granted; the capture stays as it was.
            Log.e("TwigMe", "Location access not granted: " + e.getMessage());
            Utils.showToast(getContext(), null);
        }
    }

    public void onLocationCaptured(Location location) {
        setFormLocationCaptureModel(location);
        if (getLocationOnSubmit) {
            // Set here and never cleared by this class, so once a submit-time capture has happened
            // it stays true.
            locationGotOnFormSubmit = true;
            ((InteractionActivity) getContext()).dismissFetchingLocationDialogAndSubmitForm();
        }
    }

    /**
     * The captured position, or null for none.
     */
    public void setFormLocationCaptureModel(Location location) {
        formLocationCaptureModel = location;
        if (location != null) {
            // Both coordinates are formatted as text into the capturedLocation string resource.
            txtLocation.setText(getContext().getString(R.string.capturedLocation, String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude())));
        } else {
            txtLocation.setText("");
        }
    }

    /**
     * The value as getLocationTrackWidgetData gives it; anything else leaves the capture as it is.
     */
    public void setDefaultValue(String value) {
        try {
            // Both null and the literal text "null" mean no value; a value such as
            // {"latitude":12.5,"longitude":77.25} becomes a Location whose provider serves only as
            // a label.
            if (value != null && !value.equals("null")) {
                JSONObject json = new JSONObject(value);
                Location location = new Location(LocationManager.GPS_PROVIDER);
                location.setLatitude(json.getDouble("latitude"));
                location.setLongitude(json.getDouble("longitude"));
                setFormLocationCaptureModel(location);
            }
        } catch (Exception e) {
            Log.e("TwigMe", "Not a location: " + value);
        }
    }

    /**
     * Null until a position is captured.
     */
    public String getLocationTrackWidgetData() {
        if (formLocationCaptureModel == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("latitude", formLocationCaptureModel.getLatitude());
            json.put("longitude", formLocationCaptureModel.getLongitude());
            // Produces the keys that setDefaultValue reads, so a stored value loads back into the
            // same position.
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // JSONObject.put throws for NaN or infinite coordinates, and that case also yields
            // null.
            return null;
        }
    }

    public void setSaveLocationButtonText(String text) {
        // Requires createLocationCaptureWidget to have run, since the button is null before it.
        locationCaptureBtn.setText(text);
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
        if (locationCaptureBtn != null) {
            locationCaptureBtn.setEnabled(enable);
        }
    }

    public boolean isGetLocationOnSubmit() {
        return getLocationOnSubmit;
    }

    public void setGetLocationOnSubmit(boolean getLocationOnSubmit) {
        this.getLocationOnSubmit = getLocationOnSubmit;
    }

    public boolean isLocationGotOnFormSubmit() {
        return locationGotOnFormSubmit;
    }
}
