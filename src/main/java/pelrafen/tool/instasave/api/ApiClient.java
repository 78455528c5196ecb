package pelrafen.tool.instasave.api;

import com.google.gson.Gson;

import pelrafen.tool.instasave.util2.Constants;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * Builds the backend API once and hands out the same instance. Creation is not synchronized.
 */
public class ApiClient {
    private static InstaApi api;

    public static InstaApi getApi() {
        // Two threads arriving together can each build an API. The last assignment is the one
        // kept.
        if (api == null) {
            api = new RestAdapter.Builder()
                    .setEndpoint(Constants.baseApiUrl)
                    .setConverter(new GsonConverter(new Gson()))
                    .build()
                    .create(InstaApi.class);
        }
        return api;
    }
}
