/*
 * Wraps one MIDP Image loaded from a resource path. load returns 0 on success, or -1 if
 * createImage throws IOException. release drops the reference, and the size getters need a loaded
 * image.
 */
package jallano;

import java.io.IOException;

import javax.microedition.lcdui.Image;

// class定义：图片
class ImageHolder {
	public Image image = null;
	
	ImageHolder() {
	}
	
	ImageHolder(String filename)
	{
		load(filename);
	}
	
	// 加载图片
	public int load(String filename)
	{
		try {
			image = Image.createImage(filename);
		}
		catch (IOException e) {
			return -1;
		}
		return 0;
	}
	
	// 释放图片
	public void release()
	{
		image = null;
	}
	
	public int getWidth() {
		return image.getWidth();
	}
	
	public int getHeight() {
		return image.getHeight();
	}
}
