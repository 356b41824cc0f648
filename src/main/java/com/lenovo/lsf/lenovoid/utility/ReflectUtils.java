package com.lenovo.lsf.lenovoid.utility;

import java.lang.reflect.Method;

/**
 * Calls vendor APIs that exist only on some phones; null when the class or method is missing.
 */
public class ReflectUtils {
    /**
     * Static methods only, because the target passed is null. Any failure, including one thrown
     * inside the method, gives null, as does a void method.
     */
    public static Object invokeClass(String className, String methodName, Class[] types, Object... args) {
        try {
            Method method = Class.forName(className).getMethod(methodName, types);
            return method.invoke(null, args);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * getMethod finds public methods only, inherited ones included; the types must equal the
     * declared parameter types.
     */
    public static Object invoke(Object target, String methodName, Class[] types, Object... args) {
        try {
            Method method = target.getClass().getMethod(methodName, types);
            return method.invoke(target, args);
        } catch (Exception e) {
            return null;
        }
    }
}
