/*
 * Runs one file's configured check items as a Callable and gathers their results into a
 * CheckResponseDto. call() walks the elements from getCheckElements(). Each enabled element whose
 * code is in getCheckMaps() is run by that ICheck, and any other enabled code is handed to a jar
 * plugin through CheckPlugWithJarConfiguration when one is registered for it. Subclasses supply
 * the elements, the check map, the current file and the shared AtomicInteger flags, and the
 * file_content_consistency, packetContent and hardware items run only in the task that first flips
 * its flag from 0 to 1. Results for packetContent and hardware go to the static maps keyed by
 * archive UUID instead of into the returned list.
 */
package cn.rensatro.swap.sdk.validator.common.checkasync;

import cn.rensatro.swap.sdk.validator.common.bo.ElementHolder;
import cn.rensatro.swap.sdk.validator.common.bo.FileHolder;
import cn.rensatro.swap.sdk.validator.common.bo.FileHolderContext;
import cn.rensatro.swap.sdk.validator.common.check.ICheck;
import cn.rensatro.swap.sdk.validator.common.checkjar.CheckPlugWithJarConfiguration;
import cn.rensatro.swap.sdk.validator.common.dto.Nature;
import cn.rensatro.swap.sdk.validator.common.pojo.CheckFailInfo;
import cn.rensatro.swap.sdk.validator.common.pojo.ItemCheckResult;
import cn.rensatro.swap.sdk.validator.common.utils.CommonUtils;
import cn.rensatro.swap.sdk.validator.pluginserver.vo.CheckPlugRequestVo;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ObjectUtils;

/**
 * 校验任务 多线程 Callable 类
 *
 */
public abstract class ThreadTask implements Callable<CheckResponseDto> {

    /**
     * 当前校验的文件
     */
    public String currentCheckFile = "";

    /**
     * 校验结果map
     */
    public static Map<String, ItemCheckResult> fileCountMap = new ConcurrentHashMap<>();

    /**
     * Holds the hardware item's result per archive UUID, filled by call() in place of the returned
     * list; like fileCountMap it is static, so every task instance writes into the same concurrent
     * map.
     */
    public static Map<String, ItemCheckResult> hardwareMap = new ConcurrentHashMap<>();

    private static final String BOOLEAN_TRUE = "true";
    private static final Logger LOGGER = LoggerFactory.getLogger(ThreadTask.class);
    /**
     * Ids made by generateId() are the current time in milliseconds, a dash and a random UUID, so
     * a timestamp of 1000 gives "1000-" followed by the UUID text.
     */
    private static final String FORMAT = "%d-%s";

    protected String generateId() {
        long timestamp = System.currentTimeMillis();
        return String.format(FORMAT, timestamp, UUID.randomUUID().toString());
    }

