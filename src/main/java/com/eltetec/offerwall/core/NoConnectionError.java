/*
 * RequestException subtype with no members of its own, letting callers tell this failure apart by
 * type alone.
 */
package com.eltetec.offerwall.core;

public class NoConnectionError extends RequestException {
}
