/*
 * Collects attribute mapping modes and reads their values by XPath from XML files in a package
 * directory. Callers register BaseAttrMode entries, keyed by code, and FileAttrMode entries, keyed
 * by attribute name, before any lookup. getItemList and getFileItemList then resolve a key to its
 * mode, open the file the mode belongs to, and collect the matched nodes' text. getPropertyMap
 * builds a property map once and caches it: it prefers a metadata file read by CheckUtil, and
 * otherwise falls back to the registered base modes. The int mode only labels which processing
 * style the caller chose.
 */
package cn.rensatro.swap.sdk.validator.common.help;

import cn.rensatro.swap.sdk.validator.common.constant.MetaConstant;
import cn.rensatro.swap.sdk.validator.common.help.elementMode.BaseAttrMode;
import cn.rensatro.swap.sdk.validator.common.help.elementMode.FileAttrMode;
import cn.rensatro.swap.sdk.validator.common.pojo.DocumentAttribute;
import cn.rensatro.swap.sdk.validator.common.pojo.Item;
import cn.rensatro.swap.sdk.validator.common.template.Property;
import cn.rensatro.swap.sdk.validator.common.utils.CheckUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.CharsetUtil;
import cn.hutool.core.util.StrUtil;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class GetValueHelper {
    /**
     * Keeps every accepted mode in insertion order; baseAttrModeMap below keeps only the last mode per code.
     */
    private  List<BaseAttrMode> modeList= new ArrayList<>(50);

    /**
     * Every accepted file mode in insertion order; fileAttrModeMap keeps only the last mode for
     * each attribute name.
     */
    private List<FileAttrMode> fileAttrModes = new ArrayList<>();
    private Collection<String> fileNames = new ArrayList<>();
    /**
     * Keyed by mode code; adding a second mode with the same code replaces the first here but
     * leaves both in modeList.
     */
    private Map<String,BaseAttrMode> baseAttrModeMap= new HashMap<>();

    /**
     * Looked up by getDocumentAttrByMapping under the keys name, format, checksum, size and
     * creation_date.
     */
    private Map<String, FileAttrMode> fileAttrModeMap = new HashMap<>();

    /**
     * Null until the first getPropertyMap or getProperty call; after that it is reused no matter
     * which filePath later calls pass.
     */
    private Map<String, Property> propertyMap;

    /**
     * Filled by add(archivalName, document); a repeated archival name replaces the earlier
     * document.
     */
    private Map<String, Document> newDocumentMap = new HashMap<>();

    private String dirfilename;

    /**
     * Defaults to mapping mode.
     */
    public GetValueHelper(){
        this(MAPPPING);
    }

    /**
     * Returns a new list so that callers cannot change the stored collection through it; throws
     * NullPointerException if addAllFilename was given null.
     */
    public List<String> getFileNames(){
        return new ArrayList<>(fileNames);
    }

    /**
     * Searches MetaConstant.metaFileNameList in order and parses the first file that exists under
     * filePath with CheckUtil.getCheckProperties, rethrowing parse or IO failures unchecked. If no
     * such file exists, it builds the map from every registered base mode instead. Either result
     * is cached for all later calls.
     */
    public Map<String, Property> getPropertyMap(String filePath) {
        if (propertyMap == null) {
            boolean xmlFileExist = false;
            for(String xmlFileName :MetaConstant.metaFileNameList){
                String xmlPath = filePath+ File.separator+xmlFileName;
                File xmlFile = new File(xmlPath);
                if(!xmlFile.exists()) {
                    continue;
                }
                try {
                    propertyMap = CheckUtil.getCheckProperties(xmlFile);
                    xmlFileExist = true;
                } catch (IOException e) {
                    throw new RuntimeException(e);
                } catch (DocumentException e) {
                    throw new RuntimeException(e);
                }
                // Stops at the first existing metadata file, so later names in the list are never
                // consulted, even when that first file yields few properties.
                break;
            }

            // Fallback when there is no metadata file; with no base modes registered, the result
            // is an empty map rather than null.
            if(!xmlFileExist &&  propertyMap==null && baseAttrModeMap!=null){
                //如果不存在元数据校验文件，则从映射文件中获取值
                propertyMap = new HashMap<>();
                for(BaseAttrMode baseAttrMode:baseAttrModeMap.values()){
                    Item item = getValue(filePath,baseAttrMode.getCode());
                    // The value is null when the mode has no owning file, the file is missing,
                    // parsing fails, or the XPath matches nothing; only the first match is kept.
                    propertyMap.put( baseAttrMode.getCode(),new Property(baseAttrMode.getName(),item == null ? null : item.getValue()));
                }
            }
        }
        return propertyMap;
    }

    public boolean isStandardMode(){
        // Compares against the public static fields by value; the fields are not final, so
        // reassigning them would change these checks.
        return mode== STANDARD;
    }

    public boolean isMappingMode(){
        return mode==MAPPPING;
    }

    /**
     * 判断是否为大文件标准模式
     */
    public boolean isHugeFileMappingMode(){
        return mode==HUGE_FILE_STANDARD;
    }

    public static int STANDARD = 1;
    public static int MAPPPING = 2;

    public static int HUGE_FILE_STANDARD = 3;
    private int mode;
    /**
     * Any int is accepted; nothing checks it against STANDARD, MAPPPING or HUGE_FILE_STANDARD.
     */
    public GetValueHelper(int mode){
       this.mode = mode;
    }

    public void setMode(int mode) {
        this.mode=mode;
    }

    public int getMode(){
        return this.mode;
    }

    /**
     * Null modes and modes with an empty code are silently ignored, because the code is the lookup
     * key.
     */
    public void add(BaseAttrMode oneMode){
        if(oneMode==null){
            return;
        }
        if(StrUtil.isEmpty(oneMode.getCode())){
            return;
        }

        modeList.add(oneMode);
        baseAttrModeMap.put(oneMode.getCode(),oneMode);
    }

    /**
     * Unlike the base-mode add, the attribute name is not checked, so a null name becomes the
     * HashMap's null key.
     */
    public void add(FileAttrMode mode) {
        if(mode==null){
            return;
        }
        fileAttrModes.add(mode);
        fileAttrModeMap.put(mode.getAttrName(), mode);
    }

    public void addAll(Collection<BaseAttrMode> ones){
        if(CollUtil.isEmpty(ones)){
            return;
        }

        for(BaseAttrMode one:ones){
            add(one);
        }
    }

    public void addAllFileAttrMode(Collection<FileAttrMode> ones){
        if(CollUtil.isEmpty(ones)){
            return;
        }

        for(FileAttrMode one:ones){
            add(one);
        }
    }

    /**
     * Stores the caller's collection itself, not a copy, so later changes the caller makes to it
     * show up here.
     */
    public void addAllFilename(Collection<String> fileNames){
        this.fileNames = fileNames;
    }

    /**
     * Returns the first element in the collection's own iteration order, or an empty string when
     * it is null or empty.
     */
    public String getArchivalXmlFileName(){
        if(CollUtil.isEmpty(fileNames)){
            return "";
        }
        return fileNames.iterator().next();
    }

    public static int GET_VALUE_FROM_XPATH_MODE=1;
    public static int GET_VALUE_FROM_CODE=2;

    public static int GET_VALUE_STANDARD_MODE=3;

    /**
     * The first call triggers the lazy load through getPropertyMap, so failures surface as
     * RuntimeException; an unknown code gives null.
     */
    public Property getProperty(String filePath, String code) throws DocumentException, IOException {
        if(propertyMap!=null){
            return  propertyMap.get(code);
        }else{
            getPropertyMap(filePath);
            return  propertyMap.get(code);
        }
    }
    /**
     * The string from FileUtil.readString may keep a leading U+FEFF byte order mark, which the SAX
     * parser would reject as content before the root, so it is stripped first. External general
     * and parameter entities and external DTD loading are disabled before parsing, and a
     * SAXException from setFeature is rewrapped as DocumentException.
     */
    private static Element getRootElement(String xml) throws DocumentException {
        if (xml.startsWith("\uFEFF")) {  //Byte Order Mark
            xml = xml.substring(1);
        }
        // 禁止解析外部实体
        SAXReader reader = new SAXReader();
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            throw new DocumentException(e);
        }
        Document document = reader.read(new StringReader(xml));
        return document.getRootElement();
    }



    /**
     * Returns the first matching item, or null when getItemList gives null or an empty list.
     */
    public Item getValue(String filePath,String code){
        List<Item> items = getItemList(filePath, code);
        if(!CollUtil.isEmpty(items)){
            return items.get(0);
        }
        return null;

    }

    /**
     * Returns null for an empty code, an unregistered code, a mode without an owning file, a
     * missing file, or any read or parse exception (which is printed). It returns an empty list
     * when the XPath matches nothing. The file is read as UTF-8 and parsed again on every call,
     * with no caching.
     */
    public List<Item> getItemList(String filePath,String code) {
        if(StrUtil.isEmpty(code)){
            return null;
        }
        BaseAttrMode baseAttrMode = baseAttrModeMap.get(code);
        if(baseAttrMode==null){
            return null;
        }
        String xmlFileName =baseAttrMode.getBelong();
        if(StrUtil.isEmpty(xmlFileName)){
            return  null;
        }
        File xmlFile = new File(filePath+File.separator+xmlFileName);
        if(!xmlFile.exists()){
            return null;
        }
        try{
            Element rootElement = getRootElement(FileUtil.readString(xmlFile, CharsetUtil.CHARSET_UTF_8));
            List<Node> nodeList = rootElement.selectNodes(baseAttrMode.getXpath());
            List<Item> items = new ArrayList<>();
            if(!CollUtil.isEmpty(nodeList)){
                for(Node node:nodeList){
                    Item  item= new Item();
                    item.setValue(node.getText());
                    // Base-mode items record the node name as their name, whereas getFileItemList
                    // stores it as the code.
                    item.setName(node.getName());
                    items.add(item);
                }
            }
            return items;
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Gives the file that the "name" file mode belongs to, or null when no such mode is
     * registered.
     */
    public String getFileAttrMapFileName() {
        FileAttrMode fileAttrMode = fileAttrModeMap.get("name");
        if (Objects.isNull(fileAttrMode)) return null;
        return fileAttrMode.getBelong();
    }

    /**
     * Mirrors getItemList but resolves the key through fileAttrModeMap, with the same null and
     * empty-list outcomes.
     */
    public List<Item> getFileItemList(String filePath,String code) {
        if(StrUtil.isEmpty(code)){
            return null;
        }
        FileAttrMode fileAttrMode = fileAttrModeMap.get(code);
        if(fileAttrMode==null){
            return null;
        }
        String xmlFileName =fileAttrMode.getBelong();
        if(StrUtil.isEmpty(xmlFileName)){
            return  null;
        }
        File xmlFile = new File(filePath+File.separator+xmlFileName);
        if(!xmlFile.exists()){
            return null;
        }
        try{
            Element rootElement = getRootElement(FileUtil.readString(xmlFile, CharsetUtil.CHARSET_UTF_8));
            List<Node> nodeList = rootElement.selectNodes(fileAttrMode.getXpath());
            List<Item> items = new ArrayList<>();
            if(!CollUtil.isEmpty(nodeList)){
                for(Node node:nodeList){
                    Item  item= new Item();
                    item.setCode(node.getName());
                    item.setValue(node.getText());
                    items.add(item);
                }
            }
            return items;
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 从映射文件中获取附件属性信息
     */
    public List<DocumentAttribute> getDocumentAttrByMapping(String filePath) {
        List<DocumentAttribute> documentAttributes = new ArrayList<>();
        List<Item> nameItems = getFileItemList(filePath, "name");
        List<Item> formatItems = getFileItemList(filePath, "format");
        List<Item> checksumItems = getFileItemList(filePath, "checksum");
        List<Item> sizeItems = getFileItemList(filePath, "size");
        List<Item> creationDateItems = getFileItemList(filePath, "creation_date");
        if (CollUtil.isEmpty(nameItems)) return documentAttributes;
        for (int i = 0; i < nameItems.size(); i++) {
            DocumentAttribute documentAttribute = new DocumentAttribute();
            documentAttribute.setName(nameItems.get(i).getValue());
            // The URL is filled with the same name value.
            documentAttribute.setUrl(nameItems.get(i).getValue());
            if (!CollUtil.isEmpty(formatItems)) {
                // Keeps the text after the last dot, so "doc.v2.pdf" becomes "pdf" and "pdf" stays
                // as it is.
                documentAttribute.setFormat(formatItems.get(i).getValue().contains(".") ? formatItems.get(i).getValue()
                        .substring(formatItems.get(i).getValue().lastIndexOf(".") + 1) : formatItems.get(i).getValue());
            }
            if (!CollUtil.isEmpty(sizeItems)) {
                documentAttribute.setSize(sizeItems.get(i).getValue());
            }
            if (!CollUtil.isEmpty(checksumItems)) {
                // Splits on colons: "sha256:ab12" gives checksum "ab12" and type "sha256". A value
                // with no colon is kept whole and its type defaults to "md5". With several colons,
                // as in "a:b:c", only "b" is kept as the checksum.
                documentAttribute.setChecksum(checksumItems.get(i).getValue().contains(":") ? checksumItems.get(i).getValue()
                            .split(":")[1] : checksumItems.get(i).getValue());
                documentAttribute.setChecksumType(checksumItems.get(i).getValue().contains(":") ? checksumItems.get(i).getValue()
                        .split(":")[0] : "md5");
            }
            if (!CollUtil.isEmpty(creationDateItems)) {
                documentAttribute.setCreationDate(creationDateItems.get(i).getValue());
            }
            documentAttributes.add(documentAttribute);
        }
        return documentAttributes;
    }

    /**
     * Registers a parsed document under its archival name in newDocumentMap.
     */
    public void add(String archivalName, Document document) {
        newDocumentMap.put(archivalName, document);
    }


}
