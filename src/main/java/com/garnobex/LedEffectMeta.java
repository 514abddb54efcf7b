/*
 * Decodes a byte header into frame count, frame rate, frame size and a scale range, then checks
 * that the blob's length matches the frame count before keeping the bytes. Callers read the public
 * fields directly; a non-null data field marks a blob that passed both the size check and the
 * length check. Scale values map a header byte from 0 to 255 onto a float range.
 */
package com.garnobex;

import android.graphics.Paint;
import android.util.Log;

/**
 * Parses an effect blob's header. If the blob is too short, the width or height is 0, or the
 * length check fails, frameCount is 0 and data stays null.
 */
public class LedEffectMeta {
    public static int HEADER_BYTES = 16;
    public static int BYTES_PER_POINT = 16;
    public static float SCALE_FACTOR = 5.0F;
    public static float MAX_SCALE_VALUE = 10.0F;
    public static float MIN_SCALE_STEP = 0.1F;
    public static float GAP_SCALE_STEP = 0.3F;

    public byte[] data;
    public int frameCount = 0;
    public int fps = 0;
    public long durationMillis = 0;
    public int frameWidth = 0;
    public int frameHeight = 0;
    public int frameBytes = 0;
    public float scale = 1.0F;
    public float minScale = 1.0F;
    public float maxScale = 1.0F;
    public float gapScale = 0.0F;
    private Paint paint = new Paint();
    public int pointNum = 0;
    public int maskFrameLen = 0;

    public LedEffectMeta(byte[] data) {
        if (data.length < 100) return;
        // Frame count is a big-endian 16-bit value from bytes 0 and 1; for example, 0x01 then 0x2C
        // gives 300.
        this.frameCount = ((data[0] & 0xff) << 8) | (data[1] & 0xff);
        this.fps = data[2] & 0xff;
        this.frameWidth = data[3] & 0xff;
        this.frameHeight = data[4] & 0xff;
        // Each point takes four bytes, so a 16 by 8 frame takes 512 bytes.
        this.frameBytes = this.frameWidth * 4 * this.frameHeight;
        // Byte 5 maps 0..255 onto 0..SCALE_FACTOR, so 255 gives 5.0 and 51 gives 1.0.
        double f = (data[5] & 0xff) / 255.0;
        this.scale = (float) (f * SCALE_FACTOR);
        int startScale = data[6] & 0xff;
        int endScale = data[7] & 0xff;
        // The range is set only when at least one end is nonzero and the two bytes differ;
        // otherwise minScale and maxScale stay 1.0 and gapScale stays 0. For example, bytes 51 and
        // 255 give 2.0 and 10.0, with a gap of 8.0.
        if ((startScale != 0 || endScale != 0) && data[6] != data[7]) {
            this.minScale = (float) (startScale / 255.0 * MAX_SCALE_VALUE);
            this.maxScale = (float) (endScale / 255.0 * MAX_SCALE_VALUE);
            this.gapScale = maxScale - minScale;
        }
        Log.e("gap_scale", "gap_scale" + gapScale);
        Log.e("min_scale", "min_scale" + minScale + " data[6] " + data[6]);
        Log.e("max_scale", "max_scale" + maxScale + " data[7] " + data[7]);
        this.pointNum = this.frameWidth * this.frameHeight;
        // The mask uses one bit per point, rounded up, so 10 points need 2 bytes.
        this.maskFrameLen = (int) Math.ceil(this.pointNum / 8D);
        Log.e("LedEffectMeta", "data.length:" + data.length + " frameCount:" + this.frameCount +
            " FPS:" + this.fps + " frameWidth:" + this.frameWidth + " frameHeight:" + this.frameHeight +
            " scale:" + this.scale + " point_num:" + this.pointNum + " mask_frame_len:" + this.maskFrameLen);

        // A zero width or height gives no frame size to divide by, so no frames.
        if (this.frameBytes == 0) {
            this.frameCount = 0;
            return;
        }
        // After the header and 16 bytes per point, the rest must hold exactly frameCount frames.
        // Integer division drops any tail shorter than one frame. For a 4 by 4 frame (64 bytes, 16
        // points), a length of 16 + 256 + 640 = 912 gives 10 frames.
        if (
            this.frameCount != (data.length - HEADER_BYTES - this.pointNum * BYTES_PER_POINT) / this.frameBytes) {
            Log.e("fra", "=" + this.frameCount + " (data[0]&0xff) = " + (data[0] & 0xff) + " (data[1]&0xff) =" + (data[1] & 0xff));
            Log.e("fra", "(data.length - HEADER_BYTES)/frameBytes = " + (data.length - HEADER_BYTES) / this.frameBytes);
            this.frameCount = 0;
            return;
        }
        // Duration comes from frame count over rate; for example, 300 frames at 30 fps gives 10000
        // ms.
        this.durationMillis = (long) (this.frameCount / (float) this.fps * 1000F);
        // The bytes are stored only after every check passes, so a null data field means the blob
        // was rejected.
        this.data = data;
    }
}
