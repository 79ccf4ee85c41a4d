package com.drarivio.ebookconverter;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.drarivio.doctopdfconverterpro";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "doc2pdf_pro";
  public static final int VERSION_CODE = 127;
  public static final String VERSION_NAME = "1.10";
}
