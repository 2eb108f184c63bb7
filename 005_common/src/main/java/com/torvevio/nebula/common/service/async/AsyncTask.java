/*
 * Wraps an AsyncTaskRunnable as a Runnable for AsyncTaskThreadPoolExecutor. It carries the thread
 * handlers that the executor applies around the run, and it keeps the run's return value in a
 * per-thread slot so that the success callback can receive it.
 */
package com.torvevio.nebula.common.service.async;

import java.util.List;

import org.apache.commons.lang3.Validate;

/**
 * 异步任务<br/>
 *
 */
@SuppressWarnings({"rawtypes"})
public class AsyncTask implements Runnable {
	/**
	 * 异步操作的函数
	 */
	private AsyncTaskRunnable asyncTaskRunnable;

	/**
	 * 异步线程处理器
	 */
	private List<AsyncThreadHandler> asyncThreadHandlers;

	/**
	 * 处理完成之后的异步返回值
	 */
	private static ThreadLocal<Object> result = new ThreadLocal<Object>();

	/**
	 * 传入异步操作的函数和异步线程处理器
	 * 
	 * @param asyncTaskRunnable
	 *            异步操作的函数
	 * @param asyncThreadHandlers
	 *            异步线程处理器,为了确保当前的ThreadLocal内容能够继续向后传递
	 */
	public AsyncTask(AsyncTaskRunnable asyncTaskRunnable, List<AsyncThreadHandler> asyncThreadHandlers) {
		this.asyncTaskRunnable = asyncTaskRunnable;
		this.asyncThreadHandlers = asyncThreadHandlers;
	}

	/**
	 * 线程运行，当前线程在AsyncTaskThreadPoolExecutor中的beforeExecute方法中
	 * 通过AsyncThreadHandler的writeContext方法写入当前线程的ThreadLocal相关对象，
	 * 在afterExecute方法中通过AsyncThreadHandler的clearContext方法进行清除。 <br/>
	 * 执行结果非空时保存到当前线程的ThreadLocal中，执行完毕后由线程池调用
	 * {@link AsyncTaskRunnable#error(Throwable)}或者
	 * {@link AsyncTaskRunnable#success(Object)}
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void run() {
		Validate.notNull(this.asyncTaskRunnable,
				"未发现当前运行的异步任务AsyncTask，存在设定的执行逻辑asyncTaskRunnable，请检查!");
		Object result = null;
		result = asyncTaskRunnable.run();
		// A null result clears the slot instead of leaving it as it was, so a pooled thread never
		// passes an earlier task's value to success.
		if (result != null) {
			AsyncTask.result.set(result);
		} else {
			AsyncTask.result.remove();
		}
	}

	public List<AsyncThreadHandler> getAsyncThreadHandlers() {
		return this.asyncThreadHandlers;
	}

	// The slot is static and per thread, so getResult and doSuccess see this task's value only
	// when called on the thread that ran it, before another task runs there.
	public Object getResult() {
		return this.result.get();
	}
	
	public void clearResult() {
		this.result.remove();
	}

	@SuppressWarnings("unchecked")
	public void doSuccess() {
		this.asyncTaskRunnable.success(this.result.get());
	}

	public void doError(Throwable e) {
		this.asyncTaskRunnable.error(e);
	}

}
