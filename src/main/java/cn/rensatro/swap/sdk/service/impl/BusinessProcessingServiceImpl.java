/*
 * Runs the SDK's archive-collection workflow against a remote exchange platform. It authenticates
 * an app and validates the request, then loads remote configuration into caches and obtains a
 * document number with a working folder under the SDK root. From there it copies electronic files
 * into that folder, counts required materials and extension fields, writes three XML descriptors,
 * zips the folder, runs a package validator, uploads the zip with an SM3 digest and finally
 * deletes the folder. Steps share state through two injected caches and through files under the
 * SDK root, so the order matters: auth fills the auth cache used later for unit and system data;
 * checkParams fills the configuration entries that generateCoding, getConfig and check read;
 * getConfig caches the validator plan that check and validate require. Every remote call is signed
 * with headers from buildHeaders.
 */
package cn.rensatro.swap.sdk.service.impl;

import cn.rensatro.swap.sdk.command.ArchiveConfigInfo;
import cn.rensatro.swap.sdk.command.ArchiveFile;
import cn.rensatro.swap.sdk.command.ArchiveFileDetail;
import cn.rensatro.swap.sdk.command.CheckParam;
import cn.rensatro.swap.sdk.command.CollectArchivingParam;
import cn.rensatro.swap.sdk.command.DataAnalyzeParam;
import cn.rensatro.swap.sdk.command.ExtensionItem;
import cn.rensatro.swap.sdk.command.GenerateCodingParam;
import cn.rensatro.swap.sdk.command.GetConfigInfoParam;
import cn.rensatro.swap.sdk.command.HandlingProcessInfo;
import cn.rensatro.swap.sdk.command.PackageFileParam;
import cn.rensatro.swap.sdk.command.ProcessExceptionHandlingParam;
import cn.rensatro.swap.sdk.command.ProcessFinishHandlingParam;
import cn.rensatro.swap.sdk.command.ReadFileParam;
import cn.rensatro.swap.sdk.command.SendParam;
import cn.rensatro.swap.sdk.command.ValidatorParam;
import cn.rensatro.swap.sdk.config.SwapSdkConfig;
import cn.rensatro.swap.sdk.constant.CacheKeyConstant;
import cn.rensatro.swap.sdk.enums.BusinessCodeEnum;
import cn.rensatro.swap.sdk.enums.ItemStatusEnum;
import cn.rensatro.swap.sdk.enums.OssStatusEnum;
import cn.rensatro.swap.sdk.enums.TaskArchiveMaterialEnum;
import cn.rensatro.swap.sdk.response.ArchiveFilePath;
import cn.rensatro.swap.sdk.response.BusinessProcessResult;
import cn.rensatro.swap.sdk.response.CheckParamInfo;
import cn.rensatro.swap.sdk.response.ConfigInfo;
import cn.rensatro.swap.sdk.response.GenerateCodingResult;
import cn.rensatro.swap.sdk.response.HttpApiResult;
import cn.rensatro.swap.sdk.response.OssInfo;
import cn.rensatro.swap.sdk.response.ResultData;
import cn.rensatro.swap.sdk.response.SendResult;
import cn.rensatro.swap.sdk.response.SystemRegisterInfo;
import cn.rensatro.swap.sdk.response.TaskArchiveCheckResult;
import cn.rensatro.swap.sdk.response.TaskArchiveConfigData;
import cn.rensatro.swap.sdk.response.TaskArchiveExtendData;
import cn.rensatro.swap.sdk.response.TaskArchiveExtendResult;
import cn.rensatro.swap.sdk.response.TaskArchiveMaterialCheckResult;
import cn.rensatro.swap.sdk.response.TaskArchiveMaterialData;
import cn.rensatro.swap.sdk.response.ValidatorInfo;
import cn.rensatro.swap.sdk.service.IBusinessProcessingService;
import cn.rensatro.swap.sdk.service.IHttpApiService;
import cn.rensatro.swap.sdk.utils.ArchiveXmlGenerator;
import cn.rensatro.swap.sdk.utils.BaseInfoXmlGenerator;
import cn.rensatro.swap.sdk.utils.CryptoUtil;
import cn.rensatro.swap.sdk.utils.FieldLegalCheckUtil;
import cn.rensatro.swap.sdk.utils.FileStorageUtil;
import cn.rensatro.swap.sdk.utils.FileUtil;
import cn.rensatro.swap.sdk.utils.IPUtil;
import cn.rensatro.swap.sdk.utils.ProcessXmlGenerator;
import cn.rensatro.swap.sdk.utils.SM3Util;
import cn.rensatro.swap.sdk.utils.ValidationExceptionUtil;
import cn.rensatro.swap.sdk.validator.client.Validator;
import cn.rensatro.swap.sdk.validator.common.check.CheckParser;
import cn.rensatro.swap.sdk.validator.common.check.constant.CheckItem;
import cn.rensatro.swap.sdk.validator.common.check.plugins.ArchiveFilesCheckPlugin;
import cn.rensatro.swap.sdk.validator.common.constant.SystemInfoConstance;
import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.google.common.cache.Cache;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.everit.json.schema.Schema;
import org.everit.json.schema.ValidationException;
import org.everit.json.schema.loader.SchemaLoader;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Service;
import org.springframework.util.DigestUtils;

/**
 * Spring service bean whose steps pass data to one another only through the injected caches, the
 * caller-supplied parameters, files under the SDK root and, in validate, process-wide static
 * credential fields.
 */
@Slf4j
@Service
public class BusinessProcessingServiceImpl implements IBusinessProcessingService {

    private final Lock lock = new ReentrantLock();

    /**
     * Registration info per app, keyed by AUTH_KEY plus appId; only auth writes it, after a
     * successful platform call, and checkParams and generateCoding read unit, system and user data
     * from it.
     */
    @Resource
    private Cache<String, SystemRegisterInfo> authCache;

    /**
     * Holds values of several types under distinct keys: OSS info and the base-info XML list per
     * appId, archive configuration and check-parameter info per task type and three item codes,
     * and validator info per appId. Most readers turn entries back into concrete types by a JSON
     * round trip; check and validate cast the validator entry directly.
     */
    @Resource
    private Cache<String, Object> configCache;

    @Resource
    private IHttpApiService httpApiService;

    @Resource
    private SwapSdkConfig swapSdkConfig;

