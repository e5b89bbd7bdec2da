/*
 * Stand-in for the Firebase Firestore client: turns written values into the plain data the store
 * keeps (beans into maps by their public getters, whole numbers into long) and maps documents back
 * into beans by their public setters.
 */
package com.google.firebase.firestore;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class CustomClassMapper {

    private CustomClassMapper() {
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> serializeDocument(Object data) {
        return (Map<String, Object>) serialize(data);
    }

    static Object serialize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof FieldValue) {
            return value;
        }
        // Also accepts short and byte values, which the real client rejects as unsupported number
        // types.
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object element : (List<?>) value) {
                list.add(serialize(element));
            }
            return list;
        }
        Map<String, Object> map = new HashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put((String) entry.getKey(), serialize(entry.getValue()));
            }
            return map;
        }
        // Any other object is read as a bean through public get-prefixed getters only, where the
        // real client also reads public fields and is-prefixed boolean getters and honours its
        // mapping annotations.
        for (Method method : value.getClass().getMethods()) {
            String property = property(method, "get", 0);
            if (property != null) {
                map.put(property, serialize(invoke(method, value)));
            }
        }
        return map;
    }

    static <T> T toBean(Map<String, Object> data, Class<T> beanClass) {
        T bean;
        try {
            // Fills only public setters, not the public fields that the real client also fills.
            bean = beanClass.getConstructor().newInstance();
        } catch (Exception e) {
            throw new RuntimeException("No public no-argument constructor in " + beanClass.getName(), e);
        }
        for (Method method : beanClass.getMethods()) {
            String property = property(method, "set", 1);
            if (property != null && data.containsKey(property)) {
                invoke(method, bean, convert(data.get(property), method.getParameterTypes()[0]));
            }
        }
        return bean;
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == null) {
            return null;
        }
        if (type == int.class || type == Integer.class) {
            // Narrows silently, where the real client rejects a value outside the int range.
            return ((Number) value).intValue();
        }
        if (type == long.class || type == Long.class) {
            return ((Number) value).longValue();
        }
        if (type == double.class || type == Double.class) {
            return ((Number) value).doubleValue();
        }
        if (type == float.class || type == Float.class) {
            return ((Number) value).floatValue();
        }
        if (type == List.class) {
            return new ArrayList<Object>((List<?>) value);
        }
        return value;
    }

    /**
     * The property a public getter or setter stands for ("getBestClicks" gives "bestClicks"), or
     * null for other methods.
     */
    private static String property(Method method, String prefix, int parameters) {
        String name = method.getName();
        if (!name.startsWith(prefix) || name.length() == prefix.length()
                || method.getParameterTypes().length != parameters
                || Modifier.isStatic(method.getModifiers()) || method.getDeclaringClass() == Object.class) {
            return null;
        }
        return Character.toLowerCase(name.charAt(prefix.length())) + name.substring(prefix.length() + 1);
    }

    private static Object invoke(Method method, Object target, Object... arguments) {
        try {
            return method.invoke(target, arguments);
        } catch (Exception e) {
            throw new RuntimeException("Cannot call " + method.getName() + " of " + target.getClass().getName(), e);
        }
    }
}
