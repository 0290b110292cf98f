// Stand-in for the Baidu map SDK: a forward geocode result (this stand-in has no address search). Own code.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
