/*
 * Reads a business_list array from JSON into entries that each give a business's name, tag id and
 * domain; entries have getters only.
 */
package me.twig.twigme.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MyBusinessListModel {
    @SerializedName("business_list")
    private List<MyBusinessList> businessList;

    public List<MyBusinessList> getBusinessList() {
        return businessList;
    }

    /**
     * Static, so Gson can build entries without an outer instance.
     */
    public static class MyBusinessList {
        @SerializedName("businessName")
        private String businessName;
        @SerializedName("businessTagID")
        private String businessTagID;
        @SerializedName("businessDomain")
        private String businessDomain;

        public String getBusinessName() {
            return businessName;
        }

        public String getBusinessTagID() {
            return businessTagID;
        }

        public String getBusinessDomain() {
            return businessDomain;
        }
    }
}
