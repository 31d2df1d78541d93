/*
 * Picks one of two modes at construction. Given arrIds, it reports the view's id as the sender
 * along with those ids; otherwise it reports the stored widgetId and url. The callback interface
 * has one overload per mode, told apart by the static type of the second argument.
 */
package me.twig.twigme.listeners;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;

/**
 * A form check box's change: hands it to the form's callback, either with the widget's id and its
 * on-click URL (the form then calls that URL), or, for a "select all" box, with the ids of the
 * boxes that follow it.
 */
public class CheckBoxOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    private String widgetId;
    private String url;
    private String[] arrIds;
    private final View view;
    private final AfterOnCheckBoxChanged afterOnCheckBoxChanged;

    public CheckBoxOnCheckedChangeListener(Context context, Activity activity, String[] arrIds, View view, AfterOnCheckBoxChanged afterOnCheckBoxChanged) {
        this.arrIds = arrIds;
        this.view = view;
        this.afterOnCheckBoxChanged = afterOnCheckBoxChanged;
    }

    public CheckBoxOnCheckedChangeListener(Context context, Activity activity, String widgetId, String url, View view, AfterOnCheckBoxChanged afterOnCheckBoxChanged) {
        this.widgetId = widgetId;
        this.url = url;
        this.view = view;
        this.afterOnCheckBoxChanged = afterOnCheckBoxChanged;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // arrIds alone decides the mode: the first constructor given null falls to the second
        // form, with widgetId and url null. The view id is sent as text, e.g. 2131 gives "2131".
        if (arrIds != null)
            afterOnCheckBoxChanged.afterOnCheckChanged(String.valueOf(view.getId()), arrIds, view, isChecked);
        else
            afterOnCheckBoxChanged.afterOnCheckChanged(widgetId, url, view, isChecked);
    }

    public interface AfterOnCheckBoxChanged {
        void afterOnCheckChanged(String sender, String[] arrIds, View viewContainer, boolean isChecked);

        void afterOnCheckChanged(String elmVal, String url, View view, boolean isChecked);
    }
}
