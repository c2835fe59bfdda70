/*
 * An immutable width and height pair, fixed when it is constructed.
 */
package com.dalvinix.entity;

/**
 * 对方视频画面大小
 */
public class VideoSize {
	private final int width;
	private final int height;

	public VideoSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
