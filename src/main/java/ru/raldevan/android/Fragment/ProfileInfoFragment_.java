package ru.raldevan.android.Fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.viewpagerindicator.CirclePageIndicator;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.raldevan.android.Api.Model.User.User;
import ru.raldevan.android.RaldevanApp_;
import ru.raldevan.android.R;
import ru.raldevan.android.Views.HorizontalListView;
import ru.raldevan.android.Views.ScrollViewExt;

/**
 * Subclass that binds the annotated views, injects the app instance and registers the broadcast
 * receiver. Build instances through builder() so that this wiring applies.
 */
public final class ProfileInfoFragment_ extends ProfileInfoFragment implements HasViews, OnViewChangedListener {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers its listener on whichever notifier is current. The swap makes it
        // register on this fragment's notifier, and the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Falls back to inflating fragment_profile_info when the base class supplies no view.
            contentView_ = inflater.inflate(R.layout.fragment_profile_info, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = RaldevanApp_.getInstance();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs only after the view exists, so the bound fields below become non-null before any
        // later use.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view that is missing from the layout leaves its field null.
        avatarHelper = ((LinearLayout) hasViews.findViewById(R.id.avatarHelper));
        addPhoto = ((ImageButton) hasViews.findViewById(R.id.addPhoto));
        avatarLayout = ((LinearLayout) hasViews.findViewById(R.id.avatarLayout));
        loginInstagram = ((Button) hasViews.findViewById(R.id.loginInstagram));
        indicator = ((CirclePageIndicator) hasViews.findViewById(R.id.indicator));
        city = ((TextView) hasViews.findViewById(R.id.city));
        sv = ((HorizontalScrollView) hasViews.findViewById(R.id.horizontalScrollView));
        instagramView = ((LinearLayout) hasViews.findViewById(R.id.instagramView));
        scrollView = ((ScrollViewExt) hasViews.findViewById(R.id.scrollView));
        giftsListView = ((HorizontalListView) hasViews.findViewById(R.id.giftsListview));
        photo = ((TextView) hasViews.findViewById(R.id.photo));
        pagerViewInstagram = ((ViewPager) hasViews.findViewById(R.id.pagerViewInstagram));
        gift = ((TextView) hasViews.findViewById(R.id.gift));
    }

    @Override
    @Subscribe
    public void initProfile(User user) {
        super.initProfile(user);
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, ProfileInfoFragment> {

        @Override
        public ProfileInfoFragment build() {
            // Builds this subclass, not the base class, so the view binding and receiver
            // registration take effect.
            ProfileInfoFragment_ fragment_ = new ProfileInfoFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

    private final IntentFilter intentFilter1_ = new IntentFilter();

    private final BroadcastReceiver addPhotoLoaderReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ProfileInfoFragment_.this.addPhotoLoader();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        intentFilter1_.addAction("UpdatePhotoStart");
        // The receiver stays registered with the host activity only while the fragment is
        // attached.
        getActivity().registerReceiver(addPhotoLoaderReceiver_, intentFilter1_);
    }

    @Override
    public void onDetach() {
        // Unregisters before super.onDetach, while getActivity() still returns the host it was
        // registered with.
        getActivity().unregisterReceiver(addPhotoLoaderReceiver_);
        super.onDetach();
    }
}
