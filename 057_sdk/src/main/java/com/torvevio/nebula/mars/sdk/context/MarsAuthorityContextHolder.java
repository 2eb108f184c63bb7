/*
 * Keeps one MarsAuthorityContext per thread in a ThreadLocal. The first getContext call in a
 * thread creates and stores an empty MarsAuthorityContextImpl, and later calls return that same
 * instance. clearContext drops it, so the next getContext starts fresh.
 */
package com.torvevio.nebula.mars.sdk.context;

/**
 * 游标上下文内容持有人
 * 
 * 
 */
public class MarsAuthorityContextHolder {

    /**
     * 用于过滤器头的关键key，每次请求，如果发现了请求中包含了该头以及对应的值，则需要先将 对应的值写入到当前上下文中，每次的请求都会绑定到特定的线程上，因此，这里可以用做简易的缓存
     */
    public static final String FILTER_HEAD_KEY = "MARS_LIST_CODE";

    private static final ThreadLocal<MarsAuthorityContext> CONTEXT_HOLDER = new ThreadLocal<MarsAuthorityContext>();

    private MarsAuthorityContextHolder() {
    }

    /**
     * 清除上下文中的信息
     */
    public static void clearContext() {
        // Needed at the end of each unit of work on pooled threads; otherwise the next task on the
        // same thread sees the previous list code and matched authorities.
        CONTEXT_HOLDER.remove();
    }

    /**
     * 获取上下文
     * 
     * @return
     */
    public static MarsAuthorityContext getContext() {
        MarsAuthorityContext ctx = CONTEXT_HOLDER.get();
        if (ctx == null) {
            ctx = createEmptyContext();
            CONTEXT_HOLDER.set(ctx);
        }
        return ctx;
    }

    private static MarsAuthorityContext createEmptyContext() {
        return new MarsAuthorityContextImpl();
    }
}
