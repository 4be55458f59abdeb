/*
 * Validates metadata values of an archive against per-field conditions declared in a regexCheck
 * XML element. check collects the typeProperty conditions through createPropertyDtoWithElement and
 * assembleElementByRegex, which also unescapes comparison symbols with escapeByTypeSimbol. It then
 * reads each field's value from the metadata at the raw check path, or from the file holder's item
 * when the metadata lacks it. Each condition is tested first by a full regex match and then by a
 * symbol comparison. The first failing condition of a field records one CheckFailInfo and skips
 * that field's remaining conditions, and the failures are returned in an ItemCheckResult with
 * start and end times.
 */
package cn.rensatro.swap.sdk.validator.common.check.plugins;

import cn.rensatro.swap.sdk.validator.common.bo.ElementHolder;
import cn.rensatro.swap.sdk.validator.common.bo.FileHolder;
import cn.rensatro.swap.sdk.validator.common.bo.FileHolderContext;
import cn.rensatro.swap.sdk.validator.common.check.ICheck;
import cn.rensatro.swap.sdk.validator.common.check.constant.CheckItem;
import cn.rensatro.swap.sdk.validator.common.dto.Nature;
import cn.rensatro.swap.sdk.validator.common.dto.TypeConditionDto;
import cn.rensatro.swap.sdk.validator.common.dto.TypePropertyDto;
import cn.rensatro.swap.sdk.validator.common.pojo.CheckFailInfo;
import cn.rensatro.swap.sdk.validator.common.pojo.Item;
import cn.rensatro.swap.sdk.validator.common.pojo.ItemCheckResult;
import cn.rensatro.swap.sdk.validator.common.template.Property;
import cn.rensatro.swap.sdk.validator.common.utils.CheckUtil;
import cn.rensatro.swap.sdk.validator.common.utils.ValidatorSimbolUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@CheckPlugin(name = "regex")
public class RegexCheckPlugin extends Item implements ICheck {

    private static Logger logger = LoggerFactory.getLogger(RegexCheckPlugin.class);

    /**
     * Configurable labels for the value kinds; these five strings are all that equals, hashCode
     * and toString compare and print.
     */
    private String stringType = "string";

    private String intType = "int";

    private String booleanType = "boolean";

    private String dateType = "date";

    private String floatType = "float";

