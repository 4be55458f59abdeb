/*
 * Checks that archive records are numbered without gaps, flagging the case where the checked
 * file's record and the record before it in its group are not consecutive. check reads its
 * settings from a dom4j element through init into a Rule, and takes every record from the
 * FileHolderContext. It groups the records by archival-id prefix into ArchiveInfo beans, parsing
 * the numbers as it goes. It then sorts the checked file's group by archival serial or item code,
 * and uses getPre and getCurrent to compare neighbours. Any gaps are returned as CheckFailInfo
 * entries on an ItemCheckResult.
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
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

import org.apache.commons.collections.CollectionUtils;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The plugin name is the same string that check writes as the item code of every result.
 */
@CheckPlugin(name = "continuity")
@Data
public class ContinuityCheckPlugin extends Item implements ICheck {

    private static Logger logger = LoggerFactory.getLogger(ContinuityCheckPlugin.class);
    private static final String SPECIAL_SERIAL_NO = "special_serial_no";

    @Override
    public ItemCheckResult check(Element element, ElementHolder elementHolder, String archiveUUID, FileHolderContext fileHolderContext, FileHolder fileHolder) throws Exception {
        Result config = init(element);
        logger.info("检测进入了 ContinuityCheckPlugin check");
        List<CheckFailInfo> exceptions = new ArrayList<>();
        ItemCheckResult result = new ItemCheckResult();
        result.setFileHolder(fileHolder);
        result.setStartTime(System.currentTimeMillis());
        result.setItemCode("continuity");
        //pds的所有数据
        List<Map<String, Property>> propertyMaps = new ArrayList<>();
        propertyMaps = fileHolderContext.getPropertyMapList();
        // With no records at all the result is marked not passed, with an empty info list and no
        // title.
        if (CollectionUtils.isEmpty(propertyMaps)){
            result.setArchivalId(archiveUUID);
            result.setPass(false);
            result.setNature(config.getNature());
            result.setInfos(exceptions);
            result.setEndTime(System.currentTimeMillis());
            return result;
        }
        //第一条数据
        Map<String, Property> firstPropertyMap = propertyMaps.get(0);
        //文件title,即文件名
        String title = fileHolder.getTitle();

        result.setArchivalId(archiveUUID);
        result.setTitle(title);

        //只有一条数据时无需检测
        if (propertyMaps.size() == 1){
            // A single record has no neighbour to compare, so the result returns with no infos and
            // pass left unset.
            result.setNature(config.getNature());
            result.setInfos(exceptions);
            result.setEndTime(System.currentTimeMillis());
            return result;
        }
        //检测规则
        if (!config.getRule().checkActived()) {
            // Neither rule key is "true", so there is nothing to check.
            result.setNature(config.getNature());
            result.setInfos(exceptions);
            result.setEndTime(System.currentTimeMillis());
            return result;
        }

        Rule rule = config.getRule();
        // < 年-顺序号-件号, List<ArchiveInfo> > ，如 A001-2021-00021，Key 是 A001-2021 ，ArchiveInfo 是带有档号，件号的 javabean
        Map<String,List<ArchiveInfo>> archivalInfoMap = new HashMap<>();
        // Each record becomes an ArchiveInfo in the group named by its archival-id prefix,
        // including the record of the file being checked.
        for (Map<String, Property> propertyMap : propertyMaps) {
            ArchiveInfo archiveInfo = new ArchiveInfo();
            // 档号用于分组，只按件号检测时也要取；缺档号的记录按空档号处理
            String archivalId = propertyMap.containsKey(rule.getArchivalField()) ? StrUtil.nullToEmpty(propertyMap.get(rule.getArchivalField()).getValue()) : "";
            //拼装下 map
            if ("true".equalsIgnoreCase(config.getRule().archivalStats)){
                // The serial is the text after the last hyphen and is parsed at once by
                // setArchivalSerialStr. For example "A001-2021-00021" gives 21, and an id with no
                // hyphen is parsed whole because lastIndexOf gives -1 + 1 = 0.
                if (!StrUtil.isEmpty(archivalId)){
                    //档号截取
                    String archivalSerial = archivalId.substring(archivalId.lastIndexOf("-") + 1);
                    archiveInfo.setArchivalSerialStr(archivalSerial);
                }
            }
            if ("true".equalsIgnoreCase(config.getRule().itemCodeStats)){
                //获取件号
                if (propertyMap.containsKey(rule.getItemCodeField())){
                    String itemCode = propertyMap.get(rule.getItemCodeField()).getValue();
                    //处理件号
                    if (!StrUtil.isEmpty(itemCode)){
                        // setItemCode parses the value to an int, so a record without an item code
                        // keeps itemCodeNum 0.
                        archiveInfo.setItemCode(itemCode);
                    }
                }
            }

            archiveInfo.setArchivalId(archivalId);
            // Every record is tagged with the title of the checked file, not its own, and failure
            // messages carry that title.
            archiveInfo.setTitle(title);
            //档号截取，无连字符的档号归入空前缀
            String preArchival = archivalId.substring(0,Math.max(archivalId.lastIndexOf("-"), 0));
            //map的key
            if (!archivalInfoMap.containsKey(preArchival)){
                List<ArchiveInfo> archiveInfos = new ArrayList<>();
                archivalInfoMap.put(preArchival,archiveInfos);
            }
            // Records are grouped by everything before the last hyphen, so "A001-2021-00021" lands
            // under "A001-2021", and an id without a hyphen under "". Only the group of the file
            // being checked is compared below.
            archivalInfoMap.get(preArchival).add(archiveInfo);

        }


        //单个档案的档号
        String currentArchival = StrUtil.nullToEmpty(fileHolder.getValue(rule.getArchivalField()));
        //档号 截取
        String preArchival = currentArchival.substring(0,Math.max(currentArchival.lastIndexOf("-"), 0));

        //是否根据档号 检测
        if ("true".equalsIgnoreCase(rule.getArchivalStats())){

            //先排序
            List<ArchiveInfo> archiveInfos = archivalInfoMap.get(preArchival);
            // The sort is in place on the shared group list, and the item-code branch below
            // re-sorts the same list.
            archiveInfos.sort(new Comparator<ArchiveInfo>() {
                @Override
                public int compare(ArchiveInfo o1, ArchiveInfo o2) {
                    // Ascending by serial. The comparator returns -1 for equal serials, so the
                    // order of duplicates is not fixed.
                    return o1.getArchivalSerialNo() > o2.getArchivalSerialNo() ? 1 : -1;
                }
            });
            //当前的前一个顺序号的档案
            ArchiveInfo preArchiveInfo = getPre(archiveInfos, currentArchival);
            // Both lookups match on the full archival id, so the checked file must appear in its
            // own group for any comparison to happen.
            ArchiveInfo currentArchiveInfo = getCurrent(archiveInfos, currentArchival);
            if (preArchiveInfo != null && currentArchiveInfo != null){
                // For example serials 20 then 22 in one group fail, because 20 + 1 != 22. If the
                // checked record sorts first, getPre gives null and nothing is reported.
                if (preArchiveInfo.getArchivalSerialNo() + 1 != currentArchiveInfo.getArchivalSerialNo()){
                    logger.info("archiveInfos:{}", JSON.toJSONString(archiveInfos));
                    String format = " 档号【%s】 与 档号【%s】 之间存在缺号，请检查后及时调整";
                    exceptions.add(new CheckFailInfo(archiveUUID, title, String.format(format,preArchiveInfo.getArchivalIdDesc(),currentArchiveInfo.getArchivalIdDesc()), config.getNature(), CheckItem.CONTIINUITY.getCode()));
                }
            }
        }
        //根据件号 检测
        if ("true".equalsIgnoreCase(rule.getItemCodeStats())){

            //先排序
            List<ArchiveInfo> archiveInfos = archivalInfoMap.get(preArchival);
            archiveInfos.sort(new Comparator<ArchiveInfo>() {
                @Override
                public int compare(ArchiveInfo o1, ArchiveInfo o2) {
                    // Ascending by item number. Records without an item code sort as 0 and so come
                    // first.
                    return o1.getItemCodeNum() > o2.getItemCodeNum() ? 1 : -1;
                }
            });
            //当前的前一个顺序号的档案
            ArchiveInfo preArchiveInfo = getPre(archiveInfos, currentArchival);
            ArchiveInfo currentArchiveInfo = getCurrent(archiveInfos, currentArchival);
            if (preArchiveInfo != null && currentArchiveInfo != null){
                // Item codes 5 then 7 fail, because 5 + 1 != 7. The message uses the raw strings,
                // or the empty-value text when a code is missing.
                if (preArchiveInfo.getItemCodeNum() + 1 != currentArchiveInfo.getItemCodeNum()){
                    String format = " 件号【%s】 与 件号【%s】 之间存在缺号，请检查后及时调整";
                    exceptions.add(new CheckFailInfo(archiveUUID, title, String.format(format,preArchiveInfo.getItemCodeDesc(),currentArchiveInfo.getItemCodeDesc()), config.getNature(), CheckItem.CONTIINUITY.getCode()));
                }
            }
        }
        // Reached only after the rule ran, and pass is not set here.
        result.setNature(config.getNature());
        result.setInfos(exceptions);
        result.setEndTime(System.currentTimeMillis());
        return result;
    }

