/*
 * Forwards a menu click to MainActivity.runAction, with the data source fixed at construction and
 * the item's title as the action name.
 */
package me.twig.twigme.listeners;

import android.app.Activity;
import android.content.Context;
import android.view.MenuItem;

import me.twig.twigme.activities.MainActivity;
import me.twig.twigme.providers.InputWidgetDataSource;

/**
 * Runs a page action from the options menu (or a card promoted to the top bar) through the main
 * screen, as a tap on a card's action does.
 */
public class MenuItemActionsListener implements MenuItem.OnMenuItemClickListener {

    private Activity activity;
    private InputWidgetDataSource inputWidgetDataSource;

    public MenuItemActionsListener(Context context, Activity activity, InputWidgetDataSource inputWidgetDataSource) {
        this.activity = activity;
        this.inputWidgetDataSource = inputWidgetDataSource;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returning true marks the click as handled; on any other Activity, false lets the menu's
        // usual handling go on.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).runAction(inputWidgetDataSource, String.valueOf(item.getTitle()));
            return true;
        }
        return false;
    }
}
