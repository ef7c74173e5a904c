/*
 * Shows an animated popup that unlocks messaging the user named by the intent's user_id through an
 * offer wall. The premium button works in two stages, kept in open and timeOutApp. The first click
 * shows OfferWallCoinsDialog and stamps the time. onStart later unlocks the button if at least two
 * minutes have passed since that stamp. After that the button opens a dialog screen for the user
 * in the main activity, while close and back play a slide-and-fade exit before finishing.
 */
package ru.raldevan.android.Activities;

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

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.raldevan.android.Dialog.OfferWallCoinsDialog;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.Fragment.DialogFragment_;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.AnalyticUtils;

public class OfferActivity extends FragmentActivity{
	
	LinearLayout layout,background;
	Button premium;
	CircleImageView image;
	TextView newTitle;
	TextView close;
	
	RaldevanApp app;
	
	/**
	 * False until onStart sees that enough time has passed; it switches the premium button from
	 * showing the offer wall to opening the conversation.
	 */
	boolean open;
	/**
	 * Time of the latest offer-wall click in epoch milliseconds; 0 means the offer wall has not
	 * been opened in this instance.
	 */
	long timeOutApp;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offers_open);
		
		timeOutApp = 0;
		
		app = (RaldevanApp)getApplicationContext();
		
		AnalyticUtils.sendEvent(app.getAppVersion(), "RatePopularUserOffer", "Open");
		
		layout = (LinearLayout)findViewById(R.id.layout);
		background = (LinearLayout)findViewById(R.id.background);
		premium = (Button) findViewById(R.id.premium);
		image = (CircleImageView) findViewById(R.id.image);
		newTitle = (TextView) findViewById(R.id.newTitle);
		close = (TextView) findViewById(R.id.newClose);
		
		newTitle.setText(getIntent().getStringExtra("title"));
		
		if (getIntent().getStringExtra("image")!=null){
			Picasso.with(this)
	        .load(getIntent().getStringExtra("image"))
	        .into(image);
		}
		
		premium.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Before the unlock, each click shows the dialog again and resets timeOutApp,
				// which restarts the two-minute window.
				if(!open) {
					AnalyticUtils.sendEvent(app.getAppVersion(), "RatePopularUserOffer", "ClickOffer");
					
					OfferWallCoinsDialog offer = new OfferWallCoinsDialog();
					offer.show(getSupportFragmentManager(), "OfferWallDialog") ;
					
					timeOutApp = System.currentTimeMillis();
				} else {
					// Opens DialogFragment_ for the intent's user_id through the application's
					// mainActivity reference, then closes this popup.
					app.mainActivity.switchContentStack(DialogFragment_.builder().id(getIntent().getStringExtra("user_id")).build());
					
					finish();
				}
				
				
			}
		});
		
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				AnalyticUtils.sendEvent(app.getAppVersion(), "RatePopularUserOffer", "CloseOffer");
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
						// Keeps the card hidden between the end of the animation and the finish.
						layout.setVisibility(View.GONE);
						finish();
						// Turns off the system exit animation, since the custom one has already
						// played.
						overridePendingTransition(0, 0);
						
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {
					}
					
				});

				
			}
		});
	
	AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
	alphaAnimation.setDuration(700);
	alphaAnimation.setFillAfter(true);
	background.startAnimation(alphaAnimation);	
	
	Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_scale_out);
	layout.startAnimation(anim);
	
	}
	
	@Override
	public void onBackPressed() {
		// Logged as CloseBack; without a call to super, the activity finishes only after the exit
		// animation ends.
		AnalyticUtils.sendEvent(app.getAppVersion(), "RatePopularUserOffer", "CloseBack");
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
				finish();
				overridePendingTransition(0, 0);

			}

			@Override
			public void onAnimationRepeat(Animation arg0)
			{
			}
		});
	}
	
	
	@Override
	protected void onStart(){
		// Runs every time the activity becomes visible, including first launch, where timeOutApp
		// is 0 and nothing happens.
		super.onStart();

		// The user has spent at least two minutes in the offer wall: unlock writing a message
		if (timeOutApp != 0){
			// Example: clicked at time t, a return at t+90000 does nothing and keeps the stamp, so
			// a later return at t+130000 unlocks.
			if (System.currentTimeMillis()-timeOutApp >= 120000) {
				// The response and any failure are ignored; the button unlocks right after the
				// request is sent, without waiting for the reply.
				app.getApiService().postOpenUserOffer(getIntent().getStringExtra("user_id"), new Callback<Response>() {

					@Override
					public void success(Response arg0, Response arg1) {

					}

					@Override
					public void failure(RetrofitError e) {
						
					}
				});
				
				// open is set only here, so the unlock lasts for the life of this activity
				// instance.
				open = true;
				
				premium.setBackgroundResource(R.drawable.btn_dialog_offer_gray);
				premium.setText(R.string.writeMessage);
			}
		}
		
		
	}
	
	
	

}
