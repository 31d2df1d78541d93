/*
 * Gson maps the keys elements, actions, workflows and result onto these collections; the workflows
 * key fills workflowsTypes, and any absent key leaves its field null.
 */
package me.twig.twigme.providers;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.LinkedList;

import me.twig.twigme.models.CardModel;
import me.twig.twigme.models.WorkFlowTypeDetailsModal;

public class CardDataSource {
    @SerializedName("elements")
    public LinkedList<CardModel> elements;
    
    @SerializedName("actions")
    public LinkedList<InputWidgetDataSource> actions;
    
    @SerializedName("workflows")
    public LinkedList<WorkFlowTypeDetailsModal> workflowsTypes;
    
    /**
     * Held as an ArrayList, unlike the LinkedLists above.
     */
    @SerializedName("result")
    public ArrayList<CardModel> searchResult;
}
