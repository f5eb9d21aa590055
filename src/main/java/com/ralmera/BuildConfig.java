package com.ralmera;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
