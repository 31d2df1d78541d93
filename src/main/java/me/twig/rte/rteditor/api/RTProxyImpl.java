/*
 * Routes image-picker results to a callback through one tag-identified, view-less support fragment
 * that is added on first use and then reused. Each call stores the listener on the fragment and
 * starts the intent from it. Whatever result the fragment then receives goes to that listener.
 */
package me.twig.rte.rteditor.api;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * Starts the editor's image pickers from the activity. A fragment without a view starts them, so
 * that the result comes back to it through the activity's onActivityResult, whatever request codes
 * the activity itself uses.
 */
public class RTProxyImpl {

    private static final String FRAGMENT_TAG = "rte_result_fragment";
    private static final int REQUEST_CODE = 1;

    private final Activity activity;

    public interface ResultListener {
        void onResult(int resultCode, Intent data);
    }

    public RTProxyImpl(Activity activity) {
        this.activity = activity;
    }

    public void startActivityForResult(Intent intent, ResultListener listener) {
        // The activity must be a FragmentActivity; any other Activity makes this cast throw
        // ClassCastException.
        FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        // The fragment is looked up by tag so repeated picks reuse one instance. commitNow
        // attaches a new one at once, so it can start the activity on the next lines.
        ResultFragment fragment = (ResultFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new ResultFragment();
            fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNow();
        }
        // Only one listener is held. A pick started before the previous one returns replaces it,
        // and any later result goes to the newer listener.
        fragment.listener = listener;
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    public static class ResultFragment extends Fragment {

        ResultListener listener;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The request code is not checked. Every result this fragment receives goes to the
            // current listener, and with no listener it is dropped.
            if (listener != null) {
                listener.onResult(resultCode, data);
            }
        }
    }
}
