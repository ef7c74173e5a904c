/*
 * Shows an animated popup with a title and an optional image taken from the launching intent,
 * offering premium or a close. On opening it records the visit through PreferenceManagerUtils and
 * logs an analytics event. Every exit first plays slide_scale_in on the card while the backdrop
 * fades out over 200 ms, and acts only when that animation ends. Premium hands off to
 * MainFragmentActivity_ with a premium action. Close and back may instead open
 * BuyPremiumSmsActivity, once the stored value reaches 3 and the current user's country code is
 * RU.
 */
package ru.raldevan.android.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.AnalyticUtils;
import ru.raldevan.android.Util.PreferenceManagerUtils;

public class NewUserActivity extends FragmentActivity{
	
	/**
	 * layout is the card that slides in and out; background is the backdrop faded around it.
	 */
	LinearLayout layout,background;
	Button premium;
	CircleImageView image;
	TextView newTitle;
	TextView close;
	
	/**
	 * Application object, which supplies the app version for analytics and is the context used to
	 * start BuyPremiumSmsActivity.
	 */
	RaldevanApp app;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_user);
		
		app = (RaldevanApp)getApplicationContext();
		
		// Runs before any exit handler can call isOpenInstateOffer, so the value they compare with
		// 3 already reflects this opening.
		PreferenceManagerUtils.setOpenInstateOffer(this);
		
		AnalyticUtils.sendEvent(app.getAppVersion(), "RatePopularUser", "Open");
		
		layout = (LinearLayout)findViewById(R.id.layout);
		background = (LinearLayout)findViewById(R.id.background);
		premium = (Button) findViewById(R.id.premium);
		image = (CircleImageView) findViewById(R.id.image);
		newTitle = (TextView) findViewById(R.id.newTitle);
		close = (TextView) findViewById(R.id.newClose);
		
		// If the title extra is missing, the TextView shows empty text.
		newTitle.setText(getIntent().getStringExtra("title"));
		
		// The image loads only when an image extra is present; otherwise the view keeps its layout
		// default.
		if (getIntent().getStringExtra("image")!=null){
			Picasso.with(this)
	        .load(getIntent().getStringExtra("image"))
	        .into(image);
		}
		
		premium.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{

				AnalyticUtils.sendEvent(app.getAppVersion(), "RatePopularUser", "ClickPremium");

				// Exit sequence shared by all three exits: the card animates out while the
				// backdrop fades, then onAnimationEnd decides where to go.
				Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_scale_in);
				layout.startAnimation(anim);
				anim.setAnimationListener(new Animation.AnimationListener()
				{

					@Override
					public void onAnimationStart(Animation arg0)
					{
						AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
						alphaAnimation.setDuration(200);
						// fillAfter keeps the backdrop at alpha 0 once the 200 ms fade ends,
						// instead of snapping back to opaque while the card is still moving.
						alphaAnimation.setFillAfter(true);
						background.startAnimation(alphaAnimation);
					}

					@Override
					public void onAnimationEnd(Animation arg0)
					{
						// Hides the card so it stays off screen between the end of the animation
						// and the next activity appearing.
						layout.setVisibility(View.GONE);

						Intent intent = new Intent(NewUserActivity.this, MainFragmentActivity_.class);
						intent.setAction("ru.raldevan.android.ACTION_PREMIUM");
						// SINGLE_TOP lets a MainFragmentActivity_ already on top get the premium
						// action through onNewIntent instead of a new copy being created.
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
						// Finished after starting the next screen, so this popup leaves the back
						// stack.
						finish();

					}

					@Override
					public void onAnimationRepeat(Animation arg0)
					{
					}

				});
			
			}
		});
		
	close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				AnalyticUtils.sendEvent(app.getAppVersion(), "RatePopularUser", "Close");
				Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_scale_in);
				layout.startAnimation(anim);
				anim.setAnimationListener(new Animation.AnimationListener(){

					@Override
					public void onAnimationStart(Animation arg0) {
						AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
						alphaAnimation.setDuration(200);
						alphaAnimation.setFillAfter(true);
						background.startAnimation(alphaAnimation);	
					}

					@Override
					public void onAnimationEnd(Animation arg0) {
						layout.setVisibility(View.GONE);

						// Example: with a stored value of 2 closing only finishes; with 3 and a
						// country code of "ru" (compared case-insensitively) the SMS purchase
						// screen opens, receiving the same title, user_id and image extras.
						if (PreferenceManagerUtils.isOpenInstateOffer(app) >= 3) {
							if (RaldevanApp.getCurrentUser().country_code.equalsIgnoreCase("RU")) {
								Intent intent = new Intent(app, BuyPremiumSmsActivity.class);
								intent.putExtra("title", getIntent().getStringExtra("title"));
								intent.putExtra("user_id", getIntent().getStringExtra("user_id"));
								intent.putExtra("image", getIntent().getStringExtra("image"));
								// Needed because the start goes through the application context,
								// which has no activity task of its own.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								app.startActivity(intent);
							}
						}

						finish();
						// Zero transition resources turn off the system exit animation, since the
						// custom one has already played.
						overridePendingTransition(0, 0);
						
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}
					
				});

				
			}
		});
	
	// Entry animation: the backdrop fades from transparent to opaque over 700 ms while the card
	// plays slide_scale_out.
	AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
	alphaAnimation.setDuration(700);
	alphaAnimation.setFillAfter(true);
	background.startAnimation(alphaAnimation);	
	
	Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_scale_out);
	layout.startAnimation(anim);
	
	}
	
	@Override
	public void onBackPressed() {
		// Same exit as the close button, but logged as CloseBack, and the card is not set to GONE
		// first. super.onBackPressed is not called, so the activity closes only when the animation
		// ends.
		AnalyticUtils.sendEvent(app.getAppVersion(), "RatePopularUser", "CloseBack");
		Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_scale_in);
		layout.startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0)
			{
				AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
				alphaAnimation.setDuration(200);
				alphaAnimation.setFillAfter(true);
				background.startAnimation(alphaAnimation);
			}

			@Override
			public void onAnimationEnd(Animation arg0)
			{

				// Same gate as the close button: a stored value of at least 3 and the RU country
				// code.
				if (PreferenceManagerUtils.isOpenInstateOffer(app) >= 3) {
					if (RaldevanApp.getCurrentUser().country_code.equalsIgnoreCase("RU")) {
						Intent intent = new Intent(app, BuyPremiumSmsActivity.class);
						intent.putExtra("title", getIntent().getStringExtra("title"));
						intent.putExtra("user_id", getIntent().getStringExtra("user_id"));
						intent.putExtra("image", getIntent().getStringExtra("image"));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						app.startActivity(intent);
					}
				}

				finish();
				overridePendingTransition(0, 0);

			}

			@Override
			public void onAnimationRepeat(Animation arg0)
			{
			}
		});

	}
	
	
	

}
