/*
 * Gson model of a city with string id and name.
 */
package ru.raldevan.android.Api.Model.Visitors;

import com.google.gson.annotations.Expose;

public class City {

  @Expose
  public String id;

  @Expose
  public String name;

}
