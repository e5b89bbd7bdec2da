/*
 * Stand-in for the Firebase Realtime Database client: maps tree values to the requested type, a
 * node into a bean by the bean's public setters, numbers into the numeric type asked for.
 */
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

final class CustomClassMapper {

    private CustomClassMapper() {
    }

    @SuppressWarnings("unchecked")
    static <T> T convert(Object value, Class<T> type) {
        if (value == null) {
            return null;
        }
        if (type == int.class || type == Integer.class) {
            // Narrows with intValue, silently wrapping large numbers, where the real client
            // rejects a value outside the int range.
            return (T) Integer.valueOf(((Number) value).intValue());
        }
        if (type == long.class || type == Long.class) {
            return (T) Long.valueOf(((Number) value).longValue());
        }
        if (type == double.class || type == Double.class) {
            return (T) Double.valueOf(((Number) value).doubleValue());
        }
        if (value instanceof Map && !type.isInstance(value)) {
            return toBean((Map<?, ?>) value, type);
        }
        return (T) value;
    }

    private static <T> T toBean(Map<?, ?> node, Class<T> beanClass) {
        try {
            // Needs a public no-argument constructor and fills only public setters, not the public
            // fields that the real client also fills.
            T bean = beanClass.getConstructor().newInstance();
            for (Method method : beanClass.getMethods()) {
                String name = method.getName();
                if (name.startsWith("set") && name.length() > 3 && method.getParameterTypes().length == 1
                        && !Modifier.isStatic(method.getModifiers())) {
                    String property = Character.toLowerCase(name.charAt(3)) + name.substring(4);
                    if (node.containsKey(property)) {
                        method.invoke(bean, convert(node.get(property), method.getParameterTypes()[0]));
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot map a node to " + beanClass.getName(), e);
        }
    }
}
