package com.torvevio.nebula.common.service.async;

/**
 * 异步操作函数
 * 
 * @param <T>
 *            本函数的返回值类型
 */
public interface AsyncTaskRunnable<T> {

	/**
	 * 执行当前线程操作
	 */
	public T run();

	/**
	 * 没有异常时，将执行结果作为参数传递
	 * 
	 * @param t 执行结果
	 */
	public void success(T t);

	/**
	 * 有异常时，将异常作为参数传递
	 * 
	 * @param e 异常
	 */
	public void error(Throwable e);
}
