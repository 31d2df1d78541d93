/*
 * Extends TokenCompleteTextView with SearchSuggestionModel tokens. Each token is drawn as a padded
 * TextView showing the model's title on the primary colour, and text that matches no suggestion is
 * turned into a model through defaultObject. The url, method, JSON data and list of other widgets
 * are only stored here, for the code that runs the suggestion search to read back.
 */
package me.twig.twigme.helpers;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.tokenautocomplete.TokenCompleteTextView;

import org.json.JSONObject;

import me.twig.twigme.R;
import me.twig.twigme.models.SearchSuggestionModel;
import me.twig.twigme.util.Utils;

/**
 * A field of several picked values, each shown as a token; the suggestions come from the search
 * at its url, method and JSON data, which may also send the values of the other widgets named.
 */
public class ContactsCompletionView extends TokenCompleteTextView<SearchSuggestionModel> {

    private String url;
    private String method;
    private JSONObject jsonData;
    private String[] sendOtherWidgetsValue;

    public ContactsCompletionView(Context context) {
        super(context);
    }

    @Override
    protected View getViewForObject(SearchSuggestionModel searchSuggestionModel) {
        TextView token = new TextView(getContext());
        // Four density-independent pixels turned into pixels: at a density of 2.0 the padding is 8
        // on every side.
        int pad = (int) (Utils.getPixelDensity(getContext()) * 4);
        token.setPadding(pad, pad, pad, pad);
        // A colour resource used as background fills the whole token with that colour.
        token.setBackgroundResource(R.color.primary);
        token.setTextColor(ContextCompat.getColor(getContext(), R.color.md_white_1000));
        // Only the title is shown; the other fields of the model are not drawn.
        token.setText(searchSuggestionModel.getTitle());
        return token;
    }

    /**
     * Typed text that matches no suggestion becomes a token of its own, the text as title and
     * value.
     */
    @Override
    protected SearchSuggestionModel defaultObject(String completionText) {
        return new SearchSuggestionModel(completionText, "", "null", completionText);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public JSONObject getJsonData() {
        return jsonData;
    }

    public void setJsonData(JSONObject jsonData) {
        this.jsonData = jsonData;
    }

    public String[] getSendOtherWidgetsValue() {
        return sendOtherWidgetsValue;
    }

    public void setSendOtherWidgetsValue(String[] sendOtherWidgetsValue) {
        this.sendOtherWidgetsValue = sendOtherWidgetsValue;
    }
}
