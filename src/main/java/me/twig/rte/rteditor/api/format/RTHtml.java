/*
 * Pairs the HTML format tag from RTText with a list of images, stored as given and returned
 * unchanged. The class holds no HTML string itself.
 */
package me.twig.rte.rteditor.api.format;

import java.util.List;

import me.twig.rte.rteditor.api.media.RTImage;

/**
 * An editor's rich text as HTML, with the local image files its img tags point at.
 */
public class RTHtml extends RTText {

    private final List<RTImage> images;

    public RTHtml(List<RTImage> images) {
        super(RTFormat.HTML);
        this.images = images;
    }

    public List<RTImage> getImages() {
        return images;
    }
}
