// Stand-in for the Baidu map SDK: a point of interest on the base map (this stand-in draws no base map, so none is tapped). Own code.
package com.baidu.mapapi.map;

public class MapPoi {
}
