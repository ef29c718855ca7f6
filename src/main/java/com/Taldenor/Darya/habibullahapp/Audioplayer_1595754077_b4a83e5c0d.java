/*
 * Adds nothing to Audioplayer, so it behaves exactly like its parent.
 */
package com.Taldenor.Darya.habibullahapp;

public class Audioplayer_1595754077_b4a83e5c0d extends Audioplayer {}
