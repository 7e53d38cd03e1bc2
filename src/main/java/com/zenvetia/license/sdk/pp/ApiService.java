/*
 * Declares the four licence-server calls as Retrofit endpoints: each is a POST with a
 * Gson-serialised JSON body, the WCSF-ID and WCSF-TOKEN header values passed through as given, and
 * a JSON Accept header. Each returns a Single that a task class subscribes to, and every path is
 * relative, so it resolves under the base URL the task supplies.
 */
package com.zenvetia.license.sdk.pp;

import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.Headers;

public interface ApiService {
    @Headers({
            "Accept: application/json;charset=UTF-8"
    })
    @HTTP(method = "POST", path = "api/account/create", hasBody = true)
    Single<CreateAccountResponse> CreateAccount(@Header("WCSF-ID") String id, @Header("WCSF-TOKEN") String token, @Body SalesforceAccount act);

    @Headers({
            "Accept: application/json;charset=UTF-8"
    })
    @HTTP(method = "POST", path = "api/account/subscribe_google", hasBody = true)
    Single<CreateInfoResponse> CreateSubscriptionInfo(@Header("WCSF-ID") String id, @Header("WCSF-TOKEN") String token, @Body SubscriptionInfo act);

    /**
     * This lookup is still a POST because the account travels in the request body, not the URL.
     */
    @Headers({
            "Accept: application/json;charset=UTF-8"
    })
    @HTTP(method = "POST", path = "api/account/get_subscription_google", hasBody = true)
    Single<QueryInfoResponse> QuerySubscriptionInfo(@Header("WCSF-ID") String id, @Header("WCSF-TOKEN") String token, @Body SalesforceAccount act);

    @Headers({
            "Accept: application/json;charset=UTF-8"
    })
    @HTTP(method = "POST", path = "api/account/plus_card_number", hasBody = true)
    Single<PlusCardNumberResponse> PlusCardNumber(@Header("WCSF-ID") String id, @Header("WCSF-TOKEN") String token, @Body UpdateCardNumber act);


}
