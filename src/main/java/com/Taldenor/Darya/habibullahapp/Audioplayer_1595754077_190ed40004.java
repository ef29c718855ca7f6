/*
 * An empty subclass; all behaviour comes from Audioplayer unchanged under this name.
 */
package com.Taldenor.Darya.habibullahapp;

public class Audioplayer_1595754077_190ed40004 extends Audioplayer {}
