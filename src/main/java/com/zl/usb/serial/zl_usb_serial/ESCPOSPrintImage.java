/*
 * Converts an Android Bitmap into an ESC/POS 24-dot column bit-image byte stream and collects it
 * in returnByte. printImage scales images wider than 250 pixels down to width 250 and thresholds
 * every pixel into a row-major BitSet through getBitsImageData. It then walks the image in 24-row
 * stripes, writing for each stripe a bit-image header, three bytes per column and a line feed. All
 * output goes through write, which appends to returnByte, so callers read returnByte after
 * printImage returns.
 */
package com.zl.usb.serial.zl_usb_serial;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.util.BitSet;

class ESCPOSPrintImage {

    private final byte[] INITIALIZE_PRINTER = new byte[]{27, 64};
    private final byte[] PRINT_AND_FEED_PAPER = new byte[]{0x0A};
    private final byte[] SELECT_BIT_IMAGE_MODE = new byte[]{0x1B, 0x2A};
    private final byte[] SET_LINE_SPACING = new byte[]{0x1B, 0x33};
    public int maxBitsWidth = 255;
    /**
     * Output buffer that starts empty and only grows: each append builds a new array holding the
     * old bytes followed by the new ones.
     */
    public byte[] returnByte = new byte[0];

    public ESCPOSPrintImage(WriteCallBack instance){
    }

    /**
     * Returns the command prefix followed by its parameter bytes, e.g. SET_LINE_SPACING with 24
     * gives {0x1B, 0x33, 24}.
     */
    private byte[] buildPOSCommand(byte[] cmd, byte... content) {
        byte[] tByte = new byte[cmd.length + content.length];
        System.arraycopy(cmd, 0, tByte, 0, cmd.length);
        System.arraycopy(content, 0, tByte, cmd.length, content.length);
        return tByte;
    }

    /**
     * 将bitmap转成位图（BitSet），黑点为true
     * @param bitmap
     * @return BitSet
     */
    private BitSet getBitsImageData(Bitmap bitmap) {
        int grayColor = 0;
        int alpha = 0xFF << 24;
        int bitIndex = 0;

        //位向量类，构建长度为 bitmap.getWidth()* bitmap.getHeight() 的位图
        BitSet bits = new BitSet(bitmap.getWidth() * bitmap.getHeight());

        //bitmap转灰度计算
        for (int i = 0; i < bitmap.getHeight(); i++) {
            for (int j = 0; j < bitmap.getWidth(); j++) {
                //获取像素值及灰度值
                int color = bitmap.getPixel(j, i);
                int r = (color >> 16) & 0xFF;
                int g = (color >> 8) & 0xFF;
                int b = color & 0xFF;
                // Weighted luminance of the pixel; all three channel slots get the same value, so
                // the low byte taken next equals it, e.g. pure red (255,0,0) gives (int)76.5 = 76.
                grayColor = alpha | (((int) (0.3 * r + 0.59 * g + 0.11 * b) << 16) | ((int) (0.3 * r + 0.59 * g + 0.11 * b) << 8) | ((int) (0.3 * r + 0.59 * g + 0.11 * b)));
                int gray = grayColor & 0xFF;

                //位图二值化，黑位1，白位0,小于127的标记为true为黑色
                if(gray < 127){
                    bits.set(bitIndex, true);
                }else {
                    bits.set(bitIndex, false);
                }
                //向量++
                bitIndex++;
            }
        }
        return bits;
    }

    /**
     * bitmap 等比缩放 至宽度250
     * @param bitmap
     * @return 缩放后的bitmap
     */
    private Bitmap imageScale(Bitmap bitmap){
        int src_w = bitmap.getWidth();
        int src_h = bitmap.getHeight();
        // Aspect-preserving factor, e.g. a 500x400 image gives 0.5 and becomes 250x200; filtering
        // is on for smoother downsampling.
        float scale = (float) 250 / src_w;
        Matrix matrix = new Matrix();
        matrix.postScale(scale,scale);
        return Bitmap.createBitmap(bitmap, 0, 0, src_w, src_h, matrix, true);
    }

    /**
     * 字节拼接
     * @param a
     * @param b
     * @return 拼接后的字节数组
     */
    private byte[] byteMerger(byte[] a,byte[] b){
        byte[] byte_sum = new byte[a.length + b.length];
        System.arraycopy(a, 0, byte_sum,0,a.length);
        System.arraycopy(b, 0, byte_sum,a.length, b.length);
        return byte_sum;
    }

    /**
     * 追加到 returnByte
     * @param a
     */
    private void write(byte[] a){
        returnByte = byteMerger(returnByte,a);
    }

    /**
     * 打印 bitmap
     * @param bitmap
     * @param printCmd
     * @return this
     */
    public ESCPOSPrintImage printImage(Bitmap bitmap, byte[] printCmd) {

        //宽度超过250时等比缩放
        if (bitmap.getWidth()>250) {
            bitmap = imageScale(bitmap);
        }


        BitSet images = getBitsImageData(bitmap);
        byte[] img_write = null;

        //拼接打印需要的指令集
        byte[] select_bit_image_mode_command = buildPOSCommand(
                SELECT_BIT_IMAGE_MODE,
                (byte) (0x21), //m
                (byte) (bitmap.getWidth() & 0xFF), //nL
                (byte) ((bitmap.getWidth() >> 16) & 0xFF) //nH
        );
        // A 24-dot line spacing makes each feed advance exactly one stripe height, so stripes
        // print without gaps; spacing is set to 30 once the image is done.
        byte[] set_line_spacing_24_command = buildPOSCommand(SET_LINE_SPACING, (byte) 24);
        byte[] set_line_spacing_30_command = buildPOSCommand(SET_LINE_SPACING, (byte) 30);

        //初始化打印配置
        write(INITIALIZE_PRINTER);
        // printCmd is sent after initialization so the reset does not undo it; Print passes a
        // center-align command here.
        write(printCmd);
        write(set_line_spacing_24_command);

        //将画面切割成每24行一片进行切片打印
        for (int offset = 0; offset < bitmap.getHeight(); offset += 24) {
            //拼接打印指令，切片开始位
            write(select_bit_image_mode_command);

            int imageDataLineIndex = 0;
            //字节数组，每列24点即3字节，故长度为图片宽度 * 3
            img_write = new byte[bitmap.getWidth() * 3];
            for (int x = 0; x < bitmap.getWidth(); ++x) {
                for (int k = 0; k < 3; ++k) {
                    byte slice = 0;
                    for (int b = 0; b < 8; ++b) {
                        // Because offset is a multiple of 24, y equals offset + 8k + b: for offset
                        // 24, k = 1 and b = 3, the dot comes from row 35.
                        int y = (((offset / 8) + k) * 8) + b;
                        int i = (y * bitmap.getWidth()) + x;
                        boolean v = false;
                        // BitSet.length() is one past the highest set bit, so any index past the
                        // last black pixel, including rows below the image, reads as false.
                        if (i < images.length()) {
                            v = images.get(i);
                        }
                        // Bit 7 holds the top dot of this byte's eight rows and bit 0 the bottom
                        // one.
                        slice |= (byte) ((v ? 1 : 0) << (7 - b));
                    }
                    // Column x fills bytes 3x to 3x+2, top third first.
                    img_write[imageDataLineIndex + k] = slice;
                }
                imageDataLineIndex += 3;
            }
            //写入打印数据
            write(img_write);
            //换行打印
            write(PRINT_AND_FEED_PAPER);
        }
        write(set_line_spacing_30_command);

        // Returning this lets callers read returnByte in the same expression.
        return this;
    }
}
