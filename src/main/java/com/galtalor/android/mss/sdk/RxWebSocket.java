/*
 * Builds RxJava predicates that filter WsMsg values by key, by message class, or by site and
 * device ids.
 */
package com.galtalor.android.mss.sdk;

import android.text.TextUtils;

import com.galtalor.android.mss.sdk.model.WsMsg;

import io.reactivex.functions.Predicate;

class RxWebSocket {

    static Predicate<WsMsg> filterKey(final String key) {
        return new Predicate<WsMsg>() {
            @Override public boolean test(WsMsg wsMsg) {
                // getKey must return non-null here, or equals throws.
                return wsMsg.getKey().equals(key);
            }
        };
    }

    static Predicate<WsMsg> filterKeyClass(final String key, final Class<? extends WsMsg> klass) {
        return new Predicate<WsMsg>() {
            @Override public boolean test(WsMsg wsMsg) {
                return wsMsg.getKey().equals(key) && klass.isInstance(wsMsg);
            }
        };
    }

    /**
     * Passes when the key equals any of keys and the message is an instance of klass. With no keys
     * it never passes.
     */
    static Predicate<WsMsg> filterKeysClass(final Class<? extends WsMsg> klass, final String... keys) {
        return new Predicate<WsMsg>() {
            @Override public boolean test(WsMsg wsMsg) {
                boolean keyPass = false;
                for (String key : keys) {
                    keyPass |= wsMsg.getKey().equals(key);
                }
                return keyPass && klass.isInstance(wsMsg);
            }
        };
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a null siteId or deviceId matches only
     * messages whose value is also null.
     */
    static Predicate<WsMsg> filterSiteAndDevice(final String siteId, final String deviceId) {
        return new Predicate<WsMsg>() {
            @Override public boolean test(WsMsg wsMsg) {
                return
                        TextUtils.equals(siteId, wsMsg.getSiteId()) &&
                        TextUtils.equals(deviceId, wsMsg.getDeviceId());
            }
        };
    }
}
