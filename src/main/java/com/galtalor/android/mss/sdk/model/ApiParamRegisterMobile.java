/*
 * Mobile registration parameters: device type, push id, OS and app versions, phone id and
 * rich-push support, all taken from the constructor.
 */
package com.galtalor.android.mss.sdk.model;

public class ApiParamRegisterMobile {
    private static final String FIREBASE_PUSH_PROVIDER = "fireBase";

    String
            type,
            push_id,
            version_os,
            version_app,
            phone_id;

    boolean rich_push_compatible;

    String type_push_provider;

    public ApiParamRegisterMobile(String type,
                                  String push_id,
                                  String version_os,
                                  String version_app,
                                  String phone_id,
                                  boolean rich_push_compatible) {
        this.type = type;
        this.push_id = push_id;
        this.version_os = version_os;
        this.version_app = version_app;
        this.phone_id = phone_id;
        this.rich_push_compatible = rich_push_compatible;
        // The push provider is not a constructor argument and is always set to the class's fixed
        // provider constant.
        type_push_provider = FIREBASE_PUSH_PROVIDER;
    }
}
