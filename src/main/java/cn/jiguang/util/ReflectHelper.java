package cn.jiguang.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class ReflectHelper {

    // builds cls through its constructor of the given parameter types, with arg as the one argument
    public static <T> T newInstance(Class<T> cls, Object arg, Class<?>[] paramTypes)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        Constructor<T> constructor = cls.getDeclaredConstructor(paramTypes);
        constructor.setAccessible(true);
        return constructor.newInstance(arg);
    }
}
