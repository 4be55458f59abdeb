/*
 * Runs the four-nature check (authenticity, completeness, availability, safety, plus custom items)
 * offline over a set of package paths and reports the outcome. startValidator is the entry point.
 * It calls startValidateCheck, which builds a context from the paths and ValidatorInfo under a
 * class lock, parses the check XML and hands both to the shared CheckService. The first
 * CheckResult is then folded into a OneCheckArchiveReportDTO grouped by nature, and startValidator
 * maps that report, or its absence, to a BusinessProcessResult.
 */
package cn.rensatro.swap.sdk.validator.client;

import cn.rensatro.swap.sdk.enums.BusinessCodeEnum;
import cn.rensatro.swap.sdk.enums.ItemStatusEnum;
import cn.rensatro.swap.sdk.response.BusinessProcessResult;
import cn.rensatro.swap.sdk.response.ValidatorInfo;
import cn.rensatro.swap.sdk.validator.common.bo.FileHolderContext;
import cn.rensatro.swap.sdk.validator.common.bo.Tuple3;
import cn.rensatro.swap.sdk.validator.common.check.CheckParser;
import cn.rensatro.swap.sdk.validator.common.check.CheckService;
import cn.rensatro.swap.sdk.validator.common.check.CheckServiceImpl;
import cn.rensatro.swap.sdk.validator.common.check.constant.CheckItem;
import cn.rensatro.swap.sdk.validator.common.dto.OneCheckArchiveReportDTO;
import cn.rensatro.swap.sdk.validator.common.dto.ResponseResult;
import cn.rensatro.swap.sdk.validator.common.dto.ResultInfoDTO;
import cn.rensatro.swap.sdk.validator.common.dto.ValidatorCheckResultDTO;
import cn.rensatro.swap.sdk.validator.common.dto.ValidatorResponseDTO;
import cn.rensatro.swap.sdk.validator.common.dto.ValidatorRuleDTO;
import cn.rensatro.swap.sdk.validator.common.pojo.CheckFailInfo;
import cn.rensatro.swap.sdk.validator.common.pojo.CheckResult;
import cn.rensatro.swap.sdk.validator.common.pojo.ItemCheckResult;
import cn.rensatro.swap.sdk.validator.common.utils.ArchivalId2Path;
import cn.rensatro.swap.sdk.validator.common.utils.DateUtils;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.StrUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 
* @nature:  四性检测执行类
*/ 

public  class Validator{

    /**
     * Volatile so the unlocked read in getInstance sees a fully constructed instance once another
     * thread has published it.
     */
    private volatile static Validator INSTANCE=null;

    /**
     * Throws if an instance already exists, so a second construction attempt, for example through
     * reflection, fails instead of creating another singleton.
     */
    private Validator(){
        if (INSTANCE != null){
            throw new IllegalStateException("Already instantiated");
        }
    }

    /**
     * double check
     */
    public static Validator getInstance(){
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from each creating one. The lock is CheckServiceImpl.class,
        // shared with any other code synchronizing on that class.
        if(INSTANCE==null){
            synchronized (CheckServiceImpl.class){
                if(INSTANCE==null){
                    INSTANCE=new Validator();
                }
            }
        }
        return INSTANCE;
    }

    private static Logger logger = LoggerFactory.getLogger(Validator.class);

