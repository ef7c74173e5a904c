/*
 * Payment gateway reply holding an order status as text.
 */
package ru.raldevan.android.Api.Model.Gateway;

import com.google.gson.annotations.Expose;

public class StatusResponse {
    @Expose
    public String status;
}
