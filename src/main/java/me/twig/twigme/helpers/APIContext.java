/*
 * A serializable holder that carries three values between screens through plain getters and
 * setters: a form-submit flag, a CardModel and an InputWidgetDataSource.
 */
package me.twig.twigme.helpers;

import java.io.Serializable;

import me.twig.twigme.models.CardModel;
import me.twig.twigme.providers.InputWidgetDataSource;

public class APIContext implements Serializable {
    public boolean isOnFormSubmitGetTwoScreenBack() {
        return onFormSubmitGetTwoScreenBack;
    }

    public void setOnFormSubmitGetTwoScreenBack(boolean onFormSubmitGetTwoScreenBack) {
        this.onFormSubmitGetTwoScreenBack = onFormSubmitGetTwoScreenBack;
    }

    /**
     * Package-private, like the other two fields, so code in this package can read or write it
     * without going through the accessors.
     */
    boolean onFormSubmitGetTwoScreenBack;

    public CardModel getCardDetails() {
        return cardDetails;
    }

    public void setCardDetails(CardModel cardDetails) {
        this.cardDetails = cardDetails;
    }

    CardModel cardDetails;

    public InputWidgetDataSource getAction() {
        return action;
    }

    public void setAction(InputWidgetDataSource action) {
        this.action = action;
    }

    InputWidgetDataSource action;

}
