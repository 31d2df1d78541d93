/*
 * Binds a list of CardModel into rows that all use the card_item layout, and turns taps into calls
 * on the hosting MainActivity. The constructor keeps the caller's list itself, not a copy, so add,
 * removeAll and removeNextCard change it in place and then send the matching notify call that
 * RecyclerView needs to stay in step with getItemCount. Each bind resets every part of a recycled
 * row (texts, visibilities, child views, listeners), because a holder may still carry the previous
 * card's state. Taps reach MainActivity.runAction or MainActivity.refresh and do nothing under any
 * other activity.
 */
package me.twig.twigme.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import me.twig.form.models.ElementModel;
import me.twig.form.models.FormModel;
import me.twig.twigme.R;
import me.twig.twigme.activities.MainActivity;
import me.twig.twigme.api.Constants;
import me.twig.twigme.helpers.OfflineDbHelper;
import me.twig.twigme.models.CardModel;
import me.twig.twigme.models.LabelsModel;
import me.twig.twigme.models.SyncDataModel;
import me.twig.twigme.providers.InputWidgetDataSource;

/**
 * Shows the cards of a page: each with its title, subtitle, image, labels and action buttons (a form
 * card also with its values). A tap
 * on a card runs its action marked callOnCardClick "1" (or fetches its ctUrl), a tap on a button
 * runs that action, and a tap on a next card appends the next page of the list.
 */
public class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardViewHolder> {

    private Context context;
    private Activity activity;
    private ArrayList<CardModel> cardArrayList;
    /**
     * When false, no row ever gets a whole-card tap listener, though action buttons still respond.
     */
    private boolean isClickable;
    /**
     * Makes the row at the last position invisible while set; removeAll clears it.
     */
    private boolean lastCardIsDummyCard = false;

    public CardAdapter(Context context, Activity activity, ArrayList<CardModel> cardArrayList, boolean isClickable) {
        this.context = context;
        this.activity = activity;
        this.cardArrayList = cardArrayList;
        this.isClickable = isClickable;
    }

    /**
     * 1 for a header card and 2 for a next card: both take a whole row. 0 for the others.
     */
    public int getCardType(CardModel cardModel) {
        // A null card, as getItem returns for a position out of range, gets type 0; the match is
        // case-sensitive, so any other spelling is also 0.
        if (cardModel != null && "headercard".equals(cardModel.getCardType())) {
            return 1;
        } else if (cardModel != null && "nextcard".equals(cardModel.getCardType())) {
            return 2;
        }
        return 0;
    }

    public CardModel getItem(int position) {
        // Returns null rather than throwing for a position such as -1 or size().
        return position >= 0 && position < cardArrayList.size() ? cardArrayList.get(position) : null;
    }

    public ArrayList<CardModel> getCardArrayList() {
        // The live list: changes made through it reach the rows only after the caller sends a
        // notify call.
        return cardArrayList;
    }

    /**
     * position -1 appends the card.
     */
    public void add(CardModel cardModel, int position) {
        if (position == -1) {
            cardArrayList.add(cardModel);
            // The index is read after the add, so with 4 cards the new row is reported at 4.
            notifyItemInserted(cardArrayList.size() - 1);
        } else {
            // Any position other than -1 must lie in 0..size, or ArrayList.add throws
            // IndexOutOfBoundsException.
            cardArrayList.add(position, cardModel);
            notifyItemInserted(position);
        }
    }

    public void removeAll() {
        cardArrayList.clear();
        // Reset so a later list does not hide its real last card.
        lastCardIsDummyCard = false;
        notifyDataSetChanged();
    }

    public void removeNextCard() {
        // Walks from the end so removing index i leaves the indices still to visit unchanged;
        // every next card is removed and each removal is notified at its own index.
        for (int i = cardArrayList.size() - 1; i >= 0; i--) {
            if ("nextcard".equals(cardArrayList.get(i).getCardType())) {
                cardArrayList.remove(i);
                notifyItemRemoved(i);
            }
        }
    }

