/*
 * Wraps the Funnels object found under the response's "data" key.
 */
package ru.raldevan.android.Api.Model.funnels;

import com.google.gson.annotations.Expose;

public class FunnelsResponse {

  @Expose
  public Funnels data;

}
