/*
 * An empty subclass of Audioplayer; it behaves identically under its own class name.
 */
package com.Taldenor.Darya.habibullahapp;

public class Audioplayer_1595754077_217feffa98 extends Audioplayer {}
