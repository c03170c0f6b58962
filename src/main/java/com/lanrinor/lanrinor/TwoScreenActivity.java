/*
 * A secondary-screen Presentation that shows a goods list, three amount fields, an optional
 * QR-code panel, a ticking footer clock and a media slideshow. changMedia filters a playlist of
 * maps with "url" and optional "time" keys and queues downloads into mediaPath. showMedia then
 * runs a background thread that loops over the files in that folder. It deletes files no longer in
 * the playlist, posts each image or video to the main thread, and sleeps for that item's display
 * time. The goods methods edit goodsList in place and refresh the adapter that onCreate builds, so
 * they need onCreate to have run first.
 */
package com.lanrinor.lanrinor;

import android.app.Presentation;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.display.DisplayManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRouter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class TwoScreenActivity extends Presentation {

    private MediaRouter mediaRouter;
    ListView listView;
    VideoView videoView;
    ImageView imageView;
    TextView amount_hj;
    TextView amount_yh;
    TextView amount_ys;
    ImageView image_view_qr;
    TextView text_view_scan_tip;
    LinearLayout scan_div;
    private Context context;
    private Display display;
    private DisplayManager displayManager;
    GoodsAdapter adapter;
    /**
     * Shared with the adapter built in onCreate, so every change here must be followed by
     * notifyDataSetChanged.
     */
    private List<Goods> goodsList = new ArrayList<Goods>();

    private String mediaPath = null;
    /**
     * Current playlist; each entry needs a "url" value, and may have a "time" in seconds used for
     * images.
     */
    private List<Map> mediaList = new ArrayList<Map>();

    /**
     * Bound to the main looper, so the slideshow thread can hand view updates to the UI thread
     * through it.
     */
    private Handler uiThreadHandler = new Handler(Looper.getMainLooper());

    private int bgColor;

    public TwoScreenActivity(Context context, Display display, int bgColor) {
        super(context, display);
        this.context = context;
        // Presentation.getContext() is the context for the target display, so views built with it
        // (the adapter rows) match that screen.
        this.presentationContext = getContext();
        this.bgColor = bgColor;
    }

    private Context presentationContext;

    public void changMedia(List<Map> mediaList) {
        // Walks backwards so that removing entry i only shifts entries already visited; with 3
        // entries, removing index 2 leaves indices 0 and 1 where they were.
        for (int i = mediaList.size() - 1; i > -1; i--) {
            String url = mediaList.get(i).get("url").toString();
            if (url.startsWith("https://") || url.startsWith("http://")) {
                if (url.endsWith(".jpg") || url.endsWith(".jpeg") || url.endsWith(".png") || url.endsWith(".gif") || url.endsWith(".bmp") || url.endsWith(".mp4") || url.endsWith(".3gp")) {
                    //媒体地址，准备下载
                    HttpDownloader.addDownTask(url, mediaPath, "", false, null, null);
                } else {
                    mediaList.remove(i);
                }
            } else {
                mediaList.remove(i);
            }
        }
        // The stored list is the same list the caller passed in, now pruned; mediaNeedDelete and
        // getMediaImageTime read it from this field.
        this.mediaList = mediaList;
    }

    public boolean mediaNeedDelete(String file) {
        // Matching is by file name only: "/data/m/x.png" gives "x.png", which matches any url
        // ending in "/x.png".
        String fileName = file.substring(file.lastIndexOf("/") + 1);
        // Read once: changMedia may put a shorter list in the field while this loop runs.
        List<Map> mediaList = this.mediaList;
        for (int i = 0; i < mediaList.size(); i++) {
            String url = mediaList.get(i).get("url").toString();
            if (url.endsWith("/" + fileName)) return false;
        }
        // True means no playlist url ends with this file name, so showMedia deletes the file.
        return true;
    }

    public int getMediaImageTime(String file) {
        String fileName = file.substring(file.lastIndexOf("/") + 1);
        List<Map> mediaList = this.mediaList;
        for (int i = 0; i < mediaList.size(); i++) {
            String url = mediaList.get(i).get("url").toString();
            if (url.endsWith("/" + fileName)) {
                Object obj = mediaList.get(i).get("time");
                if (obj != null) {
                    String time = obj.toString();
                    // Time is in seconds and below 1 falls back to 5, so "0" gives 5 and "8" gives
                    // 8; a missing "time" or no matching url also gives 5.
                    return Integer.parseInt(time) >= 1 ? Integer.parseInt(time) : 5;
                }
            }
        }
        return 5;
    }

    public void showMedia() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The thread keeps cycling through the folder while the presentation shows; once
                // it is dismissed (replaced by a new one), the loop ends at its next item.
                while (isShowing()) {
                    List<String> files = HttpDownloader.fileUtils.listFileName(mediaPath, "", false);
                    for (int i = 0; i < files.size() && isShowing(); i++) {
                        String file = files.get(i);
                        // Seconds to milliseconds, so 5 becomes 5000; for a playable video this is
                        // replaced by its duration below.
                        int time = getMediaImageTime(file) * 1000;
                        if (!file.endsWith(".tmp")) {
                            // Files that are no longer in the playlist are removed from disk
                            // instead of shown, so the folder follows the latest changMedia call.
                            if (mediaNeedDelete(file)) {
                                new File(file).delete();
                            } else {
                                boolean isVideo = false;
                                if (file.endsWith(".mp4") || file.endsWith(".avi") || file.endsWith(".3gp")) {
                                    // Duration comes back in milliseconds, or 0 when it cannot be
                                    // read; with 0 the file is handled as an image.
                                    int duration = TwoScreenActivity.getLocalVideoDuration(file);
                                    // 取不到时长时按图片的展示时间处理
                                    if (duration > 0) {
                                        time = duration;
                                        isVideo = true;
                                    }
                                }
                                // Copied into a final local so the posted Runnable can read it.
                                final boolean showVideo = isVideo;
                                // Views may only be changed on the main thread, so this background
                                // thread posts the switch rather than doing it here.
                                uiThreadHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (showVideo) {
                                            MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
                                                @Override
                                                public void onPrepared(MediaPlayer mp) {
                                                    // Playback starts only once the VideoView has
                                                    // prepared the file.
                                                    mp.start();
                                                }
                                            };
                                            MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
                                                @Override
                                                public void onCompletion(MediaPlayer mediaPlayer) {
                                                    mediaPlayer.stop();
                                                }
                                            };
                                            videoView.setVideoPath(file);
                                            videoView.setOnPreparedListener(onPreparedListener);
                                            videoView.setOnCompletionListener(onCompletionListener);
                                            imageView.setVisibility(View.GONE);
                                            videoView.setVisibility(View.VISIBLE);
                                        } else {
                                            imageView.setImageURI(Uri.fromFile(new File(file)));
                                            videoView.setVisibility(View.GONE);
                                            imageView.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                                try {
                                    // Holds the item on screen for time milliseconds before the
                                    // next file; for a video that is its full length, e.g. 30000
                                    // for a 30-second clip.
                                    Thread.sleep(time);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // With an empty folder the inner loop never sleeps, so this 5-second pause
                    // keeps the outer loop from re-listing the folder nonstop.
                    if (files.size() == 0) {
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Returns the length in milliseconds, or 0 on any failure; a bad path or a missing duration
     * (parseInt of null) ends up in the catch.
     */
    public static int getLocalVideoDuration(String filePath) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(filePath);
            return Integer.parseInt(mmr
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)); // 播放时长单位为毫秒
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The retriever holds a native decoder until it is released.
            try {
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public void setMediaPath(String path) {
        // Adds the trailing separator, so "/sdcard/media" becomes "/sdcard/media/", because file
        // paths are built by appending names to it.
        if (!path.endsWith("/")) {
            path += "/";
        }
        this.mediaPath = path;
        HttpDownloader.fileUtils.listFileName(path, ".tmp", true);
    }

    public void scanOpen(String scanTip, String scanUrl) {
        // An 800x800 code with error level H and margin 1; if the bitmap is null (for example an
        // empty url) the panel is left as it was.
        Bitmap qrBitmap = createQRCodeBitmap(scanUrl, 800, 800, "UTF-8", "H", "1", Color.BLACK, Color.WHITE);
        if (qrBitmap != null) {
            text_view_scan_tip.setText(scanTip);
            image_view_qr.setImageBitmap(qrBitmap);
            scan_div.setVisibility(View.VISIBLE);
        }
    }

    public void scanClose() {
        scan_div.setVisibility(View.GONE);
    }

    public void setTop(String hj, String ys, String yh) {
        amount_hj.setText(hj);
        amount_ys.setText(ys);
        amount_yh.setText(yh);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main);
        // The adapter holds goodsList itself, which is why the goods methods can edit the list and
        // then just call notifyDataSetChanged.
        this.adapter = new GoodsAdapter(presentationContext, R.layout.goods_item, goodsList, this.bgColor);
        listView = findViewById(R.id.list_view);
        listView.setAdapter(adapter);

        imageView = findViewById(R.id.image_view);
        videoView = findViewById(R.id.video_view);

        scan_div = findViewById(R.id.scan_div);
        text_view_scan_tip = findViewById(R.id.text_view_scan_tip);
        image_view_qr = findViewById(R.id.image_view_qr);

        amount_hj = findViewById(R.id.amount_hj);
        amount_ys = findViewById(R.id.amount_ys);
        amount_yh = findViewById(R.id.amount_yh);

        findViewById(R.id.top_background).setBackgroundColor(this.bgColor);


        findViewById(R.id.bottom_background).setBackgroundColor(this.bgColor);
        // A no-argument Handler binds to the calling thread's looper, which is the main thread
        // during onCreate.
        Handler clockHandler = new Handler();
        final TextView bottomZlInfoAndTime = findViewById(R.id.bottom_zlInfoAndTime);

        clockHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reposting first keeps the clock running every second even if formatting or
                    // setText throws below.
                    clockHandler.postDelayed(this, 1000);
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    Date curDate = new Date(System.currentTimeMillis());
                    String str = formatter.format(curDate);
                    String tip1 = "示例软件  客流吸引专家！";
                    String tip2 = "全国服务热线 4000/000000";
                    bottomZlInfoAndTime.setText(tip1 + "    示例公司    " + tip2 + "                " + str);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    public int addGoods(Goods goods, int index, boolean isShowSelect) {
        // index may equal size to append, so with 3 goods index 3 adds at the end; anything
        // outside 0..size returns -1 and changes nothing.
        if (index >= 0 && index <= goodsList.size()) {
            goodsList.add(index, goods);
            adapter.notifyDataSetChanged();
            // Selection uses the same index, which is now valid because the item was just inserted
            // there.
            if (isShowSelect) selectGoods(index);
            return index;
        } else {
            return -1;
        }
    }

    public void addSampleGoods() {
        addGoods(new Goods("西瓜", "大的", "10箱", "100"), 0, true);
    }

    public void delGoods(int index) {
        // Valid range is 0..size-1; out-of-range indexes are ignored silently, with no adapter
        // refresh.
        if (index >= 0 && index <= goodsList.size() - 1) {
            goodsList.remove(index);
            adapter.notifyDataSetChanged();
        }
    }

    public void editGoods(int index, Goods g) {
        if (index >= 0 && index <= goodsList.size() - 1) {
            goodsList.set(index, g);
            adapter.notifyDataSetChanged();
        }
    }

    public void clearGoods() {
        goodsList.clear();
        adapter.notifyDataSetChanged();
    }

    public void selectGoods(int index) {
        if (index >= 0 && index <= goodsList.size() - 1) {
            // The adapter records the highlighted row, then the list scrolls so that row comes
            // into view.
            adapter.setSelectIndex(index);
            listView.smoothScrollToPosition(index);
        }
    }


    /**
     * 生成二维码Bitmap
     *
     * @param content      内容
     * @param widthPix     图片宽度
     * @param heightPix    图片高度
     * @param characterSet 字符转码格式 支持格式【CharacterSetECI】
     * @param errorLevel   误差校正【ErrorCorrectionLevel】
     * @param margin       空白边距（二维码与边框的空白区域）
     * @param colorBlack   黑色色块
     * @param colorWhite   白色色块
     * @return 二维码Bitmap，失败时为null
     */
    public static Bitmap createQRCodeBitmap(String content, int widthPix,
                                            int heightPix, String characterSet, String errorLevel,
                                            String margin, int colorBlack, int colorWhite) {
        // 字符串内容判空
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        // 宽和高>=0
        if (widthPix < 0 || heightPix < 0) {
            // Only negative sizes are rejected here; zero passes this check.
            return null;
        }

        try {
            /** 1.设置二维码相关配置,生成BitMatrix(位矩阵)对象 */
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();

            // Each hint is added only when given, so an empty argument leaves ZXing's default for
            // that setting.
            if (!TextUtils.isEmpty(characterSet)) {
                // 字符转码格式设置
                hints.put(EncodeHintType.CHARACTER_SET, characterSet);
            }

            if (!TextUtils.isEmpty(errorLevel)) {
                // 容错级别设置
                hints.put(EncodeHintType.ERROR_CORRECTION, errorLevel);
            }

            if (!TextUtils.isEmpty(margin)) {
                // 空白边距设置
                hints.put(EncodeHintType.MARGIN, margin);
            }

            // 生成二维码，得到位矩阵对象
            BitMatrix bitMatrix = new QRCodeWriter().encode(content,
                    BarcodeFormat.QR_CODE, widthPix, heightPix, hints);

            /** 2.读取位矩阵对象的数据 */
            // 二维码数据转换为一维数组
            int[] pixels = new int[widthPix * heightPix];
            // 通过两层for循环，给pixels[]数组赋值
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    // 判断矩阵对应位置点的黑白属性
                    if (bitMatrix.get(x, y)) {
                        // Pixels are stored row by row: with width 800, point (x=5, y=2) goes to
                        // index 2*800+5 = 1605.
                        pixels[y * widthPix + x] = colorBlack;
                    } else {
                        pixels[y * widthPix + x] = colorWhite;
                    }
                }
            }

            /** 3.以数据为像素，创建位图 */
            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            // The stride equals widthPix, matching the row-by-row layout used to fill pixels.
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);

            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }

        // Reached only after a WriterException, so callers get null both for bad input and for
        // encoding failure.
        return null;
    }
}
