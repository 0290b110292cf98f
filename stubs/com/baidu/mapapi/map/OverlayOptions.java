// Stand-in for the Baidu map SDK: what an overlay is made from. Own code.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    int zIndex;

    abstract Overlay create();
}
