/*
 * Generic contract mapping a set of classes to a List<T>, plus methods that take and return
 * List<T>.
 */
package com.torvevio.nebula.table.client.sdk.register;

import java.util.List;
import java.util.Set;

public interface ModelAnalysisRegister<T> {
    List<T> analysisModel(Set<Class<?>> sets) ;

    void saveModel(List<T> models) ;

    List<T> getModel() ;
}