    private ConcurrentHashMap<String, List<ArchivalId2Path>> checkPathCache = new ConcurrentHashMap<>();
    ScheduledExecutorService schedule = Executors.newScheduledThreadPool(2);
    private CheckService checkService = CheckServiceImpl.getInstance();
    ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * An exception escaping startValidateCheck or a null report gives VALIDATE_ERROR. A report
     * whose success is exactly Boolean.TRUE gives a successful result. Anything else, including a
     * null success flag, gives VALIDATE_NO_PASS, and the report is attached in these last two
     * cases.
     */
    public BusinessProcessResult startValidator(List<String> checkPaths, ValidatorInfo validatorInfo, String checkUserName, String checkSystem, String recordNum) {

        OneCheckArchiveReportDTO oneCheckArchiveReportDTO = null;

        try {
            oneCheckArchiveReportDTO = startValidateCheck(checkPaths, validatorInfo, checkUserName, checkSystem, recordNum);
        } catch (Exception e) {
            // The exception message replaces the default text only when non-blank and at most 20
            // characters: a 12-character message passes through, while a 45-character or null one
            // falls back to the PACK_DETECT_FAIL name.
            String msg =ItemStatusEnum.PACK_DETECT_FAIL.getName();
            if (StrUtil.isNotBlank(e.getMessage()) && e.getMessage().length() <= 20) {
                msg = e.getMessage();
            }
            return new BusinessProcessResult(false, BusinessCodeEnum.VALIDATE_ERROR.getCode(), msg);
        }
        if (Objects.isNull(oneCheckArchiveReportDTO)) {
            return new BusinessProcessResult(false, BusinessCodeEnum.VALIDATE_ERROR.getCode(), ItemStatusEnum.PACK_DETECT_FAIL.getName());
        }
        if(Objects.equals(oneCheckArchiveReportDTO.getSuccess(),Boolean.TRUE)){
            return new BusinessProcessResult(true, null, ItemStatusEnum.PACK_DETECT_OK.getName(), oneCheckArchiveReportDTO);
        }else{
            return new BusinessProcessResult(false, BusinessCodeEnum.VALIDATE_NO_PASS.getCode(), ItemStatusEnum.PACK_DETECT_NOT_OK.getName(), oneCheckArchiveReportDTO);
        }
    }

    /**
     * Scans the first response's report lists in a fixed order (authenticity, completeness,
     * availability, safety, custom), drops blank ids and returns the first one found. It returns
     * null for a null result, no responses, or no non-blank id.
     */
    private String fetchArchiveId(ResponseResult validatorResponseResult) {
        if (Objects.isNull(validatorResponseResult)) {
            return null;
        }
        List<ValidatorResponseDTO> responseResults = validatorResponseResult.getResponseResults();
        if (CollUtil.isEmpty(responseResults)) {
            return null;
        }
        OneCheckArchiveReportDTO oneCheckArchiveReportDTO = responseResults.get(0).getOneCheckArchiveReportDTO();
        List<String> archiveIdList = new ArrayList<>();
        if (CollUtil.isNotEmpty(oneCheckArchiveReportDTO.getAuthenticityList())) {
            List<String> archiveIdListTemp = oneCheckArchiveReportDTO.getAuthenticityList().stream().map(ResultInfoDTO::getArchiveId).filter(CharSequenceUtil::isNotBlank).collect(Collectors.toList());
            archiveIdList.addAll(archiveIdListTemp);
        }
        if (CollUtil.isNotEmpty(oneCheckArchiveReportDTO.getCompletenessList())) {
            List<String> archiveIdListTemp = oneCheckArchiveReportDTO.getCompletenessList().stream().map(ResultInfoDTO::getArchiveId).filter(CharSequenceUtil::isNotBlank).collect(Collectors.toList());
            archiveIdList.addAll(archiveIdListTemp);
        }
        if (CollUtil.isNotEmpty(oneCheckArchiveReportDTO.getAvailabilityList())) {
            List<String> archiveIdListTemp = oneCheckArchiveReportDTO.getAvailabilityList().stream().map(ResultInfoDTO::getArchiveId).filter(CharSequenceUtil::isNotBlank).collect(Collectors.toList());
            archiveIdList.addAll(archiveIdListTemp);
        }
        if (CollUtil.isNotEmpty(oneCheckArchiveReportDTO.getSafetyList())) {
            List<String> archiveIdListTemp = oneCheckArchiveReportDTO.getSafetyList().stream().map(ResultInfoDTO::getArchiveId).filter(CharSequenceUtil::isNotBlank).collect(Collectors.toList());
            archiveIdList.addAll(archiveIdListTemp);
        }
        if (CollUtil.isNotEmpty(oneCheckArchiveReportDTO.getCustomList())) {
            List<String> archiveIdListTemp = oneCheckArchiveReportDTO.getCustomList().stream().map(ResultInfoDTO::getArchiveId).filter(CharSequenceUtil::isNotBlank).collect(Collectors.toList());
            archiveIdList.addAll(archiveIdListTemp);
        }
        if (CollUtil.isEmpty(archiveIdList)) {
            return null;
        }

        return archiveIdList.get(0);
    }

