/*
 * Base class for list-style screens hosted by MainFragmentActivity. It keeps a paging window,
 * refreshes profile, counters and funnels, loads the page's ad and may open a warning screen when
 * it is created. It also runs a photo flow: a chooser dialog starts a gallery or camera activity
 * under a request code, and onActivityResult maps that code back to a file path and uploads it.
 * Event-bus registration is tied to onStart and onStop, and view bindings are cleared in
 * onDestroyView.
 */
package ru.raldevan.android.Fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.NoSuchElementException;

import org.androidannotations.annotations.EFragment;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

import ru.raldevan.android.Activities.Gateway.Coins.CheckingStatusActivity;
import ru.raldevan.android.Activities.MainFragmentActivity;
import ru.raldevan.android.Activities.WarningMessageActivity;
import ru.raldevan.android.Api.ApiRequest;
import ru.raldevan.android.Api.Model.Counters.Counters;
import ru.raldevan.android.Api.Model.User.User;
import ru.raldevan.android.Api.Model.funnels.Funnels;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.PreferenceManagerUtils;
import ru.raldevan.android.Util.Util;

@EFragment
public abstract class BaseFragment extends Fragment {
    private static final String TAG = BaseFragment.class.getSimpleName();

    RaldevanApp app;
    Context context;
    /**
     * Request codes for camera and gallery results. The avatar variants let onActivityResult tell
     * an avatar upload from an ordinary photo upload.
     */
    public static final int TAKE_PHOTO = 15;
    public static final int TAKE_PHOTO_AVATAR = 16;
    public static final int PICK_PHOTO = 101;
    public static final int PICK_PHOTO_AVATAR = 102;

    MainFragmentActivity mainFragmentActivity;
    User owner;

    /**
     * Paging window: start values are the reset point, and offset and limit are the live values.
     * With the defaults, restoreOffsetLimit gives offset 0 and limit 15, and two incrementPage
     * calls move offset to 15 and then 30.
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

    /**
     * If this is false when onCreate runs, the partner, profile, counter and funnel requests are
     * skipped.
     */
    public Boolean UPDATE_USER_DATA = true;

    /**
     * Camera output path recorded by takePhoto. It is read back when the camera result arrives,
     * because a camera writing to EXTRA_OUTPUT returns no path of its own.
     */
    private String photoPath;
    private Boolean FIX_IT_LATER_ADD_NEW_PHOTO = false;

    /**
     * Passed to the host activity so it can pick the ad for this page.
     */
    public abstract int getPageID();

    public void restoreOffsetLimit() {
        offset = startOffset;
        limit = startLimit;
    }

