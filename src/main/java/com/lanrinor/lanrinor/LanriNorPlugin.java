/*
 * Connects a Flutter app to native code through one method channel and one event channel, and
 * hands nearly all real work to a single static Work object that every plugin instance shares.
 * Attaching to the engine, or the older registerWith path, creates that object if needed, gives it
 * the application context and wires both channels. Attaching to an activity then swaps in the
 * activity and subscribes this plugin to activity and permission results, which go straight to
 * Work. The event sink opened by the Dart listener is kept here and in Work, and is cleared from
 * both on cancel.
 */
package com.lanrinor.lanrinor;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/** lanrinorPlugin */
public class LanriNorPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware, PluginRegistry.RequestPermissionsResultListener, PluginRegistry.ActivityResultListener, EventChannel.StreamHandler {
    /**
     * Name the Dart side must use for method calls; events use the separate name below.
     */
    private static String PlugName = "lanrinor";
    /** The MethodChannel that will the communication between Flutter and native Android
     *
     * This local reference serves to register the plugin with the Flutter Engine and unregister it
     * when the Flutter Engine is detached from the Activity
     */
    private MethodChannel methodChannel;

    private EventChannel.EventSink eventSink;
    private static String PlugEventName = "lanrinorEvent";
    private EventChannel eventChannel;
    /**
     * Static, so every plugin instance, including one built by registerWith, routes into the same
     * object, and its state, such as the shown presentation, survives re-attachment.
     */
    public static Work work;

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        Log.w("TAG",PlugEventName+" Plug adding EventChannel listener a" + events);
        // Work keeps its own copy because it passes the sink to helpers it builds later; the null
        // check covers a listen that arrives before any attach has created Work.
        if (work!=null) {work.setEventSink(events);}
        eventSink = events;
    }

    @Override
    public void onCancel(Object arguments) {
        eventSink = null;//关闭后,置空
        // Clearing Work's copy as well means objects Work creates afterwards get null rather than
        // the cancelled sink.
        if (work!=null) {work.setEventSink(null);}
    }


    @Override
    public boolean onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Depends on work already existing, which engine attach ensures; Work returns true only
        // for the request codes it owns, so other listeners still see the rest.
        return work.onActivityResult(requestCode, resultCode,data);
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode,  String[] permissions, int[] grantResults) {
        return work.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding activityPluginBinding) {
        onAttachedToActivityMy(activityPluginBinding);
    }

    private void onAttachedToActivityMy(@NonNull ActivityPluginBinding activityPluginBinding) {
        activityPluginBinding.addActivityResultListener(this);
        activityPluginBinding.addRequestPermissionsResultListener(this);
        // Runs after engine attach has created work; the activity replaces the application
        // context, so later presentation, toast and permission calls have an activity.
        work.setContext(activityPluginBinding.getActivity()).setActivity(activityPluginBinding.getActivity());
    }

    private void onAttachedToEngine(Context applicationContext,BinaryMessenger messenger) {
        // Work is built only once; a later engine attach reuses it and only resets its context.
        if(work==null){ work= new Work();}
        work.setContext(applicationContext);

        methodChannel = new MethodChannel(messenger, PlugName);
        methodChannel.setMethodCallHandler(this);

        eventChannel = new EventChannel(messenger, PlugEventName);
        eventChannel.setStreamHandler(this);
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        onAttachedToEngine(flutterPluginBinding.getApplicationContext(),flutterPluginBinding.getBinaryMessenger());
    }

    /**
     * Entry point for the older Registrar-based embedding; it does engine and activity attachment
     * in one step, taking the activity straight from the registrar.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {//老式调用
        LanriNorPlugin lanriNorPlugin = new LanriNorPlugin();

        if(work==null){ work= new Work();}
        work.setContext(registrar.context()).setActivity(registrar.activity());

        lanriNorPlugin.methodChannel = new MethodChannel(registrar.messenger(), PlugName);
        lanriNorPlugin.methodChannel.setMethodCallHandler(lanriNorPlugin);

        lanriNorPlugin.eventChannel = new EventChannel(registrar.messenger(), PlugEventName);
        lanriNorPlugin.eventChannel.setStreamHandler(lanriNorPlugin);

        registrar.addActivityResultListener(lanriNorPlugin);
        registrar.addRequestPermissionsResultListener(lanriNorPlugin);

    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        work.onCall(call,result);
    }


    /**
     * Only the channels are released; the static work object and its fields stay for the next
     * attach.
     */
    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        if (methodChannel != null) {
            methodChannel.setMethodCallHandler(null);
            methodChannel = null;
        }

        if (eventChannel != null) {
            eventChannel.setStreamHandler(null);
            eventChannel = null;
        }
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding activityPluginBinding) {
        // The recreated activity comes with a new binding: Work takes it, and the listeners join it.
        onAttachedToActivityMy(activityPluginBinding);
    }

    @Override
    public void onDetachedFromActivity() {

    }
}
