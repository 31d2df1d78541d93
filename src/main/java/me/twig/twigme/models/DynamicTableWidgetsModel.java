/*
 * Parses a response whose "data" object holds a HeaderWidgets array and a Rows array. Gson fills
 * the nested static class, and each level is null when its key is missing.
 */
package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

public class DynamicTableWidgetsModel {
    @SerializedName("data")
    private DynamicTableWidgetsData data;

    public DynamicTableWidgetsData getData() {
        return data;
    }

    public static class DynamicTableWidgetsData {
        @SerializedName("HeaderWidgets")
        private InputWidgetDataModel[] headerWidgets;
        /**
         * The keys are capitalised and Gson matches them case-sensitively, so a lower-case "rows"
         * key would leave this field null.
         */
        @SerializedName("Rows")
        private DynamicTableRowsModel[] dynamicTableRowsModel;

        public InputWidgetDataModel[] getHeaderWidgets() {
            return headerWidgets;
        }

        public DynamicTableRowsModel[] getDynamicTableRowsModel() {
            return dynamicTableRowsModel;
        }
    }
}
