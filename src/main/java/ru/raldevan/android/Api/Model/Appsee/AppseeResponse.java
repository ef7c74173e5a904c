/*
 * Response flag telling whether the appsee_init setting is switched on.
 */
package ru.raldevan.android.Api.Model.Appsee;

import com.google.gson.annotations.Expose;

public class AppseeResponse {

    @Expose
    public boolean appsee_init;
}
