/*
 * An empty Serializable type with no fields or methods.
 */
package me.twig.twigme.models;

import java.io.Serializable;

public class SearchActionModel implements Serializable {
}