    /**
     * Changes the reset point and applies it at once, so the next load starts from the new window.
     */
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
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A retained instance skips onCreate after a rotation: it works with the new main screen.
        mainFragmentActivity = (MainFragmentActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both fields hold the application context, so toasts and preferences do not depend on the
        // activity that is currently attached.
        app = (RaldevanApp) getActivity().getApplicationContext();
        context = getActivity().getApplicationContext();

        mainFragmentActivity = (MainFragmentActivity) getActivity();
        owner = RaldevanApp.getCurrentUser();
        restoreOffsetLimit();
        // Runs before loadAD, so the refresh requests are already sent when the ad is requested.
        if (UPDATE_USER_DATA) {
            updateProfileAndCounter();
        }
        loadAD();
        // Warning
        if (PreferenceManagerUtils.isSecondLaunch(context)) {
            // Hours since the stored warning-window time. The warning is shown only when this
            // reaches the stored last-warning value and the current user exists, has the
            // newMessage funnel set and is not premium.
            int hours = Util.getHoursBetween(PreferenceManagerUtils.getWarningWindow(context), System.currentTimeMillis());
            if ((hours >= PreferenceManagerUtils.getLastWarning(context)) && RaldevanApp.getCurrentUser() != null && RaldevanApp.getCurrentUser().getFunnels().newMessage && !RaldevanApp.getCurrentUser().isPremium()) {
                // Both preferences are reset before the screen opens, so the next check counts
                // from now and the warning is not repeated on every fragment.
                PreferenceManagerUtils.setWarningWindow(context);
                PreferenceManagerUtils.setLastWarning(context);
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                // application context rather than from an Activity.
                app.startActivity(new Intent(app, WarningMessageActivity.class).setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }

    public void updateProfileAndCounter() {
        // The partner ID is sent only when it is not "0" and has not been sent yet. A success
        // marks it as sent, so later calls skip it, while a failure leaves the mark unset and the
        // next call tries again.
        if (!"0".equals(PreferenceManagerUtils.getPartnerID(context)) && !PreferenceManagerUtils.getSendNoRegPartner(context)) {
            RaldevanApp.apiService.setPartner(PreferenceManagerUtils.getPartnerID(context), new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    PreferenceManagerUtils.sendNoRegPartner(context);
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        }
        // The three requests below are independent and may finish in any order. Each callback
        // updates its own part of the UI or the user model.
        ApiRequest.updateProfile(context, new ApiRequest.CallbackFinish<User>() {
            @Override
            public void call(User response) {
                mainFragmentActivity.setupLeftHeaderMenu(response);
            }
        });
        ApiRequest.updateCounter(context, new ApiRequest.CallbackFinish<Counters>() {

            @Override
            public void call(Counters response) {
                app.setCounters(response);
                mainFragmentActivity.setupLeftMenu(response);

            }
        });
        ApiRequest.updateFunnels(context, new ApiRequest.CallbackFinish<Funnels>() {
            @Override
            public void call(Funnels response) {
                // Replaces the cached user's funnels, which onCreate later reads to decide whether
                // to show the warning.
                RaldevanApp.getCurrentUser().funnels=response;
            }
        });
    }

    private void loadAD() {
        mainFragmentActivity.loadAdView(getPageID());
    }


    @Override
    public void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so bus events reach this fragment only while it is
        // started.
        RaldevanApp.BUS.register(this);
        if (FIX_IT_LATER_ADD_NEW_PHOTO) { //TODO Fix it
            FIX_IT_LATER_ADD_NEW_PHOTO = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        RaldevanApp.BUS.unregister(this);
        try {
            // Cancels image loads tagged with the application context. A NoSuchElementException
            // from Picasso is swallowed so that stopping never fails.
            Picasso.with(context).cancelTag(context);
        } catch (NoSuchElementException ignored) {
        }
    }

    protected void uploadPhotoAvatar() {
        Resources resources = getResources();

        String[] listUploadFoto = {
                resources.getString(R.string.pickPhoto),
                resources.getString(R.string.takePhoto)};

        new MaterialDialog.Builder(getActivity())
                .title(R.string.photoChoose)
                .items(listUploadFoto)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // Item 0 is the gallery and item 1 is the camera, matching the order of
                        // listUploadFoto.
                        switch (which) {
                            case 0:
                                // The avatar request codes carry the avatar flag through the
                                // external activity and back into onActivityResult.
                                pickPhoto(PICK_PHOTO_AVATAR);
                                break;
                            case 1:
                                takePhoto(TAKE_PHOTO_AVATAR);
                                break;
                        }
                    }
                })
                .show();
    }

    protected void uploadPhoto() {
        Resources resources = getResources();

        String[] listUploadFoto = {
                resources.getString(R.string.pickPhoto),
                resources.getString(R.string.takePhoto)};

        new MaterialDialog.Builder(getActivity())
                .title(R.string.photoChoose)
                .items(listUploadFoto)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        switch (which) {
                            case 0:
                                pickPhoto(PICK_PHOTO);
                                break;
                            case 1:
                                takePhoto(TAKE_PHOTO);
                                break;
                        }
                    }
                })
                .show();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // Branch order matters: coin, status and premium codes are handled before the final
        // catch-all branch for RESULT_OK photo results. A successful 2036 result opens the status
        // screen and forwards its "coins" extra.
        if (requestCode == 2036 && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent(getActivity(), CheckingStatusActivity.class);
            intent.putExtra("coins", data.getStringExtra("coins"));
            startActivityForResult(intent, 8288);
        } else if (resultCode == 0 && requestCode == 8288) {
            if(!isAdded())
                return;
            mainFragmentActivity.switchContentStack(WalletFragment_.builder().context("gifts").purchaseContext("Gifts").build());
        } else if (requestCode == 8290) {
            if (resultCode == 0) {
                // A price was chosen: open the premium web page for it
                if (data != null && data.getStringExtra("price_id") != null) {
                    mainFragmentActivity.switchContentStack(
                            PremiumWebFragment_.builder()
                                    .isWallet(false)
                                    .price(data.getStringExtra("price_id"))
                                    .purcheseContext(getArguments().getString("purchaseContext") != null ? getArguments()
                                            .getString("purchaseContext") : "Menu")
                                    .context(getArguments().getString("context") != null ? getArguments().getString("context") : "menu_premium").build());
                }
            } else if (resultCode == Activity.RESULT_OK) {
                getFragmentManager().popBackStack();
            }
        } else if (resultCode == Activity.RESULT_OK) {
            FIX_IT_LATER_ADD_NEW_PHOTO = true;
            // Announces that an upload is starting before the path is resolved or the request is
            // sent.
            app.sendBroadcast(new Intent("UpdatePhotoStart"));
            //TODO Get path from request code
            if (requestCode == TAKE_PHOTO_AVATAR || requestCode == TAKE_PHOTO) {
                // For camera codes the path comes from photoPath, which takePhoto set. For gallery
                // codes it is resolved from the returned URI.
                uploadPhotoToServer(photoPath, requestCode == TAKE_PHOTO_AVATAR);
            }
            if (requestCode == PICK_PHOTO_AVATAR || requestCode == PICK_PHOTO) {
                String picturePath = getPicturePathFromIntent(data);
                if (picturePath != null) {
                    // An unresolvable gallery URI gives null, and then nothing is uploaded.
                    uploadPhotoToServer(picturePath, requestCode == PICK_PHOTO_AVATAR);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void uploadPhotoToServer(final String picturePath, final Boolean isAvatar) {
        if (picturePath != null) {
            TypedFile typedFile = new TypedFile("image/*", new File(picturePath));
            // On success a PROFILE_UPDATE broadcast lets listeners reload the profile. Failures
            // are ignored.
            app.getApiService().uploadPhoto(typedFile, isAvatar, new Callback<Response>() {
                @Override
                public void success(Response data, Response response) {
                    app.sendBroadcast(new Intent("PROFILE_UPDATE"));
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        }
    }

    private String getPicturePathFromIntent(Intent data) {
        String picturePath = null;
        Uri selectedImage = data.getData();
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        // Asks the content resolver for the MediaStore DATA column of the picked image.
        Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);

        // The result stays null if the query returns no cursor or no rows. The cursor is closed
        // either way.
        if (cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            picturePath = cursor.getString(columnIndex);
        }
        if (cursor != null) cursor.close();

        dlog(TAG, "picturePath " + picturePath);
        return picturePath;
    }

    public void takePhoto(int code) {

        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // Every capture writes to the same file in the app's external pictures directory, so each
        // new photo overwrites the previous one.
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "tempRaldevan.jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("outputX", 800);
        intent.putExtra("outputY", 600);
        photoPath = file.getPath();

        // If no camera app resolves the intent, nothing is started and no result comes back.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            startActivityForResult(intent, code);
        }
    }

    public void pickPhoto(int code) {

        Intent intent = new Intent();
        intent.setType("image/*");
        // Launches a gallery pick over external images with the given request code, and
        // onActivityResult matches that code.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.putExtra("outputX", 800);
        intent.putExtra("outputY", 600);

        intent.putExtra("return-data", true);

        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                startActivityForResult(photoPickerIntent, code);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the ButterKnife-bound views so that the fragment holds no views after its view
        // hierarchy is gone.
        ButterKnife.reset(this);
    }
}
