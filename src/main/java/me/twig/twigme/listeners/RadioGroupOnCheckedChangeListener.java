/*
 * Stores the widget id, URL, view and callback once, then passes them on unchanged with each
 * checked id.
 */
package me.twig.twigme.listeners;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RadioGroup;

/**
 * A form radio group's change: hands the widget's id, its on-click URL (the form then calls it),
 * the group and the checked button's id to the form's callback.
 */
public class RadioGroupOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

    private final String widgetId;
    private final String url;
    private final View view;
    private final AfterOnRadioCheckChanged afterOnRadioCheckChanged;

    public RadioGroupOnCheckedChangeListener(Context context, Activity activity, String widgetId, String url, View view, AfterOnRadioCheckChanged afterOnRadioCheckChanged) {
        this.widgetId = widgetId;
        this.url = url;
        this.view = view;
        this.afterOnRadioCheckChanged = afterOnRadioCheckChanged;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // checkedId is passed through as given, and RadioGroup reports -1 when the check is
        // cleared. Every change is reported, including a check made in code.
        afterOnRadioCheckChanged.afterOnCheckChanged(widgetId, url, view, checkedId);
    }

    public interface AfterOnRadioCheckChanged {
        void afterOnCheckChanged(String elmVal, String url, View view, int selectedItem);
    }
}