    /**
     * 具体校验过程
     *
     * @return 多线程返回结果以及所需参数
     * @throws DocumentException
     * @throws IOException
     */
    @Override
    public CheckResponseDto call() throws DocumentException, IOException {
        CheckResponseDto checkResponseDto = new CheckResponseDto();
        List<ItemCheckResult> itemCheckResultList = new LinkedList<>();
        // The archive UUID of the current file holder is stamped on plugin requests and failure
        // results, and keys the two static maps.
        String archiveUUID = currentFileHolder().getUuid();
        List<Element> checkElements = getCheckElements();
        File file = getCurrentFileData();
        String parentFilePath = getParentFilePath();
        currentFileHolder().getFile();
        LOGGER.info("============检测进行中===========");
        for (Element element : checkElements) {
            try {
                ElementHolder elementHolder = new ElementHolder(element);
                String code = elementHolder.getCode();
                String state = elementHolder.getState();
                // Elements with a blank code or state are skipped without any result, so they
                // never appear in the response.
                if (StringUtils.isBlank(code) || StringUtils.isBlank(state)) {
                    continue;
                }
                // The paths of all file holders in the context are rebuilt for each element and
                // passed only to plugin checks as their target archive files.
                FileHolderContext fileHolderContext = getFileHolderContext();
                List<String> fileTargetArchiveFilePaths = new ArrayList<>();
                fileHolderContext.getFileHolderList().stream().forEach(fileHolder -> {
                    fileTargetArchiveFilePaths.add(fileHolder.getFile().getAbsolutePath());
                });
                // 判断选择项状态是否为开启
                if (BOOLEAN_TRUE.equals(state)) {
                    // 从子类维护的比对项map集合中拿到关于当前选择项code的具体比对项信息
                    ICheck check = getCheckMaps().get(code);
                    ItemCheckResult itemCheckResult = null;
                    //如果为空则走插件检测项校验
                    if (ObjectUtils.isEmpty(check)) {
                        LOGGER.info("{} 不属于内置检测项,寻找插件检测执行", code);
                        // Looks the code up among the jar plugins registered at startup; a code
                        // with neither a built-in check nor a plugin is passed over with no
                        // result.
                        Boolean hasJarPlugin = CheckPlugWithJarConfiguration.findCheckJarsByCheckCode(code);

                        if (hasJarPlugin) {
                            LOGGER.info("进入插件检测:{}", code);
                            // The request carries the parent path, the current file path, the raw
                            // element, the archive UUID, the code and every file path of the
                            // context, with the fourth argument left null.
                            CheckPlugRequestVo checkPlugRequestVo = new CheckPlugRequestVo(parentFilePath, file.getPath(),
                                    element, null, archiveUUID, code, fileTargetArchiveFilePaths);
                            itemCheckResult =
                                    CheckPlugWithJarConfiguration.startCheckWithJarByRequestParam(checkPlugRequestVo);
                            LOGGER.info("插件检测执行结束 :{} {}", code, JSON.toJSONString(itemCheckResult));

                            // A plugin result of null adds nothing for this element; a plugin
                            // failure throws instead and is turned into a failing result by the
                            // catch below.
                            if (itemCheckResult != null) {
                                itemCheckResult.setFileHolder(currentFileHolder());
                                itemCheckResultList.add(itemCheckResult);
                            }

                        }
                        // Plugin codes never fall through to the built-in path, whether or not a
                        // plugin ran.
                        continue;
                    }


                    // 文件内容一致性、包含关系、硬件检测项只执行一次
                    if (("file_content_consistency".equals(code)&&
                            !ThreadVariableOperation.operationOnce(fileContentConsistency()))
                            || ("packetContent".equals(code) && !ThreadVariableOperation.operationOnce(packageContent()))
                            || ("hardware".equals(code) && !ThreadVariableOperation.operationOnce(hardware()))) {
                        // A shared counter at 0 lets the first task through and sets it to 1; any
                        // later task sharing that AtomicInteger finds 1 and skips the item.
                        // Because of the && short-circuit, other codes never touch the counters.
                        continue;
                    }
                    // Records the title of the file being checked in the instance field before the
                    // check runs.
                    currentCheckFile = currentFileHolder().getValue("title");
                    // 调用具体项校验方法，返回itemCheckResult结果
                    itemCheckResult = check.check(element, elementHolder, archiveUUID, fileHolderContext
                            , currentFileHolder());
                    // packetContent and hardware results are kept out of the list, and a later put
                    // for the same archive UUID replaces the earlier result.
                    if ("packetContent".equals(code)) {
                        fileCountMap.put(archiveUUID, itemCheckResult);

                    } else if ("hardware".equals(code)) {
                        hardwareMap.put(archiveUUID, itemCheckResult);
                    } else {

                        if (itemCheckResult != null) {
                            itemCheckResult.setFileHolder(currentFileHolder());
                            // The archival number is copied onto every fail info so each message
                            // can be traced to its archive on its own.
                            itemCheckResult.setArchivalNumber(currentFileHolder().getValue("archival_id"));
                            ItemCheckResult finalItemCheckResult = itemCheckResult;
                            itemCheckResult.getInfos().forEach(x ->{
                                x.setArchivalNumber(finalItemCheckResult.getArchivalNumber());
                            });
                            itemCheckResultList.add(itemCheckResult);
                        }

                    }

                }
            } catch (Exception e) {
                // Logged and recorded as a failing result of the item, then the loop carries on
                // with the next element.
                e.printStackTrace();
                LOGGER.error("检测项抛出异常" + e.getMessage(), e);
                // Code and nature are read straight from the element attributes, because the
                // exception may have come before or while the ElementHolder was built.
                String code = element.attributeValue("code");
                String title = CommonUtils.getValue(currentFileHolder(), "title");
                ItemCheckResult failResult = new ItemCheckResult();
                failResult.setItemCode(code);
                failResult.setTitle(title);
                failResult.setArchivalId(archiveUUID);
                failResult.setFileHolder(currentFileHolder());
                failResult.add(new CheckFailInfo(archiveUUID, title,
                        String.format("检测项[%s]执行异常，检测未通过，请核对", code), Nature.getByCode(element.attributeValue("nature")), code));
                itemCheckResultList.add(failResult);
            }
        }
        checkResponseDto.setParentFilePath(getParentFilePath());
        checkResponseDto.setArchiveUUID(archiveUUID);
        checkResponseDto.setItemCheckResults(itemCheckResultList);
        // The response title comes from the first result, so it is null when no item produced one,
        // for example when every element was disabled or skipped.
        checkResponseDto.setTitle(itemCheckResultList.isEmpty() ? null : itemCheckResultList.get(0).getTitle());
        checkResponseDto.setFileHolder(currentFileHolder());
        return checkResponseDto;
    }

