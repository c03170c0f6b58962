/*
 * Turns an implicit service Intent into an explicit one that names the single matching service
 * component, so it can be passed to bindService.
 */
package com.lanrinor.lanrinor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

class AndroidUtils {
    static Intent getExplicitIntent(
            Context context, Intent implicitIntent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
        // No match or more than one match yields null, because no single component can be named.
        if (null == resolveInfo || resolveInfo.size() != 1) {
            return null;
        }
        // 若只有一个服务，获取服务信息
        ResolveInfo serviceInfo = resolveInfo.get(0);
        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        // 通过包名和服务名指定组件ComponentName
        ComponentName component = new ComponentName(packageName, className);
        // 新建Intent并设置Component
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(component);
        return explicitIntent;
    }
}
