// Stand-in for the Baidu map SDK: the coordinate systems it can work in. Own code.
package com.baidu.mapapi;

public enum CoordType { BD09LL, GCJ02 }
