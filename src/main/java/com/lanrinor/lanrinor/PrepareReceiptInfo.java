/*
 * Turns receipt elements into JSONObject print items and hands each to the CoolPos given at
 * construction, through pos.print when pos.async is set and pos.printSync otherwise. The "type"
 * key tells the items apart: 0 text, 1 image, 2 new line, 3 blank line, 6 QR code. addBarCode
 * instead appends a type 5 item to the caller's JSONArray. getAlign and getSize turn small indices
 * into the codes stored in the items. Every exception is caught and printed, so callers get no
 * failure signal.
 */
package com.lanrinor.lanrinor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

class PrepareReceiptInfo{
    private final int FONT_DEFAULT = 0x1111; //default
    private final int FONT_BIG = 0x1421; //big

    private String prtIndex = "0";

    public final int FONT_SIZE_NORMAL = 0x0100; //normal
    public final int FONT_SIZE_SMALL = 0x0200;  //small
    public final int FONT_SIZE_BIG = 0x0400;    //big

    public final int FONT_STYLE_BASIC = 0x0010; //font style
    public final int FONT_STYLE_BOLD = 0x0020;
    public final int FONT_STYLE_ITALIC = 0x0040;

    public final int FONT_SCALE_NORMAL = 0x0001; //normal
    public final int FONT_SCALE_DOUBLEHIGHT = 0x0002;	//double height
    public final int FONT_SCALE_DOUBLEWIDTH = 0x0004;	//double width

    private CoolPos pos;

    PrepareReceiptInfo(CoolPos pos){
        this.pos = pos;
    }

    public void setPrtIndex(String index){
        prtIndex = index;
    }

    /**
     * print blank line
     */
    void printBlankLine() {
        try {
            JSONObject jsonItem = new JSONObject();
            jsonItem.put("type", 3);
            if(pos.async){
                pos.print(jsonItem);
            }else{
                pos.printSync(jsonItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * print new line
     */
    void printNewLine() {
        try {
            JSONObject jsonItem = new JSONObject();
            jsonItem.put("type", 2);
            if(pos.async){
                pos.print(jsonItem);
            }else{
                pos.printSync(jsonItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * print Bitmap
     * @param imagePath imagePath
     * @param align
     */
    void printImage(String imagePath, int align){
        // decodeFile gives null for a missing or undecodable file; in that case only an error is
        // logged and nothing is printed.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if(bitmap != null){
            try {
                JSONObject jsonItem = new JSONObject();
                jsonItem.put("type", 1);
                jsonItem.put("bitmap", bitmapToBase64(bitmap));
                // align is stored as passed, without the getAlign mapping that printCustom and
                // printQRcode apply.
                jsonItem.put("align", align);
                if(pos.async){
                    pos.print(jsonItem);
                }else{
                    pos.printSync(jsonItem);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            Log.e("Print Photo error", "the file isn't exists");
        }
    }

    /**
     * print single Txt
     * @param text the string of text
     */
    void printCustom(String text, int size, int align) {
        try {
            // Only the exact string "\r\n" becomes a blank-line item, and size and align are then
            // ignored. Any other text, including text that ends in a line break, is sent as a type
            // 0 item.
            if (text.equals("\r\n")) {
                printBlankLine();
            }else{
                JSONObject jsonItem = new JSONObject();
                jsonItem.put("type", 0);
                // Size indices 0 to 3 and align indices 0 to 2 are mapped; any other value becomes
                // 0 in the item.
                jsonItem.put("size", getSize(size));
                jsonItem.put("text", text);
                jsonItem.put("align", getAlign(align));
                if(pos.async){
                    pos.print(jsonItem);
                }else{
                    pos.printSync(jsonItem);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * print double-column text
     */
    void printLeftRight(String leftText, String rightText, int size) {
        // The left text is padded to 15 characters and the right text right-aligned in 15, with no
        // truncation. %n is the platform line separator. Example: ("Tea", "3.00") gives "Tea", 13
        // spaces, then 11 spaces, "3.00", a space and the line break. The line is centered.
        String s = String.format("%-15s %15s %n", leftText, rightText);
        // size is the raw index, which printCustom maps through getSize; align 1 maps to the
        // center code.
        printCustom(s, size, 1);
    }

    /**
     * add barCode
     * @param listItem list
     * @param barContent 条码内容
     * @param align 对齐方式
     */
    void addBarCode(JSONArray listItem, String barContent, int align) {
        try {
            JSONObject jsonItem = new JSONObject();
            jsonItem.put("type", 5);
            jsonItem.put("barCode", barContent);
            // Stored as passed, like printImage, and only added to listItem, not sent to pos here.
            jsonItem.put("align", align);
            listItem.put(jsonItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * print QRcode
     * @param qrContent 二维码内容
     * @param printPosition 打印位置
     */
    void printQRcode(String qrContent, int printPosition){
        try {
            JSONObject jsonItem = new JSONObject();
            jsonItem.put("type", 6);
            jsonItem.put("qrCode", qrContent);
            jsonItem.put("align", getAlign(printPosition));//0 left；1 Center；2 right
            if(pos.async){
                pos.print(jsonItem);
            }else{
                pos.printSync(jsonItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * PNG ignores the quality argument since it is lossless, and Base64.DEFAULT breaks the output
     * into lines. Returns null for a null bitmap or when an IOException is caught.
     */
    private String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                baos.flush();
                baos.close();
                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 0 is left, 1 center and 2 right, as marked below; any other index returns 0.
     */
    int getAlign(int align){
        switch (align) {
            case 0:
                //Alignment left
                return 0x0000A001;
            case 1:
                //Alignment center
                return 0x0000A010;
            case 2:
                //Alignment right
                return 0x0000A100;
        }
        return 0x00000000;
    }

    /**
     * Indices 0 to 3 pick the codes below, from no enlargement up to both directions enlarged. Any
     * other index returns 0, so an out-of-range size reaches the item as 0.
     */
    int getSize(int s){
        switch (s){
            case 0:
                return 0x00000111;//do not enlarge
            case 1:
                return 0x00000121;//width enlarge
            case 2:
                return 0x00000421;//width high
            case 3:
                return 0x00000422;//width high Are amplified
        }

        return 0x00000000;
    }
}
