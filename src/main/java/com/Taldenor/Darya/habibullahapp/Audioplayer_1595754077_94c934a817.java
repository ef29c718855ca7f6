/*
 * Adds nothing to Audioplayer, so it behaves exactly like its parent.
 */
package com.Taldenor.Darya.habibullahapp;

public class Audioplayer_1595754077_94c934a817 extends Audioplayer {}
