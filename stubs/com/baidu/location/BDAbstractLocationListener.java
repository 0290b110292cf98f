// Stand-in for the Baidu location SDK: receives the fixes of a LocationClient. Own code.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
