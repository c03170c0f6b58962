/*
 * Carries out each method call the plugin receives, switching on the method name to drive a
 * second-screen presentation, file queries, lazily built helpers for face, scale, printing and
 * cash-box calls, and a few system queries. Helpers are created on the first call that needs them
 * and then kept in fields, so later calls such as goods or print calls rely on an earlier setup
 * call. Showing the presentation may first open permission screens. Their outcomes come back
 * through onActivityResult and onRequestPermissionsResult, and an overlay grant replays
 * showPresentation with the arguments saved from the last request. Context, activity and event
 * sink arrive through the chained setters before any call is handled.
 */
package com.lanrinor.lanrinor;

import static android.content.ContentValues.TAG;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.media.MediaRouter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;
import java.util.Map;

class Work {
    private Context context;
    private Activity activity;
    private io.flutter.plugin.common.EventChannel.EventSink eventSink;
    /**
     * Saved by each showPresentation call so an overlay grant in onActivityResult can replay the
     * same request; once set from a call it always ends in a slash.
     */
    private String mediaPath;
    /**
     * Also replaced by changMedia, so a replay after an overlay grant uses the latest list.
     */
    private List<Map> mediaList;
    private int backGroundColor;
    private Display display;
    private DisplayManager displayManager;
    private MediaRouter mediaRouter;
    /**
     * Current second-screen window; it stays null until a showPresentation call gets past the
     * overlay check, and each new show dismisses the old one first. Goods, top and scan calls use
     * it directly, so they expect a prior successful show.
     */
    private TwoScreenActivity presentation;
    /**
     * Returned by isShow. It is set true after a show and false when no presentation display
     * exists, but it is left as it was when overlay permission is missing.
     */
    private boolean isShow = false;
    private CoolPos coolPos;
    private AlipayFace face = null;

    /**
     * Bound to the main looper and handed to the scale service and the downloader.
     */
    private Handler uiThreadHandler = new Handler(Looper.getMainLooper());

    private SunmiService sunmiService;

