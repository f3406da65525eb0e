package asww.xuxubao;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
