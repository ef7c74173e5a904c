/*
 * App details from a Fyber response: a numeric appid, language and country, with app_name,
 * virtual_currency and support_url mapped to camelCase fields.
 */
package ru.raldevan.android.Api.OffersModel.fyber;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Information {

  @Expose
  public int appid;
  @Expose
  public String language;
  @Expose
  @SerializedName("app_name")
  public String appName;
  @Expose
  public String country;
  @Expose
  @SerializedName("virtual_currency")
  public String virtualCurrency;
  @Expose
  @SerializedName("support_url")
  public String supportUrl;

}
