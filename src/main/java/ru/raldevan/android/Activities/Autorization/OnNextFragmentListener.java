package ru.raldevan.android.Activities.Autorization;

public interface OnNextFragmentListener {
    void nextFragment();
}
