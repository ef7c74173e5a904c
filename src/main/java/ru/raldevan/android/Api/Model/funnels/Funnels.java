/*
 * Two flags read from "new_message" and "fast_speak"; when a key is absent they stay true and
 * false.
 */
package ru.raldevan.android.Api.Model.funnels;

import com.google.gson.annotations.SerializedName;

public class Funnels {

  @SerializedName("new_message")
  public boolean newMessage = true;
  @SerializedName("fast_speak")
  public boolean fastSpeak = false;

}
