/*
 * Parses one product description from the store's JSON into its id, title and price text, and tags
 * it with the item type the caller passes; nothing changes after the constructor.
 */
package ru.raldevan.android.inappbillingv3.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the store describes it: its id, title and price text for the buyer's country.
 */
public class SkuDetails {

    private final String itemType;
    private final String sku;
    private final String title;
    private final String price;

    public SkuDetails(String itemType, String json) throws JSONException {
        JSONObject details = new JSONObject(json);
        this.itemType = itemType;
        // optString gives an empty string instead of throwing when a key is absent, so only JSON
        // that cannot be parsed makes the constructor throw.
        this.sku = details.optString("productId");
        this.title = details.optString("title");
        this.price = details.optString("price");
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + sku + " " + title + " " + price;
    }
}
