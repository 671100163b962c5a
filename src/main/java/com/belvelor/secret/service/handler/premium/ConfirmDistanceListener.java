/*
 * Type of the listener stored by ConfirmDistanceHandler; it declares no methods.
 */
package com.belvelor.secret.service.handler.premium;

public interface ConfirmDistanceListener {
}
