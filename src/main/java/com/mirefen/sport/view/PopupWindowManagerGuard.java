/*
 * Wraps a PopupWindow's private window manager in a dynamic proxy. On every two-argument addView
 * or updateViewLayout call, the proxy ORs the immersive flags into the layout params and the view,
 * then forwards each call to the original manager. Other calls pass through unchanged. install
 * returns early when the popup already holds this proxy, so repeated guarding never nests proxies.
 */
package com.mirefen.sport.view;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public final class PopupWindowManagerGuard implements InvocationHandler {
    private final WindowManager delegate;

    private PopupWindowManagerGuard(WindowManager delegate) {
        this.delegate = delegate;
    }

    public static void install(PopupWindow popup) {
        try {
            Field field = PopupWindow.class.getDeclaredField("mWindowManager");
            field.setAccessible(true);
            WindowManager current = (WindowManager) field.get(popup);
            // A popup with no window manager has nothing to wrap.
            if (current == null) return;
            // A manager that is already this guard's proxy is not wrapped again.
            if (Proxy.isProxyClass(current.getClass())) {
                InvocationHandler handler = Proxy.getInvocationHandler(current);
                if (handler instanceof PopupWindowManagerGuard) return;
            }
            field.set(popup, Proxy.newProxyInstance(
                    WindowManager.class.getClassLoader(),
                    new Class<?>[]{WindowManager.class},
                    new PopupWindowManagerGuard(current)
            ));
        } catch (Exception e) {
            Log.w("Immersive", "Popup window-manager hook unavailable; keeping original popup behavior", e);
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        // The parameter-type check limits this to the ViewManager signatures taking View and
        // ViewGroup.LayoutParams, which makes the casts below valid.
        if (("addView".equals(name) || "updateViewLayout".equals(name))
                && args != null
                && args.length == 2
                && method.getParameterTypes().length == 2
                && method.getParameterTypes()[0] == View.class
                && method.getParameterTypes()[1] == ViewGroup.LayoutParams.class) {
            View view = (View) args[0];
            if (view != null) {
                apply(view, (ViewGroup.LayoutParams) args[1]);
            }
        }
        try {
            return method.invoke(delegate, args);
        } catch (InvocationTargetException e) {
            // Rethrowing the cause lets callers see the manager's own exception; a proxy would
            // otherwise turn the checked reflective wrapper into UndeclaredThrowableException.
            Throwable target = e.getCause();
            if (target != null) throw target;
            throw e;
        }
    }

    public static void apply(View view, ViewGroup.LayoutParams params) {
        // Other params types are ignored. The params object is changed in place, so the delegate
        // receives the flags in the same call.
        if (!(params instanceof WindowManager.LayoutParams)) return;
        WindowManager.LayoutParams wlp = (WindowManager.LayoutParams) params;
        wlp.systemUiVisibility |= ImmersiveUi.IMMERSIVE_FLAGS;
        view.setSystemUiVisibility(view.getSystemUiVisibility() | ImmersiveUi.IMMERSIVE_FLAGS);
    }
}
