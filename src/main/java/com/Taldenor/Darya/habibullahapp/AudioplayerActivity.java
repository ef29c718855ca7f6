/*
 * A subclass adding nothing; it behaves exactly as Audioplayer under its own class name.
 */
package com.Taldenor.Darya.habibullahapp;

public class AudioplayerActivity extends Audioplayer {}
