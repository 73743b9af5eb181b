// Stand-in for the Facebook SDK's HttpMethod: the Graph request method.
package com.facebook;

public enum HttpMethod {
    /**
     * Only GET exists here; the SDK's enum also has POST and DELETE.
     */
    GET
}
