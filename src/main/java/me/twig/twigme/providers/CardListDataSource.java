/*
 * Describes the data payload of a card-list reply. Gson fills each field from the JSON key in its
 * annotation: cards, table tabs, actions and floating buttons, API descriptors, search and filter
 * setup, attachments, comments and a custom theme. Any key the reply omits leaves its field null.
 */
package me.twig.twigme.providers;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.LinkedList;

import me.twig.twigme.models.CalendarDayViewModel;
import me.twig.twigme.models.CardAttachmentModel;
import me.twig.twigme.models.CardCommentModel;
import me.twig.twigme.models.CardModel;
import me.twig.twigme.models.CustomThemeModel;
import me.twig.twigme.models.HorizontalTopFilterModel;
import me.twig.twigme.models.SearchFilterSortModel;
import me.twig.twigme.models.TableReportTabsModel;
import me.twig.twigme.models.UrlMethodJsonDataModel;

public class CardListDataSource {
    
    @SerializedName("table")
    public TableReportTabsModel table;
    
    @SerializedName("elements")
    public LinkedList<CardModel> elements;
    
    @SerializedName("actions")
    public LinkedList<InputWidgetDataSource> actions;

    @SerializedName("floating_buttons")
    public LinkedList<InputWidgetDataSource> floating_buttons;
    
    @SerializedName("apis")
    public ArrayList<UrlMethodJsonDataModel> apis;
    
    /**
     * The result key is read into searchResult as a LinkedList, whereas CardDataSource reads the
     * same key into an ArrayList.
     */
    @SerializedName("result")
    public LinkedList<CardModel> searchResult;
    
    @SerializedName("dayViewLongPressActions")
    public CalendarDayViewModel calendarDayViewActions;
    
    @SerializedName("attachments")
    public CardAttachmentModel attachments;
    
    @SerializedName("comments")
    public CardCommentModel comments;
    
    @SerializedName("searchAndFilter")
    public SearchFilterSortModel searchAndFilter;
    
    /**
     * The keys ondemand_action and upFrontTopFilter map to fields with different names, so a
     * search for the Java names will not match the JSON.
     */
    @SerializedName("ondemand_action")
    public ArrayList<InputWidgetDataSource> onDemandActions;
    
    @SerializedName("upFrontTopFilter")
    public ArrayList<HorizontalTopFilterModel> horizontalFilterArr;
    
    @SerializedName("custom_theme")
    public CustomThemeModel custom_theme;
}
