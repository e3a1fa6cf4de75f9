// The client API server this talks to lies outside this project; on this machine the stand-in
// stubs/standin/api/ApiStandIn.java answers these calls (client_api_base_url points at it).
package com.bridator.lockscreen.interfaces;

import com.google.gson.JsonElement;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The client API's e-mail calls. Like ProductsAPI, every call is a POST that sends its arguments
 * as query parameters and no body; the caller reads the untyped JSON response itself.
 */
public interface EmailAPI {

    /**
     * Branded build: asks the server to mail a confirmation code to email. The response carries
     * the code in its "confirmation_code" field. oldEmail is the previously confirmed address, or
     * null on first setup.
     */
    @POST("email/confirm")
    Call<JsonElement> sendBrandedEmailConfirmation(@Query("identifier") String identifier, @Query("email") String email, @Query("oldEmail") String oldEmail);

    /**
     * Instagram build: the same confirmation keyed by the install key and device id. The response
     * carries the code at data.code.
     */
    @POST("email/confirm-device")
    Call<JsonElement> sendEmailConfirmation(@Query("key") String key, @Query("deviceId") String deviceId, @Query("email") String email);

    /**
     * Branded build: asks the server to mail the reset solution to email. Only the status code
     * (200) is read.
     */
    @POST("email/reset-solution")
    Call<JsonElement> sendResetSolutionBranded(@Query("identifier") String identifier, @Query("email") String email);

    /**
     * Instagram build: the reset-solution mail keyed by install key and device id, naming the
     * reset method the user chose. Only the status code (200) is read.
     */
    @POST("email/reset-solution-device")
    Call<JsonElement> sendResetSolution(@Query("key") String key, @Query("deviceId") String deviceId, @Query("email") String email, @Query("resetMethod") String resetMethod);
}
