/*
 * Static helpers that turn printing requests into ESC/POS bytes and hand them to the
 * WriteCallBack's write_ method, one call per command or data block. Text is encoded as GBK, and
 * the formatting helpers send a mode and an alignment command before the text. The image and QR
 * code helpers render a Bitmap through a fresh ESCPOSPrintImage and send its whole buffer in one
 * write. An unknown encoding, an undecodable image file or a QR encoding error is only logged, so
 * nothing is sent and the caller sees no exception.
 */
package com.zl.usb.serial.zl_usb_serial;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.io.UnsupportedEncodingException;

class Print{


    public static void writeString(WriteCallBack instance,String message){
        try {
            // GBK sends Chinese characters as two-byte codes while ASCII characters stay one byte
            // each.
            instance.write_(message.getBytes("gbk"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public static void writeBytes(WriteCallBack instance,byte[] message){
        instance.write_(message);
    }

    /**
     * 打印文字
     *
     * @param text
     */
    public static void printCustom(WriteCallBack instance,String text, int size, int align) {
        // Print config "mode"
        byte[] cc = new byte[]{0x1B, 0x21, 0x03};  // 0- normal size text
        byte[] bb = new byte[]{0x1B, 0x21, 0x08};  // 1- only bold text
        byte[] bb2 = new byte[]{0x1B, 0x21, 0x20}; // 2- double width text
        byte[] bb3 = new byte[]{0x1B, 0x21, 0x10}; // 3- double height text
        // ESC ! sets the print mode byte; a size outside 0..3 sends no mode command, so the
        // printer keeps whatever mode was last set.
        switch (size) {
            case 0:
                instance.write_(cc);
                break;
            case 1:
                instance.write_(bb);
                break;
            case 2:
                instance.write_(bb2);
                break;
            case 3:
                instance.write_(bb3);
                break;
        }

        // Likewise, an align value other than 0, 1 or 2 leaves the current alignment unchanged.
        switch (align) {
            case 0:
                //left align
                instance.write_(PrinterCommands.ESC_ALIGN_LEFT);
                break;
            case 1:
                //center align
                instance.write_(PrinterCommands.ESC_ALIGN_CENTER);
                break;
            case 2:
                //right align
                instance.write_(PrinterCommands.ESC_ALIGN_RIGHT);
                break;
        }
        try {
            instance.write_(text.getBytes("gbk"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The line feed ends the text so the next call starts on a fresh line.
        instance.write_(PrinterCommands.FEED_LINE);
    }

    /**
     * 打印左右两列
     *
     * @param msg1
     * @param msg2
     */
    public static void printLeftRight(WriteCallBack instance,String msg1, String msg2, int size) {
        //Print config "mode"
        byte[] cc = new byte[]{0x1B, 0x21, 0x03};  // 0- normal size text
        byte[] bb = new byte[]{0x1B, 0x21, 0x08};  // 1- only bold text
        byte[] bb2 = new byte[]{0x1B, 0x21, 0x20}; // 2- double width text
        byte[] bb3 = new byte[]{0x1B, 0x21, 0x10}; // 3- double height text
        switch (size) {
            case 0:
                instance.write_(cc);
                break;
            case 1:
                instance.write_(bb);
                break;
            case 2:
                instance.write_(bb2);
                break;
            case 3:
                instance.write_(bb3);
                break;
        }
        //center align
        instance.write_(PrinterCommands.ESC_ALIGN_CENTER);
        // msg1 is left-justified and msg2 right-justified to 15 characters each, with a space
        // between them and a line separator at the end: "Tea" and "3.00" become Tea, 12 spaces,
        // one space, 11 spaces, then 3.00. Longer strings are not cut, so they widen the row.
        String msg = String.format("%-15s %15s %n", msg1, msg2);
        try {
            instance.write_(msg.getBytes("gbk"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打印空行
     */
    public static void printNewLine(WriteCallBack instance) {
        instance.write_(PrinterCommands.FEED_LINE);
    }

    /**
     * 走纸并切纸
     */
    public static void paperCut(WriteCallBack instance) {
        instance.write_(PrinterCommands.FEED_PAPER_AND_CUT);
    }

    /**
     * 打印图片
     *
     * @param path
     */
    public static void printImage(WriteCallBack instance,String path) {
        // decodeFile returns null for a missing or undecodable file, which takes the logging
        // branch.
        Bitmap bitmap = BitmapFactory.decodeFile(path);

        if (bitmap != null) {
            // A new ESCPOSPrintImage for each call means returnByte starts empty, so only this
            // image's bytes are sent.
            instance.write_(new ESCPOSPrintImage(instance).printImage(bitmap, PrinterCommands.ESC_ALIGN_CENTER).returnByte);
        } else {
            Log.e("Print Photo error", "the file isn't exists");
        }
    }

    /**
     * 打印二维码
     *
     * @param text 二维码内容
     */
    public static void printQRcode(WriteCallBack instance,String text) {

        MultiFormatWriter writer = new MultiFormatWriter();
        try {
            // A 250x250 matrix is within the 250-pixel width cap in ESCPOSPrintImage, so the
            // bitmap goes through without rescaling.
            BitMatrix matrix = writer.encode(text, BarcodeFormat.QR_CODE, 250, 250);
            BarcodeEncoder encoder = new BarcodeEncoder();
            Bitmap bitmap = encoder.createBitmap(matrix);
            if (bitmap != null) {
                instance.write_(new ESCPOSPrintImage(instance).printImage(bitmap,PrinterCommands.ESC_ALIGN_CENTER).returnByte);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            Log.e("ContentValues", e.getMessage(), e);
        }
    }

}
