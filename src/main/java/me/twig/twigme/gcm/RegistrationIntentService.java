/*
 * Builds a one-field JSON body from the intent's token extra and posts it to the register URL
 * through TwigmeAPI, logging whether the server took it.
 */
package me.twig.twigme.gcm;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import me.twig.twigme.api.Constants;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.logger.Log;

/**
 * Sends the push token handed in as the "token" extra to the server, which keeps it for the
 * signed-in user.
 */
public class RegistrationIntentService extends IntentService {
    private static final String TAG = "TwigMe";

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        JSONObject body = new JSONObject();
        try {
            body.put("token", intent.getStringExtra("token"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TwigmeAPI.fetch(this, Constants.REGISTER_URL, "POST", body.toString(), false, new TwigmeAPI.IAPICallback() {
            @Override
            public void success(TwigmeAPI.CallResult result) {
                Log.e(TAG, "Push token registered");
            }

            @Override
            public void failure(TwigmeAPI.CallResult result) {
                Log.e(TAG, "Push token not registered: " + result.getFailureMessage());
            }
        });
    }
}
