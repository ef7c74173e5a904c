/*
 * Wraps one leaderboard Data entry found under the data key.
 */
package ru.raldevan.android.Api.Model.LeaderBoard;

import com.google.gson.annotations.Expose;

public class LeaderBoardResponse {

    @Expose
    public Data data;
}
