/*
 * Fills a profile screen from a User delivered on the Otto event bus: the city label, a horizontal
 * strip of photo thumbnails laid out in two-tile columns, a gift list and a paged grid of
 * Instagram photos. initProfile resets oldCount, then runs initControls, initThumbs, initGifts and
 * initInstagram in that order, and stores the user in userInfo last. addPhotoLoader later reuses
 * userInfo to put an upload stub at the front of the photo list and rebuild the strip. Placeholder
 * tiles carry the picture "no_photo" and start an upload when tapped, while real tiles open a
 * photo page.
 */
package ru.raldevan.android.Fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.ViewById;

import ru.raldevan.android.Activities.PhotosInstagramActivity_;
import ru.raldevan.android.Api.Model.User.Photo;
import ru.raldevan.android.Api.Model.User.User;
import ru.raldevan.android.Dialog.OAuthInstagramFragment;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.Fragment.Adapter.GiftAdapter;
import ru.raldevan.android.Fragment.Adapter.InstagramProfileAdapter;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.AnalyticUtils;
import ru.raldevan.android.Util.Constants;
import ru.raldevan.android.Views.HorizontalListView;
import ru.raldevan.android.Views.ScrollViewExt;

@EFragment(R.layout.fragment_profile_info)
public class ProfileInfoFragment extends BaseFragment {

    /**
     * The minimum tile count for the strip: when there are fewer photos, placeholders fill it up
     * to 8, which makes four columns of two.
     */
    static final int HOLDER_SIZE = 8;

    @App
    protected RaldevanApp app;

    @ViewById
    protected ImageButton addPhoto;

    @ViewById
    protected CirclePageIndicator indicator;

    @ViewById
    protected Button loginInstagram;

    @ViewById
    protected LinearLayout instagramView;

    @ViewById
    protected LinearLayout avatarLayout;

    @ViewById
    protected LinearLayout avatarHelper;

    @ViewById(R.id.horizontalScrollView)
    protected HorizontalScrollView sv;

    @ViewById
    protected ScrollViewExt scrollView;

    @ViewById
    protected ViewPager pagerViewInstagram;

    @ViewById
    protected TextView photo;

    @ViewById
    protected TextView gift;

    @ViewById
    protected TextView city;

    @ViewById(R.id.giftsListview)
    protected HorizontalListView giftsListView;

    /**
     * Holds the last user passed to initProfile and stays null until the first one arrives. In
     * that state addPhotoLoader throws inside its try block, and the exception is only printed.
     */
    private User userInfo;

    /**
     * Holds the number of real photos found by the last initThumbs, after earlier placeholders are
     * removed; an upload stub counts as a real photo.
     */
    int countOrigPhoto = 0;
    /**
     * Uses -1 to mean "not yet set since the last initProfile"; the first initThumbs after that
     * copies countOrigPhoto into it.
     */
    int oldCount = -1;

    /**
     * Otto calls this for each posted User. It returns at once when there is no user or the
     * fragment is detached, because the bound views and resources are then unusable.
     */
    @Subscribe
    public void initProfile(final User user) {
        if (user == null || getActivity() == null || !isAdded()) return;

        city.setText(user.city != null ? user.city.name : "");

        // Resets the title count so that the initThumbs call below takes the fresh photo count
        // instead of the previous profile's.
        oldCount = -1;
        /*init all control methods*/
        initControls();
        initThumbs(user);
        initGifts(user);
        initInstagram(user);
        // This is set after initInstagram returns but before its 200 ms runnable runs, so that
        // runnable's user == userInfo check passes unless another profile arrives during the
        // delay.
        userInfo = user;
    }

    /**
     * Hides the login button when the signed-in user (RaldevanApp.getCurrentUser) already has an
     * Instagram token, and shows or hides the Instagram block from the displayed user's token.
     * This method only ever hides the button.
     */
    private void initInstagram(final User user) {
        if (RaldevanApp.getCurrentUser().getSocial().tokenInstagram)
            loginInstagram.setVisibility(View.GONE);

        if (user.getSocial().tokenInstagram)
            instagramView.setVisibility(View.VISIBLE);
        else
            instagramView.setVisibility(View.GONE);

        // The adapter constructor sizes its cards from pagerViewInstagram.getWidth(), which is 0
        // before the first layout pass, so building the pager waits 200 ms. isAdded() and the view
        // cover the fragment leaving, or its view going to the back stack, during the delay; a user
        // newer than this one (the fresh profile after the cached copy) has its own run.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded() && getView() != null && user == userInfo) {
                    // The pager is built only when the user has a token and at least one Instagram
                    // photo. Otherwise the block is hidden, even if it was shown above.
                    if (user.getSocial().tokenInstagram && user.insta_photos != null && user.insta_photos.size() > 0) {
                        pagerViewInstagram.setAdapter(new InstagramPagerAdapter(context, user.insta_photos));
                        // While a finger is down the parent scroll view can't steal the gesture,
                        // so horizontal swipes reach the pager. Returning true keeps the event
                        // from any other handler after the pager has processed it.
                        pagerViewInstagram.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(final View v, final MotionEvent event) {
                                final int action = event.getAction();
                                switch (action) {
                                    case MotionEvent.ACTION_DOWN:
                                        // Disallow parent to intercept touch events.
                                        v.getParent().requestDisallowInterceptTouchEvent(true);
                                        break;

                                    case MotionEvent.ACTION_UP:
                                        // Allow parent to intercept touch events.
                                        v.getParent().requestDisallowInterceptTouchEvent(false);
                                        break;

                                    case MotionEvent.ACTION_MOVE:
                                        break;
                                }

                                // Handle ViewPager touch events.
                                v.onTouchEvent(event);
                                return true;
                            }
                        });

