/*
 * Holds one process-wide thread pool that is created when the class loads. execute hands a
 * runnable to the pool, and remove takes it back out if it has not started yet. Both methods
 * ignore null.
 */
package calvotra.util;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {
	private static ThreadPoolManager instance = new ThreadPoolManager();
	// 参数
	private long keepAliveTime = 1000;
	private TimeUnit unit = TimeUnit.HOURS;
	/**
	 * With 4 processors this gives 9 threads, and because the maximum equals this value the pool
	 * never grows beyond it.
	 */
	private int corePoolSize = Runtime.getRuntime().availableProcessors() * 2 + 1;
	private int maximumPoolSize = corePoolSize;
	private ThreadPoolExecutor executor;

	private ThreadPoolManager() {
		// The LinkedBlockingQueue has no capacity limit, so tasks beyond the thread count wait in
		// the queue instead of being rejected.
		executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, new LinkedBlockingQueue(),
				Executors.defaultThreadFactory(), new ThreadPoolExecutor.AbortPolicy());
	}

	public static ThreadPoolManager getInstance() {
		return instance;
	}

	/**
	 * 当并发数没有超过corePoolSize，会创建新的线程，来执行任务 当并发数超过corePoolSize 会进入阻塞队列中等待
	 * 
	 * @param r
	 */
	public void execute(Runnable r) {
		if (r != null) {
			executor.execute(r);
		}
	}

	/**
	 * 将任务从线程池任务队列中删除
	 * @param r
	 */
	public void remove(Runnable r){
		if (r != null) {
			// Only tasks still waiting in the queue can be removed, and the boolean result is
			// dropped.
			executor.remove(r);
		}
	}
}