    /**
     * Returns the element before the first record whose archival id equals currentArchival. It
     * returns null when that record is at index 0 or when no record matches, so a lookup must run
     * after sorting.
     */
    private ArchiveInfo getPre(List<ArchiveInfo> archiveInfos, String currentArchival) {
        for (int index = 0; index < archiveInfos.size(); index++){
            if (archiveInfos.get(index).getArchivalId().equals(currentArchival) && index != 0){
                return archiveInfos.get(index - 1);
            }
        }
        return null;
    }

    /**
     * Mirror of getPre: returns the element after the first match, or null if the match is last or
     * absent.
     */
    private ArchiveInfo getNext(List<ArchiveInfo> archiveInfos, String currentArchival) {
        for (int index = 0; index < archiveInfos.size(); index++){
            if (archiveInfos.get(index).getArchivalId().equals(currentArchival) && index != archiveInfos.size() - 1){
                return archiveInfos.get(index + 1);
            }
        }
        return null;
    }

    /**
     * Returns the first record whose archival id equals currentArchival, or null.
     */
    private ArchiveInfo getCurrent(List<ArchiveInfo> archiveInfos, String currentArchival) {
        for (int index = 0; index < archiveInfos.size(); index++){
            if (archiveInfos.get(index).getArchivalId().equals(currentArchival)){
                return archiveInfos.get(index);
            }
        }
        return null;
    }

