/*
 * Gson maps this class to and from JSON with underscored keys: an upload URL and method, and a
 * list of FileDetails, one per file. Each FileDetails holds a media string, a local flag, the
 * type, extension and size as text, and a compressed flag; media is the only value with a setter.
 */
package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The value a file widget stores while its files wait on the device for the offline sync.
 */
public class FileUploadOfflineFilesModel {
    /**
     * The key is spelled upload_Url with a capital U, unlike upload_url_method, and Gson matches
     * case exactly.
     */
    @SerializedName("upload_Url")
    private String uploadUrl;
    @SerializedName("upload_url_method")
    private String uploadUrlMethod;
    /**
     * The getter returns this list itself, which is null when the key is absent, so changes to the
     * list or to its entries change this model.
     */
    @SerializedName("upload_file_element_with_offline_upload_files")
    private ArrayList<FileDetails> uploadFileElementWithOfflineUploadFiles;

    public String getUploadUrl() {
        return uploadUrl;
    }

    public String getUploadUrlMethod() {
        return uploadUrlMethod;
    }

    public ArrayList<FileDetails> getUploadFileElementWithOfflineUploadFiles() {
        return uploadFileElementWithOfflineUploadFiles;
    }

    public static class FileDetails {
        /**
         * A local file: URI until the file is uploaded, then the server URL of the file.
         */
        @SerializedName("media")
        private String media;
        /**
         * setMedia leaves this flag alone and the flag has no setter, so it keeps its parsed value
         * whatever media later holds.
         */
        @SerializedName("media_local")
        private boolean mediaLocal;
        @SerializedName("media_type")
        private String mediaType;
        @SerializedName("media_ext")
        private String mediaExt;
        /**
         * Kept as text; Gson also accepts a JSON number here and stores the number's literal text.
         */
        @SerializedName("media_size")
        private String mediaSize;
        @SerializedName("media_compressed")
        private boolean mediaCompressed;

        public String getMedia() {
            return media;
        }

        public void setMedia(String media) {
            this.media = media;
        }

        public boolean isMediaLocal() {
            return mediaLocal;
        }

        public String getMediaType() {
            return mediaType;
        }

        public String getMediaExt() {
            return mediaExt;
        }

        public String getMediaSize() {
            return mediaSize;
        }

        public boolean getMediaCompressed() {
            return mediaCompressed;
        }
    }
}
