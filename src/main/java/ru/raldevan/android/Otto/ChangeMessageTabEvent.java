/*
 * Event object carrying a single showAnonym flag, fixed at construction.
 */
package ru.raldevan.android.Otto;

public class ChangeMessageTabEvent {
    public boolean showAnonym;

    public ChangeMessageTabEvent(boolean showAnonym) {
        this.showAnonym = showAnonym;
    }
}
