package com.quanedex.sdk.constant;

/**
 * Where the Facebook activity images (like, share and invite) live in each environment.
 */
public class SDKConfig {
    public static final String URL_DEV_FB_IMAGE  = "https://devwebapi.gameplatform.example/webapi/FacebookActivity/Image/";
    public static final String URL_TEST_FB_IMAGE = "https://testwebapi.gameplatform.example/webapi/FacebookActivity/Image/";
    public static final String URL_LIVE_FB_IMAGE = "https://webapi.gameplatform.example/webapi/FacebookActivity/Image/";
}
