/*
 * findField and findMethod search the object's runtime class and then each superclass for a
 * declared member, make it accessible and return the first match. expandFieldArray uses findField
 * to replace an array field with a longer copy that has the new elements in front.
 */
package com.qihoo.livecloud.plugin.base.utils;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * 反射工具: 在对象的类及其父类中查找字段与方法，并设为可访问。
 */
public class ShareReflectUtil {

    public static Field findField(Object instance, String name) throws NoSuchFieldException {
        // The nearest class wins, so a subclass field hides a superclass field of the same name.
        for (Class<?> clazz = instance.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Field field = clazz.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // 到父类中找
            }
        }
        throw new NoSuchFieldException("Field " + name + " not found in " + instance.getClass());
    }

    public static Method findMethod(Object instance, String name, Class<?>... parameterTypes)
            throws NoSuchMethodException {
        for (Class<?> clazz = instance.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                // Parameter types must equal the declared ones exactly; a method declared with a
                // supertype of a given type is not found.
                Method method = clazz.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // 到父类中找
            }
        }
        throw new NoSuchMethodException("Method " + name + " with parameters "
                + Arrays.asList(parameterTypes) + " not found in " + instance.getClass());
    }

    /**
     * 把 extraElements 放到数组字段的前面。
     */
    public static void expandFieldArray(Object instance, String fieldName, Object[] extraElements)
            throws NoSuchFieldException, IllegalAccessException {
        Field field = findField(instance, fieldName);
        // The field must hold a non-null object array, or this line or the next one throws.
        Object[] original = (Object[]) field.get(instance);
        // The copy keeps the original component type, so extra elements must fit it or arraycopy
        // throws ArrayStoreException. Example: original [a, b] and extra [x] give [x, a, b].
        Object[] combined = (Object[]) Array.newInstance(original.getClass().getComponentType(),
                extraElements.length + original.length);
        System.arraycopy(extraElements, 0, combined, 0, extraElements.length);
        System.arraycopy(original, 0, combined, extraElements.length, original.length);
        // A new array is set, and the old one is left as it was for anyone still holding it.
        field.set(instance, combined);
    }
}
