/*
 * Lazily builds and caches a Retrofit client for the translation endpoint, from a base URL set
 * from outside, and declares the Gson shapes of its replies. setBaseUrl has to run before the
 * first getInterface call. Later calls reuse the cached interface until the URL is set again.
 */
package com.selmeno.lingoscroll.data;

import retrofit.Call;
import retrofit.GsonConverterFactory;
import retrofit.Retrofit;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * The translation service: translates text into a target language; its base URL is a setting.
 */
public class TranslationAPI {
    private static String baseUrl;
    private static TranslationInterface translationInterface;

    public static void setBaseUrl(String url) {
        baseUrl = url;
        // Clearing the cache makes the next getInterface rebuild against the new URL, which lets a
        // caller redirect later requests.
        translationInterface = null;
    }

    public static TranslationInterface getInterface() {
        if (translationInterface == null) {
            translationInterface = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(TranslationInterface.class);
        }
        return translationInterface;
    }

    /**
     * For text "Hello" into "es" the request is language/translate/v2?q=Hello&target=es, relative
     * to the base URL.
     */
    public interface TranslationInterface {
        @GET("language/translate/v2")
        Call<TranslationResponse> translate(@Query("q") String text, @Query("target") String language);
    }

    public static class TranslationResponse {
        public Data data;
    }

    public static class Data {
        public Translation[] translations;
    }

    public static class Translation {
        public String translatedText;
    }

    public static class ErrorResponse {
        public Error error;
    }

    public static class Error {
        public String message;
    }
}
