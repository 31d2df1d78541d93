/*
 * Wraps a single file path. The name, extension and size are worked out from that path on every
 * call, so they reflect the file as it is when asked.
 */
package me.twig.rte.rteditor.api.media;

import org.apache.commons.io.FilenameUtils;

import java.io.File;

import me.twig.rte.rteditor.api.format.RTFormat;

/**
 * An image of the editor: a file on the device, which the HTML names in an img tag's src.
 */
public class RTImage {

    private final String filePath;

    public RTImage(String filePath) {
        this.filePath = filePath;
    }

    /**
     * The path as the given format writes it; in HTML it is the plain file path.
     */
    public String getFilePath(RTFormat format) {
        // The same stored path is returned whatever format is passed.
        return filePath;
    }

    public String getFileName() {
        return FilenameUtils.getName(filePath);
    }

    public String getFileExtension() {
        return FilenameUtils.getExtension(filePath);
    }

    /**
     * The file's size in bytes.
     */
    public long getSize() {
        // File.length gives 0 for a missing file, so a deleted image reports size 0 rather than
        // throwing.
        return new File(filePath).length();
    }
}
