package br.com.jalriria.bridarel;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
