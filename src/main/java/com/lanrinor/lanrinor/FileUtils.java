/*
 * File helpers rooted at the external storage directory, plus a scan of the USB device tree in
 * sysfs. Most methods take names relative to SDPATH, which ends in a slash, and simply concatenate
 * them, so nested paths must carry their own separators. getTtyUsbPath walks device directories
 * recursively, reads each attribute file, and returns one map per non-hub device.
 */
package com.lanrinor.lanrinor;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FileUtils {

    private String SDPATH;

    // 文件处理
    public FileUtils() {
        // 得到当前外部存储设备的目录
        SDPATH = Environment.getExternalStorageDirectory() + "/";
    }

    public String getSDPATH(){
        return SDPATH;
    }

    /**
     * Measures the data directory's file system, not the external storage behind SDPATH.
     */
    public long getAvailableBytes(){
        StatFs fs = new StatFs(Environment.getDataDirectory().getPath());
        return fs.getAvailableBytes();
    }

    /**
     * Call with null, 0 and null to start at /sys/bus/usb/devices/ with a new list; the recursion
     * passes the same list down, so every level adds to it.
     */
    List<HashMap> getTtyUsbPath(File f, int level, List<HashMap> usbList){
        if (f == null) f = new File("/sys/bus/usb/devices/");
        if (usbList == null) usbList = new ArrayList<>();
        HashMap<String,String> usbDevice = new HashMap<>();
        boolean isHub = false;
        File[] files = f.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (!files[i].isDirectory() && !files[i].getName().equals("remove")){
                try {
                    LineNumberReader lnr = new LineNumberReader(new FileReader(files[i]));
                    String line;
                    try {
                        line = lnr.readLine();
                    } finally {
                        lnr.close();
                    }
                    usbDevice.put(files[i].getName(),line);
                    if (files[i].getName().equals("bDeviceClass") && line != null && line.equals("09")){
                        isHub = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if (files[i].isDirectory()&& (new File(files[i].getAbsolutePath() + "/idProduct")).exists() && (new File(files[i].getAbsolutePath() + "/idVendor")).exists()){
                // At the top level only usb* root hubs are entered; below that any child with
                // idProduct and idVendor is, so devices are reached through their parent hubs.
                if (level != 0 || files[i].getName().startsWith("usb"))
                    getTtyUsbPath(files[i], level + 1, usbList);
            }
        }
        // 非hub设备才加入列表
        if (!isHub && level >0) {
            // deviceId is busnum followed by devnum padded to three digits, e.g. busnum "1" and
            // devnum "5" give "1005".
            usbDevice.put("deviceId",usbDevice.get("busnum").toString() + String.format("%03d",Integer.parseInt(usbDevice.get("devnum").toString())));
            // Cutting the 21-character root prefix leaves the path below it, e.g.
            // /sys/bus/usb/devices/usb1/1-1 gives usb1/1-1; this holds only when the scan started
            // at that root.
            usbDevice.put("devicePath",f.getAbsolutePath().substring(21));
            usbList.add(usbDevice);
        }
        return usbList;
    }

    /**
     * 列出SD卡指定目录下符合后缀的文件
     */
    public List<String> listFileName(String dir, String suffix, boolean del) {
        List<String> fileList = new ArrayList<>();
        File dirfile = new File(SDPATH+dir);

        File[] files = dirfile.listFiles(new Filter(suffix));
        if (files == null) {
            return fileList;
        }
        for (int i = 0; i < files.length; i++) {
            if (!files[i].isDirectory()) {
                fileList.add(SDPATH + dir + files[i].getName());
                // The name is listed before the file is deleted, so with del set the returned
                // paths may no longer exist.
                if (del)files[i].delete();
            }
        }
        return fileList;
    }

    // 在SD卡上创建文件
    /**
     * 在SD卡上创建指定的文件
     */
    public File creatSDFile(String fileName) throws IOException {
        File file = new File(SDPATH + fileName);
        // The createNewFile result is ignored, so an existing file is returned unchanged; a
        // missing parent directory makes it throw IOException.
        file.createNewFile();
        return file;
    }

    // 在SD卡上创建文件夹
    /**
     * 在SD卡上创建指定目录
     */
    public File creatSDDir(String dirName) {
        File dir = new File(SDPATH + dirName);

        // mkdir creates only the last level and its result is ignored, so the File is returned
        // even when the directory was not made.
        dir.mkdir();
        return dir;
    }

    /**
     * 判断SD卡上是否存在指定文件
     */
    public boolean isFileExist(String fileName) {
        File file = new File(SDPATH + fileName);
        return file.exists();
    }

    /**
     * 删除SD卡上的文件
     */
    public boolean delFile(String fileName) {
        File file = new File(SDPATH + fileName);
        return file.delete();
    }

    /**
     * 重命名SD卡上的文件
     */
    public boolean renameFile(String oldFileName,String newFileName) {
        File oldfile = new File(SDPATH + oldFileName);
        File newfile = new File(SDPATH + newFileName);
        return oldfile.renameTo(newfile);
    }

    // 将一个InputStream里面的数据写入到SD卡中
    public File write2SDFromInput(String path, String fileName, InputStream input) {
        File file = null;
        OutputStream output = null;
        try {
            creatSDDir(path);
            // path is joined to fileName without a separator, so it must end in one; an existing
            // file is truncated by the output stream.
            file = creatSDFile(path+fileName);
            output = new FileOutputStream(file);
            byte buffer[] = new byte[4 * 1024];
            int len;
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
            output.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // A partial or empty file is no download: it is removed and null tells the caller.
            if (file != null) file.delete();
            file = null;
        } finally {
            try {
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }

}
