// Stand-in for the ad SDK: an ad request that is never sent.
package com.millennialmedia.android;

public class MMRequest {
}
