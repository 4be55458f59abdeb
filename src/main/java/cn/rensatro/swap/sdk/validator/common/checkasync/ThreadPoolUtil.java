/*
 * Builds one bounded thread pool when the class loads and gives the same instance to every caller.
 */
package cn.rensatro.swap.sdk.validator.common.checkasync;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description 线程池工具类
 */
public class ThreadPoolUtil {

  private static final Logger LOGGER;

  /**
   * cpu 核心数量
   */
  private static final int CPU_CORE_NUM = Runtime.getRuntime().availableProcessors();

  /**
   * 核心线程数量
   */
  private static final int CORE_POOL_SIZE = CPU_CORE_NUM + 1;

  /**
   * 最大线程数量
   */
  private static final int MAX_POOL_SIZE = 2 * CORE_POOL_SIZE;

  /**
   * 工作队列大小
   */
  private static final BlockingQueue<Runnable> WORK_QUEUE = new ArrayBlockingQueue<>(200);

  /**
   * 超时时间
   */
  private static final int KEEP_ALIVE_TIME = 60;

  /**
   * 线程工厂 (自定义线程名称 service-pool-%d)
   */
  private static final ThreadFactory THREAD_FACTORY = new ThreadFactoryBuilder()
      .setNameFormat("service-pool-%d")
      .build();

  /**
   * 拒绝策略(CallerRunsPolicy(调用线程执行任务)
   */
  private static final RejectedExecutionHandler REJECTED_HANDLER = new ThreadPoolExecutor.CallerRunsPolicy();

  private static final ExecutorService threadPool;

  static {
    LOGGER = LoggerFactory.getLogger("validator_log");
    // Example: on 4 processors the pool keeps up to 5 threads and queues up to 200 tasks, and it
    // grows toward 10 threads only after the queue is full. Once all 10 threads are busy and the
    // queue is full, CallerRunsPolicy runs the next task on the submitting thread, which slows
    // that caller instead of dropping the task.
    ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE,
        KEEP_ALIVE_TIME, TimeUnit.SECONDS, WORK_QUEUE,
        THREAD_FACTORY, REJECTED_HANDLER
    );
    //核心线程可以过期
    threadPoolExecutor.allowCoreThreadTimeOut(true);
    // Because core threads may also time out, an idle pool shrinks to no threads after 60 seconds
    // and starts new threads on the next submission.
    threadPool = threadPoolExecutor;
    LOGGER.info("线程池加载完毕！");
  }

  public static ExecutorService getThreadPool() {
    return threadPool;
  }
}
