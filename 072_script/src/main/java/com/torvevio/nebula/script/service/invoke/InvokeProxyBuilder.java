/*
 * Collects request and response handle credentials, each either a ready handle instance or a
 * handle Class, and turns them into an InvokeProxy. build resolves each Class through the matching
 * binding and keeps the order in which credentials were added, with instances and classes mixed.
 * It then wires the two resulting lists into a new DefaultHandleChain, which it sets as the
 * proxy's target. The adders and setters return this for chaining and may be called in any order
 * before build, and copy merges credentials from another builder.
 */
package com.torvevio.nebula.script.service.invoke;

import com.torvevio.nebula.script.service.invoke.binding.InvokeRequestHandleBinding;
import com.torvevio.nebula.script.service.invoke.binding.InvokeResponseHandleBinding;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.Validate;

/**
 * invoke调用代理配置构造器，该类用于根据业务定制情景配置请求代理的一些相关信息，比如{@link ClassLoader}等
 * 该类允许接收两组凭证：
 * 1、实例对象凭证，必须是InvokeRequestHandle或InvokeResponseHandle
 * 2、类凭证，必须要求为该两者对象的Class
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class InvokeProxyBuilder {

    /**
     * 请求流控制凭证，凭证类型为InvokeRequestHandle对象或其Class
     */
    private List<? super Object> invokeRequestHandleCredentials = new ArrayList<>(16);

    /**
     * 响应流控制凭证，凭证类型为InvokeResponseHandle对象或其Class
     */
    private List<? super Object> invokeResponseHandleCredentials = new ArrayList<>(16);

    /**
     * 指定的ClassLoader，未指定时使用线程上下文ClassLoader
     */
    private ClassLoader classLoader;

    /**
     * 申请类映射
     */
    private InvokeRequestHandleBinding invokeRequestHandleBinding;

    /**
     * 响应链类映射
     */
    private InvokeResponseHandleBinding invokeResponseHandleBinding;

    /**
     * 构建InvokeProxy
     *
     * @return InvokeProxy
     */
    public InvokeProxy build() {
        ClassLoader currentClassLoader = classLoader;
        if (currentClassLoader == null) {
            currentClassLoader = Thread.currentThread().getContextClassLoader();
        }
        // Rejects a builder with no credentials in either list; one side may stay empty, which
        // DefaultHandleChain accepts.
        if (invokeRequestHandleCredentials.isEmpty() && invokeResponseHandleCredentials.isEmpty()) {
            throw new IllegalArgumentException("没有发现调用中存在任何的Request Handle和Response Handle，请检查!!");
        }
        //预处理，主要是为满足Class转InvokeRequestHandle的逻辑
        List<InvokeRequestHandle> requestHandles = new ArrayList<>(16);
        // Credentials are checked in insertion order, so instances and classes interleave exactly
        // as added. A null element passes neither instanceof test and is dropped.
        for (Object credentialItem : invokeRequestHandleCredentials) {
            if (credentialItem instanceof InvokeRequestHandle) {
                requestHandles.add((InvokeRequestHandle) credentialItem);
            }
            if (credentialItem instanceof Class) {
                // The binding is required only once a Class credential is met, so a builder
                // holding only instances needs none. A missing binding fails with
                // NullPointerException from Validate.notNull.
                Validate.notNull(invokeRequestHandleBinding, "根据设定，需要进行InvokeRequestHandle Class的绑定操作，但是未发现任何invokeRequestHandleBinding对象信息，请检查!!");
                // The raw Class cast matches the binding's Class<InvokeRequestHandle> parameter,
                // and the class-level SuppressWarnings covers it. Every build call asks the
                // binding again for each class credential.
                requestHandles.add(invokeRequestHandleBinding.binding((Class) credentialItem));
            }
        }

        // Built the same way as the request list, with its own binding check.
        List<InvokeResponseHandle> responseHandles = new ArrayList<>(16);
        for (Object credentialItem : invokeResponseHandleCredentials) {
            if (credentialItem instanceof InvokeResponseHandle) {
                responseHandles.add((InvokeResponseHandle) credentialItem);
            }
            if (credentialItem instanceof Class) {
                Validate.notNull(invokeResponseHandleBinding, "根据设定，需要进行InvokeResponseHandle Class的绑定操作，但是未发现任何invokeResponseHandleBinding对象信息，请检查!!");
                responseHandles.add(invokeResponseHandleBinding.binding((Class) credentialItem));
            }
        }

        //准备构建DefaultHandleChain
        DefaultHandleChain defaultHandleChain = new DefaultHandleChain();
        // A fresh list and a fresh chain per build give each proxy its own node cursors. Instance
        // credentials, however, are the same objects in every proxy built.
        defaultHandleChain.setInvokeRequestHandles(requestHandles);
        defaultHandleChain.setInvokeResponseHandles(responseHandles);
        InvokeProxy invokeProxy = new InvokeProxy();
        invokeProxy.setTargetHandleChain(defaultHandleChain);
        return invokeProxy;
    }

    /**
     * 复制指定配置项目
     *
     * @param source builder
     * @return this
     */
    public InvokeProxyBuilder copy(InvokeProxyBuilder source) {
        // Appends the source's credentials after this builder's own and keeps their order. The
        // ClassLoader and both bindings are not taken over, so class credentials still need
        // bindings set on this builder.
        if (source.invokeRequestHandleCredentials != null && source.invokeRequestHandleCredentials.size() > 0) {
            this.invokeRequestHandleCredentials.addAll(source.invokeRequestHandleCredentials);
        }
        if (source.invokeResponseHandleCredentials != null && source.invokeResponseHandleCredentials.size() > 0) {
            this.invokeResponseHandleCredentials.addAll(source.invokeResponseHandleCredentials);
        }
        return this;
    }

    /**
     * 设定ClassLoader
     *
     * @param classLoader ClassLoader
     * @return this
     */
    public InvokeProxyBuilder addClassLoader(ClassLoader classLoader) {
        // Replaces any loader set earlier rather than adding to it.
        this.classLoader = classLoader;
        return this;
    }

    /**
     * 添加InvokeResponseHandle节点
     *
     * @param filters InvokeResponseHandle数组
     * @return this
     */
    public InvokeProxyBuilder addInvokeResponseFilter(InvokeResponseHandle... filters) {
        // Each instance is appended in argument order; an empty call adds nothing.
        Arrays.stream(filters).forEach(filter -> {
            this.invokeResponseHandleCredentials.add(filter);
        });
        return this;
    }

    /**
     * 添加InvokeResponseHandle类型
     *
     * @param types InvokeResponseHandle类型
     * @return this
     */
    public InvokeProxyBuilder addInvokeResponseTypeFilter(Class<? extends InvokeResponseHandle>... types) {
        // Classes are only stored here and are resolved at build through the response binding.
        Arrays.stream(types).forEach(filter -> {
            this.invokeResponseHandleCredentials.add(filter);
        });
        return this;
    }

    /**
     * 添加InvokeRequestHandle节点
     *
     * @param filters InvokeRequestHandle数组
     * @return this
     */
    public InvokeProxyBuilder addInvokeRequestFilter(InvokeRequestHandle... filters) {
        // Same as the response variant, but into the request list.
        Arrays.stream(filters).forEach(filter -> {
            this.invokeRequestHandleCredentials.add(filter);
        });
        return this;
    }

    /**
     * 添加InvokeRequestHandle类型
     *
     * @param types InvokeRequestHandle类型
     * @return this
     */
    public InvokeProxyBuilder addInvokeRequestTypeFilter(Class<? extends InvokeRequestHandle>... types) {
        // Resolved at build through the request binding.
        Arrays.stream(types).forEach(filter -> {
            this.invokeRequestHandleCredentials.add(filter);
        });
        return this;
    }

    /**
     * 设定InvokeRequestHandleBinding
     *
     * @param invokeRequestHandleBinding InvokeRequestHandleBinding
     * @return this
     */
    public InvokeProxyBuilder setInvokeRequestHandleBinding(InvokeRequestHandleBinding invokeRequestHandleBinding) {
        // The last value set wins; it is needed only when request classes were added.
        this.invokeRequestHandleBinding = invokeRequestHandleBinding;
        return this;
    }

    /**
     * 设定InvokeResponseHandleBinding
     *
     * @param invokeResponseHandleBinding InvokeResponseHandleBinding
     * @return this
     */
    public InvokeProxyBuilder setInvokeResponseHandleBinding(InvokeResponseHandleBinding invokeResponseHandleBinding) {
        // The same rule holds for response classes.
        this.invokeResponseHandleBinding = invokeResponseHandleBinding;
        return this;
    }
}
