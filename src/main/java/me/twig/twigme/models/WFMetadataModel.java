/*
 * Reads metadata from JSON: a tags object holding task, estimate and estimatesTag strings, and a
 * tagsObjectKey string.
 */
package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

public class WFMetadataModel {
    @SerializedName("tags")
    private Tags tags;
    @SerializedName("tagsObjectKey")
    private String tagsObjectKey;

    public Tags getTags() {
        return tags;
    }

    public String getTagsObjectKey() {
        return tagsObjectKey;
    }

    public static class Tags {
        @SerializedName("task")
        private String task;
        @SerializedName("estimate")
        private String estimate;
        /**
         * Public with no getter, unlike task and estimate, so callers read the field directly.
         */
        @SerializedName("estimatesTag")
        public String estimatesTag;

        public String getTask() {
            return task;
        }

        public String getEstimate() {
            return estimate;
        }
    }
}
