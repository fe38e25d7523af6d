// Stand-in for xUtils 2 BitmapDisplayConfig: handed to BitmapLoadCallBack.onLoadCompleted.
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