    /**
     * Builds the signed headers that every platform call uses. The sign is the MD5 hex of the
     * fastjson text of a sorted map, for example
     * {"access_key":"AK","scope":"amber-api","secret_key":"SK","timestamp":1700000000000}. The
     * secret key enters the hash but is never sent as a header, so the platform must rebuild the
     * same text from its own copy of the secret.
     */
    private Map<String, String> buildHeaders(String appId, String ak, String sk) {
        // Captured once, so the timestamp that is hashed and the one sent in X-ACCESS-TIMESTAMP
        // are the same millisecond value.
        Long timestamp = DateUtil.current();
        // A TreeMap keeps the keys in alphabetical order, which fixes the byte sequence that is
        // hashed; both sides must serialize the fields in the same order for the signs to match.
        Map<String, Object> params = new TreeMap<>();
        params.put("access_key", ak);
        params.put("timestamp", timestamp);
        params.put("secret_key", sk);
        params.put("scope", "amber-api");
        String sign = DigestUtils.md5DigestAsHex(JSON.toJSONString(params).getBytes());
        Map<String, String> headers = new HashMap<>();
        headers.put("X-ACCESS-SCOPE", "amber-api");
        headers.put("X-ACCESS-SIGN", sign);
        headers.put("X-ACCESS-TIMESTAMP", String.valueOf(timestamp));
        headers.put("X-ACCESS-KEY", ak);
        headers.put("appId", appId);
        return headers;
    }

    /**
     * 身份认证 判断当前 appid 是否认证通过，若通过，则获取基础访问信息，记录该 appid 下业务系统 基础访问信息
     *
     * @param appId        appid
     * @param accessKey    access key
     * @param accessSecret access secret
     * @return 当前 appid 是否认证通过 结果
     */
    @Override
    public BusinessProcessResult auth(String appId, String accessKey, String accessSecret) {
        // A cache hit returns at once without a platform call, so credentials passed with the same
        // appId are not sent to the platform again while the entry stays cached.
        SystemRegisterInfo registerInfo =
                authCache.getIfPresent(CacheKeyConstant.AUTH_KEY + appId);

        if (Objects.nonNull(registerInfo)) {
            log.info("当前认证key:{} 缓存已存在，无须重新认证", CacheKeyConstant.AUTH_KEY + appId);
            return new BusinessProcessResult(Boolean.TRUE, null, registerInfo);
        }
        Map<String, String> headers = buildHeaders(appId, accessKey, accessSecret);
        HttpApiResult apiResult = this.httpApiService.authenticationAPI(headers, appId, accessKey, accessSecret);
        Object data = apiResult.getData();
        // Failure is an explicit FALSE status or missing data; a null status with non-null data
        // counts as success because Objects.equals(null, FALSE) is false.
        if (Objects.equals(apiResult.getStatus(), Boolean.FALSE) || Objects.isNull(data)) {
            log.error("当前appId：{} 认证失败,接口返回：{}", appId, JSON.toJSONString(apiResult));
            return new BusinessProcessResult(Boolean.FALSE, apiResult.getMessage());
        }
        // The HTTP result holds untyped data, so it is serialized and parsed again to get a typed
        // SystemRegisterInfo.
        registerInfo = JSON.parseObject(JSON.toJSONString(data), SystemRegisterInfo.class);
        // Only successful results are cached, so a failed authentication is retried in full on the
        // next call.
        authCache.put(CacheKeyConstant.AUTH_KEY + appId, registerInfo);

        log.info("当前appId：{} 认证通过", appId);

        return new BusinessProcessResult(Boolean.TRUE, null, registerInfo);
    }

    /**
     * 校验入参
     *
     * @param param 采集归档后端接口入参
     * @return 校验结果
     */
    @Override
    public BusinessProcessResult checkParams(CollectArchivingParam param) {
        // Collects every problem as a comma-terminated message instead of stopping at the first;
        // the trailing comma is removed before returning, so the caller gets one joined list.
        StringBuilder builder = new StringBuilder();
        try {
            // The schema file is read from the classpath and compiled on each call, using draft-7
            // rules.
            InputStream schemaStream = new ClassPathResource("archivingParamSchema.json").getInputStream();
            JSONObject jsonSchema = new JSONObject(new JSONTokener(schemaStream));
            Schema schema = SchemaLoader.builder().schemaJson(jsonSchema).draftV7Support().build().load().build();
            // The parameter is serialized with fastjson and reparsed with org.json, so the schema
            // sees the same field names that fastjson writes.
            JSONObject jsonData = new JSONObject(JSON.toJSONString(param));
            schema.validate(jsonData);
        } catch (ValidationException e) {
            // Forces a separator after the schema messages, so the messages appended later stay
            // separated in the same way.
            builder.append(ValidationExceptionUtil.customErrorMessage(e));
            if (!Objects.equals(
                    builder.charAt(builder.length() - 1),
                    ',')) {
                builder.append(",");
            }
        } catch (Exception e) {
            // Any other failure, such as a missing or malformed schema file, is only logged and
            // the remaining checks go on as if the schema had passed.
            log.error("json schema 插件校验异常", e);
        }
        // The department code from the request is sent to the platform as the credit code.
        String creditCode = param.getDepartmentCode();
        // Unit code stays an empty string when auth has not cached this appId, and the lookup is
        // still made with that value.
        SystemRegisterInfo registerInfo = this.authCache.getIfPresent(CacheKeyConstant.AUTH_KEY + param.getAppId());
        String unitCode = StringUtils.EMPTY;
        if (Objects.nonNull(registerInfo)) {
            registerInfo = JSON.parseObject(JSON.toJSONString(registerInfo), SystemRegisterInfo.class);
            unitCode = registerInfo.getUnitCode();
        }
        Map<String, String> headers =
                this.buildHeaders(param.getAppId(), param.getAccessKeyId(), param.getAccessKeySecret());
        GetConfigInfoParam configParam =
                GetConfigInfoParam.builder()
                        .appId(param.getAppId())
                        .creditCode(creditCode)
                        .unitCode(unitCode)
                        .taskType(param.getTaskType())
                        .mainItemCode(param.getMainItemCode())
                        .subItemCode(param.getSubItemCode())
                        .businessItemCode(param.getBusinessItemCode())
                        .build();
        // A failed configuration call adds one message but does not skip the local directory
        // checks below.
        HttpApiResult apiResult = this.httpApiService.getConfigAPI(headers, configParam);
        Object data = apiResult.getData();
        if (Objects.equals(apiResult.getStatus(), Boolean.FALSE) || Objects.isNull(data)) {
            log.error("调用交换平台获取配置信息接口失败，接口返回：{}", JSON.toJSONString(apiResult));
            builder.append("调用交换平台系统校验统一社会信用代码、事项归档配置失败，服务不可用")
                    .append(",");
        } else {

            // 解析配置信息，校验部门、事项类型及归档配置
            ConfigInfo configInfo = JSON.parseObject(JSON.toJSONString(data), ConfigInfo.class);
            // Tests the caller-supplied department name, not a value from the returned
            // configuration.
            if (StringUtils.isBlank(param.getDepartmentName())) {
                builder.append("统一社会信用代码在统一社会信用代码管理模块找不到对应值")
                        .append(",");
            }
            if (StringUtils.isBlank(configInfo.getCheckParamInfo().getTaskTypeCode())) {
                builder.append("事项类型标准代码项未找到对应代码值").append(",");
            }
            // A missing archive configuration is reported here, and check later needs that
            // configuration in the cache.
            if (Objects.isNull(configInfo.getTaskArchiveConfig())) {
                builder.append(
                        "根据事项类型、主项代码、子项代码、业务项代码、业务项代码未查询已启用的到事项归档配置")
                        .append(",");
            }
            // Runs even when the checks above added messages, so whatever parts of the
            // configuration were returned are cached for later steps.
            this.refreshCache(
                    configInfo,
                    param.getAppId(),
                    param.getTaskType(),
                    param.getMainItemCode(),
                    param.getSubItemCode(),
                    param.getBusinessItemCode());
        }
        // Both directory checks always run, whatever the outcome of the schema and platform
        // checks.
        if (!FileUtil.existsPath(param.getElectronicRootDirectory())) {
            builder.append("电子文件存储根路径不可读").append(",");
        }
        if (!FileUtil.existsPath(param.getSdkRootDirectory())) {
            builder.append("sdk执行文件操作路径不可读").append(",");
        }

        // Drops the final separator, for example "a,b," becomes "a,b", and reports failure with
        // the joined text.
        if (builder.length() > 0) {
            if (Objects.equals(builder.charAt(builder.length() - 1), ',')) {
                builder.deleteCharAt(builder.length() - 1);
            }
            return new BusinessProcessResult(Boolean.FALSE, builder.toString());
        }
        return new BusinessProcessResult(Boolean.TRUE);
    }

