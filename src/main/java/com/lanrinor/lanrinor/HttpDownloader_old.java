/*
 * Downloads a URL synchronously on the caller's thread, with no events and no task list. downfile
 * returns 1 when fileUtils already reports the target. Otherwise it opens the stream with
 * getInputStream and passes it to fileUtils.write2SDFromInput, and a null result or an IOException
 * gives -1.
 */
package com.lanrinor.lanrinor;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/* HttpDownloader
 * 创建 URL对象，利用HttpURLConnection对象，从网络中获取数据
 */
class HttpDownloader_old {

    private URL url = null;
    FileUtils fileUtils = new FileUtils();
    /**
     * 根据URL下载文件
     * @param url 下载连接
     * @param path 保存目录
     * @param fileName 文件名
     * @return  -1: 下载失败; 0: 下载成功; 1: 文件已经存在
     */
    public int downfile(String url, String path, String fileName) {
        if(fileUtils.isFileExist(path + fileName)) {
            return 1;
        } else {
            //返回一个文件的输出流
            InputStream inputStream;
            try {
                inputStream = getInputStream(url);
                if(fileUtils.write2SDFromInput(path, fileName, inputStream) == null)
                    return -1;
            } catch (IOException e) {
                e.printStackTrace();
                return -1;
            }
            return 0;
        }
    }

    /**
     * 获得网络上的输入字节流
     * @param urlStr URL地址
     * @return  InputStream
     * @throws IOException
     */
    public InputStream getInputStream(String urlStr) throws IOException{
        InputStream is = null;

        //利用URLStr创建一个URL对象
        try {
            // A malformed URL string is caught here and null is returned, while connection and
            // read errors still throw IOException. The url field keeps the last parsed URL.
            url = new URL(urlStr);
            //利用HttpURLConnection对象从网络中获取网页数据
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();

            //对urL建立连接，利用getInputStream()方法获得字节输入流InputStream
            is = conn.getInputStream();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return is;
    }
}
