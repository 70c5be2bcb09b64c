/*
 * Static helpers for an Android map renderer. They load bitmaps from classpath or app assets,
 * render a view into a bitmap and resize bitmaps, and build direct buffers and textures for OpenGL
 * ES 1.x. They also gunzip byte arrays, clamp camera tilt and zoom, measure great-circle distance,
 * pick cache directories from MapsInitializer.sdcardDir or external storage, and check network and
 * SDK level. The methods call none of each other; the only outside state they read is
 * MapsInitializer.sdcardDir. Buffers come back rewound to position 0, ready for GL calls, and
 * loadTexture returns a texture name that glDeleteTextures later frees.
 */
package com.amap.api.mapcore.tools;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.view.View;

import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

import javax.microedition.khronos.opengles.GL10;

/**
 * Every member is static and the class keeps no fields, so calls have no ordering requirements
 * among themselves.
 */
public class Util {

    /**
     * Looks the name up on the classpath under "/assets/" through BitmapDescriptorFactory's class;
     * if the resource is missing the stream is null, the close call throws, and the catch turns
     * that into a null result.
     */
    public static Bitmap fromAsset(String name) {
        Bitmap bitmap;
        try {
            InputStream inputStream = BitmapDescriptorFactory.class.getResourceAsStream("/assets/" + name);
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (Exception e) {
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * String concatenation turns a null value into the text "null", e.g. ("zoom", null) gives
     * "zoom=null".
     */
    public static String AppendkeyAndValue(String key, Object value) {
        return key + "=" + value;
    }

    /**
     * Degrees to radians, e.g. 90 gives about 1.5708.
     */
    public static double ATOR(double angle) {
        return angle / 180.0D * Math.PI;
    }

    /**
     * Inverse of ATOR, e.g. Math.PI gives 180.
     */
    public static double RTOA(double radians) {
        return radians / Math.PI * 180.0D;
    }

    public static Bitmap convertViewToBitmap(View view) {
        view.setDrawingCacheEnabled(true);
        // Size 0 with UNSPECIFIED lets the view report its own preferred size, so a view never
        // attached to a window still gets measured and laid out before its cache is built.
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(width, height);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        // Disabling the cache recycles the cached bitmap, so a copy is returned.
        bitmap = bitmap == null ? null : bitmap.copy(bitmap.getConfig(), false);
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * Clamps to [0, 45]: 60 becomes 45 and -5 becomes 0; NaN fails both comparisons and is
     * returned unchanged.
     */
    public static float checkTilt(float tilt) {
        if (tilt < 0.0F) {
            tilt = 0.0F;
        } else if (tilt > 45.0F) {
            tilt = 45.0F;
        }

        return tilt;
    }

    /**
     * Clamps to [4, 20], e.g. 3.5 becomes 4 and 21 becomes 20.
     */
    public static float checkZoomLevel(float level) {
        if (level > 20.0F) {
            level = 20.0F;
        } else if (level < 4.0F) {
            level = 4.0F;
        }

        return level;
    }

    public static IntBuffer GetNativeIntBuffer(int[] data) {
        // Each int takes four bytes, so 6 ints need 24 bytes; direct, native-order memory is the
        // layout GL reads without conversion.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(data.length << 2);
        byteBuffer.order(ByteOrder.nativeOrder());
        IntBuffer intBuffer = byteBuffer.asIntBuffer();
        intBuffer.put(data);
        // put advances the position to the end, so it is rewound or GL would start reading past
        // the data.
        intBuffer.position(0);
        return intBuffer;
    }

    public static FloatBuffer makeFloatBuffer(float[] coords) {
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(coords.length << 2);
        byteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
        floatBuffer.put(coords);
        floatBuffer.position(0);
        return floatBuffer;
    }

    /**
     * Reuses an existing buffer instead of allocating; clear sets the limit back to the capacity,
     * so coords must fit in that capacity or put throws BufferOverflowException, and the limit
     * stays at the capacity afterwards.
     */
    public static FloatBuffer makeFloatBuffer(float[] coords, FloatBuffer buffer) {
        buffer.clear();
        buffer.put(coords);
        buffer.position(0);
        return buffer;
    }

    /**
     * The caller must have a current GL context; the new texture stays bound when this returns,
     * and the caller owns the returned name until glDeleteTextures.
     */
    public static int loadTexture(GL10 gl, Bitmap bitmap) {
        int mGLTextureId = 0;
        int[] textures = new int[1];
        gl.glEnable(GL10.GL_TEXTURE_2D);
        // 获取texture
        gl.glGenTextures(1, textures, 0);
        mGLTextureId = textures[0];
        // 绑定纹理
        gl.glBindTexture(GL10.GL_TEXTURE_2D, mGLTextureId);
        //设置过滤
        gl.glTexParameterf(GL10.GL_TEXTURE_2D,
                GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D,
                GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        // 横向 重复的方式
        gl.glTexParameterf(GL10.GL_TEXTURE_2D,
                GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        // 纵向 重复的方式
        gl.glTexParameterf(GL10.GL_TEXTURE_2D,
                GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        // 绑定位图纹理，和位图关联了起来
        android.opengl.GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        // Texturing is switched off again so later untextured drawing is not affected by the
        // enable above.
        gl.glDisable(GL10.GL_TEXTURE_2D);
        return mGLTextureId;
    }

    /**
     * Byte order does not change single bytes, but it governs any multi-byte views or reads made
     * from this buffer later.
     */
    public static ByteBuffer makeByteBuffer(byte[] src) {
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(src.length);
        byteBuffer.order(ByteOrder.nativeOrder());
        byteBuffer.put(src);
        byteBuffer.position(0);
        return byteBuffer;
    }

    /**
     * Smallest power of two not below x, found from floor(log2 x): for x = 5, y = 2 and 4 < 5, so
     * 8 is returned.
     */
    public static int pow2(int x) {
        int y = (int) (Math.log(x) / Math.log(2.0D));
        // Shift binds tighter than >= and looser than +, so this reads (1 << y) >= x and 1 << (y +
        // 1); for x <= 0 the cast yields 0 or Integer.MIN_VALUE, whose low five bits are 0, so the
        // result is 1.
        return 1 << y >= x ? 1 << y : 1 << y + 1;
    }

    /**
     * Joins with commas and no trailing comma, e.g. ("a", "b") gives "a,b"; no arguments give ""
     * and a null element appears as "null".
     */
    public static String AppendValues(String... args) {
        StringBuilder stringBuilder = new StringBuilder();
        int index = 0;

        for (String s : args) {
            stringBuilder.append(s);
            if (index != args.length - 1) {
                stringBuilder.append(",");
            }

            ++index;
        }

        return stringBuilder.toString();
    }

    /**
     * Content-based hash over the elements; a null array hashes to 0.
     */
    public static int hashCode(Object[] objects) {
        return Arrays.hashCode(objects);
    }

    /**
     * The source is drawn unscaled at the origin, so a smaller target crops it and a larger one
     * leaves the rest at the new bitmap's initial pixels; alpha is kept only when the source has
     * it, otherwise 16-bit RGB_565 is used.
     */
    public static Bitmap convertBitmap(Bitmap inputBitmap, int width, int height) {
        Bitmap.Config config = inputBitmap.hasAlpha()?Bitmap.Config.ARGB_8888:Bitmap.Config.RGB_565;
        Bitmap targetBitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvasOfTargetBitmap = new Canvas(targetBitmap);
        Paint paintOfCanvas = new Paint();
        paintOfCanvas.setAntiAlias(true);
        paintOfCanvas.setFilterBitmap(true);
        canvasOfTargetBitmap.drawBitmap(inputBitmap, 0.0F, 0.0F, paintOfCanvas);
        return targetBitmap;
    }

    /**
     * Decompresses gzip data in 128-byte reads; input that is not valid gzip, or null input, makes
     * the stream throw and takes the fallback below.
     */
    public static byte[] DataunZip(byte[] inputByte) {
        ByteArrayInputStream byteStream = null;
        GZIPInputStream gzipStream = null;

        byte[] result;
        try {
            try {
                byteStream = new ByteArrayInputStream(inputByte, 0, inputByte.length);
                gzipStream = new GZIPInputStream(byteStream);
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[128];
                int count = 0;

                while (true) {
                    count = gzipStream.read(buffer);
                    if (count <= -1) {
                        // Returning from inside the try still runs the finally block, which closes
                        // the gzip stream.
                        return outputStream.toByteArray();
                    }

                    outputStream.write(buffer, 0, count);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // on failure the input data is handed back unchanged
                result = inputByte;
            }
        } finally {
            if (gzipStream != null) {
                try {
                    gzipStream.close();
                } catch (Exception e) {
                }
            }
        }

        return result;
    }

    /**
     * Reads the whole asset through the AssetManager in 1 KB chunks; a missing or unreadable asset
     * throws IOException and the method returns null.
     */
    public static byte[] decodeAssetResData(Context context, String assetName) {
        AssetManager assetManager = context.getAssets();
        byte[] data = null;

        try {
            InputStream inputStream = assetManager.open(assetName);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] temp = new byte[1024];

            while (true) {
                int count = inputStream.read(temp);
                if (count <= -1) {
                    data = outputStream.toByteArray();
                    outputStream.close();
                    inputStream.close();
                    break;
                }

                outputStream.write(temp, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Sizes are truncated and filtering is off, so pixels are sampled without smoothing; 100x50 at
     * 1.5 gives 150x75, and a ratio that drives a side to 0 makes createScaledBitmap throw
     * IllegalArgumentException.
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, float ratio) {
        if (bitmap == null) {
            return null;
        } else {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int newW = (int) (w * ratio);
            int newH = (int) (h * ratio);
            return Bitmap.createScaledBitmap(bitmap, newW, newH, false);
        }
    }

    public static String getSdCacheDir(Context context) {
        // Only mounted (writable) external storage is used; otherwise the app's internal cache
        // directory is used.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return context.getCacheDir().toString() + "/";
        } else if (MapsInitializer.sdcardDir != null && !MapsInitializer.sdcardDir.equals("")) {
            File path = new File(MapsInitializer.sdcardDir);
            if (!path.exists()) {
                path.mkdirs();
            }

            return MapsInitializer.sdcardDir;
        } else {
            // Directories are created one level at a time, parent first, because mkdir does not
            // create missing parents; the mkdir results are not checked.
            File extStorage = Environment.getExternalStorageDirectory();
            File amapDir = new File(extStorage, "amap");
            if (!amapDir.exists()) {
                amapDir.mkdir();
            }

            File file = new File(amapDir, "mini_mapv3");
            if (!file.exists()) {
                file.mkdir();
            }

            return file.toString() + "/";
        }
    }

    /**
     * Unlike getSdCacheDir, this does not check the external storage state; it appends "VMAP2/"
     * straight onto the configured directory or uses <external>/amap/VMAP2/.
     */
    public static String getOffTempDir(Context context) {
        if (MapsInitializer.sdcardDir != null && !MapsInitializer.sdcardDir.equals("")) {
            String path = MapsInitializer.sdcardDir + "VMAP2/";
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }

            return path;
        } else {
            File extStorage = Environment.getExternalStorageDirectory();
            File amapDir = new File(extStorage, "amap");
            if (!amapDir.exists()) {
                amapDir.mkdir();
            }

            File file = new File(amapDir, "VMAP2");
            if (!file.exists()) {
                file.mkdir();
            }

            return file.toString() + "/";
        }
    }

    /**
     * For 5 the loop goes 1, 2, 4, 8 and stops at 8 > 5, returning 3; for 8 it continues to 16 and
     * returns 4; any number below 1 returns 0.
     */
    public static int getNextSquareNumberAbove(float aNumber) {
        int counter = 1;
        int powerOf2 = 0;
        int powerOfCounter = 1;

        // smallest exponent whose power of two exceeds the number
        while (!(powerOfCounter > aNumber)) {
            powerOfCounter *= 2;
            powerOf2 = counter;
            counter++;
        }

        return powerOf2;
    }

    public static double calculateDistance(LatLng src, LatLng target) {
        double srcX = src.longitude;
        double srcY = src.latitude;
        double targetX = target.longitude;
        double targetY = target.latitude;
        // The factor is pi/180, the same conversion ATOR performs.
        double srcRadiansX = srcX * 0.01745329251994329D;
        double srcRadiansY = srcY * 0.01745329251994329D;
        double targetRadiansX = targetX * 0.01745329251994329D;
        double targetRadiansY = targetY * 0.01745329251994329D;
        double sinSrcX = Math.sin(srcRadiansX);
        double sinSrcY = Math.sin(srcRadiansY);
        double cosSrcX = Math.cos(srcRadiansX);
        double cosSrcY = Math.cos(srcRadiansY);
        double sinTargetX = Math.sin(targetRadiansX);
        double sinTargetY = Math.sin(targetRadiansY);
        double cosTargetX = Math.cos(targetRadiansX);
        double cosTargetY = Math.cos(targetRadiansY);
        double[] position1 = new double[3];
        double[] position2 = new double[3];
        // Each point becomes a unit vector (cos lat cos lon, cos lat sin lon, sin lat) on a
        // sphere.
        position1[0] = cosSrcX * cosSrcY;
        position1[1] = cosSrcY * sinSrcX;
        position1[2] = sinSrcY;
        position2[0] = cosTargetX * cosTargetY;
        position2[1] = cosTargetY * sinTargetX;
        position2[2] = sinTargetY;
        double distance = Math.sqrt((position1[0] - position2[0]) * (position1[0] - position2[0]) + (position1[1] - position2[1]) * (position1[1] - position2[1]) + (position1[2] - position2[2]) * (position1[2] - position2[2]));
        // The straight-line chord c between the vectors gives the arc as asin(c/2) times twice the
        // sphere radius, which is the constant here; two equator points 90 degrees apart give c =
        // sqrt(2), asin gives pi/4, and the result is about 1.0007e7.
        return Math.asin(distance / 2.0D) * 1.27420015798544E7D;
    }

    public static String distance2Text(int distance) {
        // Integer division truncates, so 999 gives "999m" and 1999 gives "1km"; negative values
        // take the metre branch.
        return distance < 1000 ? distance + "m" : distance / 1000 + "km";
    }

    public static boolean isNetworkOK(Context context) {
        if (context == null) {
            return false;
        } else {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity == null) {
                return false;
            } else {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (info == null) {
                    return false;
                } else {
                    NetworkInfo.State state = info.getState();
                    // Only DISCONNECTED and DISCONNECTING count as offline, so CONNECTING,
                    // SUSPENDED and UNKNOWN states return true.
                    return state != null && state != NetworkInfo.State.DISCONNECTED && state != NetworkInfo.State.DISCONNECTING;
                }
            }
        }
    }

    /**
     * These version checks hold on the named release and on every later one.
     */
    public static boolean hasFroyo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    public static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasHoneycombMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    /**
     * Frees a name from loadTexture; the same GL context must be current for the delete to reach
     * that texture.
     */
    public static void glDeleteTextures(GL10 gl, int texture) {
        gl.glDeleteTextures(1, new int[]{texture}, 0);
    }
}
