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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.squareup.otto.Subscribe;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.raldevan.android.Api.Model.Dialog.DataDialog;
import ru.raldevan.android.RaldevanApp_;
import ru.raldevan.android.Fragment.model.Profile;
import ru.raldevan.android.R;

@Deprecated
public final class DialogFragment_
        extends DialogFragment
        implements HasViews, OnViewChangedListener {

    public static final String THREAD_TYPE_ARG = "thread_type";
    public static final String ID_ARG = "id";
    public static final String PROFILE_ARG = "profile";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final IntentFilter intentFilter1_ = new IntentFilter();
    private final BroadcastReceiver receiveMessageReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            receiveMessage(intent);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        getActivity().registerReceiver(receiveMessageReceiver_, intentFilter1_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        return (contentView_ == null ? null : contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_dialog, container, false);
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
        injectFragmentArguments_();
        app = RaldevanApp_.getInstance();
        intentFilter1_.addAction("ru.raldevan.android.ACTION_DIALOG");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        title = (TextView) hasViews.findViewById(R.id.title);
        textAds = (TextView) hasViews.findViewById(R.id.textAds);
        progressBar = (ProgressBar) hasViews.findViewById(R.id.progressBar);
        profilePhoto = (CircleImageView) hasViews.findViewById(R.id.profilePhoto);
        tab = (PagerSlidingTabStrip) hasViews.findViewById(R.id.tab);
        pager = (ViewPager) hasViews.findViewById(R.id.viewPager1);
        emptyDialog = (RelativeLayout) hasViews.findViewById(R.id.emptyDialog);
        firstImage = (ImageView) hasViews.findViewById(R.id.firstImage);
        topListLinearLayout = (LinearLayout) hasViews.findViewById(R.id.topListLinearLayout);
        refreshConnection = (LinearLayout) hasViews.findViewById(R.id.refreshConnection);
        listView = (ListView) hasViews.findViewById(R.id.listView);
        imageAds = (CircleImageView) hasViews.findViewById(R.id.imageAds);
        text = (TextView) hasViews.findViewById(R.id.text);
        acceptAds = (Button) hasViews.findViewById(R.id.acceptAds);
        attachView = (RelativeLayout) hasViews.findViewById(R.id.attachView);
        titleAds = (TextView) hasViews.findViewById(R.id.titleAds);
        messageInputView = (EditText) hasViews.findViewById(R.id.messageInputView);
        View view = hasViews.findViewById(R.id.refreshConnectionButton);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    refreshConnectionButton();
                }
            });
        }
        view = hasViews.findViewById(R.id.addButton);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    addButton();
                }
            });
        }
        view = hasViews.findViewById(R.id.sendGift);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    sendGift();
                }
            });
        }
        view = hasViews.findViewById(R.id.sendButton);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    sendButton();
                }
            });
        }
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(THREAD_TYPE_ARG)) {
                thread_type = args_.getInt(THREAD_TYPE_ARG);
            }
            if (args_.containsKey(ID_ARG)) {
                id = args_.getString(ID_ARG);
            }
            if (args_.containsKey(PROFILE_ARG)) {
                profile = ((Profile) args_.getSerializable(PROFILE_ARG));
            }
        }
    }

    @Override
    @Subscribe
    public void success(DataDialog dataMessage) {
        super.success(dataMessage);
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(this.receiveMessageReceiver_);
        super.onDestroy();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, DialogFragment> {

        @Override
        public DialogFragment build() {
            DialogFragment_ fragment_ = new DialogFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ thread_type(int thread_type) {
            args.putInt(THREAD_TYPE_ARG, thread_type);
            return this;
        }

        public FragmentBuilder_ id(String id) {
            args.putString(ID_ARG, id);
            return this;
        }

        public FragmentBuilder_ profile(Profile profile) {
            args.putSerializable(PROFILE_ARG, profile);
            return this;
        }
    }
}
