/*
 * Runs the settings screen: a radio group choosing one of four notification codes, a keep-login
 * checkbox, and buttons for saving, logging out, sharing, rating and the about page. The codes 0,
 * 2, 3 and 4 map to notif_all, notif_gen, notif_hour and notif_day. The screen first shows the
 * code cached in shared preferences, then the server's value if its reply arrives while the
 * fragment is attached. Saving sends the checked code to the server and caches it only after
 * success. Logging out clears stored user data, cached fragments, push registration and cookies
 * before opening the login screen.
 */
package ru.raldevan.android.Fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.raldevan.android.Activities.AboutActivity_;
import ru.raldevan.android.Activities.Autorization.LoginEmailActivity_;
import ru.raldevan.android.Api.Model.Settings.DataSettings;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.AnalyticUtils;
import ru.raldevan.android.Util.Constants;
import ru.raldevan.android.Util.PreferenceManagerUtils;
import ru.raldevan.android.Util.UtilGCM;

@EFragment
public class SettingsFragment extends BaseFragment {
	@App
	RaldevanApp app;

	static final String TAG = SettingsFragment.class.getSimpleName();

	@InjectView(R.id.avatar) CircleImageView avatar;
	@InjectView(R.id.radioGroup) RadioGroup radioGroup;
	@InjectView(R.id.notif_all) RadioButton notif_all;
	@InjectView(R.id.notif_day) RadioButton notif_day;
	@InjectView(R.id.notif_hour) RadioButton notif_hour;
	@InjectView(R.id.notif_gen) RadioButton notif_gen;
	@InjectView(R.id.logOut) CheckBox logOut;

	/**
	 * One instance is kept for the process: getInstance creates the generated SettingsFragment_
	 * subclass on the first call and returns that same object afterwards.
	 */
	private static Fragment fragment;
	public static Fragment getInstance() {
		if (fragment == null) {
			fragment = new SettingsFragment_();
		}
		return fragment;
	}

