package pelrafen.tool.instasave.api;

import pelrafen.tool.instasave.model.InstaPhoto2;
import pelrafen.tool.instasave.model.InstaVersion;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

/**
 * Backend endpoints, relative to Constants.baseApiUrl. Callbacks run on the main thread.
 */
public interface InstaApi {
    @GET("/version")
    void getVersion(Callback<InstaVersion> callback);

    /**
     * Retrofit puts photoId into the path URL-encoded. The void return makes the call
     * asynchronous.
     */
    @GET("/media/{id}")
    void fetchMediaInfo(@Path("id") String photoId, Callback<InstaPhoto2> callback);
}