    /**
     * Float.valueOf accepts forms such as "NaN", "Infinity", "1e3", a trailing "f" or "d" suffix
     * and surrounding whitespace, so "2.5f" counts as a float here; any other unparseable text
     * returns false.
     */
    private boolean isFloat(String value) {
        try {
            Float.valueOf(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public ItemCheckResult check(Element element, ElementHolder elementHolder, String archiveUUID,
                                 FileHolderContext fileHolderContext, FileHolder fileHolder) throws Exception {
            logger.info("检测进入了 commom RegexCheckPlugin init");
        String natureCode = element.attributeValue("nature");
        Nature nature = Nature.getByCode(natureCode);
            logger.info("检测进入了 common RegexCheckPlugin check");
        List<CheckFailInfo> exceptions = new ArrayList<>();
        ItemCheckResult result = new ItemCheckResult();
        result.setStartTime(System.currentTimeMillis());
        result.setItemCode("regex");
        // Provisional nature that survives only on the early return below; on the normal path it
        // is replaced at the end by the nature parsed from the element's nature attribute.
        result.setNature(Nature.REAL);
        result.setArchivalId(archiveUUID);
        String title = fileHolder.getTitle();
        result.setTitle(title);
        String path = fileHolder.getRawCheckPath();
        File file = new File(path);
        // A missing raw check path ends the check with no failures and no end time set.
        if (!file.exists()) {
            logger.error(String.format("文件目录规范性检测-临时目录不存在： %s", path));
            return result;
        }
        // 获取对应的metadata属性
        Map<String, Property> metadataAttribute = new HashMap<String, Property>();
        // If the metadata read fails, the map stays empty, so every field falls back to
        // fileHolder.getItem below.
        try {
            metadataAttribute = CheckUtil.getCheckProperties(getFile(path));
        }catch (Exception e){
            // 可能不存在元数据信息
            logger.error("获取元数据信息失败");
        }

        List<TypePropertyDto> typePropertyDtoList = createPropertyDtoWithElement(element);
        if(CollectionUtils.isNotEmpty(typePropertyDtoList)){
            // Maps each field code to its conditions; Collectors.toMap throws
            // IllegalStateException if two typeProperty elements share a code. No list is empty
            // here because assembleElementByRegex drops fields without conditions.
            Map<String,List<TypeConditionDto>> metadataCodeConditionMaps = typePropertyDtoList.stream().collect(Collectors.toMap(typeProperty->typeProperty.getCode(), typeProperty-> typeProperty.getTypeConditionList()));
            for (TypePropertyDto property :typePropertyDtoList) {
                String code = property.getCode();
                String type = property.getType();
                String name = property.getName();
                Item checkProperty = null;
                // For the same code, metadata read from the file takes priority over the holder's
                // item.
                if(metadataAttribute.containsKey(code)){
                    // 如果存在于metadataAttribute里面的话 metadataAttribute的值是Property
                    // 要转换成Item
                    checkProperty = new Item();
                    checkProperty.setValue(metadataAttribute.get(code).getValue());
                    checkProperty.setName(metadataAttribute.get(code).getName());
                }else{
                    checkProperty = fileHolder.getItem(fileHolder.getRawCheckPath(),code);
                }
                // Fields that are absent or have an empty value are not checked and produce no
                // failure.
                if (checkProperty == null) {
                    continue;
                }
                String value = checkProperty.getValue();
                String atName = checkProperty.getName();
                if (StringUtils.isEmpty(value)) {
                    continue;
                }
                List<String> valueTypes = new ArrayList<>();
                valueTypes.add("string");
                if (cn.rensatro.swap.sdk.validator.common.utils.StringUtils.isInteger(value)) {
                    valueTypes.add("int");
                }
                if (cn.rensatro.swap.sdk.validator.common.utils.StringUtils.isBoolean(value)) {
                    valueTypes.add("boolean");
                }
                if (cn.rensatro.swap.sdk.validator.common.utils.StringUtils.isDate(value)) {
                    valueTypes.add("date");
                }
                if (isFloat(value)) {
                    valueTypes.add("float");
                }
                List<TypeConditionDto> typeConditionLists = metadataCodeConditionMaps.get(code);
                if(CollectionUtils.isEmpty(typeConditionLists)){
                    continue;
                }
                // 只要有一个不满足条件的就要立即验证不通过
                for (TypeConditionDto typeConditionDto : typeConditionLists){
                    // typeRegex 存在为null 就是属于simbol校验方式的
                    if(!StringUtils.isEmpty(typeConditionDto.getTypeRegex())){
                        Pattern pattern = Pattern.compile(typeConditionDto.getTypeRegex());
                        // matches() requires the whole value to fit, so the regex \d+ fails on
                        // "12a" even though it starts with digits; that records one entry, and the
                        // break skips the field's later conditions.
                        if (!pattern.matcher(value).matches()) {
                            String format = "《%s》的[%s]格式要求:%s,检测不通过。";
                            exceptions.add(new CheckFailInfo(archiveUUID, title,
                                    String.format(format, title, name, typeConditionDto.getTypeRegex()), nature, CheckItem.REGEX.getCode()));
                            // 如果正则不通过那么后面的simbol格式就不用验证了
                            break;
                        }

                    }

                    // A condition that has both a regex and a symbol reaches here only after its
                    // regex has passed; a symbol without a typeValue is not compared at all.
                    if(!StringUtils.isEmpty(typeConditionDto.getTypeSimbol())
                    && !StringUtils.isEmpty(typeConditionDto.getTypeValue())){
                        // Arguments are passed in this order: the field's declared type, the
                        // unescaped symbol, the expected typeValue, then the actual value read
                        // from the file.
                        Boolean isSuccessCheck = ValidatorSimbolUtils.checkSimbolTypeWithDatas(typeConditionDto.getType(), typeConditionDto.getTypeSimbol(), typeConditionDto.getTypeValue(), value);
                        if (!isSuccessCheck) {
                            String format = "《%s》的[%s]的格式校验:您输入条件内容为:《%s》,原文数值为:《%s》,校验符号:《%s》;两者不匹配,检测不通过。";
                            exceptions.add(new CheckFailInfo(archiveUUID, title,
                                    String.format(format, title, name, typeConditionDto.getTypeValue(),value,typeConditionDto.getTypeSimbol()), nature, CheckItem.REGEX.getCode()));
                            break;
                        }
                    }

                }
            }
        }

        // Because each field stops at its first failure, the list holds at most one entry per
        // checked field.
        result.setNature(nature);
        result.setInfos(exceptions);
        result.setEndTime(System.currentTimeMillis());
        return result;
    }

    /**
     *  传一个regexCheck 标签的element,将这个标签下所有的typeProperty都生成对应的
     *  TypePropertyDto
     * @param element regexCheck标签
     * @return 处理好的对应的TypePropertyDto
     */
    public List<TypePropertyDto> createPropertyDtoWithElement(Element element){
        // A new LinkedList is built on every call, so repeated checks do not accumulate entries
        // from earlier runs.
        List<Element> elements = element.elements();
        List<TypePropertyDto> typeProperties = new LinkedList<>();
        assembleElementByRegex(elements, typeProperties);
        return typeProperties;
    }

    /**
     * 递归查找传过来的Element中的typeProperty标签, 如果某个typeProperty标签中不包含任何typeSimbol或typeRegex条件的话,数据不会被包含在最终的返回结果中
     * 如果存在的话 就把这个标签下面所有的条件加入到TypePropertyDto中 并且放入typeProperties中
     * @param elementSource 传入是属于regexCheck标签下面的所有子标签集合 包含多个typeProperty
     * @param typeProperties 结果集合
     */
    public void assembleElementByRegex(List<Element> elementSource, List<TypePropertyDto> typeProperties) {
        for (Element element : elementSource) {
            // Any element other than typeProperty is only a container and is searched recursively;
            // a typeProperty's direct children are read as conditions and are not searched
            // further.
            if (!element.getName().equals("typeProperty")) {
                assembleElementByRegex(element.elements(), typeProperties);
            } else {
                TypePropertyDto typeProperty = new TypePropertyDto();
                String type = element.attributeValue("type");
                String code = element.attributeValue("code");
                String name = element.attributeValue("name");
                typeProperty.setType(type);
                typeProperty.setCode(code);
                typeProperty.setName(name);
                List<Element> childrenElements = element.elements();
                List<TypeConditionDto> typeConditionList = new LinkedList<>();
                for (Element conditionElement : childrenElements) {
                    String typeSimbol = conditionElement.attributeValue("typeSimbol");
                    String typeValue = conditionElement.attributeValue("typeValue");
                    String typeRegex = conditionElement.attributeValue("typeRegex");
                    // 这里要将某些典型的符号变成容易解析的
                    if(!StringUtils.isNotEmpty(typeSimbol) && !StringUtils.isNotEmpty(typeRegex)){
                        continue;
                    }
                    typeSimbol = escapeByTypeSimbol(typeSimbol);
                    // Each condition inherits the type attribute of its typeProperty, and that
                    // type is later passed on to the symbol comparison.
                    TypeConditionDto typeCondition = new TypeConditionDto(typeProperty.getType(), typeSimbol, typeValue, typeRegex);
                    typeConditionList.add(typeCondition);
                }
                // typeProperty标签没有任何条件就直接跳过本次循环 如果有的话正常加入typeProperties
                if (CollectionUtils.isEmpty(typeConditionList)) {
                    continue;
                }
                
                typeProperty.setTypeConditionList(typeConditionList);
                typeProperties.add(typeProperty);
            }
        }
    }

    /**
     * 将一些典型的符号进行处理成容易解析的形式以便于解析
     * @param typeSimbol xml表时里面标签的原文
     * @return 转义后的符号
     */
    public static String escapeByTypeSimbol(String typeSimbol){
        // Progress is printed to standard output rather than to the class logger, once before and
        // once after the replacement.
        System.out.println("当前符号为"+typeSimbol);
        // A null symbol is printed before this guard and then returned without replacement.
        if (typeSimbol == null) {
            return null;
        }
        // Another example is "&lt;=", which becomes "<="; text without either entity is returned
        // unchanged.
        Map<String,String> simbolMaps = new HashMap<>();
        simbolMaps.put("&gt;",">");
        simbolMaps.put("&lt;","<");
        // The two entities do not overlap, so HashMap iteration order does not change the outcome:
        // "&gt;=" becomes ">=".
        for (String key: simbolMaps.keySet()){
            typeSimbol = typeSimbol.replace(key,simbolMaps.get(key));
        }
        System.out.println("转义后符号为"+typeSimbol);
        return typeSimbol;
    }


    public String getStringType() {
        return this.stringType;
    }

    public String getIntType() {
        return this.intType;
    }

    public String getBooleanType() {
        return this.booleanType;
    }

    public String getDateType() {
        return this.dateType;
    }

    public String getFloatType() {
        return this.floatType;
    }

    public void setStringType(String stringType) {
        this.stringType = stringType;
    }

    public void setIntType(String intType) {
        this.intType = intType;
    }

    public void setBooleanType(String booleanType) {
        this.booleanType = booleanType;
    }

    public void setDateType(String dateType) {
        this.dateType = dateType;
    }

    public void setFloatType(String floatType) {
        this.floatType = floatType;
    }

    /**
     * Only the five type labels are compared, not any state inherited from Item; canEqual lets a
     * subclass that overrides it refuse equality in both directions.
     */
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof RegexCheckPlugin)) return false;
        RegexCheckPlugin other = (RegexCheckPlugin) o;
        if (!other.canEqual(this)) return false;
        Object this$stringType = this.getStringType();
        Object other$stringType = other.getStringType();
        if (this$stringType == null ? other$stringType != null : !this$stringType.equals(other$stringType))
            return false;
        Object this$intType = this.getIntType();
        Object other$intType = other.getIntType();
        if (this$intType == null ? other$intType != null : !this$intType.equals(other$intType)) return false;
        Object this$booleanType = this.getBooleanType();
        Object other$booleanType = other.getBooleanType();
        if (this$booleanType == null ? other$booleanType != null : !this$booleanType.equals(other$booleanType))
            return false;
        Object this$dateType = this.getDateType();
        Object other$dateType = other.getDateType();
        if (this$dateType == null ? other$dateType != null : !this$dateType.equals(other$dateType)) return false;
        Object this$floatType = this.getFloatType();
        Object other$floatType = other.getFloatType();
        if (this$floatType == null ? other$floatType != null : !this$floatType.equals(other$floatType)) return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof RegexCheckPlugin;
    }

    public int hashCode() {
        // Each label is folded in as result * 59 plus its hash, with 43 standing in for null, so
        // objects that equals treats as equal hash alike.
        final int PRIME = 59;
        int result = 1;
        Object $stringType = this.getStringType();
        result = result * PRIME + ($stringType == null ? 43 : $stringType.hashCode());
        Object $intType = this.getIntType();
        result = result * PRIME + ($intType == null ? 43 : $intType.hashCode());
        Object $booleanType = this.getBooleanType();
        result = result * PRIME + ($booleanType == null ? 43 : $booleanType.hashCode());
        Object $dateType = this.getDateType();
        result = result * PRIME + ($dateType == null ? 43 : $dateType.hashCode());
        Object $floatType = this.getFloatType();
        result = result * PRIME + ($floatType == null ? 43 : $floatType.hashCode());
        return result;
    }

    public String toString() {
        return "RegexCheckPlugin(stringType=" + this.getStringType() + ", intType=" + this.getIntType() + ", booleanType=" + this.getBooleanType() + ", dateType=" + this.getDateType() + ", floatType=" + this.getFloatType() + ")";
    }
}
