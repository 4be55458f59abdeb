/*
 * Checks configured package fields for forbidden characters. Each check call parses its plugin
 * element again through init. init gathers the nested property elements (code, name,
 * comma-separated character list) and reads the nature from the element's own nature attribute,
 * not from the element holder. For each property with a non-empty character list, the field's
 * value is looked up by code in the file holder and searched for every listed entry. All hits for
 * a field go into one failure message, so the result has at most one CheckFailInfo per field.
 */
package cn.rensatro.swap.sdk.validator.common.check.plugins;

import cn.rensatro.swap.sdk.validator.common.bo.ElementHolder;
import cn.rensatro.swap.sdk.validator.common.bo.FileHolder;
import cn.rensatro.swap.sdk.validator.common.bo.FileHolderContext;
import cn.rensatro.swap.sdk.validator.common.check.ICheck;
import cn.rensatro.swap.sdk.validator.common.check.constant.CheckItem;
import cn.rensatro.swap.sdk.validator.common.dto.Nature;
import cn.rensatro.swap.sdk.validator.common.pojo.CheckFailInfo;
import cn.rensatro.swap.sdk.validator.common.pojo.Item;
import cn.rensatro.swap.sdk.validator.common.pojo.ItemCheckResult;
import cn.rensatro.swap.sdk.validator.common.template.Property;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 特殊字符检测
 *
 */
@CheckPlugin(name = "special")
@Data
@EqualsAndHashCode(callSuper = false)
public class SpecialCharactersCheckPlugin extends Item implements ICheck {

    /**
     * 日志记录
     */
    private static Logger logger = LoggerFactory.getLogger(SpecialCharactersCheckPlugin.class);

    /**
     * 属性标签
     */
    private static final String PROPERTY_TAG = "property";

    /**
     * 特殊字符检测
     */
    private boolean checkContainsSpecialCharacter(String value, String[] characters,
        List<String> containsCharacter) {
        // Plain substring search, so a listed entry may be several characters long; hits are
        // appended in the order of the configured list. Example: value "a/b#c" with characters
        // ["/", "#", "*"] adds "/" and "#" and returns true.
        for (String character : characters) {
            if (value.indexOf(character) >= 0) {
                containsCharacter.add(character);
            }
        }
        // The result depends on the list's size, so the caller must pass a fresh list for each
        // field, as check does.
        return containsCharacter.size() > 0;
    }

    /**
     * 初始化
     *
     * @param element plugin
     * @return Result
     */
    public Result init(Element element) {
        logger.info("检测进入了 SpecialCharactersCheckPlugin init");
        List<SpecialCharactersProperty> properties = new ArrayList<>();
        // Only the children are searched; the plugin element itself is never taken as a property.
        List<Element> elements = element.elements();
        for (Element e : elements) {
            getPropertis(e, properties);
        }

        String natureCode = element.attributeValue("nature");
        Nature nature = Nature.getByCode(natureCode);

        Result result = new Result();
        result.setProperties(properties);
        result.setNature(nature);
        return result;
    }

    /**
     * 递归收集 property 节点
     */
    private void getPropertis(Element element, List<SpecialCharactersProperty> properties) {
        // Recursion stops at a property element, so property elements nested inside another
        // property are not collected; any other element is descended into.
        if (PROPERTY_TAG.equals(element.getName())) {
            SpecialCharactersProperty property = new SpecialCharactersProperty(element);
            properties.add(property);
        } else {
            List<Element> elements = element.elements();
            for (Element e : elements) {
                getPropertis(e, properties);
            }
        }
    }

    @Override
    public ItemCheckResult check(Element element, ElementHolder elementHolder, String archivalId,
        FileHolderContext fileHolderContext, FileHolder fileHolder) throws Exception {
        Result config = init(element);
        Nature nature = config.getNature();
        List<SpecialCharactersProperty> properties = config.getProperties();

        logger.info("检测进入了 SpecialCharactersCheckPlugin check");
        List<CheckFailInfo> exceptions = new ArrayList<>();

        ItemCheckResult result = new ItemCheckResult();
        result.setFileHolder(fileHolder);
        result.setStartTime(System.currentTimeMillis());
        result.setItemCode("special");
        // The title comes straight from the file holder and is used both in the result and in each
        // failure message.
        String title = fileHolder.getTitle();
        result.setTitle(title);
        result.setArchivalId(archivalId);
        result.setNature(nature);

        for (SpecialCharactersProperty property : properties) {
            String code = property.getCode();
            String fieldName = property.getName();
            String character = property.getCharacter();
            if (character.length() == 0) {
                continue;
            }
            // Splitting on commas means a comma itself can never be one of the forbidden
            // characters.
            String[] characters = character.split(",");
            // A field the package lacks, or whose mapping XPath matches nothing, is skipped, not failed.
            Property checkProperty = fileHolder.getProperty(code);
            if (checkProperty == null || checkProperty.getValue() == null) {
                continue;
            }
            String value = checkProperty.getValue();
            String checkTitle = checkProperty.getTitle();
            List<String> containsCharacter = new ArrayList<>();

            if (checkContainsSpecialCharacter(value, characters, containsCharacter)) {
                // Example: title T, field name Name and hits [/, #] produce 《T》的[Name]值含有特殊字符:[/,
                // #],检测不通过。
                String format = "《%s》的[%s]值含有特殊字符:%s,检测不通过。";
                exceptions.add(
                    new CheckFailInfo(archivalId, title,
                        String.format(format, title, fieldName, containsCharacter.toString()),
                        nature, CheckItem.SPECIAL.getCode()));
            }
        }

        result.setInfos(exceptions);
        result.setNature(nature);
        result.setEndTime(System.currentTimeMillis());
        return result;
    }

    /**
     * Configuration for one field: code and name are kept in the common pojo Property type.
     * character holds the raw comma-separated list from the element's character attribute.
     */
    @Getter
    @Setter
    @NoArgsConstructor
    static class SpecialCharactersProperty extends
        cn.rensatro.swap.sdk.validator.common.pojo.Property {

        private String character;

        public SpecialCharactersProperty(Element element) {
            this.character = element.attributeValue("character");
            this.setCode(element.attributeValue("code"));
            this.setName(element.attributeValue("name"));
        }
    }

    /**
     * Parsed plugin configuration returned by init; it is built anew on each check call and not
     * kept on the plugin.
     */
    @Data
    @NoArgsConstructor
    @EqualsAndHashCode()
    @ToString
    private static class Result {

        private List<SpecialCharactersProperty> properties;
        private Nature nature;
    }
}
