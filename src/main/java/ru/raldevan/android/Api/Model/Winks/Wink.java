/*
 * Gson model of a wink with a numeric id, category and cost, plus an image string.
 */
package ru.raldevan.android.Api.Model.Winks;

import com.google.gson.annotations.Expose;

public class Wink {

  @Expose
  public int id;

  @Expose
  public int category;

  @Expose
  public int cost;

  @Expose
  public String image;

}
