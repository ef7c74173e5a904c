/*
 * List of leaderboard rows; the initial empty list remains when data is absent.
 */
package ru.raldevan.android.Api.Model.LeaderBoard.List;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class LeaderBoardListResponse {

    @Expose
    public List<Leader> data = new ArrayList<>();
}