	int notificationSetting;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings, container, false);
		ButterKnife.inject(this, view);

		UPDATE_USER_DATA = false;

		// A missing key yields 0, which selects notif_all.
		notificationSetting = app.getSharedPreferences().getInt("NOTIFICATION_SETTINGS", 0);

		// Only on API level 15 do the buttons get extra left padding; the CheckBox overload
		// handles logOut.
		if (Build.VERSION.SDK_INT == 15) {
			setPadding(notif_all);
			setPadding(notif_day);
			setPadding(notif_hour);
			setPadding(notif_gen);
			setPadding(logOut);
		}

		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mainFragmentActivity.headerTextView.setText(getString(R.string.settings));

		// Shows the cached code at once; the server reply below can replace it on screen but is
		// not written back to preferences.
		initNotificationRadioButtons(notificationSetting);

		if (RaldevanApp.getCurrentUser().photo != null && RaldevanApp.getCurrentUser().photo.picture != null) {
			Picasso.with(app).load(RaldevanApp.getCurrentUser().photo.picture).into(avatar);
		}

		app.getApiService().getSettings(new Callback<DataSettings>() {
			@Override
			public void success(DataSettings dataSettings, Response response) {

				// isAdded stops the callback from touching views after the fragment has left its
				// activity; a null body or null data leaves the cached choice shown.
				if (isAdded() && dataSettings != null && dataSettings.data != null) {
					initNotificationRadioButtons(Integer.valueOf(dataSettings.data.disabledNotifications));
				}
			}

			@Override
			public void failure(RetrofitError error) {
			}
		});

		logOut.setChecked(PreferenceManagerUtils.isCheckLogin(getActivity()));
		logOut.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferenceManagerUtils.saveCheckLogin(getActivity(), isChecked);

			}
		});
	}

	private void initNotificationRadioButtons(int disabledNotifications) {
		// Any other code, such as 1, leaves the buttons as they are.
		switch (disabledNotifications) {
		case 0:
			notif_all.setChecked(true);
			break;
		case 2:
			notif_gen.setChecked(true);
			break;
		case 3:
			notif_hour.setChecked(true);
			break;
		case 4:
			notif_day.setChecked(true);
			break;
		}
	}

	private void setPadding(RadioButton radioButton)
	{
		// Adds 25 dp plus 25 px on the left: at density 2.0 that is 25*2+25 = 75 px, and at 1.5 it
		// is 62.5, truncated to 62.
		float scale = getResources().getDisplayMetrics().density;
		radioButton.setPadding(radioButton.getPaddingLeft() + (int) ((25.0f * scale) + 25.0f), radioButton.getPaddingTop(),
				radioButton.getPaddingRight(), radioButton.getPaddingBottom());
	}

	private void setPadding(CheckBox checkBox)
	{
		float scale = getResources().getDisplayMetrics().density;
		checkBox.setPadding(checkBox.getPaddingLeft() + (int) ((25.0f * scale) + 25.0f), checkBox.getPaddingTop(),
				checkBox.getPaddingRight(), checkBox.getPaddingBottom());
	}

	public void saveNotificationsSettings(int radioButtonId) {

		int number = 0;

		// An id matching no case, such as -1 when nothing is checked, keeps number at 0 and so
		// saves the same code as notif_all.
		switch (radioButtonId) {
		case R.id.notif_all:
			number = 0;
			break;
		case R.id.notif_gen:
			number = 2;
			break;
		case R.id.notif_hour:
			number = 3;
			break;
		case R.id.notif_day:
			number = 4;
			break;
		}
		// Copied into a final local so the anonymous callback can read it.
		final int finalNumber = number;
		// The code goes to the server as a string; for example, 3 becomes "3".
		app.getApiService().setSettings("" + number, new Callback<DataSettings>() {
			@Override
			public void success(DataSettings dataSettings, Response response) {
				SharedPreferences preferences = app.getSharedPreferences();
				// Cached only after the server accepts it, so the next onCreateView shows the
				// confirmed code; commit writes synchronously.
				preferences.edit().putInt("NOTIFICATION_SETTINGS", finalNumber).commit();
				Toast.makeText(app.getApplicationContext(), R.string.settingsUpdated, Toast.LENGTH_LONG).show();
			}

			@Override
			public void failure(RetrofitError error) {
				Toast.makeText(app.getApplicationContext(), R.string.errorRetrying, Toast.LENGTH_LONG).show();
			}
		});

	}

	@Click void saveButton() {
		int checkedId = radioGroup.getCheckedRadioButtonId();
		// The reply tells by a toast whether the settings were saved.
		saveNotificationsSettings(checkedId);
	}

	@Click void changeProfileButton() {
		// sent while the session's token still goes with each request
		app.getApiService().unregisterGCM(RaldevanApp.callback);
		PreferenceManagerUtils.saveLogin(getActivity(), false);
		PreferenceManagerUtils.saveUserCounter(getActivity(), null);
		PreferenceManagerUtils.saveUserProfile(getActivity(), null);
		PreferenceManagerUtils.saveTopList(context, null);

		// Dropping the cached instances makes the next session build these screens afresh instead
		// of reusing the ones created for this login.
		VisitorsFragment.deleteInstance();
		MutualSympathiesFragment.deleteInstance();
		LikedMeFragment.deleteInstance();
		ILikeFragment.deleteInstance();
		MessageTabsFragment.deleteInstance();
		MessageAllFragment.deleteInstance();
		MessageAnonymFragment.deleteInstance();

		unregisterGCM();

		// An empty id is stored in place of the old registration.
		UtilGCM.storeRegistrationId(getActivity(), "");

		app.persistentCookieStore.removeAll();

		Intent intent = new Intent(getActivity(), LoginEmailActivity_.class);
		startActivity(intent);
		// Finishing the activity keeps the user from going back into the logged-out screens.
		getActivity().finish();

	}

	/**
	 * AndroidAnnotations runs this on a background thread, so the blocking unregister call stays
	 * off the main thread; any exception is only printed.
	 */
	@Background public void unregisterGCM()
	{
		try {
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
			gcm.unregister();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	@Click void aboutButton() {
		Intent intent = new Intent(getActivity(), AboutActivity_.class);
		startActivity(intent);
	}

	@Click void shareButton() {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		String shareBody = getResources().getString(R.string.appShare)
		+ " https://play.google.com/store/apps/details?id=ru.raldevan.android&referrer=utm_source%3DinAppShare";
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		// Request code 345 is matched in onActivityResult to log whether the share finished.
		startActivityForResult(Intent.createChooser(sharingIntent, getResources().getString(R.string.shareWith)), 345);
	}

	@Click void voteButton() {
		try {
			// Same store fallback as the rate dialog, but with the package name written out and a
			// plain http web link.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=ru.raldevan.android")));
		} catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
			.parse("http://play.google.com/store/apps/details?id=ru.raldevan.android")));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 345:
			// RESULT_OK logs the share label; any other result code logs the label with "Cancel"
			// appended.
			if (resultCode == Activity.RESULT_OK) {
				AnalyticUtils.sendEvent(app.getAppVersion(), "Settings", Constants.LABEL_SETTINGS_SHARE_APP);
			} else {
				AnalyticUtils.sendEvent(app.getAppVersion(), "Settings", Constants.LABEL_SETTINGS_SHARE_APP + "Cancel");
			}

		}
	}

	@Override
	public int getPageID() {
		return Constants.PAGE_ID_SETTINGS;
	}

	@Override
	public void onStart() {
		super.onStart();
		// TAG holds the simple class name, so the screen is reported as SettingsFragment.
		AnalyticUtils.setScreenName(TAG);
	}
}
