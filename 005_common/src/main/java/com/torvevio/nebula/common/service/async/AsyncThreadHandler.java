package com.torvevio.nebula.common.service.async;

/**
 * 在多线程操作过程中传递{@link ThreadLocal}之类上下文内容的处理器。<br/>
 * 涉及从父线程读取上下文、子线程运行之前写入上下文、子线程运行之后清理上下文三个动作。<br/>
 *
 */
public interface AsyncThreadHandler {

	/**
	 * 读取父线程的上下文内容<br/>
	 *
	 * @param parent 父线程
	 */
	void readContext(Thread parent);

	/**
	 * 在子线程任务执行之前，将上下文{@link ThreadLocal}数据写入到子线程中
	 *
	 * @param child
	 *            子线程
	 */
	void writeContext(Thread child);

	/**
	 * 在子线程任务执行完毕之后，清理上下文{@link ThreadLocal}数据
	 *
	 * @param child
	 *            当前任务所在子线程
	 */
	void clearContext(Thread child);
}
