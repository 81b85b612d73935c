// Stand-in for the ad SDK: the ad request listener; nothing calls it.
package com.millennialmedia.android;

public interface RequestListener {
	void requestCompleted(MMAd ad);

	public static class RequestListenerImpl implements RequestListener {
		public void requestCompleted(MMAd ad) {
		}
	}
}
