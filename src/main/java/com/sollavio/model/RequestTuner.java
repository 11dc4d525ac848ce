/*
 * Abstract hook whose tune method receives a Request to adjust it.
 */
package com.sollavio.model;

public abstract class RequestTuner
{
  public abstract void tune(Request request);
}
