/*
 * Single-method interface that maps one string to another.
 */
package com.eltetec.offerwall.core;

public interface StringTransformer {
    String transform(String value);
}
