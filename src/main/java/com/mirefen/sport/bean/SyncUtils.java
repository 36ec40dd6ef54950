/*
 * Finds sync request and response classes for a platform by building a class name from the
 * platform name and loading it through reflection. A class must sit in a subpackage named after
 * the lowercased platform name and be named the platform name plus a suffix, so platform "Foo"
 * with suffix "Request" gives com.mirefen.sport.bean.foo.FooRequest. Request getters also
 * construct the class with the given arguments and signal failure with null or a NoneRequest;
 * response getters return the Class itself or null.
 */
package com.mirefen.sport.bean;

import com.elvishew.xlog.XLog;
import com.mirefen.sport.MyApplication;
import com.mirefen.sport.R;

import java.lang.reflect.Constructor;

/**
 * 按平台名称反射加载同步请求/响应类
 */

public final class SyncUtils {
    /**
     * This class's own package, so platform classes sit one level below it.
     */
    public static final String P_NAME = SyncUtils.class.getPackage().getName();

    /**
     * @param abPlatformName 平台名称(英文),所建的同步类必须以该名称开头
     * @param args           同步类的构造器须与request的形参保持一致
     * @return request
     */
    public static ISyncRequest getRequest(String abPlatformName, Object... args) {
        /**
         * 类全名
         */
        String className = String.format("%s.%s.%s", P_NAME, abPlatformName.toLowerCase(),
                abPlatformName + "Request");
        // The name is built before the try, so a null abPlatformName throws NullPointerException
        // to the caller instead of reaching the catch.
        try {
            Class cls = Class.forName(className);
            // Only an explicit null array takes this branch; a call with no extra arguments passes
            // an empty array and reaches the no-argument constructor through
            // getDeclaredConstructor below.
            if (args == null) {//无参的
                return (ISyncRequest) cls.newInstance();
            } else {//有参
                Class[] argsClass = new Class[args.length];
                for (int i = 0, j = argsClass.length; i < j; i++) {
                    // Runtime classes are used, so parameter types must match exactly: an Integer
                    // argument does not match an int or Number parameter and gives
                    // NoSuchMethodException, and a null argument throws NullPointerException,
                    // which falls through to the final NoneRequest.
                    argsClass[i] = args[i].getClass();
                }
                Constructor constructor = cls.getDeclaredConstructor(argsClass);
                if (constructor != null) {
                    // An exception thrown inside the constructor arrives wrapped in
                    // InvocationTargetException, which matches neither check below and falls
                    // through to the final NoneRequest.
                    return (ISyncRequest) constructor.newInstance(args);
                }
                return new NoneRequest(MyApplication.getContext().getString(R.string.msg_parameter_err_construct_not_found));
            }
        } catch (Exception e) {
            // Throwable.toString starts with the exception's full class name, and the checks below
            // match on that prefix to choose the result.
            XLog.i(e.toString());
            // No request class for this platform: null lets the caller fall back to Excel import.
            if (e.toString().startsWith(ClassNotFoundException.class.getName()))
                return null;
            else if (e.toString().startsWith(NoSuchMethodException.class.getName()))//NoSuchMethodException构造方法参数不匹配
                return new NoneRequest(MyApplication.getContext().getString(R.string.msg_construct_parameter_not_match));
            // Any other failure ends up here.
            return new NoneRequest(MyApplication.getContext().getString(R.string.msg_platform_not_dev));

        }
    }

    /**
     * @param abPlatformName 平台名称(英文),所建的同步类必须以该名称开头
     * @param args           同步类的构造器须与request的形参保持一致
     * @return request
     */
    public static ISyncRequest getRunUserRequest(String abPlatformName, Object... args) {
        /**
         * 类全名
         */
        String className = String.format("%s.%s.%s", P_NAME, abPlatformName.toLowerCase(),
                abPlatformName + "RunUserRequest");
        // Same lookup with the RunUserRequest suffix and the name again built outside the try, but
        // every failure inside the try, including a missing class or an unmatched constructor,
        // returns null with nothing logged.
        try {
            Class cls = Class.forName(className);
            if (args == null) {//无参的
                return (ISyncRequest) cls.newInstance();
            } else {//有参
                Class[] argsClass = new Class[args.length];
                for (int i = 0, j = argsClass.length; i < j; i++) {
                    argsClass[i] = args[i].getClass();
                }
                Constructor constructor = cls.getDeclaredConstructor(argsClass);
                if (constructor != null) {
                    return (ISyncRequest) constructor.newInstance(args);
                }
                return null;
            }
        } catch (Exception e) {
            return null;

        }
    }


    /**
     * Returns the platform's Response class, or null when it can't be loaded; the name is built
     * inside the try, so a null platform name also yields null.
     */
    public static Class getResponseClass(String abPlatformName) {
        try {
            return Class.forName(String.format("%s.%s.%s", P_NAME,
                    abPlatformName.toLowerCase(), abPlatformName + "Response"));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same as getResponseClass, with the RunUserResponse suffix.
     */
    public static Class getRunUserResponseClass(String abPlatformName) {
        try {
            return Class.forName(String.format("%s.%s.%s", P_NAME,
                    abPlatformName.toLowerCase(), abPlatformName + "RunUserResponse"));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 人脸上传
     *
     * @param abPlatformName 平台名称(英文),所建的同步类必须以该名称开头
     * @param args           同步类的构造器须与request的形参保持一致
     * @return request
     */
    public static ISyncRequest getFaceRequest(String abPlatformName, Object... args) {
        /**
         * 类全名
         */
        String className = String.format("%s.%s.%s", P_NAME, abPlatformName.toLowerCase(),
                abPlatformName + "FaceRequest");
        // Loads and constructs the FaceRequest class the same way as getRequest, but a missing
        // class yields a NoneRequest with the not-developed message rather than null, so failures
        // inside the try always return a request object.
        try {
            Class cls = Class.forName(className);
            if (args == null) {//无参的
                return (ISyncRequest) cls.newInstance();
            } else {//有参
                Class[] argsClass = new Class[args.length];
                for (int i = 0, j = argsClass.length; i < j; i++) {
                    argsClass[i] = args[i].getClass();
                }
                Constructor constructor = cls.getDeclaredConstructor(argsClass);
                if (constructor != null) {
                    return (ISyncRequest) constructor.newInstance(args);
                }
                return new NoneRequest(MyApplication.getContext().getString(R.string.msg_parameter_err_construct_not_found));
            }
        } catch (Exception e) {
            XLog.i(e.toString());
            if (e.toString().startsWith(ClassNotFoundException.class.getSimpleName()))
                return new NoneRequest(MyApplication.getContext().getString(R.string.msg_platform_not_dev));
            else if (e.toString().startsWith(NoSuchMethodException.class.getName()))//NoSuchMethodException构造方法参数不匹配
                return new NoneRequest(MyApplication.getContext().getString(R.string.msg_construct_parameter_not_match));
            return new NoneRequest(MyApplication.getContext().getString(R.string.msg_platform_not_dev));

        }
    }

    /**
     * The name is built outside the try, so a null platform name throws NullPointerException; a
     * missing FaceResponse class gives null.
     */
    public static Class getFaceResponseClass(String abPlatformName) {
        String className = String.format("%s.%s.%s", P_NAME,
                abPlatformName.toLowerCase(), abPlatformName + "FaceResponse");
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
