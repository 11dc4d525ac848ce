/*
 * Retrofit interface that asynchronously fetches the versioning JSON and hands the parsed
 * Versioning to the given callback.
 */
package fr.telrobex.regionsoutremer.backend.version.api;

import retrofit.Callback;
import retrofit.http.GET;

public interface CheckVersionAPI {

    @GET("/webservices/mobile/versioning.json")

    void checkNewVersion(Callback<Versioning> cb);
}
