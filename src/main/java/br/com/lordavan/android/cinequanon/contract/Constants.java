/*
 * Holds fixed values shared across the app: backend URLs, paging and delay numbers, image sizes,
 * feedback and push settings, and the names of the custom Facebook actions.
 */
package br.com.lordavan.android.cinequanon.contract;

public interface Constants {

    /**
     * Host of the backend; the system property api.host points it elsewhere.
     */
    String BASE_URL = System.getProperty("api.host", "https://api.example");
    /**
     * Both versioned roots are built from BASE_URL once, when the interface is initialized, so
     * setting api.host after that point changes neither of them.
     */
    String API_V1_URL = BASE_URL + "/v1/rest/";
    String API_V2_URL = BASE_URL + "/v2/rest/";
    String REST_URL = "/rest/";
    String PT_BR_LANG = "pt";
    long QUERY_BATCH_SIZE = 12;
    long UI_DELAY = 250;
    int MOVIE_POSTER_WIDTH = 400;
    int MOVIE_POSTER_P_WIDTH = 100;
    int PROFILE_IMAGE_WIDTH = 200;
    int PROFILE_IMAGE_HEIGHT = 200;
    String TOKEN_KEY = "App-Token";
    String VIEW_POST_URL = "/post/";
    String EMAIL_FEEDBACK = "support@mail.example";
    String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
    long BACKGROUND_REFRESH_INTERVAL = 3;
    /**
     * Same value as PlataformType.Android.id.
     */
    int ANDROID_PLATAFORM = 1; //TIPO DE PLATAFORMA, 1 = Android
    int LOCATION_PERMISSION_DAYS_INTERVAL = 5;

    /** Custom fb actions - INÍCIO **/
    String ACTION_FACEBOOK_POST = "cinequanon:classificar";
    String ACTION_FACEBOOK_POST_OBJECT = "filme";
    String ACTION_FACEBOOK_POST_OBJECT_TYPE = "cinequanon:filme";
    String ACTION_FACEBOOK_INVITE = "cinequanon:convidar";
    String ACTION_FACEBOOK_INVITE_OBJECT = "app";
    String ACTION_FACEBOOK_INVITE_OBJECT_TYPE = "cinequanon:app";

    /** Custom fb actions - FIM **/

}