    //开始四性检测，指定四性检测路径
    private OneCheckArchiveReportDTO startValidateCheck(List<String> checkPaths, ValidatorInfo validatorInfo, String checkUserName, String checkSystem, String recordNum) {
        // A null or empty path list ends the run with null, which startValidator reports as
        // VALIDATE_ERROR.
        if (CollUtil.isEmpty(checkPaths)) {
            logger.info("四性检测，检测数据中的路径(checkPaths)为空!!");
            return null;
        }
        //创建包和路径的映射
        List<ArchivalId2Path> archivalId2Paths = ArchivalId2Path.create(checkPaths);
        Tuple3<ValidatorCheckResultDTO, ValidatorRuleDTO, FileHolderContext> tuple = null;
        //加锁构建检测上下文
        synchronized (Validator.class) {
            // Context creation is serialized across callers by the Validator.class lock, while
            // parsing and checking below run outside it. Exceptions from here or from
            // ArchivalId2Path.create are not caught in this method and reach startValidator's
            // catch.
            tuple = buildOffLineTuple(checkPaths, archivalId2Paths, recordNum, validatorInfo);
        }
        try {
            //解析四性xml，里面检测所需要的操作步骤，类似map
            CheckParser checkParser = new CheckParser(tuple.getT2().getCheckXml());
            FileHolderContext fileHolderContext = tuple.getT3();
            //开始检测，返回检测结果
            List<CheckResult> checkResultList = checkService.processOffLine(checkParser, fileHolderContext);
            // Any exception from parsing, checking or report building becomes null, so the caller
            // sees it the same as an empty result.
            return buildOffLineValidatorResult(checkResultList, checkUserName, checkSystem);
        } catch (Exception e) {
            return null;
        }

    }


    /**
     * 四性离线检测创建上下文
     *
     * @param checkPaths
     * @param archivalId2Paths
     * @return
     */
    public Tuple3<ValidatorCheckResultDTO, ValidatorRuleDTO, FileHolderContext> buildOffLineTuple(List<String> checkPaths, List<ArchivalId2Path> archivalId2Paths, String recordNum, ValidatorInfo validatorInfo) {
        // The result DTO is returned empty. The rule DTO carries the check and mapping XML
        // straight from validatorInfo, and the context receives the paths, their archive mapping,
        // the record number and validatorInfo.
        ValidatorCheckResultDTO validatorCheckResultDTO = new ValidatorCheckResultDTO();
        ValidatorRuleDTO validatorRuleDTO = new ValidatorRuleDTO();
        validatorRuleDTO.setCheckXml(validatorInfo.getCheckXml());
        validatorRuleDTO.setMappingXml(validatorInfo.getMappingXml());
        FileHolderContext context = FileHolderContext.create(checkPaths, archivalId2Paths, recordNum, validatorInfo);

        return new Tuple3<>(validatorCheckResultDTO, validatorRuleDTO, context);
    }

