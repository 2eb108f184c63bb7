/*
 * Reads, by reflection, the implementation method name behind a SerializableBiConsumer lambda.
 */
package com.torvevio.nebula.event.sdk.util;

import com.torvevio.nebula.event.sdk.function.SerializableBiConsumer;

import java.lang.invoke.SerializedLambda;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.springframework.stereotype.Component;

@Component
public class LambdaUtils {

    /**
     * For a method reference such as Foo::bar the result is bar; an ordinary class lacking
     * writeReplace gets NoSuchMethodException.
     */
    public static String getFunctionName(SerializableBiConsumer<?, ?> func) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        // a serializable lambda exposes writeReplace, which returns its SerializedLambda
        Class<? extends SerializableBiConsumer> aClass = func.getClass();
        Method write = aClass.getDeclaredMethod("writeReplace");
        // writeReplace is private on the generated lambda class, so invoke would otherwise throw
        // IllegalAccessException.
        write.setAccessible(true);
        SerializedLambda serializedLambda = (SerializedLambda) write.invoke(func);
        return serializedLambda.getImplMethodName();
    }
}
