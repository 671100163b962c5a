/*
 * Empty final class that declares no fields, constructors or methods.
 */
package com.eltetec.offerwall.core;

public final class Reserved {}
