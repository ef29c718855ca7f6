/*
 * Adds nothing to Audioplayer, so it behaves exactly like its parent.
 */
package com.Taldenor.Darya.habibullahapp;

public class Audioplayer_1595754077_b4737e14fc extends Audioplayer {}
