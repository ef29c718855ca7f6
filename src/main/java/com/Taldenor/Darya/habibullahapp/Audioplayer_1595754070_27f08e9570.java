/*
 * An empty subclass; it runs Audioplayer's screen unchanged under this class name.
 */
package com.Taldenor.Darya.habibullahapp;

public class Audioplayer_1595754070_27f08e9570 extends Audioplayer {}
