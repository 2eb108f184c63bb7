package com.torvevio.nebula.script.service.invoke.binding;

import com.torvevio.nebula.script.service.invoke.InvokeResponseHandle;

/**
 * 根据InvokeResponseHandle的类进行映射反向实例化
 */
public interface InvokeResponseHandleBinding {

    /**
     * 将class进行映射解析为InvokeResponseHandle
     *
     * @param responseHandleClass responseHandleClass
     * @return InvokeResponseHandle
     */
    InvokeResponseHandle binding(Class<InvokeResponseHandle> responseHandleClass);
}
