package com.torrivia.android.basic.plugin.download;

/**
 * 文件下载器。调用方（UpgradeManager）只声明了该类型的字段，没有调用任何成员。
 */
public class FilesDownloader {
}
