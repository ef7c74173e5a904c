/*
 * Image url with its integer width and height.
 */
package ru.raldevan.android.Api.OffersModel.superSonik;

import com.google.gson.annotations.Expose;

public class Image {

  @Expose
  public int width;

  @Expose
  public int height;

  @Expose
  public String url;

}
