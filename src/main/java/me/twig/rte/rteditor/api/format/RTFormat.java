/*
 * Lists the rich-text formats that RTText and RTImage take, with HTML as the single value.
 */
package me.twig.rte.rteditor.api.format;

/**
 * The formats an editor's rich text is read in. The app reads HTML only.
 */
public enum RTFormat {
    HTML
}
