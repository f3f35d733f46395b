/*
 * Shared constants: a directory and its image subdirectory path, three intent action strings, two
 * key strings and a request code of 1.
 */
package com.beldadex.common;

public class Constant
{
  public static final String CYS_PATH = "/mia";
  public static final String CYS_IMG_PATH = "/mia/image";
  public static final String YC_ACTION_NAME = "com.beldadex.YANCHETIXING";
  public static final String BX_ACTION_NAME = "com.beldadex.BAOXIANTIXING";
  public static final String BY_ACTION_NAME = "com.beldadex.BAOYANGTIXING";
  public static final String RESERVE = "reserve";
  public static final int START_SET_CITY_REQUEST_CODE = 1;
  public static final String OPTION_INDEX = "optionIndex";
}
