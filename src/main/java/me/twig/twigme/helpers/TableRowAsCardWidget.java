/*
 * Builds its views once in setupLayout and then fills them in setValues. setValues may run again
 * on the same card, since it clears the tags and up-front widgets first. The order is fixed:
 * title, subtitle, description, tags, then up-front widgets, in one vertical layout padded by 8dp.
 * The setters only store the table and card ids, the column widgets, their names and the headers,
 * and the getters hand back the same lists for whoever edits the row.
 */
package me.twig.twigme.helpers;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import me.twig.twigme.R;
import me.twig.twigme.logger.Log;
import me.twig.twigme.models.LabelsModel;
import me.twig.twigme.util.Utils;

/**
 * One row of a table shown as a card: its title, subtitle and description ("Header: value" lines
 * in HTML), its tags, and the row's up-front widgets, live. The card keeps the row's widgets,
 * their names and the table's headers, so the row can be edited from the card.
 */
public class TableRowAsCardWidget extends CardView {

    private String tableId;
    private String cardId;
    private ArrayList<View> colWidgets;
    private ArrayList<String> colWidgetsNames;
    private ArrayList<String> headerArr;
    private TextView txtTitle, txtSubtitle, txtDesc;
    private LinearLayout layTags, layUpFront;

    public TableRowAsCardWidget(Context context) {
        super(context);
    }

    /**
     * Call before setValues, which fills the views made here.
     */
    public void setupLayout() {
        // 8dp converted to pixels and cut to an int: a density of 2.75 gives 22.
        int pad = (int) (Utils.getPixelDensity(getContext()) * 8);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        txtTitle = new TextView(getContext());
        txtTitle.setTextSize(16);
        txtTitle.setTextColor(Color.BLACK);
        txtSubtitle = new TextView(getContext());
        txtDesc = new TextView(getContext());
        layTags = new LinearLayout(getContext());
        layUpFront = new LinearLayout(getContext());
        layUpFront.setOrientation(LinearLayout.VERTICAL);
        layout.addView(txtTitle);
        layout.addView(txtSubtitle);
        layout.addView(txtDesc);
        layout.addView(layTags);
        layout.addView(layUpFront);
        // The card holds this one layout, and every other view goes inside it.
        addView(layout);
    }

    /**
     * A null part is hidden. The up-front widgets move into the card from wherever they are.
     */
    public void setValues(String title, String subtitle, String desc, ArrayList<LabelsModel> tags, ArrayList<View> upFrontViews) {
        setHtml(txtTitle, title);
        setHtml(txtSubtitle, subtitle);
        setHtml(txtDesc, desc);
        layTags.removeAllViews();
        if (tags != null) {
            for (LabelsModel tag : tags) {
                // Inflated without attaching, so the layout params come from layTags, but the view
                // is added below only after its text and colour are set.
                TextView txtLabel = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.card_label, layTags, false);
                txtLabel.setText(tag.getTitle());
                if (tag.getLabelColor() != null) {
                    try {
                        // A colour that Color.parseColor can't read, such as "blue-ish", is
                        // logged, and the label keeps the background from its layout.
                        txtLabel.setBackgroundColor(Color.parseColor(tag.getLabelColor()));
                    } catch (IllegalArgumentException e) {
                        Log.e("TwigMe", "Unknown tag colour: " + tag.getLabelColor());
                    }
                }
                layTags.addView(txtLabel);
            }
        }
        // With an empty or null tag list the row is hidden, so it takes no space.
        layTags.setVisibility(layTags.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        layUpFront.removeAllViews();
        if (upFrontViews != null) {
            for (View view : upFrontViews) {
                // A view can have only one parent; adding it while it is still attached elsewhere
                // would throw IllegalStateException.
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                layUpFront.addView(view);
            }
        }
    }

    private static void setHtml(TextView textView, String html) {
        // Html.fromHtml renders tags such as <b> in the text; null clears the view and hides it.
        textView.setText(html != null ? Html.fromHtml(html) : null);
        textView.setVisibility(html != null ? View.VISIBLE : View.GONE);
    }

    public String getTableId() {
        return tableId;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public ArrayList<View> getColWidgets() {
        return colWidgets;
    }

    public void setColWidgets(ArrayList<View> colWidgets) {
        this.colWidgets = colWidgets;
    }

    public ArrayList<String> getColWidgetsNames() {
        return colWidgetsNames;
    }

    public void setColWidgetsNames(ArrayList<String> colWidgetsNames) {
        this.colWidgetsNames = colWidgetsNames;
    }

    public ArrayList<String> getHeaderArr() {
        return headerArr;
    }

    public void setHeaderArr(ArrayList<String> headerArr) {
        this.headerArr = headerArr;
    }
}
