/*
 * Stores a format chosen at construction and returns it. RTHtml passes HTML through this
 * constructor.
 */
package me.twig.rte.rteditor.api.format;

/**
 * An editor's rich text in one format.
 */
public class RTText {

    private final RTFormat format;

    public RTText(RTFormat format) {
        this.format = format;
    }

    public RTFormat getFormat() {
        return format;
    }
}
