// Stand-in for the Facebook SDK (a sign-in service that can't be had here): the answer to a Request.
package com.facebook;

/**
 * Empty here; the SDK's Response carries the reply and any error.
 */
public class Response {
}
