/*
 * Runs check plugins over a file context as a lazily built singleton. The first getInstance call
 * scans the plugin package for @CheckPlugin classes of the default scene and stores them in the
 * static checkPluginMap. initCheckPlugin then copies into activeCheckPluginMap those plugins whose
 * names appear as enabled item codes in a scheme XML. process and processOffLine pass all loaded
 * plugins, with a CheckParser and FileHolderContext, to ThreadService, wait on each returned
 * Future in order and turn every response into a CheckResult.
 */
package cn.rensatro.swap.sdk.validator.common.check;

import cn.rensatro.swap.sdk.validator.common.bo.FileHolderContext;
import cn.rensatro.swap.sdk.validator.common.check.plugins.CheckPlugin;
import cn.rensatro.swap.sdk.validator.common.checkasync.CheckResponseDto;
import cn.rensatro.swap.sdk.validator.common.checkasync.ThreadService;
import cn.rensatro.swap.sdk.validator.common.config.PathConfig;
import cn.rensatro.swap.sdk.validator.common.config.ValidatorClientConfiguration;
import cn.rensatro.swap.sdk.validator.common.pojo.CheckResult;
import cn.rensatro.swap.sdk.validator.common.pojo.ItemCheckResult;
import cn.hutool.core.collection.CollUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.function.Consumer;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.reflections.Reflections;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class CheckServiceImpl implements CheckService {


    /**
     * Private so that callers go through getInstance. The INSTANCE check also makes a second
     * construction, for example through reflection, fail once the singleton exists.
     */
    private CheckServiceImpl() {
        if (INSTANCE != null) {
            throw new IllegalStateException("Already instantiated");
        }
    }

    private static volatile CheckServiceImpl INSTANCE = null;

    /**
     * Double-checked locking on the volatile INSTANCE. Plugins are loaded once, inside the lock,
     * on the first call, before INSTANCE is published.
     */
    public static CheckServiceImpl getInstance() {
        if (INSTANCE == null) {
            synchronized (CheckServiceImpl.class) {
                if (INSTANCE == null) {
                    loadPlugin();
                    INSTANCE = new CheckServiceImpl();
                }
            }
        }
        return INSTANCE;
    }

    private static final Logger logger = LoggerFactory.getLogger(CheckService.class);

    private static final String DEFAULT = "default";


    /**
     * Static registry filled once by loadPlugin and keyed by each plugin's annotation name.
     * process and processOffLine pass this whole map to ThreadService, not the active subset.
     */
    private static Map<String, ICheck> checkPluginMap = new HashMap<>();

    /**
     * Subset of checkPluginMap named by the enabled items of the scheme given to initCheckPlugin.
     * Entries are only ever added, so repeated calls build up the union of every scheme seen.
     */
    private Map<String, ICheck> activeCheckPluginMap = new HashMap<>();

    private ValidatorClientConfiguration validatorClientConfiguration = new ValidatorClientConfiguration();

    public ThreadService threadService = ThreadService.getInstance();


    /**
     * 加载算法实现类
     */
    public static void loadPlugin() {
        final String packageName = PathConfig.pluginImplPath;
        final Reflections reflections = new Reflections(packageName);
        final Set<Class<?>> classes = reflections.getTypesAnnotatedWith(CheckPlugin.class);
        for (Class<?> clazz : classes) {

            // getDeclaredAnnotation ignores inherited annotations, so a class that only inherits
            // @CheckPlugin is skipped.
            final CheckPlugin annotation = clazz.getDeclaredAnnotation(CheckPlugin.class);
            if (Objects.isNull(annotation)) {
                continue;
            }
            final String name = annotation.name();
            final String scene = annotation.scene();
            if (!DEFAULT.equals(scene)) {
                continue;
            }
            // Each kept class needs a public no-argument constructor. Any exception while
            // instantiating drops that class without logging. If two plugins share a name,
            // whichever is put last wins, and the Set does not fix the scan order.
            try {
                final ICheck checkPlugin = (ICheck) clazz.getConstructor().newInstance();
                checkPluginMap.put(name, checkPlugin);
            } catch (Exception ignored) {
            }

        }
    }

    @Override
    public boolean checkEnable(String xmlFileContent) {
        // Returns false both when the XML fails to parse and when it has no enabled item, so
        // callers cannot tell the two cases apart.
        List<String> itemCodes = new ArrayList<>();
        Element rootElement = null;
        try {
            rootElement = getRootElement(xmlFileContent);
        } catch (DocumentException e) {
            return false;
        }
        getItemElement(rootElement, itemCodes);
        return itemCodes.size() > 0;
    }

    /**
     * 获取 <item>节点
     */
    private void getItemElement(Element element, List<String> itemCodes) {
        // Unlike CheckParser, a disabled item is searched further, so an enabled item nested under
        // it still counts. Boolean.valueOf gives true only for "true" ignoring case, and false for
        // null.
        if ("item".equals(element.getName()) && Boolean.TRUE.equals(Boolean.valueOf(element.attributeValue("state")))) {
            itemCodes.add(element.attributeValue("code"));
        } else {
            List<Element> elements = element.elements();
            for (Element e : elements) {
                getItemElement(e, itemCodes);
            }
        }

    }

    @Override
    public List<ItemCheckResult> process(CheckParser checkParser, CheckResult checkResult, FileHolderContext fileHolderContext, Consumer<List<CheckResult>> resultConsumerList) {
        // ThreadService decides which tasks run. This loop waits on each Future in list order, so
        // the method returns only after every task has finished or failed.
        List<Future<CheckResponseDto>> checkResponseDtoList = threadService.callThreadService(
                checkPluginMap,
                checkParser,
                fileHolderContext
        );
        List<CheckResult> resultList = new ArrayList<>();
        for (Future<CheckResponseDto> future : checkResponseDtoList) {
            CheckResponseDto checkResponseDto = null;
            try {
                // get blocks until the task ends. An exception from get leaves checkResponseDto
                // null, and an interruption also sets the thread's interrupt flag again.
                checkResponseDto = future.get();
                if (checkResponseDto != null && checkResponseDto.getItemCheckResults() != null) {
                    for (ItemCheckResult item : checkResponseDto.getItemCheckResults()) {
                        item.done();
                    }

                }
            } catch (Exception e) {
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                logger.error("线程任务执行获取结果异常", e);
                e.printStackTrace();
            }
            // A task that failed counts as one failure and yields no result entry.
            if (checkResponseDto == null) {
                checkResult.setFail(checkResult.getFail() + 1);
                continue;
            }
            String title = null;
            if (checkResponseDto != null) {
                title = checkResponseDto.getTitle();
            }
            CheckResult checkResultCopy = null;
            // checkResult is the shared running tally: each response adds one to success or to
            // fail, and the copy is taken after the update, so each result carries the totals so
            // far. For example, starting at 0/0 with responses ok, failed and ok, the three copies
            // show 1/0, 1/1 and 2/1.
            int success = checkResult.getSuccess() + (checkResponseDto.success() ? 1 : 0);
            checkResult.setSuccess(success);

            int fail = checkResult.getFail() + (checkResponseDto.success() ? 0 : 1);
            checkResult.setFail(fail);
            checkResultCopy = checkResult.copy();
            if (checkResultCopy != null) {

                checkResultCopy.setTitle(title);
                checkResultCopy.setArchivalId(checkResponseDto.getArchiveUUID());
                checkResultCopy.setArchivalFullPath(checkResponseDto.getParentFilePath());
                checkResultCopy.setItemCheckResults(checkResponseDto.getItemCheckResults());
                checkResultCopy.setEndTime(System.currentTimeMillis());
                // archivalSize comes from the tally's total, not from a count of this response's
                // files.
                checkResultCopy.setArchivalSize(checkResult.getTotal());


                resultList.add(checkResultCopy);

            }


        }

        // All results reach the caller through the consumer in one batch, and the return value is
        // null.
        resultConsumerList.accept(resultList);
        return null;
    }

    @Override
    public List<CheckResult> processOffLine(CheckParser checkParser, FileHolderContext fileHolderContext) {
        List<Future<CheckResponseDto>> checkResponseDtoList = threadService.callThreadService(
                checkPluginMap,
                checkParser,
                fileHolderContext
        );
        List<CheckResult> resultList = new ArrayList<>();
        for (Future<CheckResponseDto> future : checkResponseDtoList) {
            CheckResponseDto checkResponseDto = null;
            try {
                checkResponseDto = future.get();
                if (Objects.isNull(checkResponseDto)) {
                    continue;
                }
                if (checkResponseDto.getItemCheckResults() != null) {
                    for (ItemCheckResult item : checkResponseDto.getItemCheckResults()) {
                        item.done();
                    }

                }
            } catch (Exception e) {
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
                logger.error("线程任务执行获取结果异常", e);
                e.printStackTrace();
            }
            // Offline mode keeps no tally. A null response or a failed get is skipped, with no
            // result entry and no failure count.
            if (Objects.isNull(checkResponseDto)) {
                continue;
            }
            // Each result is built fresh rather than copied from a shared tally. Its archivalSize
            // is the number of file holders in the context, which is the same for every entry.
            CheckResult checkResultItem = new CheckResult();
            checkResultItem.setTitle(checkResponseDto.getTitle());
            checkResultItem.setArchivalId(checkResponseDto.getArchiveUUID());
            checkResultItem.setArchivalFullPath(checkResponseDto.getParentFilePath());
            checkResultItem.setItemCheckResults(checkResponseDto.getItemCheckResults());
            checkResultItem.setEndTime(System.currentTimeMillis());
            checkResultItem.setArchivalSize(fileHolderContext.getFileHolderList().size());
            resultList.add(checkResultItem);
        }
        return resultList;
    }

    @Override
    public boolean hasOCR() {
        // Answers true as soon as one active plugin reports OCR, and false when initCheckPlugin
        // has activated nothing. hasDir and hasChecksum follow the same pattern.
        if (activeCheckPluginMap != null) {
            for (ICheck iCheck : activeCheckPluginMap.values()) {
                if (iCheck.hasOCR()) {
                    return true;
                }
            }
        }

        return false;
    }
    @Override
    public boolean hasFond() {
        // Reads every loaded plugin in checkPluginMap, so unlike the other three queries it does
        // not depend on initCheckPlugin.
        if (checkPluginMap != null) {
            for (ICheck iCheck : checkPluginMap.values()) {
                if (iCheck.hasFond()) {
                    return true;
                }
            }
        }

        return false;
    }
    @Override
    public boolean hasDir() {
        if (activeCheckPluginMap != null) {
            for (ICheck iCheck : activeCheckPluginMap.values()) {
                if (iCheck.hasDir()) {
                    return true;
                }
            }
        }

        return false;
    }
    @Override
    public boolean hasChecksum() {
        if (activeCheckPluginMap != null) {
            for (ICheck iCheck : activeCheckPluginMap.values()) {
                if (iCheck.hasChecksum()) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void initCheckPlugin(String checkXml) {
        try {
            List<String> itemCodes = new ArrayList<>();
            Element rootElement = getRootElement(checkXml);
            //获取 xml 文件中检查项
            getItemElement(rootElement, itemCodes);
            // Codes are matched by exact string equality against plugin annotation names, and item
            // codes with no plugin are ignored. A parse failure is logged and leaves the active
            // map unchanged.
            if (!CollUtil.isEmpty(itemCodes)) {
                for (String code : checkPluginMap.keySet()) {
                    if (itemCodes.contains(code)) {
                        activeCheckPluginMap.put(code, checkPluginMap.get(code));
                    }
                }
            }
        } catch (Exception e) {
            logger.error("解析检验方案失败！；{}", e.getMessage());
        }
    }

    /**
     * 解析 XML 文件并获取元素
     */
    private Element getRootElement(String xml) throws DocumentException {
        // Same parser setup as CheckParser.getRootElement: external entities and external DTDs are
        // not loaded, and a SAXException from setFeature is rethrown as DocumentException.
        SAXReader reader = new SAXReader();
        try {
            //禁止加载外部实体和外部 DTD
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            throw new DocumentException(e.getMessage(), e);
        }
        //解析 XML文件
        final Document document = reader.read(new StringReader(xml));
        return document.getRootElement();
    }
}
