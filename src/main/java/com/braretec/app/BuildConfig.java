package com.braretec.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.braretec.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "braretec";
  public static final int VERSION_CODE = 176;
  public static final String VERSION_NAME = "4.0.14";
  public static final String APP_ANDROID_BUNDLE_ID = "com.braretec.app";
  public static final String APP_API_SERVER_DEVELOPMENT = "https://api-test.example/rental/1.0.0";
  public static final String APP_API_SERVER_PRODUCTION = "https://api.example/rental/1.0.0";
  public static final String APP_API_SERVER_UFT = "https://api-test.example/rental/1.0.0";
  public static final String APP_DYNAMIC_LINK_DOMAIN_URI_PREFIX = "https://links.example";
  public static final String APP_GRAPHQL_SERVER_DEVELOPMENT = "https://api-test.example/graphql";
  public static final String APP_GRAPHQL_SERVER_PRODUCTION = "https://api.example/graphql";
  public static final String APP_GRAPHQL_SERVER_UFT = "https://api-test.example/graphql";
  public static final String APP_IOS_APPSTORE_ID = "YOUR_APPSTORE_ID";
  public static final String APP_IOS_BUNDLE_ID = "com.braretec.CustomerRental";
  public static final String APP_PLATFORM = "braretec";
  public static final String APP_PLATFORM_NAME = "braretec";
  public static final String APP_RESSOURCE_APP_URL = "https://resources.example";
  public static final String APP_SPECIFICS_ALLOW_ANONYMOUS_BOOKING = "true";
  public static final String APP_SPECIFICS_ALLOW_VEHICLE_BOOKING = "false";
  public static final String APP_SPECIFICS_CODEPUSH_ACTIVATED = "true";
  public static final String APP_SPECIFICS_DEFAULT_ENERGY_TYPE = "ELECTRIC";
  public static final String APP_SPECIFICS_LOYALTY_BALANCE = "true";
  public static final String APP_SPECIFICS_LOYALTY_PUSH_FRIENDS = "true";
  public static final String APP_SPECIFICS_LOYALTY_PUSH_FRIENDS_URL = "https://www.rental.example/en/referral";
  public static final String APP_SPECIFICS_MILE_AND_MORE = "false";
  public static final String APP_SPECIFICS_NATIONAL_INSURANCE_NUMBER = "true";
  public static final String APP_SPECIFICS_REQUEST_PROOF_OF_ADDRESS = "true";
  public static final String APP_SPECIFICS_USER_AGREEMENT_REQUIRED = "false";
  public static final String APP_SPECIFICS_VIEW_CITIES_BOOKING = "true";
}
