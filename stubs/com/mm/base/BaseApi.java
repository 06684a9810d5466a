/*
 * Stand-in for the base SDK library, which no registry serves: base of the HTTP APIs, each of which
 * names its client in the user agent.
 */
package com.mm.base;

public abstract class BaseApi {

    protected abstract String getUserAgent();
}
