package com.dalvavex.utils;

import java.lang.reflect.Field;

public class ReflectUtils {

    /**
     * Reads a field declared by the object's class or a superclass.
     *
     * @throws RuntimeException when there is no such field or it can't be read
     */
    public static Object getFieldValue(Object target, String fieldName) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        throw new RuntimeException("no field " + fieldName + " in " + target.getClass().getName());
    }
}
