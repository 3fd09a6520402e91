/*
 * Loads a Fragment subclass by name through the class loader held by the application and creates
 * an instance of it, giving null when no loader is set or loading fails.
 */
package com.tordetix.common.util;

import android.support.v4.app.Fragment;

import com.tordetix.common.GlobalApplication;

/**
 * 自定义classloader 加载class文件
 */
public class ClassUtil {

    public static Fragment getLeaseFragment(String className) {
        ClassLoader classLoader = GlobalApplication.getInstance().getRentClassLoader();
        if (classLoader != null) {
            try {
                Class<Fragment> clazz = (Class<Fragment>) classLoader.loadClass(className);
                // newInstance needs an accessible no-argument constructor; any failure, including
                // a class that is not a Fragment, is printed and leads to null.
                Fragment fragment = clazz.newInstance();
                return fragment;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
