// Stand-in for the Baidu navigation SDK's BNSubject (the SDK host is not rebuilt): what observers are told about.
package com.baidu.navisdk.comapi.base;

public class BNSubject {
}
