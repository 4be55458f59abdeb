/*
 * Turns a validation context into one asynchronous task per file holder and submits all of them to
 * the shared pool. Each task is an anonymous ThreadTask that returns the parsed check elements,
 * the plugin map, its own file holder and path, and the full holder list and context. Five
 * counters are shared by every task created in the same call. Callers get the futures back in
 * file-holder order and read each CheckResponseDto from them.
 */
package cn.rensatro.swap.sdk.validator.common.checkasync;

import cn.rensatro.swap.sdk.validator.common.bo.FileHolder;
import cn.rensatro.swap.sdk.validator.common.bo.FileHolderContext;
import cn.rensatro.swap.sdk.validator.common.check.CheckParser;
import cn.rensatro.swap.sdk.validator.common.check.ICheck;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

public class ThreadService {

  private static final ThreadService INSTANCE = new ThreadService();

  /**
   * While the static INSTANCE field is being initialized it is still null, so this first call
   * succeeds; any later call, for example through reflection, finds the field set and throws.
   */
  private ThreadService() {
    if (INSTANCE != null) {
      throw new IllegalStateException("Already instantiated");
    }
  }

  public static ThreadService getInstance() {
    return INSTANCE;
  }

  private static Logger logger = LoggerFactory.getLogger("validator_log");

  /**
   * Reading the pool here loads ThreadPoolUtil, so the shared pool exists by the time the
   * singleton does.
   */
  public final ExecutorService executorService = ThreadPoolUtil.getThreadPool();

  public List<Future<CheckResponseDto>> callThreadService(Map<String, ICheck> checkPluginMap,
      CheckParser checkParser,
      FileHolderContext fileHolderContext) {

    List<FileHolder> fileHolders = fileHolderContext.getFileHolderList();

    // The counters are created fresh on each call, so tasks from one call share them but never see
    // counts from another call.
    AtomicInteger continuityTimes = new AtomicInteger(0);
    AtomicInteger repetitionTimes = new AtomicInteger(0);
    AtomicInteger fileContentConsistency = new AtomicInteger(0);
    AtomicInteger packageContent = new AtomicInteger(0);
    AtomicInteger hardware = new AtomicInteger(0);
    //创建线程任务
    List<ThreadTask> threadTasks = fileHolders.stream().map(fileHolder -> {
      return new ThreadTask() {
        @Override
        public List<Element> getCheckElements() {
          return checkParser.getElements();
        }

        @Override
        public Map<String, ICheck> getCheckMaps() {
          return checkPluginMap;
        }

        @Override
        public File getCurrentFileData() {
          return fileHolder.getFile();
        }

        @Override
        public FileHolder currentFileHolder() {
          return fileHolder;
        }

        @Override
        public String getParentFilePath() {
          return fileHolder.getRawCheckPath();
        }

        @Override
        public AtomicInteger repetitionTimes() {
          return repetitionTimes;
        }

        @Override
        public AtomicInteger continuityTimes() {
          return continuityTimes;
        }

        @Override
        public String recordNum() {
          // These tasks supply no record number and no countdown latch.
          return null;
        }

        @Override
        public CountDownLatch currentCountDownLatch() {
          return null;
        }

        @Override
        public AtomicInteger fileContentConsistency() {
          return fileContentConsistency;
        }


        @Override
        public AtomicInteger packageContent() {
          return packageContent;
        }

        @Override
        public AtomicInteger hardware() {
          return hardware;
        }

        @Override
        public List<FileHolder> getAllFileHolder() {
          return fileHolders;
        }

        @Override
        public FileHolderContext getFileHolderContext() {
          return fileHolderContext;
        }
      };
    }).collect(Collectors.toList());
    // An empty holder list is only logged, and the method still returns an empty future list.
    if (CollectionUtils.isEmpty(threadTasks)) {
      logger.error("检测启动->加载线程任务列表为空");
    }
    List<Future<CheckResponseDto>> futureCheckResponseDtoLists = new LinkedList<>();
    threadTasks.forEach(threadTask -> {
      // When the pool is saturated, CallerRunsPolicy runs the task on this thread, so this loop
      // can wait for a whole check to finish before it submits the next task.
      Future<CheckResponseDto> future = executorService.submit(threadTask);
      futureCheckResponseDtoLists.add(future);
    });
    return futureCheckResponseDtoLists;
  }
}
