/*
 * Parses a check-scheme XML string with external entity and DTD loading turned off, then walks the
 * tree depth-first and collects each <item> element whose state attribute is "true" in any letter
 * case. Construction runs init, so a parser is ready as soon as it is built. isEmptyCheck,
 * getElements and getItemList then read that collected list, and getItemList maps each item's code
 * attribute through CheckItem.getCheckItem in document order.
 */
package cn.rensatro.swap.sdk.validator.common.check;

import cn.rensatro.swap.sdk.validator.common.bo.FileHolderContext;
import cn.rensatro.swap.sdk.validator.common.check.constant.CheckItem;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class CheckParser {
    private final String xmlFileContent;
    private List<ICheck> wholeCheckList = new ArrayList<>();
    private List<ICheck> singCheckList = new ArrayList<>();

    private Element rootElement;

    private FileHolderContext fileHolderContext;

    public FileHolderContext getFileHolderContext() {
        return fileHolderContext;
    }

    /**
     * Filled by getItemElement during init and holds only enabled item elements, in document
     * order.
     */
    private List<Element> elements = new ArrayList<>();

    public List<Element> getElements() {
        return elements;
    }


    /**
     * Appends to elements without clearing them, so calling it a second time adds each enabled
     * item again.
     */
    public void init() throws DocumentException, InstantiationException, IllegalAccessException {
        //解析 XML 文件获取元素
        rootElement = getRootElement(xmlFileContent) ;
        //获取包含 <item>节点的 Element 
        getItemElement(rootElement);

    }

    /**
     * True when the scheme has no enabled item.
     */
    public boolean isEmptyCheck() {
       return elements.isEmpty();
    }

    public CheckParser(String xmlFileContent) throws DocumentException, InstantiationException, IllegalAccessException {
        this.xmlFileContent = xmlFileContent;
        init();
    }

    /**
     * 获取 <item>节点
     */
    private List<Element> getItemElement(Element element) throws InstantiationException, IllegalAccessException {
        // An item node ends the descent, so its children are not searched whether or not it is
        // enabled. Any other node recurses into every child element.
        if ("item".equals(element.getName())) {
            String state = element.attributeValue("state");
            String code = element.attributeValue("code");
            // A null state or any value other than true (for example "yes") leaves the item out.
            if (Boolean.TRUE.toString().equalsIgnoreCase(state)) {
                this.elements.add(element);
            }
        } else {
            List<Element> elements = element.elements();
            for (Element e : elements) {
                getItemElement(e);
            }
        }
        return this.elements;
    }

    /**
     * 获取检查项名称集合
     */
    public List<CheckItem> getItemList() {
        List<CheckItem> checkItems = new ArrayList<>();
        elements.forEach(c -> checkItems.add(CheckItem.getCheckItem(c.attributeValue("code"))));

        return checkItems;
    }


    /**
     * 解析 XML 文件并获取元素
     */
    private static Element getRootElement(String xml) throws DocumentException {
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
        return document.getRootElement() ;
    }
}
