// Stand-in for Firebase Remote Config: values come from the JSON file named by the system
// property remoteconfig.file instead of a server.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class FirebaseRemoteConfig {

    /** System property naming the JSON file (one object of key to value) that fetch reads. */
    public static final String FILE_PROPERTY = "remoteconfig.file";

    private static FirebaseRemoteConfig instance;

    private FirebaseRemoteConfigSettings settings;
    private JsonObject fetched;
    private JsonObject active = new JsonObject();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    /**
     * Reads the file anew on every call (no cache window is modelled). The task fails when the
     * property is unset or the file cannot be read as a JSON object.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        String path = System.getProperty(FILE_PROPERTY);
        if (path == null) {
            return Tasks.forException(new IOException("no " + FILE_PROPERTY + " set"));
        }
        try (Reader in = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            synchronized (this) {
                fetched = JsonParser.parseReader(in).getAsJsonObject();
            }
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /** Makes the last fetched values the active ones; false when nothing new was fetched. */
    public synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    /** 0 when the key is missing. */
    public synchronized long getLong(String key) {
        JsonElement value = active.get(key);
        return value == null ? 0 : value.getAsLong();
    }

    /** Empty when the key is missing. */
    public synchronized String getString(String key) {
        JsonElement value = active.get(key);
        return value == null ? "" : value.getAsString();
    }

    /** false when the key is missing; strings count as true only for "true". */
    public synchronized boolean getBoolean(String key) {
        JsonElement value = active.get(key);
        // Firebase also reads 1, t, yes, y and on as true; this stub does not.
        return value != null && value.getAsBoolean();
    }
}
