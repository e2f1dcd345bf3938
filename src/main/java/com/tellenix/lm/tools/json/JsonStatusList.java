/*
 * Wraps a list of status items, each a category, status, detail text and numeric code, which
 * Jackson builds through the annotated constructor; toString prints the list's own text, so an
 * empty list shows as [].
 */
package com.tellenix.lm.tools.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

public class JsonStatusList {

    public static class JsonStatusItem {
        final String category;
        final String status;
        final String detail;
        final int code;

        /**
         * The category is read from the JSON property "creator" but written out through
         * getCategory as "category", so JSON produced from this class has no "creator" key; a
         * missing code arrives as 0 under Jackson's default handling of absent creator properties.
         */
        @JsonCreator
        public JsonStatusItem(@JsonProperty("creator") String category,
                              @JsonProperty("status") String status,
                              @JsonProperty("detail") String detail,
                              @JsonProperty("code") int code) {
            this.category = category;
            this.status = status;
            this.detail = detail;
            this.code = code;
        }

        public String getCategory() {
            return category;
        }

        public String getStatus() {
            return status;
        }

        public String getDetail() {
            return detail;
        }

        public int getCode() {
            return code;
        }

        @Override
        public String toString() {
            return new StringJoiner(", ", "{", "}")
                    .add("category='" + category + "'")
                    .add("status='" + status + "'")
                    .add("detail='" + detail + "'")
                    .add("code=" + code)
                    .toString();
        }
    }

    private List<JsonStatusItem> items = new ArrayList<>();

    @JsonProperty
    public List<JsonStatusItem> getItems() {
        return items;
    }

    public void setItems(List<JsonStatusItem> items) {
        this.items = items;
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
