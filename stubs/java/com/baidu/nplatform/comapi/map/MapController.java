// Stand-in for the Baidu navigation SDK's map controller (the SDK host and its renderer are not rebuilt).
package com.baidu.nplatform.comapi.map;

public class MapController {
}
