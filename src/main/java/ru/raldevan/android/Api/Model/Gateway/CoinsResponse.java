/*
 * Payment gateway reply that returns the created order id from order_id.
 */
package ru.raldevan.android.Api.Model.Gateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CoinsResponse {
    @Expose
    @SerializedName("order_id")
    public String orderId;
}
