/*
 * Configures an OAuth service step by step, each setter checking its argument before storing it
 * and returning the builder for chaining. provider must run before build, because build requires
 * the api object and the key and secret, then has the api create the service. Scope and callback
 * may be left unset and reach the service as null.
 */
package com.sollavio.builder;

import com.sollavio.builder.api.DisqusApi;
import com.sollavio.oauth.OAuthService;
import com.sollavio.util.Preconditions;

/**
 * Collects the application's keys, scope and callback, then builds the provider's service.
 */
public class ServiceBuilder
{
  private DisqusApi api;
  private String apiKey;
  private String apiSecret;
  private String scope;
  private String callback;
  
  public ServiceBuilder provider(Class<? extends DisqusApi> apiClass)
  {
    Preconditions.checkNotNull(apiClass, "Api class cannot be null");
    try
    {
      // Uses the class's no-argument constructor; any reflective failure is rethrown as
      // IllegalArgumentException.
      this.api = apiClass.newInstance();
    }
    catch (Exception e)
    {
      throw new IllegalArgumentException("Error while creating the Api object", e);
    }
    return this;
  }
  
  public ServiceBuilder apiKey(String apiKey)
  {
    Preconditions.checkEmptyString(apiKey, "Invalid Api key");
    this.apiKey = apiKey;
    return this;
  }
  
  public ServiceBuilder apiSecret(String apiSecret)
  {
    Preconditions.checkEmptyString(apiSecret, "Invalid Api secret");
    this.apiSecret = apiSecret;
    return this;
  }
  
  public ServiceBuilder scope(String scope)
  {
    Preconditions.checkEmptyString(scope, "Invalid OAuth scope");
    this.scope = scope;
    return this;
  }
  
  public ServiceBuilder callback(String callback)
  {
    // Only null is rejected, so an empty or blank callback is accepted, unlike scope.
    Preconditions.checkNotNull(callback, "Callback can't be null");
    this.callback = callback;
    return this;
  }
  
  public OAuthService build()
  {
    Preconditions.checkNotNull(this.api, "You must specify a valid api through the provider() method");
    Preconditions.checkEmptyString(this.apiKey, "You must provide an api key");
    Preconditions.checkEmptyString(this.apiSecret, "You must provide an api secret");
    return this.api.createService(this.apiKey, this.apiSecret, this.callback, this.scope);
  }
}
