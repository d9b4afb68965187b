package com.torrivia.android.basic.plugin.network;

/**
 * 网络状态改变观察者
 */
public class NetChangeObserver {
	/**
     * 网络类型
     */
    public void onConnect(NetTypeEnum type) {
    }

    /**
     * 没有网络
     */
    public void onDisConnect() {
    }
}
