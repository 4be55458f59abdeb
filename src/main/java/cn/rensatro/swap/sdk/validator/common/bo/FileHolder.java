/*
 * Ties one checked file or directory to its archival id and to a GetValueHelper that answers
 * attribute lookups for it. Most getters forward to the helper, passing either rawCheckPath or the
 * file's absolute path; getValue and containsCode try the helper's property lookup first and fall
 * back to an item lookup under rawCheckPath. The four-argument constructor is the only one that
 * sets the helper and locates the metadata XML file, so holders built otherwise return null from
 * the guarded getters and cannot use the unguarded ones.
 */
package cn.rensatro.swap.sdk.validator.common.bo;

import cn.rensatro.swap.sdk.validator.common.constant.MetaConstant;
import cn.rensatro.swap.sdk.validator.common.help.GetValueHelper;
import cn.rensatro.swap.sdk.validator.common.pojo.BaseDomain;
import cn.rensatro.swap.sdk.validator.common.pojo.DocumentAttribute;
import cn.rensatro.swap.sdk.validator.common.pojo.Item;
import cn.rensatro.swap.sdk.validator.common.template.Property;
import cn.rensatro.swap.sdk.validator.common.utils.CheckUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

//封装文件和uuid
public class FileHolder {
    private final File file;
    private File metadataXmlFile;
    private final String uuid;
    private List<Map<String, Property>> property;
    private GetValueHelper getXPathValueFromArchivalFileHelper;
    private final String rawCheckPath;



    public boolean isMappingMode() {
        return getXPathValueFromArchivalFileHelper.isMappingMode();
    }

    public List<DocumentAttribute> getDocumentAttrByMapping() {
        return getXPathValueFromArchivalFileHelper.getDocumentAttrByMapping(getRawCheckPath());
    }

    /**
     * Looks up by the file's absolute path, not rawCheckPath, and has no null guard, so it
     * requires the helper.
     */
    public Property getProperty(String code) throws Exception {
            return getXPathValueFromArchivalFileHelper.getProperty(file.getAbsolutePath(), code);

    }

    public Item getItem(String filePath, String code) {
        if (getXPathValueFromArchivalFileHelper != null) {
            return getXPathValueFromArchivalFileHelper.getValue(filePath, code);
        }

        return null;
    }

    //获取文件名称列表
    public List<String> getFileNames() {
        // Returns null when the helper finds no items, while the overload below returns an empty
        // list instead.
        List<Item> items = getXPathValueFromArchivalFileHelper.getFileItemList(rawCheckPath, "name");
        if (!CollUtil.isEmpty(items)) {
            return items.stream().map(BaseDomain::getValue).collect(Collectors.toList());
        }
        return null;
    }

    public List<String> getFileNames(String filePath) {

        List<Item> items = getXPathValueFromArchivalFileHelper.getFileItemList(filePath, "name");

        if (!CollUtil.isEmpty(items)) {
            return items.stream().map(BaseDomain::getValue).collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    public Map<String, Property> getAllPropertes() {
        return getXPathValueFromArchivalFileHelper.getPropertyMap(rawCheckPath);
    }

    //获取列表元素中的值列表
    public List<String> getListValue(String code) {
        if (getXPathValueFromArchivalFileHelper != null) {
            List<Item> items = getXPathValueFromArchivalFileHelper.getItemList(rawCheckPath, code);
            if (!CollUtil.isEmpty(items)) {
                return items.stream().map(BaseDomain::getValue).collect(Collectors.toList());
            }
        }

        return null;
    }

    public String getArchivalXmlFileName() {
        if (getXPathValueFromArchivalFileHelper != null) {
            return getXPathValueFromArchivalFileHelper.getArchivalXmlFileName();
        }
        return null;
    }

    public String getFileAttrMapFileName() {
        if (getXPathValueFromArchivalFileHelper != null) {
            return getXPathValueFromArchivalFileHelper.getFileAttrMapFileName();
        }

        return null;
    }

    //获取指定code属性的值
    public String getValue(String code) {

        Property metadataProperty= null;
        try {
            // Checked exceptions from the lookup are rethrown unchecked, so the caller gets a
            // RuntimeException rather than a fallback to the item lookup.
            metadataProperty = getProperty(code);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        if (metadataProperty != null) {
            // Values are trimmed, so "  X " comes back as "X"; a null value stays null.
            return metadataProperty.getValue() == null ? null : metadataProperty.getValue().trim();
        }
        Item item = getItem(rawCheckPath, code);
        if (item != null) {
            return item.getValue() == null ? null : item.getValue().trim();
        }
        return null;
    }

    //判断属性中是否包含某个code
    public boolean containsCode(String code) {
        Property metadataProperty = null;
        try {
            metadataProperty = getProperty(code);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        if (metadataProperty != null) {
            return true;
        }
        // A code counts as present even when its item value is null; only the presence of the
        // property or item matters.
        Item item = getItem(rawCheckPath, code);
        if (item != null) {
            return true;
        }
        return false;
    }

    //获取题名
    public String getTitle() {
        String title = getValue("title");
        // Blank covers null, empty and whitespace-only, so any of these falls through to the
        // ProjectName attribute.
        if(StrUtil.isBlank(title)){

            title = getValue("ProjectName");
        }
        return title;
    }


    public FileHolder(String uuid, File file, String rawCheckPath, GetValueHelper getXPathValueFromArchivalFileHelper) {
        this.file = file;
        this.uuid = uuid;
        this.rawCheckPath = rawCheckPath;
        this.getXPathValueFromArchivalFileHelper = getXPathValueFromArchivalFileHelper;
        // Candidate names are tried in list order and the first existing file wins; if none
        // exists, metadataXmlFile stays null.
        for (String xmlFileName : MetaConstant.metaFileNameList) {
            String xmlFileNamePath = rawCheckPath + File.separator + xmlFileName;
            if (new File(xmlFileNamePath).exists()) {
                metadataXmlFile = new File(xmlFileNamePath);
                break;
            }
        }

    }

    /**
     * Returns the same uuid as getUuid.
     */
    public String getArchivalId(){
        return uuid;
    }

    public FileHolder(String uuid, File file) {
        this.file = file;
        this.uuid = uuid;
        this.rawCheckPath = "";

    }
    public FileHolder(File file) throws Exception {
        this.file = file;
        // Each holder built from a bare file gets a fresh random id.
        this.uuid = UUID.randomUUID().toString();
        this.rawCheckPath = "";
        this.property = CheckUtil.getListProperty(rawCheckPath);
    }

    public File getFile() {
        return file;
    }

    public File getMetadataXmlFile() {
        return metadataXmlFile;
    }


    public String getUuid() {
        return uuid;
    }

    public String getRawCheckPath() {
        return rawCheckPath;
    }
}
