// Stand-in for the Souche router (com.souche.android.router.core), which no registry serves: opens
// scheme://method/module?name=value... URLs through registered routes or the public static methods of
// registered classes, and hands results back to the caller's Callback by request code.
package com.souche.android.router.core;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Router {

    private static final String TAG = "Router";
    private static final Map<String, List<Class<?>>> MODULES = new HashMap<>();
    private static final Map<String, Route> ROUTES = new HashMap<>();
    private static final Map<Integer, Callback> CALLBACKS = new HashMap<>();
    private static int sLastCode;

    private Router() {
    }

    /** A route registered by module and method name. */
    public interface Route {
        void open(Context context, Map<String, String> params, int requestCode);
    }

    /** The public static methods of routes become the methods of module. */
    public static void register(String module, Class<?> routes) {
        List<Class<?>> classes = MODULES.get(module);
        if (classes == null) {
            classes = new ArrayList<>();
            MODULES.put(module, classes);
        }
        classes.add(routes);
    }

    public static void register(String module, String method, Route route) {
        ROUTES.put(method + "/" + module, route);
    }

    public static void start(Context context, String url) {
        parse(url).call(context, null);
    }

    public static RouteIntent parse(String url) {
        return new RouteIntent(url);
    }

    /** Delivers result to the callback of requestCode, once; unknown codes are ignored. */
    public static void invokeCallback(int requestCode, Map<String, Object> result) {
        Callback callback = CALLBACKS.remove(requestCode);
        if (callback != null) {
            callback.onResult(result);
        }
    }

    public static final class RouteIntent {

        private final String mUrl;
        private String mMethod;
        private String mModule;
        private final Map<String, String> mParams = new LinkedHashMap<>();

        RouteIntent(String url) {
            mUrl = url;
            int start = url == null ? -1 : url.indexOf("://");
            if (start < 0) {
                return;
            }
            String rest = url.substring(start + 3);
            int q = rest.indexOf('?');
            String path = q < 0 ? rest : rest.substring(0, q);
            int slash = path.indexOf('/');
            mMethod = slash < 0 ? path : path.substring(0, slash);
            mModule = slash < 0 ? "" : path.substring(slash + 1);
            if (q < 0) {
                return;
            }
            for (String pair : rest.substring(q + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty()) {
                    mParams.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }

        public void call(Context context, Callback callback) {
            int code = ++sLastCode;
            Route route = ROUTES.get(mMethod + "/" + mModule);
            Method method = route == null ? findMethod() : null;
            if (route == null && method == null) {
                Log.w(TAG, "No route for " + mUrl);
                return;
            }
            Object[] args = null;
            if (method != null) {
                Parameter[] parameters = method.getParameters();
                args = new Object[parameters.length];
                for (int i = 0; i < parameters.length; i++) {
                    Class<?> type = parameters[i].getType();
                    try {
                        args[i] = Context.class.isAssignableFrom(type) ? context
                                : isCodeParameter(parameters, i) ? (Object) code
                                : convert(mParams.get(parameters[i].getName()), type);
                    } catch (NumberFormatException e) {
                        Log.w(TAG, "Bad parameter " + parameters[i].getName() + " in " + mUrl);
                        return;
                    }
                }
            }
            if (callback != null) {
                CALLBACKS.put(code, callback);
            }
            if (route != null) {
                route.open(context, mParams, code);
                return;
            }
            try {
                method.invoke(null, args);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Route " + mUrl + " failed", e.getCause() != null ? e.getCause() : e);
            }
        }

        /** The public static method named mMethod whose parameter names cover the most query names. */
        private Method findMethod() {
            List<Class<?>> classes = MODULES.get(mModule);
            Method best = null;
            int bestScore = 0;
            for (int c = 0; classes != null && c < classes.size(); c++) {
                for (Method m : classes.get(c).getMethods()) {
                    if (!m.getName().equals(mMethod) || !Modifier.isStatic(m.getModifiers())) {
                        continue;
                    }
                    Parameter[] parameters = m.getParameters();
                    int covered = 0;
                    int unused = 0;
                    for (int i = 0; i < parameters.length; i++) {
                        if (Context.class.isAssignableFrom(parameters[i].getType()) || isCodeParameter(parameters, i)) {
                            continue;
                        }
                        if (mParams.containsKey(parameters[i].getName())) {
                            covered++;
                        } else {
                            unused++;
                        }
                    }
                    // more query names covered first, then fewer parameters left empty
                    int score = covered * 1000 - unused;
                    if (best == null || score > bestScore) {
                        best = m;
                        bestScore = score;
                    }
                }
            }
            return best;
        }
    }

    private static boolean isCodeParameter(Parameter[] parameters, int i) {
        String name = parameters[i].getName();
        return i == parameters.length - 1 && parameters[i].getType() == int.class
                && ("requestCode".equals(name) || "code".equals(name));
    }

    private static Object convert(String value, Class<?> type) {
        boolean empty = value == null || value.isEmpty();
        if (type == int.class || type == Integer.class) {
            return empty ? (type == int.class ? (Object) 0 : null) : (Object) Integer.parseInt(value);
        } else if (type == long.class || type == Long.class) {
            return empty ? (type == long.class ? (Object) 0L : null) : (Object) Long.parseLong(value);
        } else if (type == boolean.class || type == Boolean.class) {
            return empty ? (type == boolean.class ? (Object) false : null) : (Object) Boolean.parseBoolean(value);
        } else if (type == double.class || type == Double.class) {
            return empty ? (type == double.class ? (Object) 0d : null) : (Object) Double.parseDouble(value);
        }
        return value;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
