/*
 * Stand-in for the Facebook SDK's Graph API request method (the Graph API server can't be had
 * here).
 */
package com.facebook;

public enum HttpMethod
{
    GET,
    POST
}