                        indicator.setStrokeColor(Color.WHITE);
                        indicator.setPageColor(Color.GRAY);
                        indicator.setFillColor(Color.parseColor(getString(R.color.header)));
                        // The indicator reads the page count from the pager's adapter, so it is
                        // attached only after setAdapter above.
                        indicator.setViewPager(pagerViewInstagram);
                        indicator.setSnap(true);
                    } else
                        instagramView.setVisibility(View.GONE);
                }
            }
        }, 200);

        // The button hides as soon as the OAuth dialog opens, before authorization completes. The
        // dialog is a child fragment, so it lives with this fragment.
        loginInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OAuthInstagramFragment.getInstance().show(getChildFragmentManager(), "OAuthInstagramFragment");
                loginInstagram.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Runs on the "UpdatePhotoStart" broadcast, but only while the fragment is attached. The
     * "STUB" entry goes in at index 0 so the upload shows first, and initThumbs treats it as a
     * real photo. Because oldCount is already set, the title count stays unchanged.
     */
    @Receiver(actions = {"UpdatePhotoStart"}, registerAt = Receiver.RegisterAt.OnAttachOnDetach)
    public void addPhotoLoader() {
        try {
            Photo photo = new Photo();
            photo.picture = "STUB";

            userInfo.photos.add(0, photo);

            initThumbs(userInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets the click actions for the avatar and add-photo controls. Each initProfile replaces the
     * listeners set by the previous one.
     */
    protected void initControls() {
        avatarHelper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadPhotoAvatar();
            }
        });

        addPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Resources res = getResources();
                String[] items = {
                        res.getString(R.string.pickPhoto),
                        res.getString(R.string.takePhoto)
                };
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.photoChoose)
                        .items(items)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                // The index follows the items array: 0 picks from the gallery and
                                // 1 takes a picture. PICK_PHOTO and TAKE_PHOTO are request codes
                                // that are not declared in this class.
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
        });
    }

    /**
     * Rebuilds the whole strip as columns of two tiles. This mutates user.photos by appending
     * placeholders, which a later call drops again before counting the photos.
     */
    protected void initThumbs(final User user) {

        // llh is the row of columns that goes into the scroll view. Each column, llv, holds one or
        // two tiles.
        LinearLayout llh = new LinearLayout(context);
        llh.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams layoutParamsTV = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParamsTV.gravity = Gravity.CENTER_HORIZONTAL;

        LinearLayout.LayoutParams layoutParamsLL = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LayoutInflater inflater = LayoutInflater.from(context);

        // Placeholder images use these params to fill their whole tile. Real photos keep the size
        // set in the item layout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);

        /*clear container*/
        sv.removeAllViews();

        /*Init photos container*/
        if (user.photos == null) user.photos = new ArrayList<Photo>();
        // The loop runs backwards so that each removal doesn't shift indices not yet visited.
        for (int i = user.photos.size() - 1; i >= 0; i--)
            if ("no_photo".equals(user.photos.get(i).picture)) user.photos.remove(i);

        countOrigPhoto = user.photos.size();
        // Only the first call after initProfile sets oldCount, so the title keeps the count before
        // an upload's stub. For example, 3 photos show "(3)" even while a fourth is uploading.
        if (oldCount == -1)
            oldCount = countOrigPhoto;

        photo.setText(getString(R.string.myPhotos) + " (" + oldCount + ")");

        /*compute count holder for correct reflow*/
        int addCustom = 0;
        // Worked values: 0 photos get 8 placeholders; 3 get 5, for 8 tiles; 8 get 2, for 10 tiles;
        // 9 get 1, for 10 tiles. Each result is even, so the last column is always full, and an
        // even count of 8 or more still ends in a column of two placeholders.
        if (countOrigPhoto == 0)
            addCustom = HOLDER_SIZE;
        else if (countOrigPhoto < HOLDER_SIZE)
            addCustom = HOLDER_SIZE - countOrigPhoto;
        else {
            if (countOrigPhoto % 2 == 0)
                addCustom = 2;
            else
                addCustom = 1;
        }

        /*add condition holder*/
        for (int i = countOrigPhoto; i < countOrigPhoto + addCustom; i++) {
            Photo photo = new Photo();
            photo.picture = "no_photo";
            user.photos.add(photo);
        }

        // Each pass builds one column and takes two items, because i is advanced a second time
        // inside the body.
        for (int i = 0; i < user.photos.size(); i++) {
            // The listener needs a final copy of this tile's index, because i keeps changing.
            final int position = i;

            LinearLayout llv = new LinearLayout(context);
            llv.setOrientation(LinearLayout.VERTICAL);

            // Only the first column gets an 11 dp left inset. Converting to pixels rounds half up:
            // at density 1.5, 11 * 1.5 + 0.5 = 17 px.
            if (i == 0) {
                int padding_in_dp = 11;
                final float scale = getResources().getDisplayMetrics().density;
                int padding_in_px = (int) (padding_in_dp * scale + 0.5f);
                llv.setPadding(padding_in_px, 0, 0, 0);
            }

            // The layout is inflated with no parent, so the XML root's own layout params are
            // dropped; layoutParamsTV supplies them when the tile is added.
            final View imageLayout = inflater.inflate(R.layout.item_image_profile, null);
            final RoundedImageView imageView = (RoundedImageView) imageLayout.findViewById(R.id.image);

            if (!"no_photo".equals(user.photos.get(i).picture)) {
                Picasso.with(app.getApplicationContext()).load(user.photos.get(i).picture).into(imageView);
                imageLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The URL is read from user.photos at click time, using the captured
                        // index, so the click sees the list as it is then.
                        mainFragmentActivity.switchContentStack(PhotoFragment_.builder().id(String.valueOf(user.id)).url(user.photos.get(position).picture).build());
                    }
                });
            } else {
                imageView.setLayoutParams(params);
                Picasso.with(app.getApplicationContext()).load(R.drawable.photo_profile_holder).into(imageView);
                imageLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uploadPhoto();
                    }
                });
            }
            llv.addView(imageLayout, layoutParamsTV);

            // Advances the loop counter to the column's second tile; the loop's own i++ then moves
            // on to the next column.
            final int position2 = ++i;
            // Guards against an odd total, where the last column would have only one tile.
            if (i < user.photos.size()) {
                final View imageLayout2 = inflater.inflate(R.layout.item_image_profile, null);
                final RoundedImageView imageView2 = (RoundedImageView) imageLayout2.findViewById(R.id.image);

                if (!"no_photo".equals(user.photos.get(i).picture)) {
                    Picasso.with(app.getApplicationContext()).load(user.photos.get(i).picture).into(imageView2);
                    imageLayout2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mainFragmentActivity.switchContentStack(PhotoFragment_.builder().id(String.valueOf(user.id)).url(user.photos.get(position2).picture).build());
                        }
                    });
                } else {
                    imageView2.setLayoutParams(params);
                    Picasso.with(app.getApplicationContext()).load(R.drawable.photo_profile_holder).into(imageView2);
                    imageLayout2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            uploadPhoto();
                        }
                    });
                }


                llv.addView(imageLayout2, layoutParamsTV);
            }

            llh.addView(llv, layoutParamsLL);
        }


        sv.addView(llh, layoutParamsLL);
        // Scrolls the rebuilt strip back to its first column.
        sv.scrollTo(0, 0);
    }

    /**
     * Uses the same touch handling as the Instagram pager, so the horizontal gift list scrolls
     * inside the vertical scroll view.
     */
    protected void initGifts(final User user) {
        giftsListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                final int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Disallow parent to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_UP:
                        // Allow parent to intercept touch events.
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        break;
                }

                // Handle HorizontalListView touch events.
                v.onTouchEvent(event);
                return true;
            }
        });

        // When gifts is null, the list, its title and its visibility stay as they were. An empty
        // list still gets the adapter and a "(0)" title, but it is hidden below.
        if (user.gifts != null) {
            giftsListView.setVisibility(View.VISIBLE);
            gift.setText(getResources().getString(R.string.gifts) + " (" + user.gifts.size() + ")");
            giftsListView.setAdapter(new GiftAdapter(app.getApplicationContext(), R.layout.item_image, user.gifts));

            giftsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    AnalyticUtils.sendEvent(app.getAppVersion(), "Click", "Gift");
                    // Gifts sent by the signed-in user open ProfileFragment for the current user.
                    // Gifts from anyone else open ProfilePeopleFragment for the sender.
                    if (!RaldevanApp.getCurrentUser().id.equals(user.gifts.get(position).from.id))
                        mainFragmentActivity.switchContentStack(ProfilePeopleFragment_.builder().user_id(String.valueOf(user.gifts.get(position).from.id)).build());
                    else
                        mainFragmentActivity.switchContentStack(ProfileFragment.getInstance(app.getCurrentUserId()));
                }
            });

            if (user.gifts.size() == 0)
                giftsListView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getPageID() {
        return Constants.PAGE_ID_PROFILE;
    }

    /**
     * Shows Instagram thumbnails in pages of up to six, each page a three-column grid, with at
     * most five pages. As an inner class it also sizes the outer pagerViewInstagram and indicator.
     */
    private class InstagramPagerAdapter extends PagerAdapter {

        Context context;
        List<Photo> instagramPhoto;

        /**
         * Six cards make two rows of three on each page.
         */
        int CARD_IN_FRAME = 6;

        int cardSize;
        int cardPadding;


        /**
         * Besides storing the list, this resizes and pads the pager itself, so it must run after
         * the pager has a measured width.
         */
        public InstagramPagerAdapter(Context context, List<Photo> instagramPhoto) {
            this.context = context;
            this.instagramPhoto = instagramPhoto;

            int fullSize = pagerViewInstagram.getWidth();
            int padding = (int) getResources().getDimension(R.dimen.activity_horizontal_margin);


            // Uses integer math throughout. For a width of 1080 and padding 48: (1080 - 96) / 3 =
            // 328, then / 100 = 3, then * 12 / 2 = 18 px of spacing. The division by 100 drops
            // everything below a whole hundred.
            cardPadding = ((fullSize - padding * 2) / 3 / 100) * 12 / 2;

            // With the numbers above, (984 - 36) / 3 = 316 px per card.
            cardSize = (fullSize - padding * 2 - (cardPadding * 2)) / 3;

            pagerViewInstagram.setPageMargin(padding * 2);
            // Sets the offscreen limit to the page count, so once built every page, at most five,
            // stays alive instead of being destroyed while swiping.
            pagerViewInstagram.setOffscreenPageLimit(getCount());

            // The height fits two rows when there are more than three photos (316 * 2 + 18 = 650
            // in the example) and one row otherwise.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(pagerViewInstagram.getWidth(),
                    instagramPhoto.size() > 3 ? cardSize * 2 + cardPadding : cardSize);
            layoutParams.setMargins(0, padding, 0, 0);

            pagerViewInstagram.setPadding(padding, 0, padding, 0);
            pagerViewInstagram.setClipToPadding(false);
            pagerViewInstagram.setLayoutParams(layoutParams);

            // A single page needs no indicator.
            if (getCount() == 1)
                indicator.setVisibility(View.GONE);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public int getCount() {
            // Caps the count at five pages, which shows at most 30 thumbnails. For example, 13
            // photos make 3 pages, and 40 photos make 7, which is cut to 5.
            return getCountPager(instagramPhoto.size()) <= 5 ? getCountPager(instagramPhoto.size()) : 5;
        }

        private int getCountPager(int size) {
            // Ceiling division: 12 photos give 2 pages and 13 give 3.
            return size % CARD_IN_FRAME == 0 ? size / CARD_IN_FRAME : size / CARD_IN_FRAME + 1;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            final List<String> cache = new ArrayList<>();
            // Collects the thumb URLs for this page, starting at index 6 * position and stopping
            // after six or at the end of the list. Page 2 of 13 photos gets only index 12.
            for (int i = 0 + (CARD_IN_FRAME * position), k = 0; i < instagramPhoto.size() && k != CARD_IN_FRAME; k++, i++) {
                if (getCount() == position && i + 1 == instagramPhoto.size()) {
                    Log.i("main", "lol");
                } else
                    cache.add(instagramPhoto.get(i).thumb);
            }

            // STRETCH_SPACING gives any width left over after three cardSize columns to the gaps,
            // not to the cards.
            GridView gridView = new GridView(context);
            gridView.setNumColumns(3);
            gridView.setColumnWidth(cardSize);
            gridView.setVerticalSpacing(cardPadding);
            gridView.setHorizontalSpacing(cardPadding);
            gridView.setStretchMode(GridView.STRETCH_SPACING);
            gridView.setAdapter(new InstagramProfileAdapter(context, cache, cardSize));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int positionGrid, long id) {
                    Intent photo = new Intent(context, PhotosInstagramActivity_.class);
                    photo.putExtra("url", cache.get(positionGrid));
                    // The cast requires the list object to implement Serializable; otherwise it
                    // throws ClassCastException here.
                    photo.putExtra("photos", (Serializable) instagramPhoto);
                    photo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(photo);
                }
            });

            container.addView(gridView);

            gridView.setTag(position);
            return gridView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page's grid that instantiateItem added to the container.
            container.removeView((View) object);
        }

    }

}
