/*
 * Applies SharedPreferences edits asynchronously through apply when the platform has it, found
 * once by reflection, and otherwise writes them synchronously with commit.
 */
package com.ralvenia.sdk.utils;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SharedPreferencesUtils {
   private final static Method mMethodApply = findApplyMethod();
   
   private static Method findApplyMethod() {
      Method method = null;
      try {
         Class<?> cl = SharedPreferences.Editor.class;
         method = cl.getMethod ("apply");
      } catch (Throwable t) {
         // method will be null
      }
      return method;
   }
   
   public static void apply (SharedPreferences.Editor editor) {
      if (null != mMethodApply) {
         try {
            mMethodApply.invoke (editor);
            return;
         } catch (InvocationTargetException ite) {
            // fallthrough
         } catch (IllegalAccessException iae) {
            // fallthrough
         } catch (Throwable t) {
            // fallthrough
         }
      }
      // Reached when apply is missing or its invocation failed, so the edit is still written.
      editor.commit();
   }
}
