package com.torvevio.nebula.common.service.async;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * 执行AsyncTask异步任务的线程池，在任务执行前后通过{@link AsyncThreadHandler}
 * 写入和清理线程上下文，并在任务执行完毕后回调任务的成功或失败处理。<br/>
 */
@SuppressWarnings("rawtypes")
public class AsyncTaskThreadPoolExecutor extends ThreadPoolExecutor {
	private static final Logger LOGGER = LoggerFactory.getLogger(AsyncTaskThreadPoolExecutor.class);
	
	/**
	 * Creates a new {@code ThreadPoolExecutor} with the given initial parameters and default
	 * rejected execution handler.
	 *
	 * @param corePoolSize    the number of threads to keep in the pool, even if they are idle, unless
	 *                        {@code allowCoreThreadTimeOut} is set
	 * @param maximumPoolSize the maximum number of threads to allow in the pool
	 * @param keepAliveTime   when the number of threads is greater than the core, this is the maximum time that
	 *                        excess idle threads will wait for new tasks before terminating.
	 * @param unit            the time unit for the {@code keepAliveTime} argument
	 * @param workQueue       the queue to use for holding tasks before they are executed. This queue will hold only
	 *                        the {@code Runnable} tasks submitted by the {@code execute} method.
	 * @param threadFactory   the factory to use when the executor creates a new thread
	 * @throws IllegalArgumentException if one of the following holds:<br>
	 *                                  {@code corePoolSize < 0}<br>
	 *                                  {@code keepAliveTime < 0}<br>
	 *                                  {@code maximumPoolSize <= 0}<br>
	 *                                  {@code maximumPoolSize < corePoolSize}
	 * @throws NullPointerException     if {@code workQueue} or {@code threadFactory} is null
	 */
	public AsyncTaskThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime,
			TimeUnit unit, BlockingQueue<Runnable> workQueue,
			ThreadFactory threadFactory) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
	}

	/**
	 * 在子线程开始执行时，调用{@link AsyncThreadHandler}的writeContext方法写入子线程上下文
	 */
	@Override
	protected void beforeExecute(Thread t, Runnable r) {
		// Runs the base hook first, then writes the context.
		super.beforeExecute(t, r);
		AsyncTask currentAsyncTask;
		// Other Runnable types get no context written.
		if(r instanceof AsyncTask) {
			currentAsyncTask = (AsyncTask) r;
		} else {
			return ;
		}
		List<AsyncThreadHandler> asyncThreadHandlers = currentAsyncTask.getAsyncThreadHandlers();
		if (!CollectionUtils.isEmpty(asyncThreadHandlers)) {
			for (AsyncThreadHandler asyncThreadHandler : asyncThreadHandlers) {
				asyncThreadHandler.writeContext(t);
			}
		}
	}

	/**
	 * 在子线程执行完毕之后，回调任务的成功或失败处理，并调用{@link AsyncThreadHandler}的clearContext方法清理当前线程上下文
	 */
	@Override
	protected void afterExecute(Runnable r, Throwable t) {
		super.afterExecute(r, t);
		
		// afterExecute runs on the worker thread that ran the task, the same thread that
		// beforeExecute received.
		Thread task = Thread.currentThread();
		
		if(!(r instanceof AsyncTask)) {
			return ;
		}
		AsyncTask asyncTask = (AsyncTask) r;
		// Callbacks run before clearContext, so they still see the context written in
		// beforeExecute.
		if(t == null){
			// doSuccess reads the result that AsyncTask.run stored on this same thread. A null
			// result reaches success as null.
			asyncTask.doSuccess();
		}else {
			LOGGER.error(t.getMessage(),t);
			asyncTask.doError(t);
		}
		
		AsyncTask currentAsyncTask;
		if(r instanceof AsyncTask) {
			currentAsyncTask = (AsyncTask) r;
		} else {
			return ;
		}
		
		List<AsyncThreadHandler> asyncThreadHandlers = currentAsyncTask.getAsyncThreadHandlers();
		if (!CollectionUtils.isEmpty(asyncThreadHandlers)) {
			for (AsyncThreadHandler asyncThreadHandler : asyncThreadHandlers) {
				// Handlers are cleared in list order after the callbacks. The result ThreadLocal
				// is left in place until the next run on this thread replaces or removes it.
				asyncThreadHandler.clearContext(task);
			}
		}
	}
}
