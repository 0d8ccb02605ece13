/*
 * Wraps a native scene object identified by an int handle and exposes static entry points into the
 * native rendering and audio code. A handle of 0 means the object has been released: release frees
 * the native object and zeroes the field, and finalize calls release so an object that was never
 * released is still freed. loadBitmap supplies texture images and prefers images found in a folder
 * on external storage over bundled resources of the same name. setContext must run before
 * loadBitmap, because loadBitmap reads appContext.
 */
package com.landevia.vr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.os.Environment;

import com.landevia.app.AppInfo;

import java.io.File;
import java.util.HashMap;

public class VR {
	public int handle;
	static Context appContext;
	/**
	 * Built on the first loadBitmap call and never rebuilt, so images added to the folder later
	 * are not picked up; it stays empty, not null, when nothing is found.
	 */
	private static HashMap assetCache;

	protected VR(int nativeHandle) {
		super();
		this.handle = nativeHandle;
	}

	static synchronized Bitmap loadBitmap(int resId) {
		Bitmap bm = null;
		// images in JauntAssets on external storage override bundled resources of the same name
		if(assetCache == null) {
			assetCache = new HashMap();
			File assetDir = new File(Environment.getExternalStorageDirectory() , "JauntAssets");
			if(assetDir.isDirectory()) for(String name : assetDir.list()) {
				if(!name.endsWith(".jpg") && !name.endsWith(".png")) continue;
				// A file that cannot be decoded or measured is logged and skipped, and the scan
				// goes on with the next file.
				try {
					Bitmap bitmap = BitmapFactory.decodeFile(new File(assetDir , name).getPath());
					AppInfo.logger.debug("found asset %s -> %dx%d" , name , bitmap.getWidth() , bitmap.getHeight());
					// The key drops the 4-character extension, so "logo.png" becomes "logo", to
					// match resource entry names.
					assetCache.put(name.substring(0 , name.length() - 4) , bitmap);
				} catch(Throwable throwable) {
					AppInfo.logger.error(throwable);
				}
			}
		}
		// With no override images the entry-name lookup is skipped and the bundled resource is
		// decoded directly.
		if(assetCache.size() > 0) {
			String entryName = appContext.getResources().getResourceEntryName(resId);
			if((bm = (Bitmap)assetCache.get(entryName)) != null) return bm;
		}
		return BitmapFactory.decodeResource(appContext.getResources() , resId);
	}

	public static void setContext(Context ctx) {
		appContext = ctx;
	}

	public synchronized void release() {
		// The zero check means repeated calls, such as an explicit release followed by finalize,
		// free the native object only once.
		if(handle != 0) {
			nativeRelease(handle);
			handle = 0;
		}
	}

	public static native void nativeRelease(int handle);

	@Override
	public void finalize() {
		release();
	}

	public static native int nativeRectangleNew(int texture , float width , float height);

	public static native int nativeCylinderNew(int texture , float f , float f1);

	public static native SurfaceTexture nativeTextureInit(int handle);

	public static native void nativeTextureSize(int handle , int width , int height);

	public static native void nativeTextureUpdate(int handle);

	public static native void nativeFrameAvailable(int handle);

	public static native int nativePanoramaNew(int count , int panelIds[] , int disparity);

	public static native void nativeTranslate(int handle , float x , float y , float z , double start , double duration , int easing);

	public static native void nativeRotate(int handle , float x , float y , float z , double start , double duration , int easing);

	public static native void nativeScale(int handle , float x , float y , float z , double start , double duration , int easing);

	public static native void nativeAlpha(int handle , float alpha , double start , double duration , int easing);

	public static native void nativeColor(int handle , float red , float green , float blue , double start , double duration , int easing);

	public static native int nativeGroupNew();

	public static native void nativeGroupAdd(int group , int child);

	public static native void nativeGroupRemove(int group , int child);

	public static native void nativeProcessAudio(byte buffer[] , int trackCount , int channelCount , int bytesPerChannel , float volume , int group , float yaw , float pitch , boolean flag);

	public static native void nativeSetBackdrop(int handle);

	public static native void nativeSetCamera(int handle);

	public static native void nativeSetWorld(int handle);

	public static native int nativeTextureNew();
}
