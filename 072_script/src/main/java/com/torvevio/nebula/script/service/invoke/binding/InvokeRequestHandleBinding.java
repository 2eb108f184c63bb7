package com.torvevio.nebula.script.service.invoke.binding;

import com.torvevio.nebula.script.service.invoke.InvokeRequestHandle;

/**
 * 根据InvokeRequestHandle的类进行映射反向实例化
 */
public interface InvokeRequestHandleBinding {

    /**
     * 将class进行映射解析为InvokeRequestHandle
     *
     * @param requestHandleClass requestHandleClass
     * @return InvokeRequestHandle
     */
    InvokeRequestHandle binding(Class<InvokeRequestHandle> requestHandleClass);
}
