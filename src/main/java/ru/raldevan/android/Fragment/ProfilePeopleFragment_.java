package ru.raldevan.android.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.raldevan.android.RaldevanApp_;
import ru.raldevan.android.R;
import ru.raldevan.android.Views.HorizontalListView;

/**
 * Subclass of ProfilePeopleFragment that fills in arguments, views and the profile-update
 * receiver. Create it through builder() so the arguments bundle is set.
 */
@Deprecated
public final class ProfilePeopleFragment_
    extends ProfilePeopleFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * The builder writes these keys and injectFragmentArguments_ reads them back. Renaming a key
     * on one side only means the value is never read.
     */
    public final static String URL_ARG = "url";
    public final static String USER_ID_ARG = "user_id";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Calls receiveProfile() for each "PROFILE_UPDATE" broadcast, but only while the fragment is
     * between onStart and onStop.
     */
    private final BroadcastReceiver receiveProfileReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            receiveProfile();
        }

    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so the registerOnViewChangedListener call inside init_
        // lands on it. The previous notifier is put back afterwards so other fragments are not
        // affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so url, user_id and app are already set when the parent's
        // onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView and after onDestroyView there is no view tree, so this returns null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is used when it returns one. The layout is inflated only when the
        // parent returns null.
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_people_profile, container, false);
        }
        return this.contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super, so findViewById returns null once the view is gone.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        app = RaldevanApp_.getInstance();
        // The only action the receiver listens for.
        intentFilter1_.addAction("PROFILE_UPDATE");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds the view fields only after the parent's onViewCreated, when the view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for an id absent from the layout, and that null is stored as
        // is.
        city = ((TextView) hasViews.findViewById(R.id.city));
        pointer = ((TextView) hasViews.findViewById(R.id.pointer));
        profileNameView = ((TextView) hasViews.findViewById(R.id.profileNameView));
        profilePremiumMarker = ((ImageView) hasViews.findViewById(R.id.profilePremiumMarker));
        thumbsListView = ((HorizontalListView) hasViews.findViewById(R.id.thumbsListview));
        imageGift = ((ImageView) hasViews.findViewById(R.id.imageGift));
        location = ((TextView) hasViews.findViewById(R.id.location));
        profileWriteMessageButton = ((ImageButton) hasViews.findViewById(R.id.profileWriteMessageButton));
        onlineView = ((ImageView) hasViews.findViewById(R.id.onlineView));
        profileAgeView = ((TextView) hasViews.findViewById(R.id.profileAgeView));
        giftsListView = ((HorizontalListView) hasViews.findViewById(R.id.giftsListview));
        contentView = ((ViewPager) hasViews.findViewById(R.id.contentView));
        gift = ((TextView) hasViews.findViewById(R.id.gift));
        // Runs last, after every view field above has been assigned.
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no arguments, or a missing key, url and user_id keep their current values.
        if (args_!= null) {
            if (args_.containsKey(URL_ARG)) {
                url = args_.getString(URL_ARG);
            }
            if (args_.containsKey(USER_ID_ARG)) {
                user_id = args_.getString(USER_ID_ARG);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, keeping the pair balanced.
        // Unregistering a receiver that is not registered throws IllegalArgumentException.
        getActivity().registerReceiver(receiveProfileReceiver_, intentFilter1_);
    }

    @Override
    public void onStop() {
        getActivity().unregisterReceiver(receiveProfileReceiver_);
        super.onStop();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, ProfilePeopleFragment>
    {


        @Override
        public ProfilePeopleFragment build() {
            ProfilePeopleFragment_ fragment_ = new ProfilePeopleFragment_();
            // The builder's bundle is passed as is, so injectFragmentArguments_ sees exactly the
            // keys set by url() and user_id().
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ url(String url) {
            args.putString(URL_ARG, url);
            return this;
        }

        public FragmentBuilder_ user_id(String user_id) {
            args.putString(USER_ID_ARG, user_id);
            return this;
        }

    }

}