    /**
     * Holds one record's archival id and item code both as text and as parsed ints. The numeric
     * fields are filled only through the two setters below, which Lombok leaves in place instead
     * of generating its own.
     */
    @Data
    static class ArchiveInfo{
        private String title;
        private String archivalId;
        private String archivalSerialStr;
        private int archivalSerialNo;
        private String itemCode;
        private int itemCodeNum;

        private void setArchivalSerialStr(String archivalSerialStr){
            this.archivalSerialStr = archivalSerialStr;
            // Integer.valueOf drops leading zeros, so "00021" becomes 21. A non-numeric tail
            // throws NumberFormatException out of check.
            this.archivalSerialNo = Integer.valueOf(archivalSerialStr);
        }

        private void setItemCode(String itemCodeStr){
            this.itemCode = itemCodeStr;
            // Same parsing as the serial, applied to the whole item code.
            this.itemCodeNum = Integer.valueOf(itemCodeStr);
        }

        /**
         * Gives the empty-value text "空" for a missing code, so messages never show null.
         */
        private String getItemCodeDesc(){
            if (StrUtil.isEmpty(this.itemCode)){
                return "空";
            } else {
                return this.itemCode;
            }

        }

        /**
         * Same fallback as getItemCodeDesc, for the archival id.
         */
        private String getArchivalIdDesc(){

            if (StrUtil.isEmpty(this.archivalId)){
                return "空";
            } else {
                return this.archivalId;
            }

        }

        public ArchiveInfo(){



        }



    }

    /**
     * Joins the segments with no separator, so ["A001", "2021"] becomes "A0012021".
     */
    private String convertListToString(List<String> archiveListPre){
        StringBuilder stringBuilder = new StringBuilder();
        for (String segment : archiveListPre) {
            stringBuilder.append(segment);
        }
        return stringBuilder.toString();
    }

    /**
     * 对检测项的参数进行初始化
     */
    private Result init(Element element) {
        // Nature comes from the element's "nature" attribute, resolved through Nature.getByCode.
        String natureCode = element.attributeValue("nature");
        Nature nature = Nature.getByCode(natureCode);
        List<Element> elements = element.elements();
        Rule rule = new Rule();
        // Only child elements named "rule" are read. The "attrName" attribute picks the archival
        // or item-code part, "field" names the property key, and "key" is the on/off flag. A later
        // matching child overwrites an earlier one.
        for (Element e : elements){
            //取出档号部分 rule.archival
            if ("rule".equals(e.getName()) && "archival_id".equals(e.attributeValue("attrName"))){
                rule.setArchivalField(e.attributeValue("field"));
                rule.setArchivalStats(e.attributeValue("key"));
            }
            if ("rule".equals(e.getName()) && "item_code".equals(e.attributeValue("attrName"))){
                rule.setItemCodeField(e.attributeValue("field"));
                rule.setItemCodeStats(e.attributeValue("key"));
            }
        }
        Result result = new Result();
        result.setRule(rule);
        result.setNature(nature);
        return result;
    }

    @Data
    static class Rule{

        private String archivalField;
        private String archivalStats;
        private String itemCodeField;
        private String itemCodeStats;

        /**
         * The rule counts as active when either flag equals "true", ignoring case; null flags
         * count as off.
         */
        boolean checkActived(){
            //这两个只要有一个是激活状态，均为有效
            return "true".equalsIgnoreCase(archivalStats) || "true".equalsIgnoreCase(itemCodeStats);
        }

    }

    /**
     * Bundles the parsed nature and rule so init can return both.
     */
    @Data
    private static class Result{
        private Nature nature;
        private Rule rule;
    }


    /**
     * Splits a sample archival id on hyphens and drops the third segment, printing the list before
     * and after.
     */
    public static void main(String[] args) {
        String string = "A001-2021-00021";
        String[] split = string.split("-");
        List<String> list = Arrays.asList(split);
        // Copied into an ArrayList because the list from Arrays.asList is fixed-size and its
        // remove would throw UnsupportedOperationException.
        List<String> newlist = new ArrayList<>(list);
        System.out.println(newlist);
        String remove = newlist.remove(2);
        System.out.println(newlist);
    }
}
