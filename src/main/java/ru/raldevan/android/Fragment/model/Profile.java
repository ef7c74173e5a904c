/*
 * Holds one user's profile in a serializable form, built from either a message recipient (To) or
 * an API User. Each constructor copies id, name, age, online state and photo URLs. Fields they do
 * not set keep their defaults: "empty" strings, empty lists, a blank Info and a null premium.
 * toString formats the name with a pluralised age, and falls back to the raw age when formatting
 * fails.
 */
package ru.raldevan.android.Fragment.model;

import android.util.Log;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import ru.raldevan.android.Api.Model.Message.To;
import ru.raldevan.android.Api.Model.User.Badge;
import ru.raldevan.android.Api.Model.User.Gift;
import ru.raldevan.android.Api.Model.User.Interest;
import ru.raldevan.android.Api.Model.User.User;
import ru.raldevan.android.RaldevanApp;
import ru.raldevan.android.R;

public class Profile implements Serializable {

    /**
     * Default for string fields that the chosen constructor does not overwrite. For example,
     * gender stays "empty" for a Profile built from To.
     */
    private static final String EMPTY = "empty";
    private static final String TAG = Profile.class.getSimpleName();

    public String id = EMPTY;
    public String age = EMPTY;
    public String name = EMPTY;
    public String gender = EMPTY;
    public Geo city = new Geo();
    public Photo photo = new Photo();
    public Premium premium;
    public int coins = 0;
    public boolean isOnline = Boolean.FALSE;
    public boolean isLiked = Boolean.FALSE;
    /**
     * Collections.emptyList is immutable, so callers must replace these lists rather than add to
     * them.
     */
    public List<Photo> photos = Collections.emptyList();
    public List<Badge> badges = Collections.emptyList();
    public List<Gift> gifts= Collections.emptyList();
    public List<Interest> interests = Collections.emptyList();
    public Info info = new Info();

    /**
     * Needs to.photo to be non-null. The photo values are copied into this profile's own Photo
     * object.
     */
    public Profile(To to) {
        this.id = to.id;
        this.name = to.name;
        this.age = to.age;
        this.isOnline = to.isOnline;
        this.photo.picture = to.photo.picture;
        this.photo.thumb = to.photo.thumb;
    }

    /**
     * The numeric id and age become strings here, so toString can parse age back to an integer.
     */
    public Profile(User user) {
        this.id = String.valueOf(user.id);
        this.name = user.name;
        this.age = String.valueOf(user.age);
        this.isOnline = user.isOnline;
        this.photo.picture =  user.photo.picture;
        this.photo.thumb =  user.photo.thumb;
        this.gender = user.gender;
    }

    @Override
    public String toString() {
        String text ;
        // With age "25", the quantity string for 25 is appended after the name. If age is not a
        // number (for example the default "empty"), Integer.valueOf throws, and the text becomes
        // the name, a comma and the raw age.
        try {
            text = this.name + ", " + RaldevanApp.pluralResources.getQuantityString(R.plurals.agePlural,
                    Integer.valueOf(this.age), Integer.valueOf(this.age));
        }catch (Exception e){
            Log.e(TAG, "pluralResources exception");
            text = this.name + ", " +  this.age;
        }
        return text;
    }

    /**
     * Photo, Geo, Info and Premium are inner, non-static classes, so serializing one of them also
     * serializes the Profile that owns it.
     */
    public class Photo implements Serializable{
        public String picture;
        public String original;
        public String thumb;

        public Photo(){}

        public Photo(String picture){
            this.picture = picture;
        }
    }

    public class Geo implements Serializable{
        public String name;
        public String id;
        public String code;
    }

    public class Info implements Serializable{
        public Long ts = -1l;
        public Integer partner = -1;
    }

    /**
     * Premium is never created by the constructors, so premium stays null unless it is assigned
     * elsewhere.
     */
    public class Premium implements Serializable{
        public boolean enabled = Boolean.FALSE;
        public long to = -1;
    }

}
