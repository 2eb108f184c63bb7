/*
 * Runs a two-phase chain over one InvokeProxyContext: request nodes in list order, then response
 * nodes. It advances by re-entry. Each node receives this chain and must call doHandle on it for
 * the next node to run, so control nests one call deeper per node. The two index fields are the
 * only state, they only move forward, and nothing in this class resets them.
 */
package com.torvevio.nebula.script.service.invoke;

import com.torvevio.nebula.script.context.InvokeProxyContext;
import com.torvevio.nebula.script.exception.InvokeProxyException;

import java.util.List;

/**
 * 缺省的业务链调度实现，系统会依次执行两个动作链，第一为请求链，第二为响应链；
 * HandleChain的核心作用在于供InvokeProxy进行链路的调度，而实际生效的为DefaultHandleChain这个具体实现逻辑，
 * 请求链节点InvokeRequestHandle与响应链节点InvokeResponseHandle则是HandleChain调度管理的对象；
 *
 * 申请链与响应链工作原理：
 * 所谓申请链与响应链可以简单的理解为前置后置处理链；
 * 请求链节点执行出现异常或以BREAK方式继续时，将中断请求链，直接转入响应链执行；
 * 响应链节点在存在异常时，通过handleException决定是否处理该异常，不处理则跳过该节点继续往下传递；
 *
 * 申请链与响应链节点的来源：
 * 通过InvokeProxyBuilder构建InvokeProxy时，实例凭证直接作为链节点，Class类型的凭证
 * 则分别通过InvokeRequestHandleBinding与InvokeResponseHandleBinding解析为实例化的链节点；
 */
public class DefaultHandleChain extends AbstractHandleChain {

    /**
     * 请求链节点
     */
    private List<InvokeRequestHandle> currentInvokeRequestHandles;
    /**
     * 响应处理链
     */
    private List<InvokeResponseHandle> currentInvokeResponseHandles;
    /**
     * 请求链当前执行节点索引
     */
    private int currentRequestIndex = 0;
    /**
     * 响应链当前执行节点索引
     */
    private int currentResponseIndex = 0;

    /**
     * Picks the next node from the two cursors and the chain logic. Example with two request nodes
     * and one response node: the first call runs request 0 and the index becomes 1. Its callback
     * runs request 1, and that callback finds the request index at 2 and runs response 0.
     */
    @Override
    public void doHandle(InvokeProxyContext context, ChainLogic chainLogic) throws InvokeProxyException {
        //至少需要存在一个请求链或响应链节点
        if ((this.currentInvokeRequestHandles == null || this.currentInvokeRequestHandles.isEmpty())
            && (this.currentInvokeResponseHandles == null || this.currentInvokeResponseHandles.isEmpty())) {
            throw new IllegalArgumentException("未发现任何request请求连处理节点、任何response请求连处理节点，请检查!!");
        }
        //请求链与响应链的节点数量
        int maxRequestHandlesSize = this.currentInvokeRequestHandles.size();
        int maxResponseHandlesSize = this.currentInvokeResponseHandles.size();
        // Both phases are used up, so a callback from the last node ends here without running
        // anything.
        if (currentRequestIndex >= maxRequestHandlesSize && currentResponseIndex >= maxResponseHandlesSize) {
            rethrowException(context);
            return;
        }
        //当前执行策略为请求链条
        if (currentRequestIndex < maxRequestHandlesSize && chainLogic == ChainLogic.CONTINUE) {
            // The index moves before the node runs so that the node's own callback into doHandle
            // picks the following node.
            InvokeRequestHandle currentHandle = currentInvokeRequestHandles.get(currentRequestIndex++);
            try {
                currentHandle.doHandle(context, this);
            } catch (Exception e) {
                //记录异常信息到上下文中，以便于生成InvokeProxyException对象或其他处理
                buildException(context, e);
                //中断请求链执行，直接跳转到响应链执行
                currentRequestIndex = maxRequestHandlesSize;
                // Setting the request index to the size first makes this re-entry fall through to
                // the response branch.
                doHandle(context, ChainLogic.CONTINUE);
            }
            rethrowException(context);
        } else if (currentRequestIndex < maxRequestHandlesSize && chainLogic == ChainLogic.BREAK) {
            //中断请求链执行，直接跳转到响应链执行
            currentRequestIndex = maxRequestHandlesSize;
            // BREAK from a request node skips its remaining request nodes the same way, but
            // records no exception.
            doHandle(context, ChainLogic.CONTINUE);
            rethrowException(context);
        } else if (currentResponseIndex < maxResponseHandlesSize && currentRequestIndex >= maxRequestHandlesSize && chainLogic == ChainLogic.CONTINUE) {
            InvokeResponseHandle currentHandle = currentInvokeResponseHandles.get(currentResponseIndex++);
            // With an exception stored in the context, only nodes whose handleException returns
            // true run. A declining node is skipped by re-entering with the same logic, which
            // calls handleException a second time.
            if (context.isException() && currentHandle.handleException(context)) {
                //存在异常，并且当前响应节点通过handleException声明能处理该异常
                currentHandle.doHandle(context, this);
                //因为不能保证所有的异常均有人能进行处理，因此扩展节点需要结合业务进行扩展
                rethrowException(context);
            } else if (context.isException() && !currentHandle.handleException(context)) {
                //如果当前不进行异常处理，并且存在异常时，则跳转过该节点，继续往下执行传递
                doHandle(context, chainLogic);
                //因为不能保证所有的异常均有人能进行处理，因此扩展节点需要结合业务进行扩展
                rethrowException(context);
            } else {
                // Without a stored exception, a failing response node is recorded and thrown at
                // once as InvokeProxyException instead of being passed on.
                try {
                    //当前链条为正常业务链，需要处理并且发现异常时，则直接抛出，不能往下传
                    currentHandle.doHandle(context, this);
                } catch (Exception e) {
                    //记录执行过程中产生的异常后抛出
                    buildException(context, e);
                    throw new InvokeProxyException(context, e);
                }
                rethrowException(context);
            }
        } else {
            // Reached when the logic fits none of the branches above, for example BREAK during the
            // response phase; no node runs.
            rethrowException(context);
        }
    }

    /**
     * 设置请求链数据对象
     *
     * @param currentInvokeRequestHandles 请求链数据对象
     */
    void setInvokeRequestHandles(List<InvokeRequestHandle> currentInvokeRequestHandles) {
        // Set by InvokeProxyBuilder.build, which always passes a non-null list.
        this.currentInvokeRequestHandles = currentInvokeRequestHandles;
    }

    /**
     * 设置响应处理链数据对象
     *
     * @param currentInvokeResponseHandles 响应处理链数据对象
     */
    void setInvokeResponseHandles(List<InvokeResponseHandle> currentInvokeResponseHandles) {
        // Set right after the request list in InvokeProxyBuilder.build.
        this.currentInvokeResponseHandles = currentInvokeResponseHandles;
    }
}
