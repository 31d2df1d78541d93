/*
 * Declares an empty model class; it has no fields or methods.
 */
package me.twig.twigme.models;

public class CardCommentModel {
}
