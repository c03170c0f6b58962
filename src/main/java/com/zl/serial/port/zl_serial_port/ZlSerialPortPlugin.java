package com.zl.serial.port.zl_serial_port;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class ZlSerialPortPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, EventChannel.StreamHandler {

    /// The MethodChannel that will the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached from the Activity
    private MethodChannel channel;
    private String TAG = "SerialPortPlugin";
    private SerialPort mSerialPort;
    private String scaleType;
    private SerialPortFinder serialPortFinder;
    private EventChannel.EventSink m_EventSink;
    private InputStream is;
    private OutputStream os;
    /**
     * ReadThread is a background thread, so sink calls are posted to the main looper.
     */
    private Handler uiThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * True means the port is open and ReadThread should keep looping; closeSerialPort sets it
     * false to end the loop. Volatile, so the reading thread sees it cleared.
     */
    private volatile boolean isOpen;
    private ReadThread mReadThread;

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        // Channel names must match the ones used on the Dart side.
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "zl_serial_port");
        channel.setMethodCallHandler(this);
        EventChannel eventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "zl_serial_event");
        eventChannel.setStreamHandler(this);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "getScaleType":
                // These are the only values ReadThread matches for scaleType; any other type falls
                // to the default branch.
                result.success(Arrays.asList("智崎", "大华", "顶尖", "英泰"));
                break;
            case "findSerialPort":
                serialPortFinder = new SerialPortFinder();
                result.success(Arrays.asList(serialPortFinder.getAllDevicesPath()));
                break;
            case "openSerialPort": {
                // A port that is still open is closed first, and its reader waited for, so it
                // is released and no second reader shares the new port.
                if (isOpen) {
                    isOpen = false;
                    try {
                        os.close();
                        is.close();
                        mReadThread.join();
                    } catch (IOException | InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    mSerialPort = new SerialPort(call.argument("name"), call.argument("rate"));
                    scaleType = call.argument("type");
                } catch (IOException e) {
                    result.success("缺少权限");
                    e.printStackTrace();
                    mSerialPort = null;
                    // Already answered: leave now, so "打开失败" below is not sent as a second reply.
                    break;
                }

                if (mSerialPort != null) {
                    // Must be true before the thread starts, or its while loop exits at once.
                    isOpen = true;
                } else {
                    result.success("打开失败");
                    break;
                }

                is = mSerialPort.getInputStream();
                os = mSerialPort.getOutputStream();
                mReadThread = new ReadThread();
                mReadThread.start();
                result.success("运行中...");
                break;
            }
            case "writeSerialPort": {
                try {
                    // "str" is a hex string, turned into raw bytes before writing.
                    os.write(ByteUtils.hexStringToBytes(call.argument("str")));
                    result.success(call.argument("str"));
                } catch (IOException exception) {
                    exception.printStackTrace();
                    result.success("写入失败");
                }
                break;
            }
            case "closeSerialPort": {
                // Closing before opening, or a second time, only replies and leaves the streams
                // untouched.
                if (!isOpen) {
                    result.success("关闭");
                    break;
                }
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                isOpen = false;
                result.success("关闭");
                break;
            }
            default:
                result.notImplemented();
                break;
        }
    }

    private class ReadThread extends Thread {
        @Override
        public void run() {
            super.run();
            // databuf and index persist across reads, so a frame split over several reads is still
            // joined; index is the last written slot, -1 meaning empty.
            byte[] databuf = new byte[1024];
            int index = -1;
            // lastValue is the last string sent, so a steady weight yields one event instead of one
            // per frame.
            String lastValue = "";
            // The loop is the only owner of is: a blocked read wakes when closeSerialPort (or the
            // next openSerialPort) closes the stream, logs the IOException, then sees the cleared
            // flag and exits.
            while (isOpen) {
                byte[] buffer = new byte[1024];
                try {
                    int size = is.read(buffer);
                    if (size > 0) {
                        byte[] data = new byte[size];
                        System.arraycopy(buffer, 0, data, 0, size);
                        // Lowercased so that "KG" matches "kg" and the other comparisons.
                        String s = new String(data).toLowerCase();
                        switch (scaleType) {
                            case "智崎": {
                                // Each read chunk that contains "kg" is sent whole; frames are not
                                // assembled across reads.
                                if (s.contains("kg")) {
                                    if (m_EventSink != null) {
                                        if (!s.equals(lastValue)) {
                                            lastValue = s;
                                            uiThreadHandler.post(() -> {
                                                if (m_EventSink != null) m_EventSink.success(s);
                                            });
                                        }
                                    } else {
                                        Log.d(TAG, "is null");
                                    }
                                }
                                break;
                            }
                            case "大华":
                            case "英泰": {
                                // frames end with a line break pair, order depends on the scale type
                                for (int h = 0; h < size; h++) {
                                    index += 1;
                                    if (index > 1000) {
                                        index = 1;
                                    }
                                    databuf[index] = buffer[h];
                                    // A terminator pair needs at least two buffered bytes.
                                    if ((index + 1) >= 2) {
                                        boolean isValid = false;
                                        if (scaleType.equals("大华")) {
                                            if (databuf[index - 1] == 0x0a && databuf[index] == 0x0d) {
                                                isValid = true;
                                            }
                                        }
                                        if (scaleType.equals("英泰")) {
                                            if (databuf[index - 1] == 0x0d && databuf[index] == 0x0a) {
                                                isValid = true;
                                            }
                                        }

                                        if (isValid) {
                                            byte[] rdata = new byte[index - 1];
                                            // Copies the frame without its two terminator bytes:
                                            // with index 7 the terminator sits at 6 and 7, so
                                            // bytes 0 to 5 fill an array of six.
                                            System.arraycopy(databuf, 0, rdata, 0, index - 1);
                                            String s1 = new String(rdata);
                                            if (m_EventSink != null) {
                                                if (!s1.equals(lastValue)) {
                                                    lastValue = s1;
                                                    uiThreadHandler.post(() -> {
                                                        if (m_EventSink != null) m_EventSink.success(s1);
                                                    });
                                                }
                                            } else {
                                                Log.d(TAG, "is null");
                                            }
                                            // The next frame starts again at databuf[0].
                                            index = -1;
                                        }
                                    }
                                }
                                break;
                            }
                            case "顶尖": {
                                // a frame ends with "kg"; the 8 bytes before it hold the weight
                                for (int h = 0; h < size; h++) {
                                    index += 1;
                                    if (index > 1000) {
                                        index = 1;
                                    }
                                    databuf[index] = buffer[h];
                                    // Ten bytes are needed: eight before the unit plus "kg".
                                    if ((index + 1) >= 10) {
                                        boolean frameEnd = databuf[index - 1] == 'k';
                                        frameEnd = frameEnd && databuf[index] == 'g';
                                        if (frameEnd) {
                                            byte[] rdata = new byte[8];
                                            // With index 9, 'k' is at 8 and 'g' at 9, so bytes 0
                                            // to 7 are copied.
                                            System.arraycopy(databuf, index - 9, rdata, 0, 8);
                                            String text = new String(rdata).toLowerCase();
                                            byte[] textBytes = text.getBytes();
                                            // A leading lowercase letter (0x61 to 0x7A) is
                                            // dropped, leaving seven characters.
                                            if (textBytes[0] > 0x60 && textBytes[0] < 0x7B) {
                                                text = new String(textBytes).substring(1);
                                            }
                                            String s1 = new String(text.getBytes()).toLowerCase();
                                            Log.d(TAG, s1);
                                            if (m_EventSink != null) {
                                                if (!s1.equals(lastValue)) {
                                                    lastValue = s1;
                                                    uiThreadHandler.post(() -> {
                                                        if (m_EventSink != null) m_EventSink.success(s1);
                                                    });
                                                }
                                            } else {
                                                Log.d(TAG, "is null");
                                            }
                                            index = -1;
                                        }
                                    }
                                }
                                break;
                            }
                            default: {
                                // Any other type forwards every chunk as received, with no framing
                                // or duplicate check. The sink is read when the post runs, as the
                                // listener may have cancelled since.
                                uiThreadHandler.post(() -> {
                                    if (m_EventSink != null) m_EventSink.success(s);
                                });
                                break;
                            }
                        }
                    }
                } catch (IOException e) {
                    // The loop keeps reading after an error for as long as the flag stays true.
                    Log.e(TAG, "run: 数据读取异常：" + e.toString());
                }
            }
        }

    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        Log.w(TAG, "adding listener a" + events);
        // While no listener is attached, frames are only logged and lastValue is left unchanged, so
        // the first reading after listening is still sent.
        m_EventSink = events;
    }

    @Override
    public void onCancel(Object arguments) {
        m_EventSink = null;
    }
}
