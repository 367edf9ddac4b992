/*
 * Contract that resolves a resource path to a j instance for the caller.
 */
package com.fs.callbacks;

import javax.microedition.lcdui.j;

/**
 * 图片加载器，根据名称加载图片。
 */
public interface ImageLoader {

	public j load(String resourcePath);
}
