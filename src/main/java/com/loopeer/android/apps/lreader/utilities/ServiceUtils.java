package com.loopeer.android.apps.lreader.utilities;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.loopeer.android.apps.lreader.api.transforms.AppVersion;
import com.squareup.picasso.Picasso;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Picasso for the covers, and the update services over Retrofit.
 * <p>
 * The Java system property {@value #SERVER_PROPERTY} (for example "http://127.0.0.1:8080") points
 * the update services at another server: the scheme, host and port of the address the code names
 * are replaced by it, the path stays ("https://dps.service.example/api" becomes
 * "http://127.0.0.1:8080/api"). Unset, the addresses are used as written, over HTTPS.
 */
public class ServiceUtils {

    private static final String SERVER_PROPERTY = "lreader.server";

    private static final String DEFAULT_ENDPOINT = "https://dps.service.example/api";

    public static Picasso getPicasso(Context context) {
        return Picasso.with(context);
    }

    public static AppService getAppService() {
        return new AppService(DEFAULT_ENDPOINT);
    }

    public static AppService getAppService(Context context, String baseUrl) {
        return new AppService(baseUrl);
    }

    private static String pointAtServer(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        Uri serverUri = Uri.parse(server);
        return Uri.parse(url).buildUpon()
                .scheme(serverUri.getScheme())
                .encodedAuthority(serverUri.getEncodedAuthority())
                .build().toString();
    }

    public static class AppService {

        private final RestAdapter mRestAdapter;

        private AppService(String baseUrl) {
            mRestAdapter = new RestAdapter.Builder()
                    .setEndpoint(pointAtServer(baseUrl))
                    .build();
        }

        public UpdateService updateService() {
            return mRestAdapter.create(UpdateService.class);
        }

        public NewUpdateService newUpdateService() {
            return mRestAdapter.create(NewUpdateService.class);
        }
    }

    /**
     * The older check, by app, device and product.
     */
    public interface UpdateService {
        @GET("/app/update")
        void getAppVersion(@Query("app") String app, @Query("clientid") String deviceId,
                           @Query("product") String product, Callback<AppVersion> callback);
    }

    /**
     * GET {base}/app/version?apptoken=...
     */
    public interface NewUpdateService {
        @GET("/app/version")
        void getAppVersion(@Query("apptoken") String appToken, Callback<AppVersion> callback);
    }
}
