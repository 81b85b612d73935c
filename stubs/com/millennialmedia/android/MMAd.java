// Stand-in for the ad SDK: an ad, of which none is ever fetched.
package com.millennialmedia.android;

public interface MMAd {
}