    /**
     * Stores each non-null part of the returned configuration under its key; a null part leaves
     * any older entry in place. The OSS and base-info keys depend on appId only, while the archive
     * and check-parameter keys depend on task type and the three item codes, so apps sending the
     * same codes share those two entries.
     */
    private void refreshCache(
            ConfigInfo configInfo,
            String appId,
            String taskType,
            String mainItemCode,
            String subItemCode,
            String businessItemCode) {
        String ossKey = CacheKeyConstant.CACHE_OSS_KEY + appId;
        String baseInfoKey = CacheKeyConstant.CACHE_BASE_INFO_KEY + appId;
        String archiveConfigKey = CacheKeyConstant.buildCacheArchiveConfigKey(taskType, mainItemCode, subItemCode, businessItemCode);
        String checkParamKey = CacheKeyConstant.buildCacheCheckParamKey(taskType, mainItemCode, subItemCode, businessItemCode);
        if (Objects.nonNull(configInfo.getOssInfo())) {
            // Decrypts the SM4-encrypted OSS secret in place before caching, so the cached OssInfo
            // holds the usable secret; send relies on this and decrypts only when it fetches OSS
            // info itself.
            if (StringUtils.isNotBlank(configInfo.getOssInfo().getAccessKeySecret())) {
                String accessKeySecret = configInfo.getOssInfo().getAccessKeySecret();
                String realSecret = CryptoUtil.sm4Decrypt(accessKeySecret);
                configInfo.getOssInfo().setAccessKeySecret(realSecret);
            }
            this.configCache.put(ossKey, configInfo.getOssInfo());
        }
        if (Objects.nonNull(configInfo.getBaseInfoXmlList())) {
            this.configCache.put(baseInfoKey, configInfo.getBaseInfoXmlList());
        }
        if (Objects.nonNull(configInfo.getTaskArchiveConfig())) {
            this.configCache.put(archiveConfigKey, configInfo.getTaskArchiveConfig());
        }
        if (Objects.nonNull(configInfo.getCheckParamInfo())) {
            this.configCache.put(checkParamKey, configInfo.getCheckParamInfo());
        }
    }

    /**
     * 生成档案编号
     *
     * @param param 采集归档后端接口入参
     * @return 档案编号结果
     */
    @Override
    public BusinessProcessResult generateCoding(CollectArchivingParam param) {

        // Headers are signed with the caller's access key pair, like every other platform call in
        // this class.
        Map<String, String> headers = this.buildHeaders(param.getAppId(),
                param.getAccessKeyId(),
                param.getAccessKeySecret());
        GenerateCodingParam codingParam = new GenerateCodingParam();
        // Starts from the same-named properties of the request, then sets archive time, local IP
        // and category from SDK configuration.
        BeanUtil.copyProperties(param, codingParam);
        codingParam.setArchiveTime(DateUtil.date());
        codingParam.setIpAddress(IPUtil.localIpAddress());
        codingParam.setCategoryCode(this.swapSdkConfig.getCategoryCode());
        codingParam.setCategoryName(this.swapSdkConfig.getCategoryName());

        // Without a cached registration these fields keep whatever the property copy above put in
        // them.
        SystemRegisterInfo registerInfo = this.authCache.getIfPresent(CacheKeyConstant.AUTH_KEY + param.getAppId());
        if (Objects.nonNull(registerInfo)) {
            registerInfo = JSON.parseObject(JSON.toJSONString(registerInfo), SystemRegisterInfo.class);
            codingParam.setSysName(registerInfo.getSystemName());
            codingParam.setSwapMethod(registerInfo.getSwapMethod());
            codingParam.setUnitCode(registerInfo.getUnitCode());
            codingParam.setUnitName(registerInfo.getUnitName());
            codingParam.setUserName(registerInfo.getUserName());
        }
        // The check-parameter entry is written by checkParams for the same four codes; if it is
        // absent, task type code, task name and retention period are not set here.
        String key = CacheKeyConstant.buildCacheCheckParamKey(param.getTaskType(), param.getMainItemCode(), param.getSubItemCode(), param.getBusinessItemCode());
        Object checkParamObj = this.configCache.getIfPresent(key);
        if (Objects.nonNull(checkParamObj)) {
            CheckParamInfo checkParam = JSON.parseObject(JSON.toJSONString(checkParamObj), CheckParamInfo.class);
            codingParam.setTaskTypeCode(checkParam.getTaskTypeCode());
            codingParam.setDepartmentName(param.getDepartmentName());
            codingParam.setTaskName(checkParam.getTaskName());
            codingParam.setRetentionPeriod(checkParam.getRetentionPeriod());
        }
        // Copied last, so any same-named properties in the processing basic info take its values
        // over those set above.
        BeanUtil.copyProperties(param.getProcessingBasicInfo(), codingParam);
        HttpApiResult apiResult = this.httpApiService.generateCodingAPI(headers, codingParam);
        Object data = apiResult.getData();
        // Same failure rule as auth: an explicit FALSE status or no data.
        if (Objects.equals(apiResult.getStatus(), Boolean.FALSE) || Objects.isNull(data)) {
            log.error("调用接口生成电子号失败，接口返回：{}", JSON.toJSONString(apiResult));
            return new BusinessProcessResult(Boolean.FALSE, apiResult.getMessage());
        }

        // 根据电子文件号创建电子文件夹
        GenerateCodingResult generateCodingResult = JSON.parseObject(
                JSON.toJSONString(data),
                GenerateCodingResult.class);

        // The working folder is the SDK root plus the new document number, for example "/data/sdk"
        // and "A001" give "/data/sdk/A001".
        String directoryPath = this.documentNumberPath(
                param.getSdkRootDirectory(),
                generateCodingResult.getDocumentNumber());
        // If the folder cannot be created the call fails, even though the platform has already
        // issued the number.
        boolean documentResult = FileUtil.createDirectory(directoryPath);
        if (!documentResult) {
            return new BusinessProcessResult(Boolean.FALSE, "根据电子文件号生成电子文件夹失败");
        }
        // The folder path is returned so later steps such as check, dataAnalyze and packageFile
        // can receive it; readFile and validate rebuild the same path from the root and the
        // number.
        generateCodingResult.setDocumentFilePath(directoryPath);
        return new BusinessProcessResult(Boolean.TRUE, null, generateCodingResult);

    }

