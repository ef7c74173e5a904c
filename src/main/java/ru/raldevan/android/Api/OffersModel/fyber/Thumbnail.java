/*
 * Low- and high-resolution image strings for a Fyber offer's thumbnail.
 */
package ru.raldevan.android.Api.OffersModel.fyber;

import com.google.gson.annotations.Expose;

public class Thumbnail {

  @Expose
  public String lowres;
  @Expose
  public String hires;

}
