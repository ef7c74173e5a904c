/*
 * Shows one user's photos in a ViewPager, with a counter and, on every fifth page, an empty ad
 * page for users who see ads. init loads the user through the API, sets the like toggle from the
 * reply and maps the four sympathy buttons to server codes by the user's gender. It then calls
 * initPager, which fills the pager from the user's own photo list. On the viewer's own profile,
 * the buttons for delete and set-as-avatar act on the current page through the adapter. For other
 * users, a sympathy bar sends a code for the current photo.
 */
package ru.raldevan.android.Fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.raldevan.android.Api.Model.ServiceResponse;
import ru.raldevan.android.Api.Model.User.DataUser;
import ru.raldevan.android.Api.Model.User.Photo;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.Fragment.Adapter.ViewPagerImagePhotoAdapter;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.AdUtil;
import ru.raldevan.android.Util.AnalyticUtils;
import ru.raldevan.android.Util.TypefaceUtil;

@Deprecated
@EFragment(R.layout.fragment_photo_2)
public class PhotoFragment extends BaseFragment {

    final static String TAG = PhotoFragment.class.getSimpleName();

    @App
    RaldevanApp app;

    @ViewById
    ViewPager pager;

    @ViewById
    TextView photoCounterButton;

    @ViewById
    ImageButton avatarImageView;

    @ViewById
    ToggleButton likeButton;

    @ViewById
    ImageButton photoDeleteButton;

    /**
     * Compared as a string with the current user's id to choose between the own-profile controls
     * and the other-user controls.
     */
    @FragmentArg
    String id;

    /**
     * When not empty, picks the first page shown; otherwise the position argument is used.
     */
    @FragmentArg
    String url;

    @FragmentArg
    int position = 0;

    /**
     * Filled by ButterKnife.inject in init, not by the AndroidAnnotations lookup, so these fields
     * stay null until that call has run.
     */
    @InjectView(R.id.relativeLayout1) @Optional RelativeLayout relativeLayoutProfile;

    @InjectView(R.id.symphLinearLayout) @Optional LinearLayout symphLinearLayout;
    @InjectView(R.id.button1) @Optional ImageView button1;
    @InjectView(R.id.button2) @Optional ImageView button2;
    @InjectView(R.id.button3) @Optional ImageView button3;
    @InjectView(R.id.button4) @Optional ImageView button4;

    /**
     * Codes sent by setSympathy; which four are used depends on the viewed user's gender, as
     * chosen in init.
     */
    Integer sympathyCute = 1;
    Integer sympathyHandsome = 14;
    Integer sympathyChicMale = 3;
    Integer sympathySexyMale = 13;

    Integer sympathyUndefined = 0;
    Integer sympathyBeautiful = 12;
    Integer sympathySexyFemale = 10;
    Integer sympathyChicFemale = 13;
    /**
     * Keys are the view ids of button1 to button4 and values are the codes; the map stays empty
     * until getUser succeeds.
     */
    Map<Integer, Integer> sympathyMap = new HashMap<>();

    /**
     * Null until getUser succeeds; onClickListener returns early while it is null.
     */
    DataUser user;

    /**
     * Body of the setSympathy reply, which the callbacks ignore.
     */
    public class SympathyResponse {
        @Expose
        public Data data;
        public class Data {
            @Expose
            public Integer ok;
        }
    }