    private OneCheckArchiveReportDTO buildOffLineValidatorResult(List<CheckResult> checkResultList, String checkUserName, String checkSystem) {

        // Only the first CheckResult is read; any further ones are ignored.
        if (CollUtil.isEmpty(checkResultList)) {
            return null;
        }
        OneCheckArchiveReportDTO result = new OneCheckArchiveReportDTO();
        CheckResult checkResultItem = checkResultList.get(0);

        List<ResultInfoDTO> authenticityList = new ArrayList<>();
        List<ResultInfoDTO> completenessList = new ArrayList<>();
        List<ResultInfoDTO> availabilityList = new ArrayList<>();
        List<ResultInfoDTO> safetyList = new ArrayList<>();
        List<ResultInfoDTO> customList = new ArrayList<>();

        // The lists are attached before being filled, so items added in the loop appear in the
        // returned report, and a nature with no items leaves an empty list, not null.
        result.setAuthenticityList(authenticityList);
        result.setCompletenessList(completenessList);
        result.setAvailabilityList(availabilityList);
        result.setSafetyList(safetyList);
        result.setCustomList(customList);

        Long startValidateTime = null;
        Long endValidateTime = null;

        List<ItemCheckResult> itemCheckResultList = checkResultItem.getItemCheckResults();
        for (ItemCheckResult itemCheckResult : itemCheckResultList) {

            Long startTimeItemCheck = itemCheckResult.getStartTime();
            Long endTimeItemCheck = itemCheckResult.getEndTime();
            // The window is the earliest start and latest end over items with both times set:
            // items spanning 100–150 and 90–200 give 90 to 200.
            if (Objects.nonNull(startTimeItemCheck) && Objects.nonNull(endTimeItemCheck)) {
                if (Objects.isNull(startValidateTime) || startValidateTime > startTimeItemCheck) {
                    startValidateTime = startTimeItemCheck;
                }
                if (Objects.isNull(endValidateTime) || endValidateTime < endTimeItemCheck) {
                    endValidateTime = endTimeItemCheck;
                }
            }

            String itemCode = itemCheckResult.getItemCode();
            CheckItem checkItem = CheckItem.getCheckItem(itemCode);
            // Unknown codes are logged and left out of the lists, but their times have already
            // widened the window and their pass flag still counts toward overall success.
            if (Objects.isNull(checkItem)) {
                logger.warn("获取检测项失败，code: {}", itemCode);
                continue;
            }
            List<CheckFailInfo> infos = itemCheckResult.getInfos();
            // Only each fail info's message is kept; the item's infos list must not be null.
            List<String> errorMessageList = infos.stream().map(CheckFailInfo::getMsg).collect(Collectors.toList());
            ResultInfoDTO resultInfoDTO = new ResultInfoDTO();
            resultInfoDTO.setSuccess(itemCheckResult.getPass());
            resultInfoDTO.setValidatorType(checkItem.getNature());
            resultInfoDTO.setCheckItem(checkItem.getName());
            resultInfoDTO.setOrder(checkItem.getNum());
            resultInfoDTO.setErrorMessageList(errorMessageList);
            switch (checkItem.getNatureN()) {
                case REAL:
                    authenticityList.add(resultInfoDTO);
                    break;
                case SAFE:
                    safetyList.add(resultInfoDTO);
                    break;
                case COMPLETE:
                    completenessList.add(resultInfoDTO);
                    break;
                case AVAILABLE:
                    availabilityList.add(resultInfoDTO);
                    break;
                case CUSTOM:
                    customList.add(resultInfoDTO);
                    break;
                default:
                    break;
            }
            // The summary fields are overwritten on each item reaching this point. The values left
            // after the loop come from the last non-skipped item, using the window as accumulated
            // up to it. An empty item list, or one with only unknown codes, leaves them unset.
            String startValidatorTimeStr = Objects.nonNull(startValidateTime) ? DateUtils.formatFromTimestamp(startValidateTime) : null;
            String endValidatorTimeStr = Objects.nonNull(endValidateTime) ? DateUtils.formatFromTimestamp(endValidateTime) : null;

            // The archive passes unless some pass flag is exactly false: flags true, true, null
            // give true; true, false give false.
            boolean oneArchiveValidatorResult = !itemCheckResultList.stream().map(ItemCheckResult::getPass).collect(Collectors.toSet()).contains(false);
            result.setTitle(checkResultItem.getTitle());
            result.setSuccess(oneArchiveValidatorResult);
            result.setValidatorCreator(checkUserName);
            result.setCheckStartTime(startValidatorTimeStr);
            result.setCheckEndTime(endValidatorTimeStr);
            // Duration in seconds between the accumulated start and end, stored as a string.
            result.setContinueTime(String.valueOf(DateUtils.secondsBetween(startValidateTime, endValidateTime)));
        }
        return result;
    }

}
