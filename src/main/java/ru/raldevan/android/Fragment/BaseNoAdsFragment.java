/*
 * Base class for screens hosted by MainFragmentActivity that need paging, toast and log helpers,
 * but no ads, profile refresh, warning screen or photo handling. On creation it caches the
 * application context, the host activity and the current user, and it resets the paging window. It
 * registers with the event bus while started, cancels Picasso loads tagged with the context on
 * stop, and clears view bindings when the view is destroyed.
 */
package ru.raldevan.android.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import java.util.NoSuchElementException;

import org.androidannotations.annotations.EFragment;

import ru.raldevan.android.Activities.MainFragmentActivity;
import ru.raldevan.android.Api.Model.User.User;
import ru.raldevan.android.RaldevanApp;

@EFragment
public abstract class BaseNoAdsFragment extends Fragment {
    private static final String TAG = BaseNoAdsFragment.class.getSimpleName();

    RaldevanApp app;
    Context context;

    MainFragmentActivity mainFragmentActivity;
    User owner;

    /**
     * With the defaults, restoreOffsetLimit yields offset 0 and limit 15, and each incrementPage
     * advances offset by 15.
     */
    public int startOffset = 0;
    public int offset;
    public int startLimit = 15;
    public int limit;

    public boolean refresh = false;
    public boolean loadmore = true;
    public boolean inprogress = false;
    public boolean isupdate = false;
    public boolean listisempty = false;
    public Boolean UPDATE_USER_DATA = true;

    public abstract int getPageID();

    public void restoreOffsetLimit() {
        offset = startOffset;
        limit = startLimit;
    }

    public void setupWindow(int startOffset, int startLimit) {
        this.startOffset = startOffset;
        this.startLimit = startLimit;
        restoreOffsetLimit();
    }

    public void incrementPage() {
        offset += limit;
    }

    public void toast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public void toast(int id) {
        Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
    }

    public void dlog(String tag, String log) {
    }


    public void ilog(String tag, String log) {
        Log.i(tag, log);
    }

    public void elog(String tag, String log) {
        Log.e(tag, log);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both fields hold the application context, so toasts do not depend on the activity that
        // is currently attached.
        app = (RaldevanApp) getActivity().getApplicationContext();
        context = getActivity().getApplicationContext();

        mainFragmentActivity = (MainFragmentActivity) getActivity();
        owner = RaldevanApp.getCurrentUser();
        restoreOffsetLimit();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so events arrive only while the fragment is started.
        RaldevanApp.BUS.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        RaldevanApp.BUS.unregister(this);
        try {
            // A NoSuchElementException thrown while cancelling is ignored.
            Picasso.with(context).cancelTag(context);
        } catch (NoSuchElementException ignored) {
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }
}