    @AfterViews
    void init() {

        AnalyticUtils.setScreenName(TAG);

        // Must run before the optional fields are used in the visibility branch below and by the
        // four setOnClickListener calls at the end.
        ButterKnife.inject(this, getView());

        TypefaceUtil.setTypeFace(app.getApplicationContext(), photoCounterButton, "Roboto-Regular.ttf");

        // Another user's profile hides delete and set-avatar; the viewer's own profile shows the
        // profile layout and hides the sympathy bar.
        if (!id.equals(String.valueOf(RaldevanApp.getCurrentUser().id))) {
            photoDeleteButton.setVisibility(View.GONE);
            avatarImageView.setVisibility(View.GONE);
        } else {
            relativeLayoutProfile.setVisibility(View.VISIBLE);
            symphLinearLayout.setVisibility(View.GONE);
        }

        // Asynchronous: a failure does nothing, so the pager keeps no adapter and updatePhoto's
        // guard returns.
        app.getApiService().getUser(id, new Callback<DataUser>() {
            @Override
            public void success(final DataUser dataUser, Response response) {

                user = dataUser;

                // The current state is shown before the listener is set, so it sends no like.
                likeButton.setChecked(dataUser.data.isLiked);
                likeButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        AnalyticUtils.sendEvent(app.getAppVersion(), "Click", "Like");
                        if (isChecked)
                            app.getApiService().addLike(app.getCurrentUserId(), String.valueOf(dataUser.data.id), RaldevanApp.callback);
                        else
                            app.getApiService().deleteLike(String.valueOf(dataUser.data.id), RaldevanApp.callback);
                    }
                });

                // put overwrites the same four keys, so a repeated load still leaves four entries.
                if (user.data.isMan()) {
                    sympathyMap.put(R.id.button1, sympathyCute);
                    sympathyMap.put(R.id.button2, sympathyHandsome);
                    sympathyMap.put(R.id.button3, sympathyChicMale);
                    sympathyMap.put(R.id.button4, sympathySexyMale);
                } else {
                    sympathyMap.put(R.id.button1, sympathyCute);
                    sympathyMap.put(R.id.button2, sympathyBeautiful);
                    sympathyMap.put(R.id.button3, sympathyChicFemale);
                    sympathyMap.put(R.id.button4, sympathySexyFemale);
                }

                // Passes the user's own list, which initPager extends in place with ad pages.
                initPager(dataUser.data.photos);
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });

        avatarImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePhoto();
            }
        });

        photoDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deletePhoto();
            }
        });

        button1.setOnClickListener(onClickListener);
        button2.setOnClickListener(onClickListener);
        button3.setOnClickListener(onClickListener);
        button4.setOnClickListener(onClickListener);
    }

    /**
     * Linear search that returns the first index whose picture equals url, or 0 when none matches
     * or the list is empty; entries with no picture are skipped.
     */
    private int getPositionByUrl(String url, List<Photo> photos) {
        int position = 0;
        for (int j = 0; j<photos.size(); j++) {
            if (photos.get(j).picture == null) continue;
            if (url.equals(photos.get(j).picture)) {
                position = j;
                break;
            }
        }

        return position;
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (user == null) return;

            List<Photo> photoList = user.data.photos;
            // The pager index is also an index into photoList, because initPager inserted its ad
            // pages into this same list.
            int position = pager.getCurrentItem();

            if (photoList.size() <= position) return;

            Photo currentPhoto =  photoList.get(position);

            // Shown as soon as the button is tapped, before the server answers; the reply is
            // ignored either way.
            toast(R.string.fastSendMessage);

            // Sends the viewed user's id, the code mapped from the tapped button's id, and the
            // picture of the current page.
            RaldevanApp.apiService.setSympathy(id, sympathyMap.get(v.getId()).toString(), currentPhoto.picture, new Callback<SympathyResponse>() {
                @Override
                public void success(SympathyResponse sympResponse, Response response) {
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        }
    };

    /**
     * Runs only after the server confirms the delete started from deletePhoto's dialog.
     */
    Callback<ServiceResponse> callbackDelete = new Callback<ServiceResponse>() {

        @Override
        public void success(ServiceResponse serviceResponse, Response response) {
            ((ViewPagerImagePhotoAdapter) pager.getAdapter()).removeView(pager.getCurrentItem());
            pager.getAdapter().notifyDataSetChanged();
            // Setting the same adapter again drops the pages built before and lays them out from
            // the shortened data.
            pager.setAdapter(pager.getAdapter());
            // For example, on page 2 of 5 after a delete this shows " 2/4" if the pager is still
            // on index 1.
            photoCounterButton.setText(" " + (pager.getCurrentItem() + 1) + "/" + pager.getAdapter().getCount());
            // Removing the last photo leaves the screen, but only while the fragment is attached,
            // since the reply can arrive after it is gone.
            if (pager.getAdapter().getCount() == 0) {
                if (isAdded()) {
                    photoCounterButton.setText("  ");
                    getFragmentManager().popBackStack();
                }
            }
        }

        @Override
        public void failure(RetrofitError error) {

        }
    };

    /**
     * Asks for confirmation first; nothing is sent unless OK is pressed.
     */
    void deletePhoto() {

                // A plain dialog: support FragmentManager refuses anonymous DialogFragments.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                builder.setMessage(R.string.deletePhotoDialog)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            // This id is the dialog's button value and hides the fragment's id
                            // field inside this method.
                            public void onClick(DialogInterface dialog, int id) {
                                // Any exception from the adapter lookup or the call is printed,
                                // not rethrown, so the click does not end the activity.
                                try {
                                    app.getApiService().deletePhoto(
                                            ((ViewPagerImagePhotoAdapter) pager.getAdapter()).getPhoto(pager.getCurrentItem()),
                                            callbackDelete
                                    );
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
    }


    /**
     * Makes the current page's photo the profile photo, then leaves the screen on success.
     */
    void updatePhoto() {

        // The adapter is null until the user has loaded, and the pager may be empty after deletes.
        if (pager.getAdapter() == null) return;

        if (pager.getAdapter().getCount() <= 0 ) return;

        String photo = ((ViewPagerImagePhotoAdapter)pager.getAdapter()).getPhoto(pager.getCurrentItem());

        if (photo == null) return;

        // The server receives a single field, photo, holding the adapter's value for the current
        // page.
        Map<String, String> stringMap = new HashMap<String, String>();
        stringMap.put("photo", photo);

        app.getApiService().editUserProfile(stringMap, new Callback<ServiceResponse>() {

            @Override
            public void success(ServiceResponse serviceResponse, Response response) {
                if (isAdded()) {
                    Toast.makeText(app, R.string.photoUpdated, Toast.LENGTH_LONG).show();
                    getFragmentManager().popBackStack();
                }
            }

            // Failure says so and keeps the screen, so the user can try again.
            @Override
            public void failure(RetrofitError error) {
                if (isAdded()) {
                    Toast.makeText(getActivity(), R.string.errorRetrying, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void initPager(Collection<Photo> photos) {

        // A cast, not a copy, so ad pages added here appear in user.data.photos too, and the list
        // must be an ArrayList or this line throws.
        ArrayList<Photo> temp = (ArrayList<Photo>)photos;

        // Insert empty placeholder pages for ads at every fifth position
        if (!RaldevanApp.getCurrentUser().isPremium() && RaldevanApp.getCurrentUser().ads() != AdUtil.adsLoadInfo.LIGHT) {
            for (int i = 0; temp.size() > i; i++) {
                // The bound is read again on every step, so later photos move right after each
                // insert. With 7 photos, i=5 inserts a page and gives 8 entries, then i=7 is the
                // last index and is skipped.
                if (i % 5 == 0 && i != 0 && temp.size() - 1 != i)
                    temp.add(i, new Photo());
            }
        }

        // Runs after the inserts, so the found index already counts the ad pages.
        if (!TextUtils.isEmpty(url)) {
            position = getPositionByUrl(url, user.data.photos);
        }

        ViewPagerImagePhotoAdapter photoAdapter = new ViewPagerImagePhotoAdapter(
                app.getApplicationContext(),
                temp,
                RaldevanApp.getCurrentUser(),
                getPageID());

        photoAdapter.setonClickListener(new ViewPagerImagePhotoAdapter.onClickListener() {
            @Override
            public void clickSkip() {
                if (pager.getAdapter().getCount() > pager.getCurrentItem() + 1) pager.setCurrentItem(pager.getCurrentItem() + 1);
            }
        });


        pager.setAdapter(photoAdapter);
        // Keeps three pages on each side of the current one alive.
        pager.setOffscreenPageLimit(3);
        // The counter is set before the jump, and the listener is attached only after it, so the
        // first page never reaches onPageSelected and keeps the visibility set by init.
        photoCounterButton.setText(position+1 + "/" + pager.getAdapter().getCount());
        pager.setCurrentItem(position);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            public void onPageSelected(int position) {

                photoCounterButton.setText(position + 1 + "/" + pager.getAdapter().getCount());
                if (id.equals(String.valueOf(RaldevanApp.getCurrentUser().id))){
                    // Users without ads have the ad view removed on every page change.
                    if (RaldevanApp.getCurrentUser().isPremium() || RaldevanApp.getCurrentUser().ads() == AdUtil.adsLoadInfo.LIGHT){
                        mainFragmentActivity.adView.setVisibility(View.GONE);
                    } else {
                        // The same test used for the inserts: an ad page hides the page controls
                        // and makes the ad view INVISIBLE, and any other page shows both again.
                        if (position % 5 == 0 && position != 0 && pager.getAdapter().getCount() - 1 != position) {
                            avatarImageView.setVisibility(View.GONE);
                            photoDeleteButton.setVisibility(View.GONE);
                            mainFragmentActivity.adView.setVisibility(View.INVISIBLE);
                        } else {
                            avatarImageView.setVisibility(View.VISIBLE);
                            photoDeleteButton.setVisibility(View.VISIBLE);
                            mainFragmentActivity.adView.setVisibility(View.VISIBLE);
                        }
                    }
                }

                if (!id.equals(String.valueOf(RaldevanApp.getCurrentUser().id))) {
                    if (RaldevanApp.getCurrentUser().isPremium() || RaldevanApp.getCurrentUser().ads() == AdUtil.adsLoadInfo.LIGHT) {
                        mainFragmentActivity.adView.setVisibility(View.GONE);
                    } else {

                        // On another user's profile, an ad page hides the sympathy bar instead.
                        if (position % 5 == 0 && position != 0 && pager.getAdapter().getCount() - 1 != position) {
                            symphLinearLayout.setVisibility(View.GONE);
                            mainFragmentActivity.adView.setVisibility(View.INVISIBLE);
                        } else {
                            symphLinearLayout.setVisibility(View.VISIBLE);
                            mainFragmentActivity.adView.setVisibility(View.VISIBLE);
                        }
                    }
                }

            }

            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    /**
     * Passed to the adapter when initPager builds it.
     */
    @Override
    public int getPageID() {
        return 19;
    }

}
