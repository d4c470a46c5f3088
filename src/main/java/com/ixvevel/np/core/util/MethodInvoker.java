/*
 * Calls a named method by reflection, with access checks turned off, discarding both the return
 * value and any error.
 */
package com.ixvevel.np.core.util;

import java.lang.reflect.Method;

public class MethodInvoker {
    /**
     * Finds only methods declared on the object's own runtime class, matched by exact parameter
     * types. A null object, a missing method or a throwing call all return silently, and a null
     * args array means no arguments.
     */
    public static void invoke(Object object, String methodName, Arg... args) {
        if (object == null) {
            return;
        }
        try {
            Class[] types = args == null ? new Class[]{} : new Class[args.length];
            Object[] values = args == null ? new Object[]{} : new Object[args.length];
            if (args != null) {
                for (int i = 0, N = types.length; i < N; i++) {
                    types[i] = args[i].getType();
                    values[i] = args[i].getValue();
                }
            }
            Method m = object.getClass().getDeclaredMethod(methodName, types);
            m.setAccessible(true);
            m.invoke(object, values);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Carries the declared type with the value so a null argument can still select the method
     * signature.
     */
    public static final class Arg {
        private final Object value;
        private final Class type;

        public Arg(Object value, Class type) {
            this.value = value;
            this.type = type;
        }

        Object getValue() {
            return value;
        }

        Class getType() {
            return type;
        }
    }
}
