/*
 * The search settings and the picked suggestion are only stored here for the code that fills and
 * reads the field. A tap is checked against the compound drawables only on ACTION_UP and only once
 * a listener is set, through the same static helper CustomEditText uses, and a hit consumes the
 * event. Typing is switched off by removing the key listener and back on by restoring the one
 * captured at construction.
 */
package me.twig.twigme.helpers;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.text.method.KeyListener;
import android.view.MotionEvent;

import org.json.JSONObject;

import me.twig.twigme.models.SearchSuggestionModel;

/**
 * An AutoCompleteTextView whose suggestions come from a server search (url, method and jsondata
 * of the widget's metadata). It reports a tap on one of its compound drawables to a
 * DrawableClickListener, keeps the picked suggestion, and can be made non-typable, so that the
 * suggestions are only picked from the list.
 */
public class CustomAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    private DrawableClickListener clickListener;
    private boolean typingAllowed = true;
    /**
     * The key listener the view is created with, kept so setTypingAllowed(true) can put it back
     * after it was set to null.
     */
    private KeyListener typingKeyListener;
    /**
     * While false, the next text change is set by the app (a default or saved value) and starts
     * no search; the text watcher then sets it back to true.
     */
    private boolean performInitialAutoSearch = true;
    private String[] sendOtherWidgetsValue;
    private String url;
    private String method;
    private JSONObject jsonData;
    /**
     * The suggestion last stored by the caller; nothing here clears it when the text changes.
     */
    private SearchSuggestionModel searchSuggestionModel;

    public CustomAutoCompleteTextView(Context context) {
        super(context);
        typingKeyListener = getKeyListener();
    }

    public void setDrawableClickListener(DrawableClickListener listener) {
        this.clickListener = listener;
    }

    public boolean isTypingAllowed() {
        return typingAllowed;
    }

    /**
     * Without typing the field keeps no key listener; it stays clickable, so a tap still opens the
     * suggestions.
     */
    public void setTypingAllowed(boolean typingAllowed) {
        this.typingAllowed = typingAllowed;
        // Null removes key input entirely; turning typing back on reuses the captured listener
        // rather than making a new one.
        setKeyListener(typingAllowed ? typingKeyListener : null);
    }

    public boolean isPerformInitialAutoSearch() {
        return performInitialAutoSearch;
    }

    public void setPerformInitialAutoSearch(boolean performInitialAutoSearch) {
        this.performInitialAutoSearch = performInitialAutoSearch;
    }

    public String[] getSendOtherWidgetsValue() {
        return sendOtherWidgetsValue;
    }

    public void setSendOtherWidgetsValue(String[] sendOtherWidgetsValue) {
        this.sendOtherWidgetsValue = sendOtherWidgetsValue;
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

    public SearchSuggestionModel getSearchSuggestionModel() {
        return searchSuggestionModel;
    }

    public void setSearchSuggestionModel(SearchSuggestionModel searchSuggestionModel) {
        this.searchSuggestionModel = searchSuggestionModel;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A hit on a drawable returns true before super is called, so that touch gets none of the
        // usual handling; any other touch is handled as normal.
        if (event.getAction() == MotionEvent.ACTION_UP && clickListener != null && CustomEditText.dispatchDrawableClick(this, event, clickListener))
            return true;
        return super.onTouchEvent(event);
    }

    /**
     * Reports a tap on a compound drawable, as CustomEditText's listener does.
     */
    public interface DrawableClickListener extends CustomEditText.DrawableClickListener {
    }
}
