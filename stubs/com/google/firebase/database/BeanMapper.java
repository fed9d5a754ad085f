// Stand-in part of Firebase Realtime Database (not served): converts tree values to the Java values and beans that callers read.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

class BeanMapper {

    /** TreeMaps become HashMaps, all the way down. */
    static Object toJava(Object node) {
        if (!(node instanceof TreeMap)) return node;
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> child : ((TreeMap<String, Object>) node).entrySet()) {
            map.put(child.getKey(), toJava(child.getValue()));
        }
        return map;
    }

    /** Reads public getters and public fields of a bean into a map. */
    static Map<String, Object> toMap(Object bean) {
        // @Exclude and @PropertyName are not honored here, unlike the real mapper, which skips or
        // renames properties by them.
        Map<String, Object> map = new HashMap<>();
        try {
            for (Method method : bean.getClass().getMethods()) {
                String name = method.getName();
                int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
                if (prefix == 0 || name.length() == prefix || method.getParameterTypes().length != 0
                        || Modifier.isStatic(method.getModifiers()) || method.getDeclaringClass() == Object.class) continue;
                map.put(Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1), method.invoke(bean));
            }
            for (Field field : bean.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) map.put(field.getName(), field.get(bean));
            }
        } catch (Exception e) {
            throw new DatabaseException("Can't read " + bean.getClass().getName() + ": " + e);
        }
        return map;
    }

    /** Converts a value from getValue() to the given type, filling a bean through its setters or fields. */
    static <T> T convert(Object value, Class<T> type) {
        if (value == null) return null;
        Class<?> boxed = box(type);
        if (boxed.isInstance(value)) return (T) value;
        if (value instanceof Number) {
            Number number = (Number) value;
            if (boxed == Long.class) return (T) Long.valueOf(number.longValue());
            // An out-of-range value wraps here, so 3000000000 becomes -1294967296; the real mapper
            // throws DatabaseException for a number outside the 32-bit range.
            if (boxed == Integer.class) return (T) Integer.valueOf(number.intValue());
            if (boxed == Double.class) return (T) Double.valueOf(number.doubleValue());
            if (boxed == Float.class) return (T) Float.valueOf(number.floatValue());
        }
        if (value instanceof Map && !type.isPrimitive() && !type.getName().startsWith("java.")) {
            try {
                Constructor<T> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                T bean = constructor.newInstance();
                for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                    setProperty(bean, entry.getKey(), entry.getValue());
                }
                return bean;
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Can't make " + type.getName() + ": " + e);
            }
        }
        throw new DatabaseException("Failed to convert a value of type " + value.getClass().getName() + " to " + type.getName());
    }

    private static void setProperty(Object bean, String name, Object value) throws ReflectiveOperationException {
        String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Class<?> c = bean.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(setter) && method.getParameterTypes().length == 1) {
                    method.setAccessible(true);
                    method.invoke(bean, convert(value, method.getParameterTypes()[0]));
                    return;
                }
            }
        }
        // A key with no matching setter or field is skipped silently here, where the real mapper
        // logs a warning for it.
        for (Class<?> c = bean.getClass(); c != Object.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                if (Modifier.isStatic(field.getModifiers())) return;
                field.setAccessible(true);
                field.set(bean, convert(value, field.getType()));
                return;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
    }

    private static Class<?> box(Class<?> type) {
        if (type == long.class) return Long.class;
        if (type == int.class) return Integer.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == boolean.class) return Boolean.class;
        return type;
    }
}
