/*
 * Says how to show a table row as a card: which columns give the title, subtitle, description and
 * up-front widgets, which columns become coloured tags, and whether the card can be clicked
 * through.
 */
package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

/**
 * Column numbers are 1-based.
 */
public class TableRowAsCardDetailsModel {
    /**
     * For example, [1, 3] takes the first and third columns, at indexes 0 and 2 of a zero-based
     * row.
     */
    @SerializedName("titleCols")
    private int[] titleCols;
    @SerializedName("subtitleCols")
    private int[] subtitleCols;
    @SerializedName("desc")
    private int[] desc;
    @SerializedName("tags")
    private TableCardTags[] tags;
    @SerializedName("upFrontWidgetsCols")
    private int[] upFrontWidgetsCols;
    /**
     * False when the key is absent.
     */
    @SerializedName("clickThrough")
    private boolean clickThrough;

    public int[] getTitleCols() {
        return titleCols;
    }

    public int[] getSubtitleCols() {
        return subtitleCols;
    }

    public int[] getDesc() {
        return desc;
    }

    public TableCardTags[] getTags() {
        return tags;
    }

    public int[] getUpFrontWidgetsCols() {
        return upFrontWidgetsCols;
    }

    public boolean isClickThrough() {
        return clickThrough;
    }

    /**
     * The -1 initializer survives deserialization because the class has an implicit no-argument
     * constructor, which Gson calls before filling the fields.
     */
    public static class TableCardTags {
        /**
         * -1 when the key is absent.
         */
        @SerializedName("column")
        private int column = -1;
        @SerializedName("colorDetails")
        private TableTagsColorDetails[] colorDetails;

        public int getColumn() {
            return column;
        }

        public TableTagsColorDetails[] getColorDetails() {
            return colorDetails;
        }
    }

    /**
     * Maps one cell value to the colour string its tag takes.
     */
    public static class TableTagsColorDetails {
        @SerializedName("value")
        private String value;
        @SerializedName("color")
        private String color;

        public String getValue() {
            return value;
        }

        public String getColor() {
            return color;
        }
    }
}
