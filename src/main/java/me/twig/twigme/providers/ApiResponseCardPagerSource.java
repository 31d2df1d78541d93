/*
 * Maps a pager response: each tab carries its cards in order and its own search, filter and sort
 * settings.
 */
package me.twig.twigme.providers;

import java.util.LinkedList;

import me.twig.twigme.models.CardModel;
import me.twig.twigme.models.SearchFilterSortModel;

/**
 * To get the api response of a pager: data.elements holds one entry per tab
 */

public class ApiResponseCardPagerSource {
    public CardPagerDataSource data;

    public static class CardPagerDataSource {
        public CardPagerTabSource[] elements;
    }

    public static class CardPagerTabSource {
        public LinkedList<CardModel> elements;
        /**
         * Read from the searchAndFilter key; null when a tab sends none.
         */
        private SearchFilterSortModel searchAndFilter;

        public SearchFilterSortModel getSearchAndFilter() {
            return searchAndFilter;
        }
    }
}
