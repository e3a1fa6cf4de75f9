/*
 * Declares three Retrofit POST calls against a base URL set elsewhere. Every argument travels as a
 * URL query parameter, not in a request body. Two calls return lists of keypad models, and the
 * integrity check returns a raw Gson JsonElement that the caller must read itself.
 */
package com.bridator.lockscreen.interfaces;

import com.google.gson.JsonElement;
import com.bridator.lockscreen.CategorizedKeypadsModel;
import com.bridator.lockscreen.KeypadsModel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ProductsAPI {

    @POST("all")
    Call<ArrayList<KeypadsModel>> getActiveProducts(@Query("identifier") String identifier, @Query("email") String email, @Query("resolution") String resolution);

    @POST("themes/categorized")
    Call<ArrayList<CategorizedKeypadsModel>> getActiveCategorizedProducts(@Query("identifier") String identifier);

    @POST("themes/integrity-check")
    Call<JsonElement> integrityCheck(@Query("identifier") String identifier, @Query("email") String email, @Query("resolution") String resolution, @Query("productId") String productId);
}
