/*
 * Gson model holding a photo's picture and thumb strings.
 */
package ru.raldevan.android.Api.Model.Visitors;

import com.google.gson.annotations.Expose;

public class Photo {

  @Expose
  public String picture;

  @Expose
  public String thumb;

}
