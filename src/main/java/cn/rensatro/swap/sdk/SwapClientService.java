/*
 * Runs one archiving request through a fixed chain of steps: authentication, parameter checks,
 * document-number coding, configuration loading, file reading, inventory check, data analysis,
 * packaging, package validation and sending. Each step hands its work to
 * IBusinessProcessingService and treats a result whose status is Boolean.FALSE as a failure. Three
 * lists and the document number are created once per request and passed down, so each step adds
 * report entries, life-cycle nodes and item logs to the same lists. The first failing step throws
 * ProcessException, which collateArchive turns into an exception-handling payload. If every step
 * passes, the same lists go into a finish-handling payload.
 */
package cn.rensatro.swap.sdk;

import cn.rensatro.swap.sdk.command.CheckParam;
import cn.rensatro.swap.sdk.command.CollectArchivingParam;
import cn.rensatro.swap.sdk.command.DataAnalyzeParam;
import cn.rensatro.swap.sdk.command.GetConfigInfoParam;
import cn.rensatro.swap.sdk.command.PackageFileParam;
import cn.rensatro.swap.sdk.command.ProcessExceptionHandlingParam;
import cn.rensatro.swap.sdk.command.ProcessFinishHandlingParam;
import cn.rensatro.swap.sdk.command.ReadFileParam;
import cn.rensatro.swap.sdk.command.SendParam;
import cn.rensatro.swap.sdk.command.ValidatorParam;
import cn.rensatro.swap.sdk.constant.CacheKeyConstant;
import cn.rensatro.swap.sdk.constant.CommonConstant;
import cn.rensatro.swap.sdk.enums.BusinessCodeEnum;
import cn.rensatro.swap.sdk.enums.ItemStatusEnum;
import cn.rensatro.swap.sdk.enums.LifeCycleEnum;
import cn.rensatro.swap.sdk.enums.ProcessNodeEnum;
import cn.rensatro.swap.sdk.exception.ProcessException;
import cn.rensatro.swap.sdk.response.BaseInfoXmlData;
import cn.rensatro.swap.sdk.response.BusinessProcessResult;
import cn.rensatro.swap.sdk.response.CheckParamInfo;
import cn.rensatro.swap.sdk.response.CommonFiledData;
import cn.rensatro.swap.sdk.response.GenerateCodingResult;
import cn.rensatro.swap.sdk.response.ItemLog;
import cn.rensatro.swap.sdk.response.ItemSwapLog;
import cn.rensatro.swap.sdk.response.ItemSwapReport;
import cn.rensatro.swap.sdk.response.LifeCycle;
import cn.rensatro.swap.sdk.response.ResultData;
import cn.rensatro.swap.sdk.response.SendResult;
import cn.rensatro.swap.sdk.response.SwapReportData;
import cn.rensatro.swap.sdk.response.SysItemData;
import cn.rensatro.swap.sdk.response.SystemRegisterInfo;
import cn.rensatro.swap.sdk.response.TaskArchiveCheckResult;
import cn.rensatro.swap.sdk.response.TaskArchiveConfigData;
import cn.rensatro.swap.sdk.service.IBusinessProcessingService;
import cn.rensatro.swap.sdk.utils.IPUtil;
import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.date.StopWatch;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.cache.Cache;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class SwapClientService {
    /**
     * Records how long each step takes, keyed by the project id, in collateArchive.
     */
    private static final Logger log = LoggerFactory.getLogger(SwapClientService.class);

    /**
     * Receives every step of the chain. The only checks done here are on the returned status,
     * code, message and data.
     */
    @Resource
    private IBusinessProcessingService businessProcessingService;

    /**
     * Guava cache that is only read here, through getIfPresent. Each stored value is serialized to
     * JSON and parsed back into a typed object (TaskArchiveConfigData, a BaseInfoXmlData list,
     * CheckParamInfo), so the stored value only needs a matching JSON shape.
     */
    @Resource
    private Cache<String, Object> configCache;

    /**
     * Read only in fillCommonFiledData, under the key AUTH_KEY followed by the appId, to get the
     * registered system name.
     */
    @Resource
    private Cache<String, SystemRegisterInfo> authCache;


    /**
     * Runs the steps in a fixed order, because later steps need earlier results: registerInfo from
     * authentication, and documentNumber and its directory path from coding. Only ProcessException
     * is caught and turned into a handled result. Any other runtime exception leaves this method
     * unchanged after the finally block runs.
     */
    public ResultData collateArchive(CollectArchivingParam param){
        String sdkRootDirectory = param.getSdkRootDirectory();

        // These three lists are owned by this call and filled in place by each step. On failure
        // the catch block gets whatever was added up to the failing step.
        List<SwapReportData> swapReportList = new ArrayList<>();
        List<LifeCycle> lifeCycleList = new ArrayList<>();
        List<ItemLog> itemLogList = new ArrayList<>();
        // Starts empty rather than null. If a step before coding fails, buildExceptionParam sees a
        // blank number and sets no file or zip paths.
        String documentNumber = "";

        // A single watch is reused. Each start/stop pair times one step, and getLastTaskTimeMillis
        // reports only that step's duration.
        StopWatch stopWatch = new StopWatch();
        JSONObject processingBasicInfo = param.getProcessingBasicInfo();
        try {
            // Only used for the timing logs. A missing basic-info object yields null here rather
            // than an exception.
            String projectId = Objects.isNull(processingBasicInfo) ? null : processingBasicInfo.getString(CommonConstant.PROJECT_ID);
            stopWatch.start();
            //认证
            SystemRegisterInfo registerInfo = authenticate(param);
            stopWatch.stop();
            log.info("办件编码-{}，[认证]耗时：{}ms",projectId,stopWatch.getLastTaskTimeMillis());

            stopWatch.start();
            //参数校验
            validateParameters(param);
            stopWatch.stop();
            log.info("办件编码-{}，[参数校验]耗时：{}ms",projectId,stopWatch.getLastTaskTimeMillis());

            stopWatch.start();
            //办件编码
            GenerateCodingResult codingData = generateCoding(param, swapReportList, lifeCycleList);
            // Assigned before any later step can throw, so the catch block receives the real
            // number and can point the error handler at the document directory and zip.
            documentNumber = codingData.getDocumentNumber();
            stopWatch.stop();
            log.info("办件编码-{}，[赋码]耗时：{}ms",projectId,stopWatch.getLastTaskTimeMillis());

            stopWatch.start();
            getConfigurations(param, swapReportList);
            stopWatch.stop();
            log.info("办件编码-{}，[获取配置]耗时：{}ms",projectId,stopWatch.getLastTaskTimeMillis());

            stopWatch.start();
            // readFile gets the document number itself. The directory path is only derived
            // afterwards, from the root directory and the same number.
            readFile(param, documentNumber, swapReportList);
            String documentFilePath = documentNumberPath(sdkRootDirectory, documentNumber);
            stopWatch.stop();
            log.info("办件编码-{}，[读取文件]耗时：{}ms",projectId,stopWatch.getLastTaskTimeMillis());

            stopWatch.start();
            // From this step on, each step adds an ItemLog before testing its status, so a failing
            // step still leaves a log entry for its attempt.
            check(param, documentFilePath, registerInfo, swapReportList, lifeCycleList, itemLogList);
            stopWatch.stop();
            log.info("办件编码-{}，[清点]耗时：{}ms",projectId,stopWatch.getLastTaskTimeMillis());

            stopWatch.start();
            dataAnalyze(param, documentFilePath, codingData, swapReportList);
            stopWatch.stop();
            log.info("办件编码-{}，[数据整理]耗时：{}ms",projectId,stopWatch.getLastTaskTimeMillis());

            stopWatch.start();
            packageFile(param, documentNumber, documentFilePath, registerInfo, swapReportList, lifeCycleList, itemLogList);
            stopWatch.stop();
            log.info("办件编码-{}，[封装]耗时：{}ms",projectId,stopWatch.getLastTaskTimeMillis());

            stopWatch.start();
            validate(param, documentNumber, registerInfo, swapReportList, lifeCycleList, itemLogList);
            stopWatch.stop();
            log.info("办件编码-{}，[检测]耗时：{}ms",projectId,stopWatch.getLastTaskTimeMillis());

            stopWatch.start();
            // The returned SendResult carries the storage id, digest and storage path that
            // buildFinishParam copies into the item data.
            SendResult sendData = send(param, documentFilePath, documentNumber, registerInfo, swapReportList, lifeCycleList, itemLogList);
            stopWatch.stop();
            log.info("办件编码-{}，[发送]耗时：{}ms",projectId,stopWatch.getLastTaskTimeMillis());

            //业务环节处理，发送成功处理
            ProcessFinishHandlingParam finishHandlingParam = buildFinishParam(param, ItemStatusEnum.RECEIVED_SUCCESS.getCode(), sendData,
                    documentNumber, swapReportList, lifeCycleList, itemLogList);
            // Reached only when every step passed. The item status is RECEIVED_SUCCESS, and the
            // caller gets the service's finish-handling result.
            return businessProcessingService.processFinishHandling(finishHandlingParam);

        } catch (ProcessException e){
            ProcessExceptionHandlingParam exceptionParam = buildExceptionParam(e, documentNumber, swapReportList,
                    lifeCycleList, itemLogList);
            return processExceptionHandling(exceptionParam);
        } finally {
            // A step that throws between start and stop leaves the watch running. This stops it on
            // every exit path.
            if(stopWatch.isRunning()){
                stopWatch.stop();
            }
        }
    }


    /**
     * 第三方系统认证
     * @param param
     * @return
     */
    private SystemRegisterInfo authenticate(CollectArchivingParam param) throws ProcessException {
        // Sends only the appId and the access key pair. A null status is not Boolean.FALSE, so it
        // counts as success here and in every later step.
        BusinessProcessResult authResult = businessProcessingService.auth(param.getAppId(), param.getAccessKeyId(), param.getAccessKeySecret());
        if(Boolean.FALSE.equals(authResult.getStatus())){
            // The item status is null, so buildExceptionParam returns before building any item
            // data or report for an authentication failure.
            throw new ProcessException(param, BusinessCodeEnum.AUTH_ERROR.getCode(), ProcessNodeEnum.auth.getName(), null,authResult.getMessage());
        }
        // The service returns untyped data. Serializing it to JSON and parsing it back maps
        // matching fields onto SystemRegisterInfo.
        return JSON.parseObject(JSON.toJSONString(authResult.getData()), SystemRegisterInfo.class);
    }

    /**
     * 验证传入参数
     * @param param
     */
    private void validateParameters(CollectArchivingParam param) throws ProcessException {
        // Adds nothing to the report or life-cycle lists. Like authentication, a failure here
        // throws with a null item status, so the error payload carries only codes, message and
        // credentials.
        BusinessProcessResult checkParamResult =businessProcessingService.checkParams(param);
        if(Boolean.FALSE.equals(checkParamResult.getStatus())){
            throw new ProcessException(param, BusinessCodeEnum.PARAMETER_ERROR.getCode(), ProcessNodeEnum.validateParameters.getName(), null,checkParamResult.getMessage());
        }
    }

    /**
     * 生成编码
     * @param param
     * @return
     */
    private GenerateCodingResult generateCoding(CollectArchivingParam param, List<SwapReportData> swapReportList,
                                                List<LifeCycle> lifeCycleList) throws ProcessException {
        // Unlike authentication, the success data is cast directly, so the service must return a
        // GenerateCodingResult instance for this step.
        BusinessProcessResult generatedCodingResult = businessProcessingService.generateCoding(param);
        if(Boolean.FALSE.equals(generatedCodingResult.getStatus())){
            // The failure is recorded under the CODING node, and the exception carries CODE_FAIL
            // as the item status.
            swapReportList.add(new SwapReportData(LifeCycleEnum.CODING.getNodeName(), "失败", new Date(), generatedCodingResult.getMessage()));
            throw new ProcessException(param, BusinessCodeEnum.GENERATE_CODING_ERROR.getCode(), ProcessNodeEnum.generateCoding.getName(),
                    ItemStatusEnum.CODE_FAIL.getCode(), generatedCodingResult.getMessage());
        }else{
            GenerateCodingResult codingData = (GenerateCodingResult) generatedCodingResult.getData();
            // The life-cycle node and the success report entry are added only on the success
            // branch.
            lifeCycleList.add(new LifeCycle(LifeCycleEnum.CODING.getNodeName(),new Date()));
            swapReportList.add(new SwapReportData(LifeCycleEnum.CODING.getNodeName(), "成功", new Date(), null));
            return codingData;
        }
    }

    /**
     * 获取配置
     * @param param
     * @param swapReportList
     * @throws ProcessException
     */
    private void getConfigurations(CollectArchivingParam param, List<SwapReportData> swapReportList) throws ProcessException {
        //获取配置
        GetConfigInfoParam configParma = GetConfigInfoParam.builder().appId(param.getAppId()).taskType(param.getTaskType())
                .accessKeyId(param.getAccessKeyId()).accessKeySecret(param.getAccessKeySecret())
                .mainItemCode(param.getMainItemCode()).subItemCode(param.getSubItemCode())
                .businessItemCode(param.getBusinessItemCode()).build();
        // A failure here is reported under the CHECK node with CLEAN_FAIL, the same node and
        // status as a file-reading failure. A success adds nothing to any list.
        BusinessProcessResult configResult = businessProcessingService.getConfig(configParma);
        if(Boolean.FALSE.equals(configResult.getStatus())){
            swapReportList.add(new SwapReportData(LifeCycleEnum.CHECK.getNodeName(), "失败", new Date(), configResult.getMessage()));
            throw new ProcessException(param, BusinessCodeEnum.LOAD_CONFIG_ERROR.getCode(), ProcessNodeEnum.getConfig.getName(),
                    ItemStatusEnum.CLEAN_FAIL.getCode(), configResult.getMessage());
        }
    }

    /**
     * 读取文件
     * @param param
     * @param documentNumber
     * @param swapReportList
     * @throws ProcessException
     */
    private void readFile(CollectArchivingParam param, String documentNumber, List<SwapReportData> swapReportList) throws ProcessException {
        // Passes the caller's archive files and both root directories, plus the newly generated
        // document number.
        ReadFileParam readFileParam = ReadFileParam.builder().archiveFiles(param.getArchiveFiles())
                .electronicRootDirectory(param.getElectronicRootDirectory())
                .sdkRootDirectory(param.getSdkRootDirectory())
                .documentNumber(documentNumber).build();
        BusinessProcessResult readFileResult = businessProcessingService.readFile(readFileParam);
        if(Boolean.FALSE.equals(readFileResult.getStatus())){
            // Also reported under the CHECK node with CLEAN_FAIL, so report entries alone do not
            // tell a read failure from a configuration failure.
            swapReportList.add(new SwapReportData(LifeCycleEnum.CHECK.getNodeName(), "失败", new Date(),readFileResult.getMessage()));
            throw new ProcessException(param, BusinessCodeEnum.READ_FILE_ERROR.getCode(), ProcessNodeEnum.readFile.getName(),
                    ItemStatusEnum.CLEAN_FAIL.getCode(), readFileResult.getMessage());
        }
    }

    /**
     * 清点检测
     * @param param
     * @param documentFilePath
     * @param registerInfo
     * @param swapReportList
     * @param lifeCycleList
     * @param itemLogList
     * @throws ProcessException
     */
    private void check(CollectArchivingParam param, String documentFilePath, SystemRegisterInfo registerInfo, List<SwapReportData> swapReportList,
                       List<LifeCycle> lifeCycleList, List<ItemLog> itemLogList) throws ProcessException {
        // BeanUtil copies every same-named property of the request onto CheckParam. The directory
        // path is then set explicitly, because the request has no such property.
        CheckParam checkParam = new CheckParam();
        BeanUtil.copyProperties(param,checkParam);
        checkParam.setDocumentFilePath(documentFilePath);
        BusinessProcessResult checkResult =businessProcessingService.check(checkParam);
        TaskArchiveCheckResult result = null;

        // Added before the status test, so both a passing and a failing check leave one CHECK log
        // entry.
        itemLogList.add(new ItemLog(new Date(),LifeCycleEnum.CHECK.getNodeName(),registerInfo.getUserName(),registerInfo.getUnitCode(),null));
        if(Boolean.FALSE.equals(checkResult.getStatus())) {
            Object checkResultData = checkResult.getData();
            // With failure detail, the detail is parsed into TaskArchiveCheckResult. Without it, a
            // placeholder result with CLEAN_FAIL stands in, so the error-code choice below always
            // has a status to compare.
            if(Objects.nonNull(checkResultData)){
                result = JSON.parseObject(JSON.toJSONString(checkResult.getData()), TaskArchiveCheckResult.class);
            }else{
                result = new TaskArchiveCheckResult();
                result.setStatus(ItemStatusEnum.CLEAN_FAIL.getCode());
            }
            // The report message is the service's own message, not a fixed label, on both branches
            // of this step.
            swapReportList.add(new SwapReportData(LifeCycleEnum.CHECK.getNodeName(), checkResult.getMessage(), new Date(), result));
            //依据检查结果返回错误码
            String checkCode = Objects.equals(result.getStatus(), ItemStatusEnum.CLEAN_FAIL.getCode()) ? BusinessCodeEnum.CHECK_ERROR.getCode() : BusinessCodeEnum.CHECK_NO_PASS.getCode();
            throw new ProcessException(param, checkCode, ProcessNodeEnum.check.getName(), result.getStatus(),
                    checkResult.getMessage(), result);
        }else{
            // Only the success branch adds the CHECK life-cycle node, with the parsed check result
            // attached to the report entry.
            result = JSON.parseObject(JSON.toJSONString(checkResult.getData()), TaskArchiveCheckResult.class);
            lifeCycleList.add(new LifeCycle(LifeCycleEnum.CHECK.getNodeName(),new Date()));
            swapReportList.add(new SwapReportData(LifeCycleEnum.CHECK.getNodeName(), checkResult.getMessage(), new Date(), result));
        }
    }

    /**
     * 数据整理
     * @param param
     * @param documentFilePath
     * @param codingData
     * @param swapReportList
     * @throws ProcessException
     */
    private void dataAnalyze(CollectArchivingParam param, String documentFilePath, GenerateCodingResult codingData, List<SwapReportData> swapReportList) throws ProcessException {
        // Collects everything the analysis needs: the request itself, the document directory, the
        // archive configuration, the base-info list for this appId and the common field data.
        DataAnalyzeParam dataAnalyzeParam = new DataAnalyzeParam();
        dataAnalyzeParam.setDocumentFilePath(documentFilePath);
        dataAnalyzeParam.setCollectArchivingParam(param);

        // The archive configuration key is built from the task type and the main, sub and business
        // item codes, so requests that differ in any of these read different entries.
        String archiveConfigKey = CacheKeyConstant.buildCacheArchiveConfigKey(param.getTaskType(), param.getMainItemCode(), param.getSubItemCode(), param.getBusinessItemCode());
        // An absent entry is read through the same JSON round trip. fillCommonFiledData reads
        // fields from the parsed configuration without a null check, so this entry must be
        // present.
        TaskArchiveConfigData taskArchiveConfig = JSON.parseObject(JSON.toJSONString(configCache.getIfPresent(archiveConfigKey)), TaskArchiveConfigData.class);
        dataAnalyzeParam.setTaskArchiveConfigData(taskArchiveConfig);

        // This key is built from the appId alone, not through a CacheKeyConstant builder.
        String baseInfoKey = CacheKeyConstant.CACHE_BASE_INFO_KEY + param.getAppId();
        // Parsed as a list of BaseInfoXmlData and passed on without further checks.
        List<BaseInfoXmlData> baseInfoXmlData = JSON.parseArray(JSON.toJSONString(configCache.getIfPresent(baseInfoKey)), BaseInfoXmlData.class);
        dataAnalyzeParam.setBaseInfoXmlData(baseInfoXmlData);

        //赋码信息+配置信息（保存期限）
        dataAnalyzeParam.setCommonFiledData(fillCommonFiledData(param, codingData, taskArchiveConfig, param.getDepartmentName()));

        // Runs after check, so it works on the directory that check passed.
        BusinessProcessResult dataAnalyzeResult = businessProcessingService.dataAnalyze(dataAnalyzeParam);
        if(Boolean.FALSE.equals(dataAnalyzeResult.getStatus())){
            // Recorded under the PACKAGE node with PACK_FAIL, the same pairing packageFile uses
            // for its own failures.
            swapReportList.add(new SwapReportData(LifeCycleEnum.PACKAGE.getNodeName(), "失败", new Date(), dataAnalyzeResult.getMessage()));
            throw new ProcessException(param, BusinessCodeEnum.DATA_ANALYZE.getCode(), ProcessNodeEnum.dataAnalyze.getName(),
                    ItemStatusEnum.PACK_FAIL.getCode(), dataAnalyzeResult.getMessage());
        }
    }

    /**
     * 封转归档包
     * @param param
     * @param documentNumber
     * @param documentFilePath
     * @param registerInfo
     * @param swapReportList
     * @param lifeCycleList
     * @param itemLogList
     * @throws ProcessException
     */
    private void packageFile(CollectArchivingParam param, String documentNumber, String documentFilePath, SystemRegisterInfo registerInfo,
                             List<SwapReportData> swapReportList, List<LifeCycle> lifeCycleList, List<ItemLog> itemLogList) throws ProcessException {
        // Only the directory path and document number are passed. Everything else the packager
        // needs must already be in the directory from earlier steps.
        PackageFileParam packageFileParam = new PackageFileParam();
        packageFileParam.setDocumentFilePath(documentFilePath);
        packageFileParam.setDocumentNumber(documentNumber);
        BusinessProcessResult packageFileResult =businessProcessingService.packageFile(packageFileParam);
        // Logged before the status test, so the PACKAGE attempt is recorded whether or not it
        // succeeds.
        itemLogList.add(new ItemLog(new Date(), LifeCycleEnum.PACKAGE.getNodeName(), registerInfo.getUserName(),
                registerInfo.getUnitCode(), null));
        if(Boolean.FALSE.equals(packageFileResult.getStatus())){
            swapReportList.add(new SwapReportData(LifeCycleEnum.PACKAGE.getNodeName(), "失败", new Date(),packageFileResult.getMessage()));
            throw new ProcessException(param, BusinessCodeEnum.PACKAGE_ERROR.getCode(), ProcessNodeEnum.packageFile.getName(),
                    ItemStatusEnum.PACK_FAIL.getCode(), packageFileResult.getMessage());
        }else{
            lifeCycleList.add(new LifeCycle(LifeCycleEnum.PACKAGE.getNodeName(),new Date()));
            swapReportList.add(new SwapReportData(LifeCycleEnum.PACKAGE.getNodeName(), "成功", new Date(), null));
        }
    }

    /**
     * Checks the built package. Unlike the other steps, a failure rethrows the service's own code,
     * not a fixed BusinessCodeEnum code. The service's detail data is attached to the report entry
     * and the exception on both branches.
     */
    private void validate(CollectArchivingParam param, String documentNumber, SystemRegisterInfo registerInfo, List<SwapReportData> swapReportList,
                          List<LifeCycle> lifeCycleList, List<ItemLog> itemLogList) throws ProcessException {
        ValidatorParam validatorParam = ValidatorParam.builder().accessKeyId(param.getAccessKeyId())
                .accessKeySecret(param.getAccessKeySecret()).documentNumber(documentNumber)
                .sdkRootDirectory(param.getSdkRootDirectory())
                .appId(param.getAppId()).build();
        BusinessProcessResult validateResult =businessProcessingService.validate(validatorParam);
        Object validatorDetailReportObj = validateResult.getData();
        itemLogList.add(new ItemLog(new Date(), LifeCycleEnum.VALIDATE.getNodeName(), registerInfo.getUserName(),
                registerInfo.getUnitCode(), null));
        if(Boolean.FALSE.equals(validateResult.getStatus())){
            //获取检测枚举错误码
            BusinessCodeEnum validatorErrorCode = BusinessCodeEnum.getEnumByCode(validateResult.getCode());
            // Example: a returned code that maps to VALIDATE_ERROR gives PACK_DETECT_FAIL and the
            // failure label. Any other code, including one that maps to no enum, gives
            // PACK_DETECT_NOT_OK and the label for a failed quality check.
            ItemStatusEnum validatorItemStatusEnum = Objects.equals(validatorErrorCode, BusinessCodeEnum.VALIDATE_ERROR) ? ItemStatusEnum.PACK_DETECT_FAIL : ItemStatusEnum.PACK_DETECT_NOT_OK;
            String reportMsg = Objects.equals(ItemStatusEnum.PACK_DETECT_FAIL, validatorItemStatusEnum) ? "失败" : "不合格";
            //根据状态决定报告结果
            swapReportList.add(new SwapReportData(LifeCycleEnum.VALIDATE.getNodeName(), reportMsg, new Date(),validatorDetailReportObj));
            throw new ProcessException(param, validateResult.getCode(), ProcessNodeEnum.validate.getName(),
                    validatorItemStatusEnum.getCode(), validateResult.getMessage(),validatorDetailReportObj);
        }else{
            // On success the VALIDATE node is added and the detail report is kept in the success
            // entry.
            lifeCycleList.add(new LifeCycle(LifeCycleEnum.VALIDATE.getNodeName(),new Date()));
            swapReportList.add(new SwapReportData(LifeCycleEnum.VALIDATE.getNodeName(), "成功", new Date(), validatorDetailReportObj));
        }
    }

    /**
     * 发送
     * @param param
     * @param documentFilePath
     * @param documentNumber
     * @param registerInfo
     * @param swapReportList
     * @param lifeCycleList
     * @param itemLogList
     * @throws ProcessException
     */
    private SendResult send(CollectArchivingParam param, String documentFilePath, String documentNumber,
                       SystemRegisterInfo registerInfo, List<SwapReportData> swapReportList,
                       List<LifeCycle> lifeCycleList, List<ItemLog> itemLogList) throws ProcessException {
        // The zip path is the document directory, the separator and the document number plus
        // ".zip". For example, directory "/sdk/D1" and number "D1" give "/sdk/D1/D1.zip", the same
        // rule buildExceptionParam and buildFinishParam use.
        SendParam sendParam = SendParam.builder().appId(param.getAppId())
                .accessKeyId(param.getAccessKeyId())
                .accessKeySecret(param.getAccessKeySecret())
                .documentZipPath(documentFilePath + File.separator + documentNumber + ".zip")
                .documentFilePath(documentFilePath)
                .build();
        BusinessProcessResult sendResult =businessProcessingService.send(sendParam);
        itemLogList.add(new ItemLog(new Date(), LifeCycleEnum.SEND.getNodeName(), registerInfo.getUserName(),
                registerInfo.getUnitCode(), null));
        // A send failure carries RECEIVED_FAIL as the item status, so the error handler sees a
        // package that was built and validated but not received.
        if(Boolean.FALSE.equals(sendResult.getStatus())){
            swapReportList.add(new SwapReportData(LifeCycleEnum.SEND.getNodeName(), "失败", new Date(),sendResult.getMessage()));
            throw new ProcessException(param, BusinessCodeEnum.SEND_ERROR.getCode(), ProcessNodeEnum.send.getName(),
                    ItemStatusEnum.RECEIVED_FAIL.getCode(), sendResult.getMessage());
        }else{
            // Cast directly, so the service must return a SendResult instance. buildFinishParam
            // then reads the storage id, digest and path from it.
            SendResult sendData = (SendResult)sendResult.getData();
            lifeCycleList.add(new LifeCycle(LifeCycleEnum.SEND.getNodeName(),new Date()));
            swapReportList.add(new SwapReportData(LifeCycleEnum.SEND.getNodeName(), "成功", new Date(), null));
            return sendData;
        }
    }


    /**
     * First copies the same-named properties of the coding result. It then sets the department
     * code, security class, secrecy and retention periods and service type from the archive
     * configuration, the task name from the cached check parameters and the system description
     * from the cached registration. Fields set later win over copied ones of the same name.
     */
    private CommonFiledData fillCommonFiledData(CollectArchivingParam param, GenerateCodingResult codingData, TaskArchiveConfigData taskArchiveConfig, String departmentName){
        CommonFiledData commonFiledData = new CommonFiledData();
        BeanUtil.copyProperties(codingData, commonFiledData);
        commonFiledData.setDepartmentCode(param.getDepartmentCode());
        // Dereferenced without a null check, so dataAnalyze must find the archive configuration in
        // the cache.
        commonFiledData.setSecurityClassification(taskArchiveConfig.getSecurityClass());
        commonFiledData.setSecrecyPeriod(taskArchiveConfig.getSecrecyPeriod());
        commonFiledData.setRetentionPeriod(taskArchiveConfig.getRetentionPeriod());

        commonFiledData.setServiceType(taskArchiveConfig.getServiceType());

        // Uses the same four-part key shape as the archive configuration key, but through the
        // check-parameter key builder.
        String checkParamKey = CacheKeyConstant.buildCacheCheckParamKey(param.getTaskType(), param.getMainItemCode(), param.getSubItemCode(), param.getBusinessItemCode());
        CheckParamInfo checkParamInfo = JSON.parseObject(JSON.toJSONString(configCache.getIfPresent(checkParamKey)), CheckParamInfo.class);
        commonFiledData.setTaskName(checkParamInfo.getTaskName());

        commonFiledData.setDepartmentName(departmentName);

        // The registration comes from the auth cache, not from the registerInfo returned by
        // authenticate, and must be present under AUTH_KEY plus the appId.
        SystemRegisterInfo registerInfo = JSON.parseObject(JSON.toJSONString(authCache.getIfPresent(CacheKeyConstant.AUTH_KEY + param.getAppId())), SystemRegisterInfo.class);
        commonFiledData.setInformationSystemDescription(registerInfo.getSystemName());

        return commonFiledData;
    }



    /**
     * Builds the error payload from the exception and the shared lists. Only steps that set an
     * item status get item data, a swap log and a serialized report.
     */
    private ProcessExceptionHandlingParam buildExceptionParam(ProcessException exception, String documentNumber, List<SwapReportData> swapReportList,
                                                              List<LifeCycle> lifeCycleList, List<ItemLog> itemLogList){
        ProcessExceptionHandlingParam exceptionHandlingParam = new ProcessExceptionHandlingParam();
        exceptionHandlingParam.setErrorCode(exception.getCode());
        exceptionHandlingParam.setErrorMsg(exception.getMessage());

        // Credentials come from the request stored in the exception, not from an outer variable.
        CollectArchivingParam param = exception.getParam();
        exceptionHandlingParam.setAppId(param.getAppId());
        exceptionHandlingParam.setAccessKeyId(param.getAccessKeyId());
        exceptionHandlingParam.setAccessKeySecret(param.getAccessKeySecret());
        String sdkRootDirectory = param.getSdkRootDirectory();
        // A request rejected for lacking the basic info or its project id reaches here without them.
        String projectId = Objects.isNull(param.getProcessingBasicInfo()) ? null : param.getProcessingBasicInfo().getString(CommonConstant.PROJECT_ID);

        // Holds the detail attached by check or validate. Other steps throw without detail.
        exceptionHandlingParam.setErrorData(exception.getResultData());

        // Paths are set only when coding succeeded. A failure during authentication, parameter
        // checking or coding leaves documentNumber empty, so no paths are set.
        if(StringUtils.isNotBlank(documentNumber)){
            String documentFilePath = documentNumberPath(sdkRootDirectory, documentNumber);
            exceptionHandlingParam.setDocumentFilePath(documentFilePath);
            exceptionHandlingParam.setDocumentZipPath(documentFilePath + File.separator + documentNumber + ".zip");
        }

        Integer itemStatus = exception.getItemStatus();
        // Authentication and parameter-check failures pass a null item status and stop here with
        // just codes, message, credentials and any error data.
        if(Objects.isNull(itemStatus)){
            //认证、校验错误的没有item状态
            return exceptionHandlingParam;
        }

        SysItemData sysItemData = new SysItemData();
        sysItemData.setStatus(itemStatus);//状态
        sysItemData.setCycleList(lifeCycleList);
        sysItemData.setProjectId(projectId);

        ItemSwapLog swapLog = new ItemSwapLog();//日志
        swapLog.setIpAddress(IPUtil.localIpAddress());
        // The operation content is the step name stored in the exception. The result text is the
        // description looked up for the exception code.
        swapLog.setOperateContent(exception.getStepName());//当前步骤
        swapLog.setOperateResult(BusinessCodeEnum.getDescription(exception.getCode()));
        swapLog.setOperateTime(new Date());
        sysItemData.setSwapLog(swapLog);

        ItemSwapReport swapReport = new ItemSwapReport();//报告
        // A final status entry, named after the item status, is appended to the shared list before
        // it is serialized. The stored report therefore ends with the outcome after the last
        // step's entry.
        swapReportList.add(new SwapReportData("账本状态", ItemStatusEnum.getName(itemStatus), new Date(), null));
        swapReport.setReportData(JSON.toJSONString(swapReportList));
        sysItemData.setSwapReport(swapReport);


        // The list holds one entry per step reached from check onward, including the failing step,
        // because each of those steps logs before testing status.
        sysItemData.setItemLogList(itemLogList);//日志列表
        exceptionHandlingParam.setSysItemData(sysItemData);
        return exceptionHandlingParam;
    }

    /**
     * Unlike the error path, the project id is read with get and toString without a null check, so
     * a successful run needs processing basic info containing the project id.
     */
    private ProcessFinishHandlingParam buildFinishParam(CollectArchivingParam param, Integer itemStatus, SendResult sendData,
                                                     String documentNumber, List<SwapReportData> swapReportList,
                                                     List<LifeCycle> lifeCycleList, List<ItemLog> itemLogList){
        ProcessFinishHandlingParam finishParam = new ProcessFinishHandlingParam();
        finishParam.setAppId(param.getAppId());
        finishParam.setAccessKeyId(param.getAccessKeyId());
        finishParam.setAccessKeySecret(param.getAccessKeySecret());
        String sdkRootDirectory = param.getSdkRootDirectory();
        String projectId = param.getProcessingBasicInfo().get(CommonConstant.PROJECT_ID).toString();

        // Always true in practice, because reaching this builder means coding succeeded. It keeps
        // the path rule identical to the error builder.
        if(StringUtils.isNotBlank(documentNumber)){
            String documentFilePath = documentNumberPath(sdkRootDirectory, documentNumber);
            finishParam.setDocumentFilePath(documentFilePath);
            finishParam.setDocumentZipPath(documentFilePath + File.separator + documentNumber + ".zip");
        }

        SysItemData sysItemData = new SysItemData();
        sysItemData.setStatus(itemStatus);
        // Storage id, digest and storage path come straight from the send result and are stored
        // only on success.
        sysItemData.setOssId(sendData.getOssId());
        sysItemData.setSm3(sendData.getDigest());
        sysItemData.setStoragePath(sendData.getStoragePath());
        sysItemData.setCycleList(lifeCycleList);
        sysItemData.setProjectId(projectId);

        ItemSwapLog swapLog = new ItemSwapLog();
        swapLog.setIpAddress(IPUtil.localIpAddress());
        // The swap log names the SEND node with a fixed success label, because this builder runs
        // only after the last step passed.
        swapLog.setOperateContent(LifeCycleEnum.SEND.getNodeName());
        swapLog.setOperateResult("成功");
        swapLog.setOperateTime(new Date());
        sysItemData.setSwapLog(swapLog);

        ItemSwapReport swapReport = new ItemSwapReport();
        // The final status entry is named from RECEIVED_SUCCESS, which collateArchive passes as
        // itemStatus.
        swapReportList.add(new SwapReportData("账本状态", ItemStatusEnum.getName(itemStatus), new Date(), null));
        swapReport.setReportData(JSON.toJSONString(swapReportList));
        sysItemData.setSwapReport(swapReport);

        sysItemData.setItemLogList(itemLogList);
        finishParam.setSysItemData(sysItemData);
        return finishParam;
    }



    /**
     * Joins the root directory and document number with exactly one separator. For example,
     * "/data/sdk/" and "D1" give "/data/sdk/D1", and "/data/sdk" gives the same after a separator
     * is inserted. A null root directory fails at endsWith.
     */
    private String documentNumberPath(String sdkRootDirectory, String documentNumber){
        String documentNumberPath = sdkRootDirectory + documentNumber;
        if(!sdkRootDirectory.endsWith(File.separator)){
            documentNumberPath = sdkRootDirectory + File.separator + documentNumber;
        }
        return documentNumberPath;
    }

    /**
     * Gives the error payload back to the service and returns its result, so failures reach the
     * caller as a ResultData rather than an exception.
     */
    private ResultData processExceptionHandling(ProcessExceptionHandlingParam param) {
        return businessProcessingService.processExceptionHandling(param);
    }


}