    /**
     * 获取校验项传参
     *
     * @return
     */
    public abstract List<Element> getCheckElements();

    /**
     * 获取校验项列表
     *
     * @return
     */
    public abstract Map<String, ICheck> getCheckMaps();

    /**
     * 获取当前校验文件
     *
     * @return
     */
    public abstract File getCurrentFileData();

    /**
     * 获取当前校验文件名
     *
     * @return
     */
    public abstract String getParentFilePath();

    /**
     * 基本项目录号
     *
     * @return
     */
    public abstract AtomicInteger repetitionTimes();

    /**
     * 模板连续性
     *
     * @return
     */
    public abstract AtomicInteger continuityTimes();

    /**
     * 基本项全宗号
     *
     * @return
     */
    public abstract String recordNum();


    /**
     * Returns an empty list by default; call() does not use it and reads file holders from
     * getFileHolderContext() instead.
     */
    public List<FileHolder> getAllFileHolder() {
        return Collections.emptyList();
    }

    /**
     * 当前文件对象
     *
     * @return
     */
    public abstract FileHolder currentFileHolder();

    /**
     * Called for every element that has a code and state, before its state is checked, and its
     * file holder list is read at once.
     */
    public abstract FileHolderContext getFileHolderContext();

    /**
     * 用于文件内容一致性判断，
     *
     * @return
     */
    public abstract AtomicInteger fileContentConsistency();

    /**
     * 用于包含关系判断，
     *
     * @return
     */
    public abstract AtomicInteger packageContent();

    /**
     * Shared once-flag for the hardware item, used like fileContentConsistency and packageContent:
     * 0 means no task has run it yet.
     */
    public abstract AtomicInteger hardware();

    /**
     * 获取计数器
     *
     * @return
     */
    public abstract CountDownLatch currentCountDownLatch();

    /**
     * 递归取全宗号
     *
     * @param elements
     * @param quElements
     */
    private void mapToQzh(List<Element> elements, List<Element> quElements) {
        for (Element element : elements) {
            // Searches depth first: a property element titled 全宗号 is collected and its children
            // are not searched, while any other element is searched through its child elements.
            if (element.getName().equals("property") && element.attributeValue("title").equals("全宗号")) {
                quElements.add(element);
                continue;
            }
            mapToQzh(element.elements(), quElements);
        }
    }
}
