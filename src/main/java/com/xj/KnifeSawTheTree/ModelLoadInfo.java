/*
 * Immutable pair holding a download's total size and the bytes already done, as returned by
 * ServerDownloader.getDownloaderInfors.
 */
package com.xj.KnifeSawTheTree;

/**
 * 下载信息：文件大小和已下载的字节数
 */
public class ModelLoadInfo {
	private int fileSize;
	private int complete;

	public ModelLoadInfo(int fileSize, int complete) {
		this.fileSize = fileSize;
		this.complete = complete;
	}

	public int getFileSize() {
		return fileSize;
	}

	public int getComplete() {
		return complete;
	}
}