    /**
     * The dummy card only keeps room below the last real card, so it is not shown.
     */
    public void setLastCardIsDummyCard(boolean lastCardIsDummyCard) {
        // No notify is sent: the last row's visibility changes only when that row is next bound.
        this.lastCardIsDummyCard = lastCardIsDummyCard;
    }

    @Override
    public int getItemViewType(int position) {
        // Separate types keep header, next and plain cards in separate recycle pools, though all
        // inflate the same layout.
        return getCardType(getItem(position));
    }

    @Override
    public int getItemCount() {
        return cardArrayList.size();
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the layout's params apply.
        return new CardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final CardViewHolder holder, int position) {
        final CardModel cardModel = cardArrayList.get(position);
        // Set both ways because a recycled holder may have been made invisible as an earlier last
        // row.
        holder.itemView.setVisibility(lastCardIsDummyCard && position == cardArrayList.size() - 1 ? View.INVISIBLE : View.VISIBLE);
        setText(holder.txtCardTitle, cardModel.getTitle());
        setText(holder.txtCardSubTitle, cardModel.getSubTitle());
        // A form card lists its content's values, a "Label: Value" line each; a tap on its title
        // shows or hides them.
        boolean formCard = Constants.FORM_CARD.equals(cardModel.getCardType());
        // Cleared first, since a recycled holder still holds the value lines of the card it showed
        // before.
        holder.layCardFormValues.removeAllViews();
        if (formCard && cardModel.getContent() != null) {
            try {
                // The content is parsed as FormModel JSON on every bind; bad JSON or missing
                // elements throw and are caught below, keeping whatever lines were already added.
                for (ElementModel element : new Gson().fromJson(cardModel.getContent(), FormModel.class).getElements()) {
                    TextView txtValue = new TextView(context);
                    txtValue.setTextColor(ContextCompat.getColor(context, R.color.black));
                    txtValue.setText(element.getFieldLabel() + ": " + element.getValue());
                    holder.layCardFormValues.addView(txtValue);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Starts open only when FORM_CARD_IS_EXPAND is set and there is at least one value line; a
        // form card with no values hides the section.
        holder.layCardFormValues.setVisibility(Constants.FORM_CARD_IS_EXPAND && holder.layCardFormValues.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        holder.txtCardTitle.setOnClickListener(!formCard ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.layCardFormValues.setVisibility(holder.layCardFormValues.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        // Needed because setting a null listener does not undo the clickability an earlier
        // listener gave, and a clickable title would take taps meant for the card.
        holder.txtCardTitle.setClickable(formCard);
        // A card whose offline submit is queued says so, or shows why the sync failed.
        SyncDataModel unSynced = cardModel.getOfflineUnSyncDataOnCard();
        // A null unSynced hides the line through setText; any status other than the unsynced-error
        // one shows the not-yet-sent text.
        setText(holder.txtCardUnSynced, unSynced == null ? null : unSynced.getSyncStatus() == OfflineDbHelper.getSyncStatusCardInteractionUnSyncedError()
                ? unSynced.getSyncErrorMessage() : context.getString(R.string.card_not_yet_sent));

        String imageUrl = null;
        // The first thumbnail wins; the first full image is used only without thumbnails, e.g.
        // thumbs [] and images [a, b] gives a.
        if (cardModel.getImageThumbsUrls() != null && cardModel.getImageThumbsUrls().length > 0) {
            imageUrl = cardModel.getImageThumbsUrls()[0];
        } else if (cardModel.getImageUrls() != null && cardModel.getImageUrls().length > 0) {
            imageUrl = cardModel.getImageUrls()[0];
        }
        // A blank URL such as "  " hides the image just as a missing one does.
        if (imageUrl != null && imageUrl.trim().length() > 0) {
            holder.imgCard.setVisibility(View.VISIBLE);
            Picasso.with(context).load(imageUrl).placeholder(R.drawable.card_image_placeholder).into(holder.imgCard);
        } else {
            holder.imgCard.setVisibility(View.GONE);
        }

        holder.layCardLabels.removeAllViews();
        if (cardModel.getLabels() != null) {
            for (LabelsModel label : cardModel.getLabels()) {
                TextView txtLabel = (TextView) LayoutInflater.from(context).inflate(R.layout.card_label, holder.layCardLabels, false);
                txtLabel.setText(label.getTitle());
                holder.layCardLabels.addView(txtLabel);
            }
        }
        // Hidden when the card has no labels, so an empty row takes no space.
        holder.layCardLabels.setVisibility(holder.layCardLabels.getChildCount() > 0 ? View.VISIBLE : View.GONE);

        holder.layCardActions.removeAllViews();
        InputWidgetDataSource cardClickAction = null;
        if (cardModel.getInputWidgetDataSources() != null) {
            for (final InputWidgetDataSource action : cardModel.getInputWidgetDataSources()) {
                // The first action flagged "1" becomes the card's tap action even when it is
                // hidden or gets no button; later flagged actions are ignored.
                if (cardClickAction == null && "1".equals(action.getCallOnCardClick())) {
                    cardClickAction = action;
                }
                // A button needs all three: the card shows actions, the action is visible, and its
                // title is not blank, so a title of " " gives no button.
                if (cardModel.isShowActions() && action.getVisibility() && action.title != null && action.title.trim().length() > 0) {
                    Button btnAction = (Button) LayoutInflater.from(context).inflate(R.layout.card_action, holder.layCardActions, false);
                    btnAction.setText(action.title);
                    btnAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            runAction(action, cardModel.getTitle());
                        }
                    });
                    holder.layCardActions.addView(btnAction);
                }
            }
        }
        holder.layCardActions.setVisibility(holder.layCardActions.getChildCount() > 0 ? View.VISIBLE : View.GONE);

        // Copied into a final local so the anonymous listener below can capture it.
        final InputWidgetDataSource onCardClickAction = cardClickAction;
        // A next card gets a listener even with no click action and no ctUrl.
        if (isClickable && (onCardClickAction != null || cardModel.getCtUrl() != null || getCardType(cardModel) == 2)) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!(activity instanceof MainActivity)) return;
                    // This order sets precedence: a next card's own url beats any click action,
                    // and a click action beats ctUrl.
                    if (getCardType(cardModel) == 2) {
                        // The next page of the list is appended on the same page.
                        ((MainActivity) activity).refresh(cardModel.getUrl(), cardModel.getMethod(), cardModel.getJsonData(), true, true);
                    } else if (onCardClickAction != null) {
                        runAction(onCardClickAction, cardModel.getTitle());
                    } else {
                        ((MainActivity) activity).refresh(cardModel.getCtUrl(), cardModel.getCtMethod(), cardModel.getCtJsonData(), cardModel.getTitle(), false, false);
                    }
                }
            });
        } else {
            // Both are needed: clearing only the listener would leave a recycled row clickable
            // from the card it showed before.
            holder.itemView.setOnClickListener(null);
            holder.itemView.setClickable(false);
        }
    }

    private void runAction(InputWidgetDataSource action, String title) {
        // Under any other activity a tap does nothing.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).runAction(action, title);
        }
    }

    private void setText(TextView textView, String text) {
        textView.setText(text);
        // Null or whitespace-only text hides the view, e.g. "  " gives GONE, so empty fields take
        // no space.
        textView.setVisibility(text != null && text.trim().length() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Looks each child view up once per holder, so binds never repeat findViewById.
     */
    static class CardViewHolder extends RecyclerView.ViewHolder {
        TextView txtCardTitle, txtCardSubTitle, txtCardUnSynced;
        ImageView imgCard;
        LinearLayout layCardFormValues, layCardLabels, layCardActions;

        CardViewHolder(View itemView) {
            super(itemView);
            txtCardTitle = (TextView) itemView.findViewById(R.id.txtCardTitle);
            txtCardSubTitle = (TextView) itemView.findViewById(R.id.txtCardSubTitle);
            txtCardUnSynced = (TextView) itemView.findViewById(R.id.txtCardUnSynced);
            imgCard = (ImageView) itemView.findViewById(R.id.imgCard);
            layCardFormValues = (LinearLayout) itemView.findViewById(R.id.layCardFormValues);
            layCardLabels = (LinearLayout) itemView.findViewById(R.id.layCardLabels);
            layCardActions = (LinearLayout) itemView.findViewById(R.id.layCardActions);
        }
    }
}
