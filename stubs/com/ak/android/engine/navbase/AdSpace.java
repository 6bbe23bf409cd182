/*
 * Stand-in for the ad SDK's ad space (com.ak.android ad SDK, not available here): an ad-space id
 * and how many ads one load asks for.
 */
package com.ak.android.engine.navbase;

public class AdSpace {
    final String spaceId;
    int adNum = 1;

    public AdSpace(String spaceId) {
        this.spaceId = spaceId;
    }

    public void setAdNum(int adNum) {
        this.adNum = adNum;
    }
}
