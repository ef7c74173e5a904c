package ru.raldevan.android.Api.Model.Counters;

/**
 * Per-section unread and activity counts for the user, with coins read as text.
 */
public class Counters {
    public int mutual;
    public int visitors;
    public int liked;
    public int admittedlove;
    public int dialogs;
    public int threads;
    public int rated;
    public String coins;
}
