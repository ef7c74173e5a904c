/*
 * Keeps an offline cache of API responses in ActiveAndroid tables, keyed by request path. save()
 * runs each write on a new background thread: "/user" goes to one Profile row per user id,
 * "/thread/messages" goes into a dialogs object keyed by dialog id, and any other key becomes an
 * entry in a JSON map stored in the current user's Users row. get() routes the same way but reads
 * on the calling thread. The Users row holds one JSON object of string values, and its "dialogs"
 * entry is itself a JSON object stored as text. Errors are printed and swallowed, so a failed read
 * returns null.
 */
package ru.raldevan.android.Cache;

import com.activeandroid.query.Select;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

import ru.raldevan.android.Api.Model.User.User;
import ru.raldevan.android.Cache.modelORM.Profile;
import ru.raldevan.android.Cache.modelORM.Users;
import ru.raldevan.android.RaldevanApp;

public class CacheOfflineHelper {

  /**
   * Returns at once and reports nothing, so callers cannot learn whether the write succeeded; for
   * "/thread/messages", ids[0] must hold the dialog id.
   */
  public static void save(final String key, final String value, final String... ids) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        // One write at a time: most keys share one row, which each write reads and rewrites.
        synchronized (CacheOfflineHelper.class) {
        try {
          // A null key throws NullPointerException here, and the catch below prints it.
          switch (key) {
            case "/user":
              ProfileHelper.saveProfile(value);
              break;
            case "/thread/messages":
              DialogHelper.saveDialog(value, ids[0]);
              break;
            default:
              // Every key not handled above becomes one entry in the current user's shared JSON
              // map.
              OtherHelper.saveOther(key, value);
              break;
          }
        } catch (Exception e) {
          // Any failure, including an absent ids[0], ends here: it is printed and never rethrown.
          e.printStackTrace();
        }
        }
      }
    }).start();
  }

  /**
   * Reads on the caller's thread without the class lock, so it may run during a write and may not
   * see a save() issued just before. It returns null when nothing is cached or any step fails.
   */
  public static String get(String key, String... ids) {
    String value = null;
    try {
      switch (key) {
        case "/user":
          // Unlike save(), this lookup needs the user id in ids[0]; saveProfile takes the id from
          // the JSON itself.
          value = ProfileHelper.getProfile(ids[0]);
          break;
        case "/thread/messages":
          value = DialogHelper.getDialog(ids[0]);
          break;
        default:
          value = OtherHelper.getOther(key);
          break;
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
    return value;
  }

  private static class ProfileHelper {

    /**
     * Save profile on cache
     *
     * @param value json user data
     */
    private static void saveProfile(String value) {
      try {
        // The JSON is parsed only to learn the user's id; the stored text is value unchanged. A
        // parse failure throws past this method to the catch in save().
        User user = new Gson().fromJson(value, User.class);
        // Updating an existing row instead of inserting another keeps one Profile row per uid.
        Profile profile = new Select().from(Profile.class).where("uid = ?", user.id).executeSingle();
        if(profile != null) {
          profile.data = value;
          profile.save();
        } else {
          Profile newProfile = new Profile();
          newProfile.id = String.valueOf(user.id);
          newProfile.data = value;
          newProfile.save();
        }
      } catch (OutOfMemoryError oom) {
        oom.printStackTrace();
        Crashlytics.logException(oom);
      }
    }

    /**
     * Get profile by user_id
     *
     * @param id user_id
     * @return user json data
     */
    private static String getProfile(String id) {
      try {
        Profile profile = new Select().from(Profile.class).where("uid = ?", id).executeSingle();
        if(profile != null) {
          return profile.data;
        }
      } catch (OutOfMemoryError oom) {
        oom.printStackTrace();
        Crashlytics.logException(oom);
      }
      return null;
    }

  }

  /**
   * Stores each dialog's JSON string under its id inside a "dialogs" object, which is kept as a
   * string entry in the current user's Users row.
   */
  private static class DialogHelper {

    /**
     * Save dialog on cache
     *
     * @param value dialog json data
     * @param id user_id
     */
    private static void saveDialog(String value, String id) throws Exception {
      try {
        // The row must already exist: a null result makes the next line throw, and save() prints
        // that exception.
        Users users = new Select().from(Users.class).where("uid = ?", RaldevanApp.getCurrentUser().id).executeSingle();
        // Copies each top-level entry into a TreeMap so that one entry can be replaced and the
        // rest written back; getString turns non-string values into their text.
        Map<String, String> map = new TreeMap<>();
        if (users.data != null) {
          JSONObject jsonObject = new JSONObject(users.data);
          Iterator iterator = jsonObject.keys();
          while (iterator.hasNext()) {
            String keyObj = (String) iterator.next();
            map.put(keyObj, jsonObject.getString(keyObj));
          }
        }
        JSONObject jsonObject;
        // For example, with dialogs {"7":"a"} and id "9", the object becomes {"7":"a","9":value};
        // saving id "7" again replaces its entry.
        if (map.containsKey("dialogs")) {
          jsonObject = new JSONObject(map.get("dialogs"));
          jsonObject.put(id, value);
        } else {
          jsonObject = new JSONObject();
          jsonObject.put(id, value);
        }
        // The dialogs object goes back in as a string, so getDialog has to parse twice to reach
        // one dialog.
        map.put("dialogs", jsonObject.toString());
        try {
          users.data = new JSONObject(map).toString();
          users.save();
        } catch (OutOfMemoryError oom) {
          oom.printStackTrace();
          // Drops the map's references after an out-of-memory failure while building or saving the
          // new data; the error is then logged.
          map.clear();
          Crashlytics.logException(oom);
        }
      } catch (OutOfMemoryError oom) {
        oom.printStackTrace();
        Crashlytics.logException(oom);
      }
    }

    /**
     * Get dialog by user_id
     *
     * @param key user_id
     * @return user dialog json data
     */
    private static String getDialog(String key) throws Exception {
      try {
        Users users = new Select().from(Users.class).where("uid = ?", RaldevanApp.getCurrentUser().id).executeSingle();
        if(users != null) {
          // If there is no "dialogs" entry, null is returned directly; getString on an absent id
          // throws JSONException, which get() catches and also turns into null.
          JSONObject jsonObject = new JSONObject(users.data);
          if (jsonObject.has("dialogs")) {
            jsonObject = new JSONObject(jsonObject.getString("dialogs"));
            return jsonObject.getString(key);
          }
        }
      } catch (OutOfMemoryError oom) {
        oom.printStackTrace();
        Crashlytics.logException(oom);
      }
      return null;
    }

  }

  /**
   * Keeps every other cached response as one string entry in the current user's Users row, keyed
   * by request path.
   */
  private static class OtherHelper {

    /**
     * Save another data on cache
     */
    private static void saveOther(String key, String value) throws Exception {
      try {
        // This reads the whole row, changes one key and writes it all back; two writers running at
        // once would each drop the other's key, which the lock in save() prevents.
        Users users = new Select().from(Users.class).where("uid = ?", RaldevanApp.getCurrentUser().id).executeSingle();
        Map<String, String> map = new TreeMap<>();
        if (users.data != null) {
          JSONObject jsonObject = new JSONObject(users.data);
          Iterator iterator = jsonObject.keys();
          while (iterator.hasNext()) {
            String keyObj = (String) iterator.next();
            map.put(keyObj, jsonObject.getString(keyObj));
          }
        }
        // Overwrites any earlier value for this key and leaves other keys intact, so data
        // {"/a":"x"} with key "/b" and value "y" becomes {"/a":"x","/b":"y"}.
        map.put(key, value);
        users.data = new JSONObject(map).toString();
        users.save();
      } catch (OutOfMemoryError oom) {
        oom.printStackTrace();
        Crashlytics.logException(oom);
      }
    }

    /**
     * Get another data from cache
     */
    private static String getOther(String key) throws Exception {
      try {
        Users users = new Select().from(Users.class).where("uid = ?", RaldevanApp.getCurrentUser().id).executeSingle();
        if(users != null) {
          JSONObject jsonObject = new JSONObject(users.data);
          // getString throws JSONException when the key is absent, so a cache miss reaches get()
          // as an exception and comes back as null.
          return jsonObject.getString(key);
        }
      } catch (OutOfMemoryError oom) {
        oom.printStackTrace();
        Crashlytics.logException(oom);
      }
      return null;
    }

  }

}
