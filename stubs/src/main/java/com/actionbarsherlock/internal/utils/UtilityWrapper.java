/*
 * Stands in for the ActionBarSherlock helper of this name, which the published ActionBarSherlock
 * does not hold: the two reflection calls that DigitsEditText makes.
 */
package com.actionbarsherlock.internal.utils;

import java.lang.reflect.Method;

public class UtilityWrapper {

    /** The named method of the nearest superclass that declares it, or null when none does. */
    public static Method safelyGetSuperclassMethod(Class<?> cls, String name, Class<?>... parameterTypes) {
        for (Class<?> c = cls.getSuperclass(); c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(name, parameterTypes);
            } catch (NoSuchMethodException e) {
                // look further up
            }
        }
        return null;
    }

    /** Calls the method, or returns null when the call fails. */
    public static Object safelyInvokeMethod(Method method, Object receiver, Object... args) {
        try {
            method.setAccessible(true);
            return method.invoke(receiver, args);
        } catch (Exception e) {
            return null;
        }
    }
}
