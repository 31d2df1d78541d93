/*
 * Holds three theme flags that Gson reads from the keys flat, showBorder and timeLineView; each
 * flag is false when its key is missing, and none has a setter.
 */
package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

public class CustomThemeModel {
    @SerializedName("flat")
    private boolean flat;
    @SerializedName("showBorder")
    private boolean showBorder;
    @SerializedName("timeLineView")
    private boolean timeLineView;

    public boolean isFlat() {
        return flat;
    }

    public boolean isShowBorder() {
        return showBorder;
    }

    public boolean isTimeLineView() {
        return timeLineView;
    }
}
