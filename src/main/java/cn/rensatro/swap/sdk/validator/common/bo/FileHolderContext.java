/*
 * Groups the FileHolders of one check run with per-run metadata such as record number, fond id,
 * directory pair and checksum settings. create builds one holder per check path, and the
 * constructor precomputes propertyMapList, falling back to each holder's helper properties when
 * CheckUtil yields none. getProperties lazily parses every holder's metadata XML once, under a
 * lock, into a list and a uuid-keyed map that getProperties(uuid) reads; the remaining fields are
 * plain values set by callers after construction.
 */
package cn.rensatro.swap.sdk.validator.common.bo;

import cn.rensatro.swap.sdk.response.ValidatorInfo;
import cn.rensatro.swap.sdk.validator.common.help.MappingRuleXmlConvertor;
import cn.rensatro.swap.sdk.validator.common.template.Property;
import cn.rensatro.swap.sdk.validator.common.utils.ArchivalId2Path;
import cn.rensatro.swap.sdk.validator.common.utils.CheckUtil;
import cn.rensatro.swap.sdk.validator.common.utils.NumberPairUtils;
import cn.hutool.core.collection.CollUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.dom4j.DocumentException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//封装一个目录下所有需要校验的文件信息
public class FileHolderContext {
    private static final Logger log = LoggerFactory.getLogger(FileHolderContext.class);

    private final List<FileHolder> fileHolderList;
    private final List<String> checkPaths;
    private String recordNum;
    private NumberPairUtils dirPair;
    private String dirId;
    private String fondId;
    private String fenleiNumber;
    private String checkSum;
    private String checkSumMethod;
    /**
     * Both caches are volatile so the unlocked null check in getProperties sees the fully built
     * collections once they are assigned.
     */
    private volatile List<Map<String, Property>> propertiesList;
    private volatile Map<String, Map<String, Property>> propertiesByUuid;
    private List<Map<String, Property>> propertyMapList;
    private String sourcePackage;
    private String sourceDirPath;


    public FileHolderContext(List<FileHolder> fileHolderList) {
        this(Collections.emptyList(), fileHolderList, null);
    }

    public FileHolderContext(List<String> checkPaths, List<FileHolder> fileHolderList, String recordNum) {


        // A null or empty list is replaced by an immutable empty list, so later iteration never
        // meets null.
        this.fileHolderList = CollUtil.isEmpty(fileHolderList) ? Collections.emptyList() : fileHolderList;
        this.checkPaths = checkPaths;
        this.recordNum = recordNum;
        // fondId starts equal to recordNum until setFondId replaces it.
        this.fondId = recordNum;
        try {
            this.propertyMapList = CheckUtil.getListProperty(getFileHolderList().stream().map(o -> o.getRawCheckPath()).collect(Collectors.toList()));
            if (CollUtil.isEmpty(propertyMapList)) {
                this.propertyMapList = new ArrayList<>();
                Map<String, Property> propertyMap = new HashMap<>();
                for (FileHolder fileHolder : fileHolderList) {
                    propertyMapList.add(fileHolder.getAllPropertes());
                }
            }

        } catch (Exception e) {
            // Any failure is only printed; propertyMapList then keeps whatever value it had
            // reached, possibly null.
            e.printStackTrace();
        }
    }

    public List<Map<String, Property>> getPropertyMapList() {
        return this.propertyMapList;
    }

    public boolean isFileEmpty() {
        return fileHolderList.isEmpty();
    }


    public File getFirstFile() {
        if (CollUtil.isEmpty(this.fileHolderList)) {
            return null;
        }
        return this.fileHolderList.get(0).getFile();
    }

    public Map<String, Property> getProperties(String uuid) {
        // The first lookup by uuid builds both caches; a uuid that is unknown or whose metadata
        // failed to parse gives null.
        if (propertiesByUuid == null) {
            getProperties();
        }
        return propertiesByUuid.get(uuid);
    }

