/*
 * Saves SharedPreferences edits with Editor.apply when the platform offers it, and with commit
 * otherwise.
 */
package com.garvofen.one.utils;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SharedPreferencesUtils {
    
    /**
     * Looked up once by reflection when the class loads; it is null when Editor has no apply
     * method.
     */
    private static final Method mMethodApply = findApplyMethod();
    
    private static Method findApplyMethod() {
        Method result = null;
        try {
            result = SharedPreferences.Editor.class.getMethod("apply");
        } catch (Throwable th) {
        }
        return result;
    }
    
    public static void apply(SharedPreferences.Editor editor) {
        if (mMethodApply != null) {
            try {
                mMethodApply.invoke(editor);
                return;
            } catch (InvocationTargetException e) {
            } catch (IllegalAccessException e) {
            } catch (Throwable th) {
            }
        }
        // Reached when apply is missing or its call threw, so the edit is still saved, here
        // synchronously.
        editor.commit();
    }

}
