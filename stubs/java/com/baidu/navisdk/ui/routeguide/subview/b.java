// Stand-in for the Baidu navigation SDK's sub-view listener type (the SDK host is not rebuilt); nothing here calls it.
package com.baidu.navisdk.ui.routeguide.subview;

public interface b {
}
