/*
 * Fills the abstract WebSocket client's flavor hook by returning each message unchanged, whatever
 * the platform.
 */
package com.galtalor.android.mss.sdk;

import com.galtalor.android.mss.sdk.model.WsMsg;

import java.io.IOException;

public class WebSocketClient extends WebSocketClientAbstract {
	@Override
	protected WsMsg castByKeyFlavored(WsMsg msg,String platform) throws IOException {
		return msg;
	}
}
