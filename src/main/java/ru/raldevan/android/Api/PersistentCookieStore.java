package ru.raldevan.android.Api;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Cookie store that survives restarts: every cookie the server sets is also written to its own
 * preferences file, and read back when the app starts, so the session cookie outlives the
 * process. A cookie is kept until the time its max-age gives; one without max-age is kept until
 * the server replaces it or removeAll() runs (sign-out).
 */
public class PersistentCookieStore implements CookieStore {

    private static final String PREFS_NAME = "CookiePrefsFile";

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();
    /** Cookies by their key (domain, path and name), in the order they were first set. */
    private final Map<String, Entry> cookies = new LinkedHashMap<>();

    /** A cookie as it is written to preferences; expiry is absolute, in milliseconds, or -1. */
    private static class Entry {
        String uriHost;
        String name;
        String value;
        String domain;
        String path;
        boolean secure;
        int version;
        long expiry = -1;

        transient HttpCookie cookie;
    }

    public PersistentCookieStore(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, ?> stored : preferences.getAll().entrySet()) {
            Entry entry;
            try {
                entry = gson.fromJson(String.valueOf(stored.getValue()), Entry.class);
            } catch (RuntimeException e) {
                entry = null;
            }
            if (entry == null || entry.name == null || isExpired(entry)) {
                editor.remove(stored.getKey());
                continue;
            }
            entry.cookie = toCookie(entry);
            cookies.put(stored.getKey(), entry);
        }
        editor.apply();
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        String key = key(uri, cookie);
        // max-age 0 is how a server deletes a cookie
        if (cookie.getMaxAge() == 0) {
            cookies.remove(key);
            preferences.edit().remove(key).apply();
            return;
        }
        Entry entry = new Entry();
        entry.uriHost = uri != null ? uri.getHost() : null;
        entry.name = cookie.getName();
        entry.value = cookie.getValue();
        entry.domain = cookie.getDomain();
        entry.path = cookie.getPath();
        entry.secure = cookie.getSecure();
        entry.version = cookie.getVersion();
        entry.expiry = cookie.getMaxAge() > 0 ? System.currentTimeMillis() + cookie.getMaxAge() * 1000 : -1;
        entry.cookie = cookie;
        cookies.put(key, entry);
        preferences.edit().putString(key, gson.toJson(entry)).apply();
    }

    /**
     * The live cookies for the URI's host: those set by that host, and those whose domain covers
     * it.
     */
    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        removeExpired();
        List<HttpCookie> result = new ArrayList<>();
        String host = uri.getHost();
        if (host == null) return result;
        for (Entry entry : cookies.values()) {
            boolean matches = entry.domain != null
                    ? HttpCookie.domainMatches(entry.domain, host) || host.equalsIgnoreCase(entry.domain)
                    : host.equalsIgnoreCase(entry.uriHost);
            if (matches) result.add(entry.cookie);
        }
        return result;
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        removeExpired();
        List<HttpCookie> result = new ArrayList<>();
        for (Entry entry : cookies.values()) {
            result.add(entry.cookie);
        }
        return result;
    }

    @Override
    public synchronized List<URI> getURIs() {
        removeExpired();
        List<URI> result = new ArrayList<>();
        for (Entry entry : cookies.values()) {
            String host = entry.uriHost != null ? entry.uriHost : entry.domain;
            if (host == null) continue;
            URI uri = URI.create("http://" + (host.startsWith(".") ? host.substring(1) : host));
            if (!result.contains(uri)) result.add(uri);
        }
        return result;
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        String key = key(uri, cookie);
        if (cookies.remove(key) == null) return false;
        preferences.edit().remove(key).apply();
        return true;
    }

    @Override
    public synchronized boolean removeAll() {
        boolean hadCookies = !cookies.isEmpty();
        cookies.clear();
        preferences.edit().clear().apply();
        return hadCookies;
    }

    private void removeExpired() {
        SharedPreferences.Editor editor = null;
        for (Iterator<Map.Entry<String, Entry>> it = cookies.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Entry> entry = it.next();
            if (isExpired(entry.getValue())) {
                it.remove();
                if (editor == null) editor = preferences.edit();
                editor.remove(entry.getKey());
            }
        }
        if (editor != null) editor.apply();
    }

    private static boolean isExpired(Entry entry) {
        return entry.expiry != -1 && entry.expiry <= System.currentTimeMillis();
    }

    /** A cookie replaces an earlier one with the same domain (or host), path and name. */
    private static String key(URI uri, HttpCookie cookie) {
        String domain = cookie.getDomain() != null ? cookie.getDomain() : (uri != null ? uri.getHost() : "");
        return (domain != null ? domain.toLowerCase() : "") + "|" + cookie.getPath() + "|" + cookie.getName();
    }

    private static HttpCookie toCookie(Entry entry) {
        HttpCookie cookie = new HttpCookie(entry.name, entry.value);
        cookie.setDomain(entry.domain);
        cookie.setPath(entry.path);
        cookie.setSecure(entry.secure);
        cookie.setVersion(entry.version);
        if (entry.expiry != -1) {
            cookie.setMaxAge(Math.max((entry.expiry - System.currentTimeMillis()) / 1000, 1));
        }
        return cookie;
    }
}
