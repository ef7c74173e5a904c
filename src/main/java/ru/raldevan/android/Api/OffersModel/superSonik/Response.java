/*
 * Body of a SuperSonik reply: error code and message, a segment count, the offer list, and the
 * paging numbers total, items and page.
 */
package ru.raldevan.android.Api.OffersModel.superSonik;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Response {

  @Expose
  public int errorCode;

  @Expose
  public String errorMessage;

  @Expose
  public int iPhoneSegmentCount;

  @Expose
  public List<Offer> offers = new ArrayList<>();

  @Expose
  public int total;

  @Expose
  public int items;

  @Expose
  public int page;

}