    /**
     * Joins root and document number with exactly one separator: "/data/sdk/" and "A001" give
     * "/data/sdk/A001", and so does "/data/sdk". A null root throws at endsWith.
     */
    private String documentNumberPath(String sdkRootDirectory, String documentNumber) {
        String documentNumberPath = sdkRootDirectory + documentNumber;
        if (!sdkRootDirectory.endsWith(File.separator)) {
            documentNumberPath = sdkRootDirectory + File.separator + documentNumber;
        }
        return documentNumberPath;
    }

    /**
     * 校验缓存中的配置信息，并从接口获取四性检测配置保存到缓存
     *
     * @param param 配置信息参数
     */
    @Override
    public BusinessProcessResult getConfig(GetConfigInfoParam param) {
        // Checks only entries that checkParams has already cached and does not refetch them, so it
        // must follow checkParams with the same appId and codes.
        String ossKey = CacheKeyConstant.CACHE_OSS_KEY + param.getAppId();
        String baseInfoKey = CacheKeyConstant.CACHE_BASE_INFO_KEY + param.getAppId();
        String archiveConfigKey = CacheKeyConstant.buildCacheArchiveConfigKey(param.getTaskType(),
                param.getMainItemCode(),
                param.getSubItemCode(),
                param.getBusinessItemCode());
        String validatorKey = CacheKeyConstant.CACHE_VALIDATOR_KEY + param.getAppId();

        StringBuilder errorMsgBuilder = new StringBuilder();
        Object ossObj = this.configCache.getIfPresent(ossKey);
        if (Objects.isNull(ossObj)) {
            errorMsgBuilder.append("交换平台oss信息未配置").append(",");
        } else {
            OssInfo ossInfo = JSON.parseObject(JSON.toJSONString(ossObj), OssInfo.class);
            // OSS info counts as enabled only when its disable field equals the ENABLE code as a
            // string; any other value, including null, is reported.
            if (!StringUtils.equals(ossInfo.getDisable(), OssStatusEnum.ENABLE.getCode())) {
                errorMsgBuilder.append("交换平台oss信息未启用").append(",");
            }
        }
        if (Objects.isNull(this.configCache.getIfPresent(baseInfoKey))) {
            errorMsgBuilder.append("元数据数据模版未配置办件基本信息")
                    .append(",");
        }
        if (Objects.isNull(this.configCache.getIfPresent(archiveConfigKey))) {
            errorMsgBuilder.append("交换平台未配置归档信息配置").append(",");
        }
        Map<String, String> headers = this.buildHeaders(param.getAppId(),
                param.getAccessKeyId(),
                param.getAccessKeySecret());
        // The validator plan is always requested, even when cache checks above failed, and a
        // successful answer is cached whatever else is reported.
        HttpApiResult apiResult = this.httpApiService.getValidatorAPI(headers);
        Object data = apiResult.getData();
        if (Objects.equals(apiResult.getStatus(), Boolean.FALSE)) {
            log.error("调用四性检测接口获取四性检测配置信息失败,接口返回：{}",
                    JSON.toJSONString(apiResult));
            errorMsgBuilder.append("调用四性检测接口获取四性检测配置信息失败");
        } else if (Objects.isNull(data)) {
            errorMsgBuilder.append("四性检测未配置").append(",");
        } else {
            ValidatorInfo validatorInfo = new ValidatorInfo();
            // Only four named fields are taken from the answer and each is cast to String.
            com.alibaba.fastjson.JSONObject validatorJson = JSON.parseObject(JSON.toJSONString(apiResult.getData()));
            validatorInfo.setCategoryId((String) validatorJson.get("categoryId"));
            validatorInfo.setSceneCode((String) validatorJson.get("sceneCode"));
            validatorInfo.setCheckXml((String) validatorJson.get("checkXml"));
            validatorInfo.setMappingXml((String) validatorJson.get("mappingXml"));
            // Replaces any earlier plan for this appId; check and validate read this entry.
            this.configCache.put(validatorKey, validatorInfo);
        }

        if (errorMsgBuilder.length() > 0) {
            if (Objects.equals(errorMsgBuilder.charAt(errorMsgBuilder.length() - 1), ',')) {
                errorMsgBuilder.deleteCharAt(errorMsgBuilder.length() - 1);
            }
            return new BusinessProcessResult(Boolean.FALSE, errorMsgBuilder.toString());
        }

        return new BusinessProcessResult(Boolean.TRUE);
    }

    @Override
    public BusinessProcessResult readFile(ReadFileParam param) {
        // Files are copied into the working folder rebuilt from the SDK root and document number,
        // the same path generateCoding created.
        String targetPath = this.documentNumberPath(
                param.getSdkRootDirectory(),
                param.getDocumentNumber());
        String sourcePath = param.getElectronicRootDirectory();

        // Flattens three nested levels, archive file groups then directories then file details,
        // into source and target pairs; each target is the sub-directory named by
        // fileDirectoryName inside the working folder.
        List<ArchiveFilePath> storageFiles = new ArrayList<>();
        param.getArchiveFiles()
                .forEach(
                        archiveFileDirectory -> {
                            List<ArchiveFile> fileDirectories =
                                    archiveFileDirectory.getFileDirectory();
                            fileDirectories.forEach(
                                    archiveFile -> {
                                        String targetFilePath =
                                                targetPath + File.separator + archiveFile.getFileDirectoryName();
                                        List<ArchiveFileDetail> files =
                                                archiveFile.getArchiveFileInfos();
                                        files.forEach(
                                                fileDetail -> {
                                                    ArchiveFilePath archiveFilePath = new ArchiveFilePath();
                                                    archiveFilePath.setTargetPath(targetFilePath);
                                                    String computerFileStoragePath =
                                                            fileDetail.getComputerFileStoragePath();
                                                    // Adds a separator only when the root lacks one, for
                                                    // example "/mnt/files" and "docs/a.pdf" give
                                                    // "/mnt/files/docs/a.pdf".
                                                    archiveFilePath.setSourcePath(
                                                            (sourcePath.endsWith(
                                                                    File.separator)
                                                                    ? (sourcePath
                                                                    + computerFileStoragePath)
                                                                    : (sourcePath
                                                                    + File.separator
                                                                    + computerFileStoragePath)));
                                                    storageFiles.add(archiveFilePath);
                                                });
                                    });
                        });
        // All pairs are built before any copy, then handled in order; the first rejected or failed
        // pair ends the call and files already copied stay in place.
        for (ArchiveFilePath filePath : storageFiles) {
            // Each source must stay under the electronic root and each target under the working
            // folder after normalization, for example "/mnt/files/../etc/x" becomes "/mnt/etc/x"
            // and is rejected.
            if (!this.isInsideDirectory(sourcePath, filePath.getSourcePath())
                    || !this.isInsideDirectory(targetPath, filePath.getTargetPath())) {
                return new BusinessProcessResult(
                        Boolean.FALSE,
                        String.format("源文件路径:%s " + "读取到目标文件路径:%s " + "失败",
                                filePath.getSourcePath(),
                                filePath.getTargetPath()));
            }
            boolean copied =
                    FileUtil.copyFile(filePath.getSourcePath(), filePath.getTargetPath());
            if (!copied) {
                return new BusinessProcessResult(
                        Boolean.FALSE,
                        String.format("源文件路径:%s " + "读取到目标文件路径:%s " + "失败",
                                filePath.getSourcePath(),
                                filePath.getTargetPath()));
            }
        }
        return new BusinessProcessResult(Boolean.TRUE);
    }

