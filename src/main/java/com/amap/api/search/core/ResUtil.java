/*
 * Android helpers. They decode bitmaps from resources or assets with density 0 so no scaling is
 * applied, read a whole asset into bytes, and convert one coordinate through LocTansServerHandler.
 */
package com.amap.api.search.core;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResUtil {
	/**
	 * 按指定资源ID不缩放得到Bitmap对象
	 */
	public static Bitmap decodeBitmapRealSize(Context context, int resID) {		
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inScaled = false;
		opt.inDensity = 0;
		opt.inTargetDensity = 0;
		Bitmap bmpOri = BitmapFactory.decodeResource(
				context.getResources(), resID, opt);
		bmpOri.setDensity(0);
		
		return bmpOri;
	}


	/**
	 * 根据文件名，得到Bitmap对象
	 */
	public static Bitmap decodeAssetBitmap(Context context, String name) {
		Bitmap bitmap = null;
		AssetManager am = context.getAssets();

		try {
			InputStream is = am.open(name);
			bitmap = BitmapFactory.decodeStream(is);
			bitmap.setDensity(0);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}


	public static byte[] decodeAssetResData(Context context, String assetName) {
		AssetManager am = context.getAssets();
		InputStream is = null;
		ByteArrayOutputStream out = null;
		byte[] streamByte = null;
		try {
			is = am.open(assetName);
			out = new ByteArrayOutputStream();
			int count;
			byte tempBuff[] = new byte[1024];
			// read returns -1 at end of stream. A count of 0 simply writes nothing.
			while (-1 < (count = is.read(tempBuff)))
			{
				out.write(tempBuff, 0, count);
			}
			streamByte = out.toByteArray();
			out.close();
			is.close();
		} catch (IOException e) {
			// Any IO failure gives null rather than partly read bytes.
			streamByte = null;
		}
		return streamByte;
	}
	public static LatLonPoint locTans(double lat, double lon, Context context,String key) {
		LatLonPoint input = new LatLonPoint(lat, lon);
		LatLonPoint llp = null;
		try {
			LocTansServerHandler task = new LocTansServerHandler(input,
					CoreUtil.getProxy(context),key,null);
			llp = task.GetData();
			// A result of exactly (0,0) counts as no conversion and becomes null. A null result
			// throws in this comparison, and the catch below also turns that into null.
			if(Double.valueOf(0) == llp.getLatitude() && Double.valueOf(0) == llp.getLongitude()){
				llp = null;
			}else if(null != llp){
				// The handler overwrote the input point in place, so its values are copied into a
				// new point.
				llp = new LatLonPoint(llp.getLatitude(),llp.getLongitude());
			}
		} catch (Exception e) {
			llp = null;
		}

		return llp;
	}
}
