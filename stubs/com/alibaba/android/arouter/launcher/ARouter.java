// Stand-in for ARouter (com.alibaba:arouter-api). No generated route table: the activities declared in the app's
// manifest are read once and the one whose @Route path matches is started with the postcard's extras and flags.
// An unknown path is logged and nothing starts.
package com.alibaba.android.arouter.launcher;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;

import java.util.HashMap;
import java.util.Map;

public final class ARouter {
    private static final ARouter INSTANCE = new ARouter();
    private static Context appContext;
    private static Map<String, Class<?>> routes;

    public static void init(Application application) {
        appContext = application;
    }

    /**
     * Never throws here, unlike the library's getInstance before init; navigation checks init
     * instead.
     */
    public static ARouter getInstance() {
        return INSTANCE;
    }

    public Postcard build(String path) {
        return new Postcard(path);
    }

    /** A negative requestCode, or a context that is no activity, starts without a result. */
    public Object navigation(Context context, final Postcard postcard, final int requestCode) {
        if (appContext == null) throw new IllegalStateException("ARouter.init(application) was not called");
        final Context from = context != null ? context : appContext;
        Class<?> target = routes(from).get(postcard.getPath());
        if (target == null) {
            Log.w("ARouter", "No route matches path " + postcard.getPath());
            return null;
        }
        final Intent intent = new Intent(from, target).putExtras(postcard.getExtras());
        if (postcard.getFlags() != 0) intent.setFlags(postcard.getFlags());
        if (!(from instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Runnable start = () -> {
            if (requestCode >= 0 && from instanceof Activity) {
                ((Activity) from).startActivityForResult(intent, requestCode);
            } else {
                from.startActivity(intent);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) start.run();
        else new Handler(Looper.getMainLooper()).post(start);
        // Always null here; the library returns the instance for fragment and provider routes.
        return null;
    }

    private static synchronized Map<String, Class<?>> routes(Context context) {
        if (routes != null) return routes;
        Map<String, Class<?>> found = new HashMap<>();
        try {
            ActivityInfo[] activities = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            // Only manifest activities are scanned, so fragment or provider routes never match,
            // unlike the library.
            for (ActivityInfo info : activities == null ? new ActivityInfo[0] : activities) {
                try {
                    Class<?> cls = Class.forName(info.name, false, context.getClassLoader());
                    Route route = cls.getAnnotation(Route.class);
                    if (route != null) found.put(route.path(), cls);
                } catch (ClassNotFoundException | LinkageError e) {
                    Log.w("ARouter", "Cannot load " + info.name, e);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("ARouter", "Cannot read the manifest", e);
        }
        routes = found;
        return found;
    }
}
