package jp.melvario.SK10467;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