    /**
     * Resolves both paths to absolute, normalized form and compares whole name elements, so
     * "/mnt/files2/x" is not inside "/mnt/files" even though the text starts the same.
     */
    private boolean isInsideDirectory(String baseDirectory, String path) {
        Path base = Paths.get(baseDirectory).toAbsolutePath().normalize();
        Path resolved = Paths.get(path).toAbsolutePath().normalize();
        return resolved.startsWith(base);
    }

    /**
     * Counts an archive: needs the validator plan cached by getConfig with the archive-files item
     * enabled, then checks materials on disk and extension fields against the archive
     * configuration cached by checkParams.
     */
    @Override
    public BusinessProcessResult check(CheckParam param) {
        TaskArchiveCheckResult checkResult = new TaskArchiveCheckResult();
        ValidatorInfo validatorInfo =
                (ValidatorInfo) this.configCache.getIfPresent(CacheKeyConstant.CACHE_VALIDATOR_KEY + param.getAppId());

        // Without a plan the call fails with the CLEAN_NOT_OK name as its message, and the status
        // in checkResult is left unset.
        if (Objects.isNull(validatorInfo) || StrUtil.isBlank(validatorInfo.getCheckXml())) {
            log.error("清点失败, 四性检测方案未空");
            return new BusinessProcessResult(Boolean.FALSE, ItemStatusEnum.CLEAN_NOT_OK.getName(), checkResult);
        }
        try {
            CheckParser checkParser = new CheckParser(validatorInfo.getCheckXml());
            // The plan XML is parsed only to check that the archive-files item is present; its
            // other items are not used here.
            CheckItem checkItem = checkParser.getItemList().stream()
                    .filter(e -> Objects.equals(e.getCode(), CheckItem.ARCHIVE_FILES_CONFIG.getCode()))
                    .findFirst()
                    .orElse(null);
            if (Objects.isNull(checkItem)) {
                checkResult.setStatus(ItemStatusEnum.CLEAN_FAIL.getCode());
                log.error("清点失败，未开启'{} {}'检测项", CheckItem.ARCHIVE_FILES_CONFIG.getNum(), CheckItem.ARCHIVE_FILES_CONFIG.getName());
                // This failure return carries no checkResult, unlike the other failure paths.
                return new BusinessProcessResult(Boolean.FALSE, "清点失败，四性检测检测项5-11未开启");
            }
        } catch (Exception e) {
            log.error("清点失败, 解析检测方案异常", e);
            checkResult.setStatus(ItemStatusEnum.CLEAN_FAIL.getCode());
            return new BusinessProcessResult(Boolean.FALSE, ItemStatusEnum.CLEAN_NOT_OK.getName(), checkResult);
        }
        final String archiveConfigKey = CacheKeyConstant.buildCacheArchiveConfigKey(param.getTaskType(), param.getMainItemCode(), param.getSubItemCode(), param.getBusinessItemCode());
        // The archive configuration entry is keyed by task type and three item codes and is
        // written by checkParams.
        TaskArchiveConfigData taskArchiveConfig = JSON.parseObject(JSON.toJSONString(this.configCache.getIfPresent(archiveConfigKey)), TaskArchiveConfigData.class);
        String documentFilePath = param.getDocumentFilePath();
        // 材料检测
        // 信息项检测
        checkResult.setStatus(ItemStatusEnum.CLEAN_OK.getCode());
        // Any exception in this block, including one caused by a missing configuration or basic
        // info, turns into CLEAN_FAIL with checkResult attached.
        try {
            // 材料检测结果
            List<TaskArchiveMaterialData> taskArchiveMaterialList =
                    taskArchiveConfig.getTaskArchiveMaterialList();
            // Material counting is done by the plugin from the working folder and the configured
            // material list, and the plugin also reduces the list to a single pass or fail.
            ArchiveFilesCheckPlugin archiveFilesCheckPlugin = new ArchiveFilesCheckPlugin();
            List<TaskArchiveMaterialCheckResult> materialCheckResultList =
                    archiveFilesCheckPlugin.checkArchiveMaterial(documentFilePath, taskArchiveMaterialList);
            boolean archiveMaterResult = archiveFilesCheckPlugin.fetchResultByMaterialResultList(materialCheckResultList);

            // 信息项检测结果
            List<TaskArchiveExtendResult> archiveExtendResultList = new ArrayList<>();
            List<TaskArchiveExtendData> taskArchiveExtendList =
                    taskArchiveConfig.getTaskArchiveExtendList();
            // Stays true when the basic info has no extensions key, so then the extension
            // configuration is not checked at all, required fields included.
            boolean extendResult = true;
            com.alibaba.fastjson.JSONObject processingBasicInfo = param.getProcessingBasicInfo();
            Object extensions = processingBasicInfo.get("extensions");
            if (Objects.nonNull(extensions)) {
                List<ExtensionItem> extensionItemList =
                        com.alibaba.fastjson.JSONObject.parseArray(com.alibaba.fastjson.JSONObject.toJSONString(extensions),
                                ExtensionItem.class);
                archiveExtendResultList = checkArchiveExtend(taskArchiveExtendList, extensionItemList);
                // One failing extension entry is enough to fail the extension check.
                long extendFailCount = archiveExtendResultList.stream()
                        .filter(e -> Objects.equals(e.getResult(), Boolean.FALSE))
                        .count();
                if (extendFailCount > 0) {
                    extendResult = false;
                }
            }
            // Both material and extension checks must pass for CLEAN_OK; otherwise the status is
            // CLEAN_NOT_OK.
            int checkResultCode = (archiveMaterResult && extendResult) ? ItemStatusEnum.CLEAN_OK.getCode() : ItemStatusEnum.CLEAN_NOT_OK.getCode();
            checkResult.setStatus(checkResultCode);
            checkResult.setMaterialCheckResultList(materialCheckResultList);
            checkResult.setExtendCheckResultList(archiveExtendResultList);
        } catch (Exception e) {
            log.error("清点失败，原因：{}", e.getMessage(), e);
            checkResult.setStatus(ItemStatusEnum.CLEAN_FAIL.getCode());
            return new BusinessProcessResult(Boolean.FALSE, ItemStatusEnum.CLEAN_FAIL.getName(), checkResult);
        }
        // CLEAN_NOT_OK is reported as failure with the result attached; only CLEAN_OK reaches the
        // success return.
        if (checkResult.getStatus() == ItemStatusEnum.CLEAN_NOT_OK.getCode()) {
            return new BusinessProcessResult(Boolean.FALSE, ItemStatusEnum.CLEAN_NOT_OK.getName(), checkResult);
        }
        return new BusinessProcessResult(Boolean.TRUE, "成功", checkResult);
    }

