/*
 * Binds PeopleFragment's five view fields to the views with matching ids in a given source, and
 * clears them again on reset. Each lookup goes through findRequiredView, whose description string
 * names the field for its error, and then castView, which casts the found view to the field's
 * declared type.
 */
package ru.raldevan.android.Fragment;

import android.view.View;

import butterknife.ButterKnife;

import ru.raldevan.android.R;

public class PeopleFragment$$ViewInjector<T extends ru.raldevan.android.Fragment.PeopleFragment> implements butterknife.ButterKnife.Injector<T> {
    @Override public void inject(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The refresh id is bound to the swipe layout field, not to a button.
        view = finder.findRequiredView(source, R.id.refresh, "field 'mSwipeRefreshLayout'");
        target.mSwipeRefreshLayout = finder.castView(view, R.id.refresh, "field 'mSwipeRefreshLayout'");
        view = finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
        target.recyclerView = finder.castView(view, R.id.recyclerView, "field 'recyclerView'");
        view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
        target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
        view = finder.findRequiredView(source, R.id.topListLinearLayout, "field 'topListLinearLayout'");
        target.topListLinearLayout = finder.castView(view, R.id.topListLinearLayout, "field 'topListLinearLayout'");
        view = finder.findRequiredView(source, R.id.refreshConnection, "field 'refreshConnection'");
        target.refreshConnection = finder.castView(view, R.id.refreshConnection, "field 'refreshConnection'");
    }

    /**
     * Sets every bound field back to null so the fragment stops holding views that are gone.
     */
    @Override public void reset(T target) {
        target.mSwipeRefreshLayout = null;
        target.recyclerView = null;
        target.progressBar = null;
        target.topListLinearLayout = null;
        target.refreshConnection = null;
    }
}
