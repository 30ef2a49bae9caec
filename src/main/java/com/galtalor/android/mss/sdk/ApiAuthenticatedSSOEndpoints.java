package com.galtalor.android.mss.sdk;

import com.galtalor.android.mss.sdk.model.ApiParamChangeMail;
import com.galtalor.android.mss.sdk.model.ApiParamPassword;
import com.galtalor.android.mss.sdk.model.AuthTokenInfoResponse;
import com.galtalor.android.mss.sdk.model.LorvivikLegalDoc;

import io.reactivex.Single;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * SSO endpoints of the logged-in account: they go through the client that adds the access token.
 */
interface ApiAuthenticatedSSOEndpoints {

    /**
     * Sends a confirmation token to the new address; the login changes once it is confirmed.
     */
    @POST("/api/users/two_factor_token?action=change_user_name")
    Single<Response<Object>> changeMailAddress(@Body ApiParamChangeMail param);

    @HTTP(method = "DELETE", path = "/api/users/me", hasBody = true)
    Single<Response<Object>> deleteAccount(@Body ApiParamPassword param);

    /**
     * Answers for the access token sent with the request; an expired or unknown token is refused.
     */
    @GET("/oauth/oauth/v2/token_info")
    Single<Response<AuthTokenInfoResponse>> checkTokenInfo();

    /**
     * Legal documents of the account, those of the last nbDays days when it is given.
     */
    @GET("/api/users/me/legal_docs")
    Single<Response<List<LorvivikLegalDoc>>> legalDocs(@Query("nb_days") Integer nbDays);

    /**
     * The ids of the documents to sign go as a JSON list in the body; the answer is a list of
     * legal documents, like that of legalDocs.
     */
    @POST("/api/users/me/legal_docs/sign")
    Single<Response<List<LorvivikLegalDoc>>> signLegalDocs(@Body List<String> docIds);
}
