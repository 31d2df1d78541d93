/*
 * Wraps a response whose data field is read as a CardDataSource.
 */
package me.twig.twigme.providers;

/**
 * To get the api response whose data holds cards or search results
 */

public class ApiResponseSource {
    public CardDataSource data;
}
