/*
 * Gson model of premium status: an enabled flag and a to string.
 */
package ru.raldevan.android.Api.Model.Visitors;

import com.google.gson.annotations.Expose;

public class Premium {

  @Expose
  public String to;

  @Expose
  public Boolean enabled;

}