    public static FileHolderContext create(List<String> checkPaths, List<ArchivalId2Path> archivalId2Paths, String recordNum,
                                           ValidatorInfo validatorInfo) {
        if (CollUtil.isEmpty(checkPaths)) {
            return new FileHolderContext(Collections.emptyList(), Collections.emptyList(), recordNum);
        }
        final List<FileHolder> fileHolders = new LinkedList<>();
        int i = 0;
        for (String checkPath : checkPaths) {
            // Holders are paired with archivalId2Paths by index, so that list needs at least as
            // many entries as checkPaths, e.g. the third path takes the third entry's archival id;
            // the mapping XML is converted again for every path, giving each holder its own
            // helper.
            fileHolders.add(new FileHolder(archivalId2Paths.get(i).getArchivalId(), new File(checkPath),
                    checkPath, MappingRuleXmlConvertor.convert(validatorInfo.getMappingXml())));
            i++;
        }
        if (CollUtil.isEmpty(fileHolders)) {

        }
        return new FileHolderContext(checkPaths, fileHolders, recordNum);
    }


    //    这个函数，返回一个列表，对应每份文件的Properties
    public List<Map<String, Property>> getProperties() {
        // Fast path without locking once the list is published; the second check inside the lock
        // stops two threads from both building it.
        if (propertiesList != null) {
            return propertiesList;
        }
        synchronized (this) {
            if (propertiesList != null) {
                return propertiesList;
            }
            // Filled locally and published once full, map before list, so the unlocked reads above
            // never see a partly filled cache.
            List<Map<String, Property>> list = new ArrayList<>(this.fileHolderList.size());
            Map<String, Map<String, Property>> map = new HashMap<>(this.fileHolderList.size());
            if (!CollUtil.isEmpty(fileHolderList)) {
                for (FileHolder fileHolder : fileHolderList) {
                    try {
                        // A holder whose metadata file throws IOException or DocumentException is
                        // skipped without trace, so the list can be shorter than fileHolderList
                        // and list positions need not match holder positions.
                        Map<String, Property> checkProperties = CheckUtil.getCheckProperties(fileHolder.getMetadataXmlFile());
                        // Holders sharing a uuid keep only the last parsed map in the uuid map,
                        // while the list keeps both.
                        map.put(fileHolder.getUuid(), checkProperties);
                        list.add(checkProperties);
                    } catch (IOException e) {
                    } catch (DocumentException e) {
                    }
                }
            }
            this.propertiesByUuid = map;
            this.propertiesList = list;
        }

        return propertiesList;
    }

    public String getDirId() {
        return dirId;
    }

    public void setDirId(String dirId) {
        this.dirId = dirId;
    }

    public String getFondId() {
        return fondId;
    }

    public void setFondId(String fondId) {
        this.fondId = fondId;
    }

    public String getFenleiNumber() {
        return fenleiNumber;
    }

    public void setFenleiNumber(String fenleiNumber) {
        this.fenleiNumber = fenleiNumber;
    }

    public String getCheckSum() {
        return checkSum;
    }

    public void setCheckSum(String checkSum) {
        this.checkSum = checkSum;
    }

    public NumberPairUtils getDirPair() {
        return dirPair;
    }

    public void setDirPair(NumberPairUtils dirPair) {
        this.dirPair = dirPair;
    }

    /**
     * recordNum has no setter; it is fixed at construction.
     */
    public String getRecordNum() {
        return recordNum;
    }

    public String getSourcePackage() {
        return sourcePackage;
    }

    public void setSourcePackage(String sourcePackage) {
        this.sourcePackage = sourcePackage;
    }

    public String getCheckSumMethod() {
        return checkSumMethod;
    }

    public void setCheckSumMethod(String checkSumMethod) {
        this.checkSumMethod = checkSumMethod;
    }

    public String getSourceDirPath() {
        return sourceDirPath;
    }

    public void setSourceDirPath(String sourceDirPath) {
        this.sourceDirPath = sourceDirPath;
    }

    public List<FileHolder> getFileHolderList() {
        return fileHolderList;
    }
}
