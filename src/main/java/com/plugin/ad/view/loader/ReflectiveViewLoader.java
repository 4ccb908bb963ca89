package com.plugin.ad.view.loader;

import android.content.Context;
import android.view.View;

import com.gw.cleanmaster.utils.LogUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 反射类，用于加载OIView
 */
public class ReflectiveViewLoader {

    /**
     * Null until initView succeeds, and reset to null if a later initView fails; every call below
     * then does nothing.
     */
    private Object loadedObject;

    /**
     * 反射获取OIView对象
     * @param context 上下文
     * @param clsArray 构造方法的参数参数
     * @param initArgs 构造方法所需的参数
     * @param className view的类名
     * @return object OIView对象
     */
    private Object instantiateView(final Context context, Class<?>[] clsArray, Object[] initArgs, String className) {
        try {
             // The class is resolved through the context's class loader, so it must be visible to
             // that loader.
             ClassLoader loader = context.getClassLoader();
            if (loader == null) {
                LogUtils.logDebug("del null");
                return null;

            }
            Class<?> viewClass = loader.loadClass(className);
            // getConstructor finds only a public constructor whose parameter types exactly match
            // clsArray, and initArgs must follow the same order.
            Constructor<?> constructor = viewClass.getConstructor(clsArray);
            // An exception thrown inside the constructor arrives wrapped as
            // InvocationTargetException.
            return constructor.newInstance(initArgs);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        // Reached only after one of the listed exceptions; callers get null rather than an
        // exception.
        LogUtils.logError("initLibObj error");
        return null;
    }

    /**
     * 初始化OIView
     * @param context 上下文
     * @param clsArray 构造方法的参数参数
     * @param initArgs 构造方法所需的参数
     * @param className view的类名
     */
    public void initView(Context context, Class<?>[] clsArray, Object[] initArgs, String className) {

        Object obj = instantiateView(context, clsArray, initArgs, className);
        LogUtils.logDebug(" initShowView: " + obj);
        // Overwritten even with null, so a failed reload drops the previously loaded object.
        this.loadedObject = obj;

    }

    /**
     * 显示OIView
     */
    public void show() {
        if (loadedObject != null) {
            Object[] args = {};
            Object obj = null;
            try {
                obj = this.invokeMethod(loadedObject, "show", args);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtils.logDebug(" show : " + obj);
        }
    }

    /**
     * 通过反射执行OIView的getView获取View
     * @return view 对象
     */
    public View getView() {
        View view = null;
        if (loadedObject != null) {
            Object[] args = {};
            Object obj = null;
            try {
                // Any failure, including a missing method, is logged and yields null.
                obj = this.invokeMethod(loadedObject, "getView", args);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtils.logDebug(" getView : " + obj);
            // A result that is not a View is treated like no result.
            if (obj instanceof View) {
                LogUtils.logDebug("obj install View ");
                view = (View) obj;
            }
        }
        return view;
    }

    /**
     * 关闭OIView
     */
    public void close() {
        if (loadedObject != null) {
            Object[] args = {};
            Object obj = null;
            try {
                obj = this.invokeMethod(loadedObject, "close", args);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtils.logDebug(" close : " + obj);

        }
    }


    /*
     * 通过反射执行方法，并返回结果
     */
    public Object invokeMethod(Object obj, String methodName, Object[] args)
            throws IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        Class<?> cls = obj.getClass();
        Class<?>[] paramCls = new Class<?>[args.length];
        int i = 0;
        for (Object arg : args) {
            // Parameter types come from each argument's runtime class. A null argument therefore
            // throws, and a method declared with primitive or supertype parameters will not be
            // found.
            paramCls[i] = arg.getClass();
            i++;
        }

        // getMethod sees only public methods, including inherited ones.
        Method m = cls.getMethod(methodName, paramCls);
        return m.invoke(obj, args);
    }



}