    /**
     * Claims request code 1, the overlay settings screen opened by checkPermission, and 2296, the
     * all-files screen opened by requestPermissionStore; any other code returns false so other
     * listeners can take it.
     */
    public boolean onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        Log.d(TAG, "onActivityResult: ActivityResult结果已经收到");
        if(requestCode == 1){
            if (Settings.canDrawOverlays(activity)) {
                Log.d(TAG, "onActivityResult: 悬浮窗已经打开");
                // The original call has already returned false to Dart, so the show is retried
                // here with the arguments it stored.
                showPresentation(mediaPath,mediaList,backGroundColor);
            } else {
                Log.d(TAG, "onActivityResult: 悬浮窗仍然关闭");
            }
            return true;
        }else if(requestCode == 2296){
            // isExternalStorageManager exists only from R on, so on older versions the result is
            // just consumed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                if(Environment.isExternalStorageManager()){
                    Log.d(TAG, "onActivityResult: 文件访问权限申请成功");
                }else{
                    Log.d(TAG, "onActivityResult: 文件访问权限申请失败");
                }
            }
            return true;
        }
        return false;
    }

    public boolean onRequestPermissionsResult(int requestCode,  String[] permissions, int[] grantResults) {
        // Handles the runtime read/write request sent with code 2296; other codes are left to
        // other listeners.
        if(requestCode==2296){
            if (grantResults.length > 0) {
                // Results follow the order of the request: index 0 is read and index 1 is write.
                boolean readPerm = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean writePerm = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                if (readPerm && writePerm) {
                    Log.d(TAG, "onRequestPermissionsResult: 文件访问权限申请成功");
                } else {
                    // Permission Denied
                    Log.d(TAG, "onRequestPermissionsResult: 文件访问权限申请失败");
                    Log.d(TAG, "权限请求结果onRequestPermissionsResult:["+requestCode+"]"+permissions.toString()+grantResults.toString());
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Each branch must answer result exactly once; the face calls pass result on, and the face
     * object replies instead.
     */
    public void onCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "isShow":{
                result.success(isShow);
                break;
            }
            case "showPresentation": {
                mediaPath = call.argument("mediaPath");
                mediaList = call.argument("mediaList");
                // The value is unboxed to int, so Dart must send an integer colour; a missing
                // value throws here.
                backGroundColor = call.argument("backGroundColor");

                // Normalised so mediaPath always ends in a slash, e.g. "/sdcard/ads" becomes
                // "/sdcard/ads/"; the normalised path is also what a replay uses.
                if(!mediaPath.endsWith("/")){
                    mediaPath=mediaPath+"/";
                }
                // The boolean tells Dart whether the window is shown now. False can mean an
                // overlay grant is pending, in which case the show happens later from
                // onActivityResult.
                result.success(showPresentation(mediaPath, mediaList,backGroundColor));
                break;
            }
            case "changMedia": {
                // The whole arguments object is the new list; it is stored so a later replay shows
                // it.
                mediaList = call.arguments();
                presentation.changMedia(call.arguments());
                result.success(null);
                break;
            }
            case "addGoods": {
                String goodsName = call.argument("goodsName");
                String goodsSpec = call.argument("goodsSpec");
                String goodsNum = call.argument("goodsNum");
                String goodsAmount = call.argument("goodsAmount");
                // Unboxed like the index below, so both must be sent; index is echoed back to Dart
                // as the result.
                boolean autoSelect = call.argument("autoSelect");
                int index = call.argument("index");
                presentation.addGoods(new Goods(goodsName,goodsSpec,goodsNum,goodsAmount),index,autoSelect);
                result.success(index);
                break;
            }
            case "editGoods": {
                int index = call.argument("index");
                String goodsName = call.argument("goodsName");
                String goodsSpec = call.argument("goodsSpec");
                String goodsNum = call.argument("goodsNum");
                String goodsAmount = call.argument("goodsAmount");
                presentation.editGoods(index,new Goods(goodsName,goodsSpec,goodsNum,goodsAmount));
                result.success(null);
                break;
            }
            case "selectGoods": {
                // Here the arguments are a bare integer, not a map.
                int index = call.arguments();
                presentation.selectGoods(index);
                result.success(null);
                break;
            }
            case "delGoods": {
                int index = call.arguments();
                presentation.delGoods(index);
                result.success(null);
                break;
            }
            case "clearGoods": {
                presentation.clearGoods();
                result.success(null);
                break;
            }
            case "setTop": {
                String hj = call.argument("hj");
                String ys = call.argument("ys");
                String yh = call.argument("yh");
                presentation.setTop(hj,ys,yh);
                result.success(null);
                break;
            }
            case "scanOpen": {
                String tips = call.argument("tips");
                String qrValue = call.argument("qrValue");
                presentation.scanOpen(tips,qrValue);
                result.success(null);
                break;
            }
            case "scanClose": {
                presentation.scanClose();
                result.success(null);
                break;
            }
            case "getScreenNum": {
                result.success(getScreenNum());
                break;
            }
            case "getAvailableBytes": {
                FileUtils fileutils = new FileUtils();
                result.success(fileutils.getAvailableBytes());
                break;
            }
            case "getTtyUsbPath": {
                FileUtils fileutils = new FileUtils();
                result.success(fileutils.getTtyUsbPath(null,0,null));
                break;
            }
            case "getMetanfo": {
                // Needs faceInit to have created the face object; the reply comes from that
                // object, so none is sent here.
                face.getMetanfo(result);
                break;
            }
            case "getfToken": {
                String zimId = call.argument("zimId");
                String protocal = call.argument("protocal");
                int smileMode = call.argument("smileMode");
                face.getfToken(zimId,protocal,smileMode,result);
                break;
            }
            case "printNewLine": {
                // Print calls use the helper created by one of the coolPos calls, so one of those
                // must have run first.
                coolPos.p.printNewLine();
                result.success(null);
                break;
            }
            case "printLeftRight": {
                // Only string1 is checked; size is unboxed, so it must also arrive as an integer.
                if (call.hasArgument("string1") ) {
                    String string1 = call.argument("string1");
                    String string2 = call.argument("string2");
                    int size = call.argument("size");
                    coolPos.p.printLeftRight(string1,string2,size);
                    result.success(null);
                } else {
                    result.error("invalid_argument", "argument 'message' not found", null);
                }
                break;
            }
            case "printCustom": {
                if (call.hasArgument("message") ) {
                    String message = call.argument("message");
                    int size = call.argument("size");
                    int align = call.argument("align");
                    coolPos.p.printCustom(message,size,align);
                    result.success(null);
                } else {
                    result.error("invalid_argument", "argument 'message' not found", null);
                }
                break;
            }
            case "printQRcode": {
                if (call.hasArgument("textToQR") ) {
                    String textToQR = call.argument("textToQR");
                    coolPos.p.printQRcode(textToQR,1);
                    result.success(null);
                } else {
                    result.error("invalid_argument", "argument 'textToQR' not found", null);
                }
                break;
            }
            case "printImage": {
                if (call.hasArgument("pathImage") ) {
                    String pathImage = call.argument("pathImage");
                    coolPos.p.printImage(pathImage,1);
                    result.success(null);
                } else {
                    result.error("invalid_argument", "argument 'pathImage' not found", null);
                }
                break;
            }
            case "paperCut": {
                result.success(null);
                break;
            }
            case "writeBytes": {
                if (call.hasArgument("message") ) {
                    byte[] message = call.argument("message");
                    // The bytes become text through the platform default charset and are printed
                    // with size 0 and align 0, the same as writeString.
                    coolPos.p.printCustom(new String(message),0,0);
                    result.success(null);
                } else {
                    result.error("invalid_argument", "argument 'message' not found", null);
                }
                break;
            }
            case "writeString": {
                if (call.hasArgument("message") ) {
                    String message = call.argument("message");
                    coolPos.p.printCustom(message,0,0);
                    result.success(null);
                } else {
                    result.error("invalid_argument", "argument 'message' not found", null);
                }
                break;
            }
            case "faceInit": {
                String appid = call.argument("appid");
                String partnerId = call.argument("partnerId");
                String merchantId = call.argument("merchantId");
                String deviceNum = call.argument("deviceNum");
                String alipayStoreCode = call.argument("alipayStoreCode");
                String brandCode = call.argument("brandCode");
                String storeCode = call.argument("storeCode");
                // The face object is built once; later faceInit calls keep the ids of the first
                // call and only run install again.
                if(face==null){
                    face=new AlipayFace(context,partnerId,merchantId,appid,deviceNum,alipayStoreCode,brandCode,storeCode);
                }
                face.install(result);
                break;
            }
            case "faceUnInit": {
                // With no face object there is nothing to release, so success is reported as true.
                if(face!=null){
                    face.uninstall(result);
                }else{
                    result.success(true);
                }
                break;
            }
            case "sunmiOpenScale": {
                // Created on first use with the event sink current at that moment, then reused.
                if(sunmiService==null){
                    sunmiService = new SunmiService(context,eventSink, uiThreadHandler);
                }
                sunmiService.connectScaleService();
                result.success(null);
                break;
            }
            case "sunmiCloseScale": {
                // Created even for close, so disconnect always has an object; a RemoteException
                // from it goes back to Dart as an error, not a crash.
                if(sunmiService==null){
                    sunmiService = new SunmiService(context,eventSink, uiThreadHandler);
                }
                try {
                    sunmiService.disconnectScaleService();
                    result.success(null);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    result.error("RemoteException", e.getMessage(), null);
                }
                break;
            }
            case "coolPosSetLedDisplay": {
                // Each coolPos call builds the helper on first use with the current activity and
                // context, then reuses it.
                if(coolPos==null){coolPos = new CoolPos(activity, context);}
                coolPos.setLedDisplay(call.argument("type"),call.argument("amountInFen"));
                result.success(null);
                break;
            }
            case "coolPosOpen": {
                if(coolPos==null){coolPos = new CoolPos(activity, context);}
                coolPos.open(call.argument("isAsync"));
                // After opening, the reply is whether the device is supported.
                result.success(coolPos.isSupport());
                break;
            }
            case "coolPosClose": {
                if(coolPos==null){coolPos = new CoolPos(activity, context);}
                coolPos.close();
                result.success(coolPos.isSupport());
                break;
            }
            case "coolPosOpenCashBox": {
                if(coolPos==null){coolPos = new CoolPos(activity, context);}
                coolPos.openCashBox();
                result.success(true);
                break;
            }
            case "coolPosCleanLedDisplay": {
                if(coolPos==null){coolPos = new CoolPos(activity, context);}
                coolPos.cleanLedDisPlay();
                result.success(null);
                break;
            }
            case "coolPosSupport": {
                // Answers false without building or asking the helper.
                result.success(false);
                break;
            }
            case "fileDown": {
                // Replies with whatever addDownTask returns, passing along the current event sink
                // and the main-thread handler.
                result.success(HttpDownloader.addDownTask(call.argument("url"),call.argument("path"),call.argument("fileName"),call.argument("overwriteDownload"),eventSink,uiThreadHandler));
                break;
            }
            case "getHardFeature":{
                // ANDROID_ID from Settings.Secure, a per-device identifier string.
                result.success(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
                break;
            }
            case "getRunTime":{
                // Milliseconds since boot, including deep sleep.
                result.success(SystemClock.elapsedRealtime());
                break;
            }
            case "disableKeyBoard":{
                // FLAG_ALT_FOCUSABLE_IM keeps the focusable activity window from using the soft
                // keyboard; enableKeyBoard clears the same flag.
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                result.success(null);
                break;
            }
            case "enableKeyBoard":{
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                result.success(null);
                break;
            }
            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * Setters return this so the plugin can chain them, as in setContext(...).setActivity(...).
     */
    public Work setContext(Context context) {
        this.context = context;
        return this;
    }

    public Work setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public Work setEventSink(io.flutter.plugin.common.EventChannel.EventSink eventSink) {
        this.eventSink = eventSink;
        return this;
    }

    /**
     * Counts displays in the presentation category plus one for the built-in screen, so one
     * external display gives 2. It also stores displayManager as a side effect.
     */
    private int getScreenNum(){
        //获取屏幕数据
        displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        Display[] displays = displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        return displays.length + 1;
    }

    /**
     * Order matters here. The storage request is only started, not awaited. Then, if a
     * presentation display exists, the overlay check may open settings and return false. Only with
     * both a display and overlay permission is the window built, shown and filled.
     */
    private boolean showPresentation(String mediaPath, List<Map> media,int backGroundColor){
        if (!checkPermissionStore(activity)) {
            requestPermissionStore(activity);
        }
        displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        Display[] displays = displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        if(displays.length>0){
            // checkPermission both tests the permission and, when it is missing, opens the overlay
            // settings screen with request code 1.
            if(checkPermission(activity)){
                // Only the first presentation display is used, and any earlier instance is
                // dismissed and replaced.
                if (presentation != null) {
                    presentation.dismiss();
                }
                presentation = new TwoScreenActivity(context,displays[0],backGroundColor);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // From S the window context fixes the type at construction; setType would make
                    // show() throw "Window type mismatch", so the presentation keeps its own type.
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From O an app may no longer take TYPE_SYSTEM_ALERT; show() would be refused.
                    presentation.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                } else {
                    presentation.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                }
                presentation.show();
                presentation.setMediaPath(mediaPath);
                presentation.changMedia(media);
                presentation.showMedia();
                isShow=true;
            }else{
                Log.d(TAG, "showPresentation: 悬浮权限没设置");
                return false;
            }
        }else{
            // No presentation display means nothing to show on, so a toast is shown and isShow is
            // reset.
            Toast.makeText(context,"不支持分屏",Toast.LENGTH_LONG).show();
            isShow=false;
            return false;
        }
        return true;
    }

    /**
     * Returns true only if overlays may be drawn; otherwise it starts this package's overlay
     * settings screen, whose result returns to onActivityResult under code 1.
     */
    private boolean checkPermission(Activity activity) {
        if (!Settings.canDrawOverlays(activity)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:"+ activity.getPackageName()));
            activity.startActivityForResult(intent,1);
            Toast.makeText(activity,"请打开右上角开关，确保副屏能正常显示！[示例应用]",Toast.LENGTH_LONG).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * From R on, only all-files access counts; before that, both read and write external storage
     * must be granted.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean checkPermissionStore(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            return Environment.isExternalStorageManager();
        } else {
            try {
                int readPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
                int writePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                return readPermission == PackageManager.PERMISSION_GRANTED && writePermission == PackageManager.PERMISSION_GRANTED;//有读写的权限
            } catch (Exception ignore) {
                ignore.printStackTrace();
                return false;
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void requestPermissionStore(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            // From R on, the runtime request is made and the all-files screen is opened as well,
            // so results can arrive under 2296 through both callbacks.
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2296);
            //适配android 11的存储权限
            try {
                // The app-specific settings screen is tried first; if starting it throws, the
                // general all-files list is opened instead.
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse(String.format("package:%s",activity.getPackageName())));
                activity.startActivityForResult(intent, 2296);
            } catch (Exception e) {
                @SuppressLint("QueryPermissionsNeeded") Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                activity.startActivityForResult(intent, 2296);
            }
        } else {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2296);
        }
    }
}
