// Stand-in for the location SDK's listener interface (the SDK is served by no registry reached here).
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
