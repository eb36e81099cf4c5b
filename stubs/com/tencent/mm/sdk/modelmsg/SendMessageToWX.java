/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk): sending a message to a chat or the timeline.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {

	public static class Req extends BaseReq {

		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;

		@Override
		public boolean checkArgs() {
			// Unlike the WeChat SDK, sizes go unchecked here.
			return message != null && message.mediaObject != null
					&& filled(message.mediaObject.webpageUrl) && message.thumbData != null;
		}
	}
}
