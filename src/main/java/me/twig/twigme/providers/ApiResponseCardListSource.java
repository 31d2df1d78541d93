/*
 * Holds a card-list API reply: an error flag and code, a message, context strings, and the
 * CardListDataSource payload in data.
 */
package me.twig.twigme.providers;

/**
 * To get the api response
 */

public class ApiResponseCardListSource {
    public boolean error;
    public int error_code;
    public String message;
    public CardListDataSource data;
    public String pageContext;
    public String formID;
    public String sourceJson;

    public boolean saveOffline = false;
}