    /**
     * 材料文件清点，含子项时校验子项所在目录
     *
     * @param documentFilePath         材料文件路径
     * @param taskArchiveMaterialList  材料配置列表
     * @return 材料文件清点结果
     */
    private List<TaskArchiveMaterialCheckResult> checkArchiveMaterial(
            String documentFilePath,
            List<TaskArchiveMaterialData> taskArchiveMaterialList
    ) {
        List<TaskArchiveMaterialCheckResult> materialCheckResultList = new ArrayList<>();
        for (TaskArchiveMaterialData material : taskArchiveMaterialList) {
            List<TaskArchiveMaterialData> children = material.getChildren();
            // 包含子项时校验子项，否则校验当前
            if (CollectionUtils.isNotEmpty(children)) {
                TaskArchiveMaterialCheckResult materialCheckResult =
                        new TaskArchiveMaterialCheckResult();
                BeanUtil.copyProperties(material, materialCheckResult);
                // A material with children names a sub-directory, for example "/data/sdk/A001"
                // plus "id" gives "/data/sdk/A001/id", and each child is checked inside it; the
                // parent's result then follows the group rule over its children.
                Path path = Paths.get(
                        documentFilePath
                                + File.separator
                                + material.getArchiveMaterialPath());

                List<TaskArchiveMaterialCheckResult> childCheckResultList =
                        this.checkArchiveMaterialList(
                                path.toString(),
                                children);

                materialCheckResult.setChildren(childCheckResultList);
                materialCheckResult.setResult(
                        this.fetchResultByMaterialResultList(childCheckResultList));
                materialCheckResultList.add(materialCheckResult);
            } else {
                // A material without children is checked on its own against the document folder,
                // so the returned list holds exactly one result.
                List<TaskArchiveMaterialCheckResult> checkResult =
                        this.checkArchiveMaterialList(
                                documentFilePath,
                                Collections.singletonList(material));
                materialCheckResultList.add(checkResult.get(0));
            }
        }
        return materialCheckResultList;
    }

    /**
     * 材料文件清点 校验当层
     *
     * @param documentFilePath         材料文件路径
     * @param taskArchiveMaterialList  材料配置列表
     * @return 材料文件清点结果
     */
    private List<TaskArchiveMaterialCheckResult> checkArchiveMaterialList(
            String documentFilePath,
            List<TaskArchiveMaterialData> taskArchiveMaterialList
    ) {
        // Rules apply in order: tolerance "Y" passes at once; then an optional material or a paper
        // archive method passes; otherwise the material passes only if its directory exists under
        // the given folder.
        List<TaskArchiveMaterialCheckResult> materialCheckResultList = new ArrayList<>();
        for (TaskArchiveMaterialData material : taskArchiveMaterialList) {
            TaskArchiveMaterialCheckResult materialCheckResult = new TaskArchiveMaterialCheckResult();
            BeanUtil.copyProperties(material, materialCheckResult);
            // 材料判定为通过，不需要校验
            if (StringUtils.equals(material.getTolerance(), "Y")) {
                materialCheckResult.setResult(Boolean.TRUE);
                materialCheckResultList.add(materialCheckResult);
            } else if (StringUtils.equals(
                    material.getNecessity(), TaskArchiveMaterialEnum.UN_NECESSITY.getName())
                    || StringUtils.equals(
                    material.getArchiveMethod(), TaskArchiveMaterialEnum.PAPER.getName())) {
                materialCheckResult.setResult(Boolean.TRUE);
                materialCheckResultList.add(materialCheckResult);
            } else {
                // Example: folder "/data/sdk/A001" and material path "license" give
                // "/data/sdk/A001/license".
                Path path = Paths.get(
                        documentFilePath
                                + File.separator
                                + material.getArchiveMaterialPath());
                // Only the directory's existence is tested, not whether it holds any files.
                if (!FileUtil.existDirectory(path.toString())) {
                    materialCheckResult.setResult(Boolean.FALSE);
                    materialCheckResultList.add(materialCheckResult);
                } else {
                    materialCheckResult.setResult(Boolean.TRUE);
                    materialCheckResultList.add(materialCheckResult);
                }
            }
        }
        return materialCheckResultList;
    }

