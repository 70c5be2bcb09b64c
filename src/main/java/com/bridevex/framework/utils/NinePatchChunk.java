/*
 * Reads a serialized nine-patch chunk in native byte order: a flag byte, three count bytes, two
 * skipped offsets, four paddings, one skipped offset, then the x divs, y divs and colors.
 */
package com.bridevex.framework.utils;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 解析PNG中的NinePatch块（Res_png_9patch），取出分割线、颜色与内容边距
 */
public class NinePatchChunk {

	public final Rect mPaddings = new Rect();

	public int mDivX[];
	public int mDivY[];
	public int mColor[];

	public static NinePatchChunk deserialize(byte[] data) {
		ByteBuffer byteBuffer = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());
		// A zero first byte returns null; data shorter than the counts promise throws
		// BufferUnderflowException.
		if (byteBuffer.get() == 0) {
			return null; // 不是已序列化的块
		}
		NinePatchChunk chunk = new NinePatchChunk();
		chunk.mDivX = new int[byteBuffer.get()];
		chunk.mDivY = new int[byteBuffer.get()];
		chunk.mColor = new int[byteBuffer.get()];
		// xDivs、yDivs的偏移量
		byteBuffer.getInt();
		byteBuffer.getInt();
		// Paddings are stored as left, right, top, bottom, which is not Rect's left, top, right,
		// bottom order.
		chunk.mPaddings.left = byteBuffer.getInt();
		chunk.mPaddings.right = byteBuffer.getInt();
		chunk.mPaddings.top = byteBuffer.getInt();
		chunk.mPaddings.bottom = byteBuffer.getInt();
		// 颜色的偏移量
		byteBuffer.getInt();
		for (int i = 0; i < chunk.mDivX.length; i++) {
			chunk.mDivX[i] = byteBuffer.getInt();
		}
		for (int i = 0; i < chunk.mDivY.length; i++) {
			chunk.mDivY[i] = byteBuffer.getInt();
		}
		for (int i = 0; i < chunk.mColor.length; i++) {
			chunk.mColor[i] = byteBuffer.getInt();
		}
		return chunk;
	}
}
