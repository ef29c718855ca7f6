/*
 * An empty subclass; everything it does is Audioplayer's own behaviour, unchanged.
 */
package com.Taldenor.Darya.habibullahapp;

public class Audioplayer_1595754077_37f617cb46 extends Audioplayer {}
