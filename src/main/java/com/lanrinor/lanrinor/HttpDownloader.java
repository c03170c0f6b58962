/*
 * Runs HTTP file downloads in the background and reports each one to Flutter as event maps.
 * addDownTask refuses a URL already in downList, records it, fills in a file name and calls
 * downloadFile, which enqueues an OkHttp request and returns at once. The callbacks then run on
 * OkHttp threads. They stream the body into path + fileName + ".tmp", rename it to the final name,
 * drop the URL from downList and post the result through the main-thread Handler. Every event
 * carries type "httpDown", url, path, fileName, a message text and data.
 */
package com.lanrinor.lanrinor;

import android.os.Handler;
import android.util.Log;

import io.flutter.plugin.common.EventChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpDownloader {

    private static final String TAG = "ContentValues";

    /**
     * Static and shared by all callers, and reached under the class lock, as the network threads
     * remove from it. A URL is added in addDownTask and removed on every outcome of downloadFile:
     * a URL that OkHttp refuses, request failure, file already on disk, success and exception.
     */
    public static List<String> downList = new ArrayList<String>();
    /**
     * One FileUtils is shared by every download callback. Paths given to it are path and fileName
     * joined with no separator added, so path must end with one, e.g. "/sdcard/dl/" + "a.apk".
     */
    public static FileUtils fileUtils = new FileUtils();

    /**
     * One client serves all downloads, so they share its connection pool and dispatcher threads.
     */
    private static OkHttpClient okHttpClient = new OkHttpClient();

    /**
     * @param url  下载连接
     */
    public static synchronized boolean itExist(String url) {

        for(int i=0; i<HttpDownloader.downList.size(); i++){
            if(HttpDownloader.downList.get(i).equals(url)){
                return true;
            }
        }
        return false;
    }

    private static synchronized void removeTask(String url) {

        for(int i=0; i<HttpDownloader.downList.size(); i++){
            if(HttpDownloader.downList.get(i).equals(url)){
                HttpDownloader.downList.remove(i);
            }
        }
    }

    /**
     * Returns true once the download is queued, before any byte arrives; the outcome comes later
     * as events. Returns false for a URL that is already queued, and rethrows OkHttp's
     * IllegalArgumentException for a URL it cannot parse. Here and in every callback, events are
     * sent only when both uiThreadHandler and eventSink are non-null.
     */
    public static synchronized boolean addDownTask(String url, String path, String fileName,  boolean overwriteDownload, EventChannel.EventSink eventSink, Handler uiThreadHandler) {
        if( itExist(url) ) {

            if(uiThreadHandler != null && eventSink != null) {
                Map<String, Object> ret = new HashMap<String, Object>();
                ret.put("type", "httpDown");
                ret.put("url", url);
                ret.put("path", path);
                ret.put("fileName", fileName);
                ret.put("message", "下载失败");
                ret.put("data", "该url已经存在于任务中，请勿重复提交！");
                //使用主线程handler刷新
                uiThreadHandler.post(() -> {
                    eventSink.success(ret);
                });
            }

            Log.d(TAG, "addDownTask: 任务已经存在，直接返回" + url);
            return false;
        }

        // The URL is added before the request is built, so a second call for it is refused even
        // while this one is still connecting.
        downList.add(url);

        if( fileName.equals("")){
            fileName = url.substring(url.lastIndexOf("/") + 1);
        }

        try {
            HttpDownloader.downloadFile(url, path, fileName, overwriteDownload, eventSink, uiThreadHandler);
        } catch (IllegalArgumentException e) {
            // Not an http(s) URL: the request was never made, so the URL leaves the queue.
            removeTask(url);
            throw e;
        }

        return true;
    }

    private static void downloadFile(final String url, final String path, final String fileName, boolean overwriteDownload, EventChannel.EventSink eventSink, Handler uiThreadHandler) {
        // Taken before enqueueing, so the reported time includes queueing and connecting.
        long startTime = System.currentTimeMillis();
        Log.i(TAG, "startTime=" + startTime);

        Request request = new Request.Builder().url(url)
                .addHeader("Connection", "close")
                .build();
        // enqueue returns at once, so addDownTask returns before the outcome is known; onFailure
        // or onResponse later runs on an OkHttp dispatcher thread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();

                removeTask(url);
                //下载失败
                Log.i(TAG, "download failed");

                if(uiThreadHandler != null && eventSink != null) {
                    Map<String, Object> ret = new HashMap<String, Object>();
                    ret.put("type", "httpDown");
                    ret.put("url", url);
                    ret.put("path", path);
                    ret.put("fileName", fileName);
                    ret.put("message", "下载失败");
                    ret.put("data", e.getMessage());
                    //使用主线程handler刷新
                    uiThreadHandler.post(() -> {
                        eventSink.success(ret);
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;

                // The existence check runs only after the response has arrived. Without overwrite,
                // an existing target is left alone: the call is cancelled without reading the body
                // and a failure event is sent.
                if(fileUtils.isFileExist(path + fileName) && !overwriteDownload) {
                    removeTask(url);
                    Log.e(TAG, "下载失败，文件已经存在: " + path + fileName);
                    call.cancel();

                    if(uiThreadHandler != null && eventSink != null) {
                        Map<String, Object> ret = new HashMap<String, Object>();
                        ret.put("type", "httpDown");
                        ret.put("url", url);
                        ret.put("path", path);
                        ret.put("fileName", fileName);
                        ret.put("message", "下载失败");
                        ret.put("data", "磁盘已有同名文件存在!");
                        //使用主线程handler刷新
                        uiThreadHandler.post(() -> {
                            eventSink.success(ret);
                        });
                    }

                    return;
                }

                try {
                    // An error status (404, 500, ...) brings an error page, not the file: it fails
                    // below, before an existing target is touched.
                    if (!response.isSuccessful()) {
                        response.close();
                        // This text, e.g. "HTTP 404", becomes the failure event's data in the
                        // catch below.
                        throw new IOException("HTTP " + response.code());
                    }
                    // With overwrite, the old target and any .tmp left by an earlier attempt are
                    // deleted, so the new bytes start in an empty file.
                    if(fileUtils.isFileExist(path + fileName))
                        fileUtils.delFile(path + fileName);
                    if( fileUtils.isFileExist(path + fileName + ".tmp") )
                        fileUtils.delFile(path + fileName + ".tmp");

                    is = response.body().byteStream();
                    long total = response.body().contentLength();
                    fileUtils.creatSDDir(path);
                    // Bytes go to the .tmp name first, so the final name appears only once the
                    // whole body has been read.
                    File file = fileUtils.creatSDFile(path + fileName + ".tmp");
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    //写缓存
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Progress is a whole percent, truncated: with total 10000, after 2048
                        // bytes 2048 / 10000 * 100 = 20.48 gives 20. One progress event is posted
                        // per read, and each read returns at most 2048 bytes.
                        int progress = (int) (sum * 1.0f / total * 100);
                        if(uiThreadHandler != null && eventSink != null) {
                            Map<String, Object> ret = new HashMap<String, Object>();
                            ret.put("type", "httpDown");
                            ret.put("url", url);
                            ret.put("path", path);
                            ret.put("fileName", fileName);
                            ret.put("message", "下载进度");
                            ret.put("data", progress);
                            //使用主线程handler刷新
                            uiThreadHandler.post(() -> {
                                eventSink.success(ret);
                            });
                        }

                        Log.e(TAG, "download progress : " + progress);
                    }
                    fos.flush();

                    // The rename happens only after flush, and then the URL leaves downList. The
                    // success data is the number of milliseconds since downloadFile started.
                    fileUtils.renameFile(path + fileName + ".tmp", path + fileName);
                    removeTask(url);
                    //下载完成

                    Log.e(TAG, "download success" + url);
                    Log.e(TAG, "totalTime=" + (System.currentTimeMillis() - startTime));

                    if(uiThreadHandler != null && eventSink != null) {
                        Map<String, Object> ret = new HashMap<String, Object>();
                        ret.put("type", "httpDown");
                        ret.put("url", url);
                        ret.put("path", path);
                        ret.put("fileName", fileName);
                        ret.put("message", "下载成功");
                        ret.put("data", System.currentTimeMillis() - startTime);
                        //使用主线程handler刷新
                        uiThreadHandler.post(() -> {
                            eventSink.success(ret);
                        });
                    }
                } catch (Exception e) {
                    // Catches the HTTP status error above and any read, write or rename failure.
                    // The partial .tmp is deleted, the URL is freed for a new attempt and
                    // e.getMessage() is sent as data.
                    e.printStackTrace();
                    fileUtils.delFile(path + fileName + ".tmp");
                    removeTask(url);
                    Log.e(TAG, "download failed : " + e.getMessage());
                    if(uiThreadHandler != null && eventSink != null) {
                        Map<String, Object> ret = new HashMap<String, Object>();
                        ret.put("type", "httpDown");
                        ret.put("url", url);
                        ret.put("path", path);
                        ret.put("fileName", fileName);
                        ret.put("message", "下载失败");
                        ret.put("data", e.getMessage());
                        //使用主线程handler刷新
                        uiThreadHandler.post(() -> {
                            eventSink.success(ret);
                        });
                    }
                } finally {
                    // Close errors are ignored, so one failed close does not skip the other.
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        });

    }
}
