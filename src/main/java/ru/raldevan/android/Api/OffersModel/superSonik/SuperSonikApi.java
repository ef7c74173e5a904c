/*
 * Outer SuperSonik reply whose single "response" key holds the Response body.
 */
package ru.raldevan.android.Api.OffersModel.superSonik;

import com.google.gson.annotations.Expose;

public class SuperSonikApi {

  @Expose
  public Response response;

}