    /**
     * 通过材料检测结果，统计总结果
     *
     * @param checkResultList 检测结果列表
     * @return 当前列表检测结果
     */
    private boolean fetchResultByMaterialResultList(List<TaskArchiveMaterialCheckResult> checkResultList) {
        // An empty or null list counts as passed.
        if (CollectionUtils.isEmpty(checkResultList)) {
            return true;
        }
        // 未分组 & 校验不通过数据累加
        long noGroupFailCount = checkResultList.stream()
                .filter(e -> StringUtils.isBlank(e.getGroupNum()) && Objects.equals(e.getResult(), Boolean.FALSE))
                .count();
        if (noGroupFailCount > 0) {
            return false;
        }
        // 根据group进行分组，校验每组中至少一个通过
        Map<String, List<TaskArchiveMaterialCheckResult>> checkResultGroup = checkResultList.stream()
                .filter(e -> StringUtils.isNotBlank(e.getGroupNum()))
                .collect(Collectors.groupingBy(TaskArchiveMaterialCheckResult::getGroupNum));
        for (Map.Entry<String, List<TaskArchiveMaterialCheckResult>> entry : checkResultGroup.entrySet()) {
            List<TaskArchiveMaterialCheckResult> groupCheckResultList = entry.getValue();
            if (CollectionUtils.isEmpty(groupCheckResultList)) {
                continue;
            }
            // 同组中，检测通过的统计
            long successCountOfGroup = groupCheckResultList.stream()
                    .filter(TaskArchiveMaterialCheckResult::getResult)
                    .count();
            // 当前组中有一个通过，则整组通过
            if (successCountOfGroup <= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * 档案元数拓展信息清点
     *
     * @param archiveExtendConfigList  档案元数拓展信息
     * @param extensionItemList        办理基本信息拓展
     * @return 档案元数拓展信息事项清点结果
     */
    private List<TaskArchiveExtendResult> checkArchiveExtend(
            List<TaskArchiveExtendData> archiveExtendConfigList,
            List<ExtensionItem> extensionItemList
    ) {
        // With no extension configuration the result is an empty list, which check treats as no
        // failures.
        if (CollectionUtils.isEmpty(archiveExtendConfigList)) {
            return Collections.emptyList();
        }
        // 办理信息
        Map<String, ExtensionItem> extensionDataMap = new HashMap<>();
        if (CollectionUtils.isNotEmpty(extensionItemList)) {
            // Supplied items are keyed by name; when two share a name the later one wins.
            extensionDataMap = extensionItemList.stream()
                    .collect(Collectors.toMap(
                            ExtensionItem::getName,
                            e -> e,
                            (oldVal, newVal) -> newVal
                    ));
        }
        List<TaskArchiveExtendResult> result = new ArrayList<>();
        for (TaskArchiveExtendData extendConfigItem : archiveExtendConfigList) {
            TaskArchiveExtendResult extendResult = new TaskArchiveExtendResult();
            BeanUtil.copyProperties(extendConfigItem, extendResult);
            boolean checkResult = true;
            // 字段是否必须
            if (Objects.equals(extendConfigItem.getNecessity(), TaskArchiveMaterialEnum.NECESSITY.getName())) {
                // An item matches when its name equals the configured English name and its title
                // exactly equals the configured Chinese name.
                ExtensionItem extensionItem = extensionDataMap.get(extendConfigItem.getEnglishName());
                if (Objects.isNull(extensionItem)
                        || !Objects.equals(extensionItem.getTitle(), extendConfigItem.getChineseName())) {
                    // 档案元数据拓展信息列表中，根据英文名称匹配，无对应数据 | 名称校验不通过
                    checkResult = false;
                } else {
                    // 档案元数据拓展信息列表中，根据英文名称匹配，通过后校验属性字段合法性
                    String fieldValue = extensionItem.getValue();
                    // A matched value passes only if FieldLegalCheckUtil accepts it for the
                    // configured field type and length.
                    checkResult = FieldLegalCheckUtil
                            .checkField(fieldValue, extendConfigItem.getFieldType(), extendConfigItem.getFieldLength());
                }
            }
            extendResult.setResult(checkResult);
            result.add(extendResult);
        }
        return result;
    }

    /**
     * sdk 解析数据生成归档信息配置.XML 文件、办件基本信息.XML 文件、办件流程信息.XML 文件
     *
     * @param param 参数
     * @return 执行结果
     */
    @Override
    public BusinessProcessResult dataAnalyze(DataAnalyzeParam param) {
        // 归档信息配置.XML 文件
        String archiveXmlPath = param.getDocumentFilePath()
                + File.separator
                + "归档信息配置.XML";
        // Writes three XML files in a fixed order into the working folder; the first failure
        // returns at once and files already written stay there to be zipped later by packageFile.
        ArchiveConfigInfo archiveConfigInfo = ArchiveXmlGenerator.buildArchiveConfigInfo(
                param.getCollectArchivingParam(),
                param.getTaskArchiveConfigData(),
                param.getCommonFiledData()
        );
        boolean archiveXmlResult = ArchiveXmlGenerator.generateArchiveXml(archiveXmlPath, archiveConfigInfo);
        if (!archiveXmlResult) {
            return new BusinessProcessResult(Boolean.FALSE, "生成归档信息配置.XML失败");
        }

        // 办件基本信息.XML
        String baseInfoXmlPath = param.getDocumentFilePath()
                + File.separator
                + "办件基本信息.XML";
        // Base info uses the base-info data passed in by the caller together with the common field
        // data shared with the first file.
        boolean baseInfoXmlResult = BaseInfoXmlGenerator.generateBaseInfoXml(
                baseInfoXmlPath,
                param.getCollectArchivingParam(),
                param.getBaseInfoXmlData(),
                param.getCommonFiledData()
        );
        if (!baseInfoXmlResult) {
            return new BusinessProcessResult(Boolean.FALSE, "生成办件基本信息.XML失败");
        }

        // 办件流程信息.XML
        String handleProcessXmlPath = param.getDocumentFilePath()
                + File.separator
                + "办件流程信息.XML";
        // Process info is built from the collect-archiving parameters alone.
        HandlingProcessInfo processInfo = ProcessXmlGenerator.buildProcessInfo(param.getCollectArchivingParam());
        boolean processXmlResult = ProcessXmlGenerator.generateProcessXml(handleProcessXmlPath, processInfo);
        if (!processXmlResult) {
            return new BusinessProcessResult(Boolean.FALSE, "生成办件流程信息.XML失败");
        }

        return new BusinessProcessResult(Boolean.TRUE);
    }

    /**
     * sdk 封装文件
     *
     * @param param 参数
     * @return 执行结果
     */
    @Override
    public BusinessProcessResult packageFile(PackageFileParam param) {
        // The zip is written inside the folder it compresses, at folder/number.zip, for example
        // "/data/sdk/A001/A001.zip", and every entry is prefixed with "A001" and a separator.
        Path directoryToZip = Paths.get(param.getDocumentFilePath());
        // 压缩之后的ZIP文件路径和名称
        String zipPath = param.getDocumentFilePath() + File.separator + param.getDocumentNumber() + ".zip";
        // zip 包中文件入口
        String zipEntryDirPrefix = param.getDocumentNumber() + File.separator;
        // 压缩文件夹
        boolean fileResult = FileUtil.zipFolder(directoryToZip, zipPath, zipEntryDirPrefix);
        if (!fileResult) {
            return new BusinessProcessResult(Boolean.FALSE, "文件封装失败");
        }
        log.info("文件夹已成功压缩为ZIP: " + zipPath);
        return new BusinessProcessResult(Boolean.TRUE);
    }

    /**
     * sdk 调用四性检测接口校验归档信息包
     *
     * @param validatorParam 参数
     * @return 执行结果
     */
    @Override
    public BusinessProcessResult validate(ValidatorParam validatorParam) {

        // 赋值全局accessKeyId和accessKeySecret
        SystemInfoConstance.accessKeyId = validatorParam.getAccessKeyId();
        // These are process-wide static fields, so each call replaces the credentials set by the
        // previous one for the validator code that reads them.
        SystemInfoConstance.accessKeySecret = validatorParam.getAccessKeySecret();

        String sdkRootDirectory = validatorParam.getSdkRootDirectory();
        ValidatorInfo validatorInfo =
                (ValidatorInfo) this.configCache.getIfPresent(CacheKeyConstant.CACHE_VALIDATOR_KEY + validatorParam.getAppId());

        // Needs the validator plan cached by getConfig; without it the call fails with the
        // VALIDATE_ERROR code.
        if (Objects.isNull(validatorInfo) || StrUtil.isBlank(validatorInfo.getCheckXml())) {
            return new BusinessProcessResult(Boolean.FALSE, BusinessCodeEnum.VALIDATE_ERROR.getCode(), "检测方案为空");
        }
        String documentNumber = validatorParam.getDocumentNumber();
        String fileName = documentNumber + ".zip";
        // 兼容根路径是否以分隔符结尾
        String filePath = sdkRootDirectory + (sdkRootDirectory.endsWith(File.separator) ? "" : File.separator) + documentNumber + File.separator + fileName;
        File archiveZipFile = new File(filePath);
        // Only the zip's presence is checked here; the validator itself receives the document
        // folder, not the zip.
        if (!archiveZipFile.exists()) {
            log.error("归档信息包不存在, 路径：" + filePath);
            return new BusinessProcessResult(Boolean.FALSE, BusinessCodeEnum.VALIDATE_ERROR.getCode(), "归档信息包不存在");
        }
        // 校验归档信息包
        String documentPath = sdkRootDirectory + (sdkRootDirectory.endsWith(File.separator) ? "" : File.separator) + documentNumber;
        List<String> checkPaths = Collections.singletonList(documentPath);
        // Fixed user and system names; the record count is the number of checked paths, which is
        // one here.
        String checkUserName = "swap_sdk";
        String checkSystem = "swap_sdk";
        String recordNum = String.valueOf(checkPaths.size());
        // The validator's result is returned to the caller unchanged.
        Validator validator = Validator.getInstance();
        return validator.startValidator(checkPaths, validatorInfo, checkUserName, checkSystem, recordNum);
    }

    /**
     * sdk 调用接口传输归档信息包
     *
     * @param param 参数
     * @return 执行结果
     */
    @Override
    public BusinessProcessResult send(SendParam param) {
        String appId = param.getAppId();
        String zipPath = param.getDocumentZipPath();
        SendResult sendResult;
        try {
            // 获取oss信息
            Object ossInfoObj = this.configCache.getIfPresent(CacheKeyConstant.CACHE_OSS_KEY + appId);
            OssInfo ossInfo;
            // 若未获取到OSS信息，则调接口获取
            if (Objects.isNull(ossInfoObj)) {
                Map<String, String> headers = this.buildHeaders(param.getAppId(),
                        param.getAccessKeyId(),
                        param.getAccessKeySecret());
                HttpApiResult ossInfoResult = this.httpApiService.getOSSInfoAPI(headers, appId);
                // A FALSE status returns the platform's message; any exception in this block,
                // including from the upload or the digest, returns its message instead.
                if (!ossInfoResult.getStatus()) {
                    return new BusinessProcessResult(Boolean.FALSE, ossInfoResult.getMessage());
                }
                ossInfo = JSON.parseObject(JSON.toJSONString(ossInfoResult.getData()), OssInfo.class);

                // 对OSS密钥进行sm4解密还原
                if (StringUtils.isNotBlank(ossInfo.getAccessKeySecret())) {
                    String accessKeySecret = ossInfo.getAccessKeySecret();
                    String realSecret = CryptoUtil.sm4Decrypt(accessKeySecret);
                    ossInfo.setAccessKeySecret(realSecret);
                }
            } else {
                ossInfo = JSON.parseObject(JSON.toJSONString(ossInfoObj), OssInfo.class);
            }
            // 将归档信息包上传至OSS，并计算SM3数字摘要
            String storagePath = FileStorageUtil.uploadFile(ossInfo, this.swapSdkConfig, zipPath);
            log.info("归档信息包已上传到OSS，路径：" + storagePath);
            String digest = SM3Util.sm3(zipPath);
            log.info("归档信息包的数字摘要信息：" + digest);

            // The result gives the caller the OSS record id, the storage path returned by the
            // upload and the digest.
            sendResult = new SendResult();
            sendResult.setOssId(ossInfo.getId());
            sendResult.setStoragePath(storagePath);
            sendResult.setDigest(digest);
        } catch (Exception e) {
            log.error("存储归档信息包失败", e);
            return new BusinessProcessResult(Boolean.FALSE, e.getMessage());
        }
        return new BusinessProcessResult(Boolean.TRUE, null, sendResult);
    }

    @Override
    public ResultData processExceptionHandling(ProcessExceptionHandlingParam param) {
        // Cleanup after a failed step is best effort: a failed folder delete or ledger update is
        // only logged, and the caller's own error code, message and data are returned.
        if (StringUtils.isNotBlank(param.getDocumentFilePath())) {
            // 删除电子文件夹目录
            Path documentDir = Paths.get(param.getDocumentFilePath());
            try {
                FileUtil.deleteFolder(documentDir);
            } catch (Exception e) {
                log.error("根据包路径：{}删除文件失败", param.getDocumentFilePath(), e);
            }
        }
        if (Objects.nonNull(param.getSysItemData())) {
            Map<String, String> headers = this.buildHeaders(
                    param.getAppId(),
                    param.getAccessKeyId(),
                    param.getAccessKeySecret());
            HttpApiResult updateItemResult =
                    this.httpApiService.updateItemAPI(headers, param.getSysItemData());
            if (!updateItemResult.getStatus()) {
                log.error("更新账本信息失败，原因：{}", updateItemResult.getMessage());
            }
        }
        return new ResultData(param.getErrorCode(), param.getErrorMsg(), param.getErrorData());
    }

    @Override
    public ResultData processFinishHandling(ProcessFinishHandlingParam param) {
        // Same cleanup as processExceptionHandling, but the result is always the SUCCESS code
        // whatever the delete or ledger update did.
        if (StringUtils.isNotBlank(param.getDocumentFilePath())) {
            // 删除电子文件夹目录
            Path documentDir = Paths.get(param.getDocumentFilePath());
            try {
                FileUtil.deleteFolder(documentDir);
            } catch (Exception e) {
                log.error("根据包路径：{}删除文件失败", param.getDocumentFilePath(), e);
            }
        }
        if (Objects.nonNull(param.getSysItemData())) {
            Map<String, String> headers = this.buildHeaders(
                    param.getAppId(),
                    param.getAccessKeyId(),
                    param.getAccessKeySecret());
            HttpApiResult updateItemResult =
                    this.httpApiService.updateItemAPI(headers, param.getSysItemData());
            if (!updateItemResult.getStatus()) {
                log.error("更新账本信息失败，原因：{}", updateItemResult.getMessage());
            }
        }
        return new ResultData(BusinessCodeEnum.SUCCESS.getCode(),
                BusinessCodeEnum.SUCCESS.getDescription());
    }

}
