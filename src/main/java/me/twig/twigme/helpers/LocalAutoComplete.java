/*
 * Keeps the suggestion list opening on tap and on focus, whatever the text length. enoughToFilter
 * is reduced to having an adapter, and showSuggestions starts filtering when the popup is closed.
 * Typing is turned off by removing the key listener, which the constructor saves so it can be put
 * back.
 */
package me.twig.twigme.helpers;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.text.method.KeyListener;

import me.twig.twigme.models.SearchSuggestionModel;

/**
 * An AutoCompleteTextView over a local list of suggestions (the LIST metadata of a SuperSpinner
 * widget). A tap or focus shows the list, from the first character on when typing is allowed,
 * or whole when it is not. It keeps the picked suggestion; the form's text watcher clears it when
 * the text is edited.
 */
public class LocalAutoComplete extends AppCompatAutoCompleteTextView {

    private SearchSuggestionModel searchSuggestionModel;
    private boolean typingAllowed = true;
    private KeyListener typingKeyListener;
    private boolean hasDependency;
    /**
     * False after the app set the text itself: the next change then keeps the picked suggestion.
     */
    private boolean afterTextChange = true;
    /**
     * False while a "show more" entry is expanded, so that the pick does not close the list.
     */
    private boolean enableDismissDropDown = true;

    public LocalAutoComplete(Context context) {
        super(context);
        // Saved because setTypingAllowed(false) replaces the listener with null, and
        // setTypingAllowed(true) needs it back.
        typingKeyListener = getKeyListener();
    }

    public SearchSuggestionModel getSearchSuggestionModel() {
        return searchSuggestionModel;
    }

    public void setSearchSuggestionModel(SearchSuggestionModel searchSuggestionModel) {
        this.searchSuggestionModel = searchSuggestionModel;
    }

    public boolean isTypingAllowed() {
        return typingAllowed;
    }

    public void setTypingAllowed(boolean typingAllowed) {
        this.typingAllowed = typingAllowed;
        setKeyListener(typingAllowed ? typingKeyListener : null);
    }

    public boolean isHasDependency() {
        return hasDependency;
    }

    public void setHasDependency(boolean hasDependency) {
        this.hasDependency = hasDependency;
    }

    public boolean getAfterTextChange() {
        return afterTextChange;
    }

    public void setAfterTextChange(boolean afterTextChange) {
        this.afterTextChange = afterTextChange;
    }

    public void setEnableDismissDropDown(boolean enableDismissDropDown) {
        this.enableDismissDropDown = enableDismissDropDown;
    }

    @Override
    public void dismissDropDown() {
        if (enableDismissDropDown)
            super.dismissDropDown();
    }

    /**
     * The list is offered on an empty field too (the form sets the threshold to 0).
     */
    @Override
    public boolean enoughToFilter() {
        // Replaces the text-length check against the threshold, so filtering is never skipped for
        // short or empty text; without an adapter nothing is shown.
        return getAdapter() != null;
    }

    @Override
    public boolean performClick() {
        // The superclass runs first, so click listeners still fire before the list is offered.
        boolean handled = super.performClick();
        showSuggestions();
        return handled;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused)
            showSuggestions();
    }

    private void showSuggestions() {
        // Skipping while the popup is showing avoids refiltering an open list; a disabled field,
        // or one without an adapter, never shows it.
        if (isEnabled() && getAdapter() != null && !isPopupShowing()) {
            // Without typing the text is the picked entry, so the whole list is offered.
            performFiltering(typingAllowed ? getText() : "", 0);
        }
    }
}
