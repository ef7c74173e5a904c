/*
 * User profile filled from JSON, with inner Info, Social and Need blocks, plus lists of photos,
 * gifts, badges and a few flags. Most accessors guard against missing nested objects and return
 * fallbacks instead of null: "empty" or "" strings, MEDIUM ads, partner 5628, the current time, or
 * freshly built Funnels, Social and Need objects. toString and age format the age through
 * RaldevanApp.pluralResources and fall back to the bare number on any exception. id(Context) falls
 * back to the user ID stored in preferences when id is null.
 */
package ru.raldevan.android.Api.Model.User;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.raldevan.android.Api.Model.Geo.Geo;
import ru.raldevan.android.Api.Model.funnels.Funnels;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.R;
import ru.raldevan.android.Util.AdUtil;
import ru.raldevan.android.Util.PreferenceManagerUtils;

public class User {

    /**
     * Server info block: ts is in seconds (ts() multiplies it by 1000), along with the partner id,
     * the card flag and an ad status code that ads() maps.
     */
    public class Info {
        @Expose
        public Long ts;

        @Expose
        public Integer partner;

        @Expose
        @SerializedName("has_card")
        public boolean isCardAdded;

        @Expose
        @SerializedName("ad_status")
        public Integer adStatus;
    }

    public class Social {

        @Expose
        @SerializedName("instagram_token")
        public boolean tokenInstagram;

    }

    /**
     * Flags for which profile fields (name, email, photo) are still required; getNeed supplies an
     * all-false instance when the block is missing.
     */
    public class Need {

        @Expose
        @SerializedName("need_name")
        public boolean needName;

        @Expose
        @SerializedName("need_email")
        public boolean needEmail;

        @Expose
        @SerializedName("need_photo")
        public boolean needPhoto;

    }

    public Integer id;
    public String name;
    public String country_code;
    public int age;
    /**
     * These defaults (0 coins, gender "m", false flags) remain when the JSON omits the keys.
     */
    public Integer coins = 0;
    public String gender = "m";
    public boolean pop = false;
    public boolean liked = false;

    public Premium premium;
    public List<Photo> photos;
    public Photo photo;
    public Gift gift;
    public List<Gift> gifts;
    public Info info;
    public List<Badge> badges;
    public Funnels funnels;
    public List<Photo> insta_photos;
    @SerializedName("is_online")
    public boolean isOnline;
    public Geo city;
    public Social social;
    public Need need;
    public Boolean isOpenPeopleNear = false;
    @SerializedName("is_liked")
    public boolean isLiked;

    /**
     * False when the premium block is missing.
     */
    public boolean isPremium() {
        return premium != null ? premium.enabled : false;
    }

    public boolean isMan() {
        return "m".equals(gender);
    }

    /**
     * Any gender other than "m", including null, reports "f".
     */
    public String getShortGender() {
        return "m".equals(gender) ? "m" : "f";
    }

    /**
     * Builds a minimal user with only id and name set; every other field keeps its default.
     */
    public static User getInstance(int id, String name) {
        final User user = new User();
        user.id = id;
        user.name = name;
        return user;
    }

    /**
     * With name "Anna" and age 25 the result is "Anna, " plus the plural string for 25; if the
     * resource lookup throws, for example because pluralResources is null, the result is "Anna,
     * 25".
     */
    @Override
    public String toString() {
        String userAgeName;

        try {
            userAgeName = name + ", " + RaldevanApp.pluralResources.getQuantityString(R.plurals.agePlural, age, age);

        } catch (Exception e) {
            userAgeName = name + ", " + age;
        }
        return userAgeName;
    }

    public String age() {
        String userAge;

        try {
            userAge = String.valueOf(RaldevanApp.pluralResources.getQuantityString(R.plurals.agePlural, age, age));

        } catch (Exception e) {
            userAge = String.valueOf(age);
        }
        return userAge;
    }

    /**
     * When id is null, this uses the stored user ID, or 1 if that is empty; a non-numeric stored
     * value makes Long.valueOf throw NumberFormatException.
     */
    public Long id(final Context context) {
        return id == null ? Long.valueOf(PreferenceManagerUtils.getUserID(context).isEmpty() ? "1" : PreferenceManagerUtils.getUserID(context)) : id;
    }

    /**
     * Converts seconds to milliseconds, so ts 120 gives 120000; without a timestamp it returns the
     * current time.
     */
    public Long ts() {
        return info != null && info.ts != null ? info.ts * 1000 : System.currentTimeMillis();
    }

    public boolean isCardAdded() {
        return info != null && info.isCardAdded;
    }

    /**
     * Returns 5628 when info or partner is missing.
     */
    public int partner() {
        return info != null && info.partner != null ? info.partner : 5628;
    }

    /**
     * Maps ad status 0, 1 and 2 to LIGHT, MEDIUM and HARD; any other code or a missing status
     * gives MEDIUM.
     */
    public AdUtil.adsLoadInfo ads() {

        if (info != null && info.adStatus != null) {

            switch (info.adStatus) {
                case 0:
                    return AdUtil.adsLoadInfo.LIGHT;

                case 1:
                    return AdUtil.adsLoadInfo.MEDIUM;

                case 2:
                    return AdUtil.adsLoadInfo.HARD;

                default:
                    return AdUtil.adsLoadInfo.MEDIUM;
            }
        } else
            return AdUtil.adsLoadInfo.MEDIUM;
    }

    /**
     * Returns a new default object instead of null; changes made to that fallback object are not
     * stored back on the user, and the same holds for getSocial and getNeed.
     */
    public Funnels getFunnels() {
        return funnels != null ? funnels : new Funnels();
    }

    public Social getSocial() {
        return social != null ? social : new Social();
    }

    public Need getNeed() {
        return need != null ? need : new Need();
    }

    /**
     * Returns the literal "empty" when there is no photo or picture; getPhotoUserThumb does the
     * same for thumb.
     */
    public String getPhotoUser() {
        return photo != null && photo.picture != null ? photo.picture : "empty";
    }

    public String getPhotoUserThumb() {
        return photo != null && photo.thumb != null ? photo.thumb : "empty";
    }

    public String getGiftFromName() {
        return gift != null && gift.from != null && gift.from.name != null ? gift.from.name : "";
    }

    /**
     * Returns "" when there is no city, but can still return null if the city has no name.
     */
    public String getCity() {
        return city != null ? city.name : "";
    }

    /**
     * Unlike getPhotoUser, this returns gift.image as it is, which can be null when a gift has no
     * image.
     */
    public String getGiftPicture() {
        return gift != null ? gift.image : "empty";
    }
}
