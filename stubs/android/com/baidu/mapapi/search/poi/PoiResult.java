// Stand-in for the Baidu search SDK's POI search result (no POI search is run here).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiResult extends SearchResult {
}
