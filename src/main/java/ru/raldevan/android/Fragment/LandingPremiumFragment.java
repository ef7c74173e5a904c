/*
 * Shows a full-screen premium landing page inside the main activity. getInstance stores the
 * purchase context and a screen context as arguments, defaulting the screen context to
 * "menu_premium" when it is null. Each of the three tappable areas pushes PremiumFragment with
 * both values, and the menu icon pops back. onStart hides the action bar, ad view and shadow and
 * removes the content padding; onStop restores them, showing the ad again only for non-premium
 * users. onResume shows the premium end date on the button and disables it when the user is
 * premium with a nonzero end time.
 */
package ru.raldevan.android.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.Util;

public class LandingPremiumFragment extends BaseFragment {

    ImageView menu;

    Button premium;

    public LandingPremiumFragment() {
    }

    public static Fragment getInstance(String purchaseContext, String context) {
        LandingPremiumFragment fragment = new LandingPremiumFragment();
        Bundle args = new Bundle();
        args.putString("purchaseContext", purchaseContext);
        args.putString("context", context == null ? "menu_premium" : context);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getPageID() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_premium, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        premium = (Button) view.findViewById(R.id.premium);


        menu = (ImageView) view.findViewById(R.id.menu);

        // Pops the back stack, returning to the fragment that was shown before this one.
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainFragmentActivity.getSupportFragmentManager().popBackStack();
            }
        });
        // prem_lin1, prem_lin2 and the premium button all open the same PremiumFragment with the
        // stored arguments.
        view.findViewById(R.id.prem_lin1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainFragmentActivity.switchContentStack(PremiumFragment.getInstance(getArguments().getString("purchaseContext"), getArguments().getString("context")));
            }
        });
        view.findViewById(R.id.prem_lin2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainFragmentActivity.switchContentStack(PremiumFragment.getInstance(getArguments().getString("purchaseContext"), getArguments().getString("context")));
            }
        });
        premium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainFragmentActivity.switchContentStack(PremiumFragment.getInstance(getArguments().getString("purchaseContext"), getArguments().getString("context")));
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();
        mainFragmentActivity.actionBar.setVisibility(View.GONE);
        mainFragmentActivity.adView.setVisibility(View.GONE);
        mainFragmentActivity.shadow.setVisibility(View.GONE);
        mainFragmentActivity.content_frame.setPadding(0, 0, 0, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hidden again here as well as in onStart, so the ad view stays hidden each time the page
        // resumes.
        mainFragmentActivity.adView.setVisibility(View.GONE);
        // A premium user with an end time of 0 keeps the default, enabled button.
        if (RaldevanApp.getCurrentUser().isPremium() && RaldevanApp.getCurrentUser().premium.to != 0) {
            premium.setText(getString(R.string.premium) + " " + getString(R.string.to) + " " + Util.getDate(RaldevanApp.getCurrentUser().premium.to));
            premium.setEnabled(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mainFragmentActivity.actionBar.setVisibility(View.VISIBLE);
        if (!RaldevanApp.getCurrentUser().isPremium())
            mainFragmentActivity.adView.setVisibility(View.VISIBLE);
        mainFragmentActivity.shadow.setVisibility(View.VISIBLE);
        // Puts back a top padding of the default action-bar height, so the content sits below the
        // bar that is shown again.
        mainFragmentActivity.content_frame.setPadding(0, (int) getResources().getDimension(R.dimen.abc_action_bar_default_height_material), 0, 0);
    }
}
