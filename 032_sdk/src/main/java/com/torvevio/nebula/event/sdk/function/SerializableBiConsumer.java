/*
 * Serializable two-argument consumer; LambdaUtils reads its lambdas' implementation method name.
 */
package com.torvevio.nebula.event.sdk.function;

import java.io.Serializable;

@FunctionalInterface
public interface SerializableBiConsumer<T, R> extends Serializable {
    void accept(T t, R r);
}
