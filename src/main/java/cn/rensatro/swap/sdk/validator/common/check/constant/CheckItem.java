/*
 * Defines the fixed catalogue of archive-package check items, each holding a display name, a
 * lookup code, a description, a category as both a string and a Nature value, a section number
 * such as "1-3", and a numeric order. Callers resolve an item from a stored code or name with the
 * static lookups, sort items with compare, and turn one item into a string map for reports. Both
 * lookups scan values() in declaration order, so when keys repeat, the earliest constant wins.
 * Setters change the shared enum constant itself, so every later lookup and map sees the change.
 */
package cn.rensatro.swap.sdk.validator.common.check.constant;

import cn.rensatro.swap.sdk.validator.common.dto.Nature;
import cn.hutool.core.util.StrUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Orders run in bands by category: 1–17 for real, 101–112 for complete, 201–209 for available,
 * 301–309 for safe, 401–411 for the numbered custom items and 711–716 for the rest. compare relies
 * on these bands, not on declaration order.
 */
public enum CheckItem {
    // 真实性
    SOLIDIFY("固化信息有效性检测", "solidify", "检测电子文件的加密码", "real", Nature.REAL,
            "1-1", 1),
    LENGTH("元数据项数据长度检测", "length", "检测字段长度约束", "real", Nature.REAL,
            "1-2", 2),
    REGEX("元数据项数据类型，格式检测", "regex", "检测字段的数据类型以及格式要求", "real", Nature.REAL,
            "1-3", 3),
    RANGE("设定值域的元数据项值域符合度检测", "range", "对元数据的值域符合判断", "real", Nature.REAL,
            "1-4", 4),
    REASONABLE("元数据数据项合理性检测", "reasonable", "元数据数据项合理性检测", "real", Nature.REAL,
            "1-5", 5),
    SPECIAL("元数据项数据包含特殊字符检测", "special", "对字段值的特殊字符做检测", "real", Nature.REAL,
            "1-6", 6),
    STANDARD("档号规范性检测", "standard", "对档号的生成规则校验", "real", Nature.REAL,
            "1-7", 7),
    REPETITION("元数据项数据重复性检测", "repetition", "元数据项数据重复性检测", "real", Nature.REAL,
            "1-8", 8),
    SAME("元数据项(全宗号、目录号、分类号)与档案馆要求的一致性检测", "consistency", "对发起单位全宗号与档案馆要求进行检测", "real", Nature.REAL,
            "1-9", 9),
    ELECTRIC("内容元数据的电子属性一致性检测", "electric", "对电子文件的电子属性一致性做检测", "real", Nature.REAL,
            "1-10", 10),
    FILECOUNT("元数据是否关联内容数据检测", "originalCounterpartsMetadata", "检测项增加对检测包中所有文件的数量", "real", Nature.REAL,
            "1-11", 11),
    TOP_SPEC_FILE("说明文件和目录文件规范性检测", "topSpecFile", "说明文件和目录文件规范性检测", "real", Nature.REAL,
            "1-12", 12),
    FILE_DETECTION("信息包组织结构规范性检测", "fileDetection", "对档案的目录结构文件规范性进行检测", "real", Nature.REAL,
            "1-13", 13),
    PACKAGE_CONSISTENCE("信息包一致性检测", "consistence", "信息包一致性检测", "real", Nature.REAL,
            "1-14", 14),
    ARCHIVE_STANDARD("电子档案封装包规范性检测", "", "电子档案封装包规范性检测", "real", Nature.REAL,
            "1-15", 15),
    ARCHIVE_SIGNATURE_VALID("电子档案封装包电子签名有效性检测", "", "电子档案封装包电子签名有效性检测", "real", Nature.REAL,
            "1-16", 16),
    /**
     * An empty num means the item has no section number, and getMapResult reports "num" as "".
     */
    ENTRY_FILE("入口文件存在性检测", "entryFile", "检测元数据中登记的入口文件是否存在", "real", Nature.REAL,
            "", 17),

    //完整性

    TOTAL_PIECE("总件数相符性检测", "totalPiece", "对总件数是否相符性检测", "complete", Nature.COMPLETE,
            "2-1", 101),
    TOTAL_BYTES("总字节数相符性检测", "totalBytes", "对总字节数是否相符性检测", "complete", Nature.COMPLETE,
            "2-2", 102),
    INTEGRITY("元数据项完整性检测", "integrity", "对元数据信息是否有缺失字段进行检测", "complete", Nature.COMPLETE,
            "2-3", 103),
    REQUIRED("元数据必填著录项目检测", "required", "检测必著录字段", "complete", Nature.COMPLETE,
            "2-4", 104),
    PROGRESS_COMPLETE("过程信息完整性检测", "progress", "过程信息完整性检测", "complete", Nature.COMPLETE,
            "2-5", 105),
    CONTIINUITY("连续性元数据项检测", "continuity", "连续性元数据项检测", "complete", Nature.COMPLETE,
            "2-6", 106),

    /**
     * Several items share the empty code. getCheckItem("") therefore returns ARCHIVE_STANDARD, the
     * first constant with "", and never reaches this one or later empty-code items.
     */
    CONTENT_COMPLETE("内容数据完整性检测", "", "内容数据完整性检测", "complete", Nature.COMPLETE,
            "2-7", 107),

    ATTACHMENT_COMPLETE("附件数据完整性检测", "", "附件数据完整性检测", "complete", Nature.COMPLETE,
            "2-8", 108),
    ARCHIVE_RANGE("归档范围检测", "", "归档范围检测", "complete", Nature.COMPLETE,
            "2-9", 109),
    README_METADATA_INTEGRITY("信息包元数据完整性检测", "readme_metadata_integrity", "信息包元数据完整性检测", "complete", Nature.COMPLETE,
            "2-10", 110),
    PACKET_CONTENT("信息包内容数据完整性检测", "packetContent", "检测包中所有文件的数量", "complete", Nature.COMPLETE,
            "2-11", 111),
    PROCESS("过程信息著录完整性检测", "process", "检测过程信息节点的名称、操作人、操作时间、操作单位是否著录", "complete", Nature.COMPLETE,
            "", 112),
    //可用性

    READABLE("信息包中元数据可读性检测", "readable", "对元数据信息的xml进行解析", "available", Nature.AVAILABLE,
            "3-1", 201),
    MATE_DATA_ACCESSIBLE("目标数据库中的元数据可访问性检测", "", "目标数据库中的元数据可访问性检测", "available", Nature.AVAILABLE,
            "3-2", 202),
    FILETYPE("内容数据格式检测", "fileType", "检测内容数据格式检测", "available", Nature.AVAILABLE,
            "3-3", 203),
    FILE_BAD_TYPE("内容数据的可读性检测", "fileBadType", "对附件进行内容数据的可读性检测", "available", Nature.AVAILABLE,
            "3-4", 204),
    LONG_TERM_USAGE("内容数据格式长期可用性检测", "longtermusage", "内容数据格式长期可用性检测", "available", Nature.AVAILABLE,
            "3-5", 205),
    HARDWARE("硬件环境合规性检测", "hardware", "硬件环境合规性检测", "available", Nature.AVAILABLE,
            "3-6", 206),
    SAVE_ENVIRONMENT("保存环境变化情况检测", "", "保存环境变化情况检测", "available", Nature.AVAILABLE,
            "3-7", 207),
    PACKET_ENCRYPTION_VERIFICATION("信息包中包含的内容数据格式合规性检测", "packageVerification", "对数据包,数据包里面压缩文件进行是否加密进行检测", "available", Nature.AVAILABLE,
            "3-8", 208),

    BACKUP_RECOVER("备份数据可恢复性检测", "", "备份数据可恢复性检测", "available", Nature.AVAILABLE,
            "3-9", 209),
    //安全性

    SYSTEM_ANTIVIRUS("系统环境中是否安装杀毒软件检测", "", "系统环境中是否安装杀毒软件检测", "safe", Nature.SAFE,
            "4-1", 301),

    SAFE("病毒安全性检测", "safe", "电子档案是否感染病毒", "safe", Nature.SAFE,
            "4-2", 302),
    REDUNDANT_FILE("载体中多余文件检测", "redundant", "载体中多余文件检测", "safe", Nature.SAFE,
            "4-3", 303),
    REDUNDANT_READ_SPEED("载体读取速度检测", "", "载体读取速度检测", "safe", Nature.SAFE,
            "4-4", 304),
    REDUNDANT_APPEARANCE("载体外观检测", "", "载体外观检测", "safe", Nature.SAFE,
            "4-5", 305),
    CD_QUALIFIED("光盘合格性检测", "", "光盘合格性检测", "safe", Nature.SAFE,
            "4-6", 306),
    OPERATION_PROCESS_SECURITY("操作过程安全性检测", "", "操作过程安全性检测", "safe", Nature.SAFE,
            "4-7", 307),
    SOFTWARE_SECURITY_FLAW("软件系统安全漏洞检测", "", "软件系统安全漏洞检测", "safe", Nature.SAFE,
            "4-8", 308),
    REDUNDANT_ENVIRONMENT_SECURITY("载体保管环境安全性检测", "", "载体保管环境安全性检测", "safe", Nature.SAFE,
            "4-9", 309),
    //自定义
    WAREHOUSING("入库检测", "warehousing", "对入库档案的元数据结构进行检测", "custom", Nature.CUSTOM,
            "", 711),
    /**
     * Its category is real, but order 712 places it after every custom item numbered 401–411 when
     * sorted with compare.
     */
    BLOCKCHAIN("区块链上链检测", "blockchain", "对入库档案的元数据上链信息进行检测", "real", Nature.REAL,
            "", 712),
    DATA_CONTENT_READABILITY_DETECTION("数据内容可读性检测", "contentDataReadability", "对数据包内容pdf文件做出单层或双层检测", "available", Nature.AVAILABLE,
            "", 713),

    PAGE_RATIO("PDF分辨率检测", "pdfRatio", "PDF分辨率检测", "custom", Nature.CUSTOM,
            "", 715),

    /**
     * Declared before PLUGIN_CHECK (401), so values() lists 404 ahead of 401. Only compare puts
     * the 5-x items in numeric order.
     */
    RELATION("元数据项与原文内容一致性检测", "relation", "元数据项与原文内容一致性检测", "custom", Nature.CUSTOM,
            "5-4", 404),

    CONTENT_DATA_INTEGRITY("档案原文规范性检测", "contentDataIntegrity", "对数据包内容附件损坏或空白页进行检测", "custom", Nature.CUSTOM,
            "5-5", 405),

    ATTACHMENT("档案原文页数一致性检测", "attachmentFileComplete", "附件数据完整性检测", "custom", Nature.CUSTOM,
            "5-6", 406),
    METADATASECRET("涉密元数据安全性检测", "metadatasecret", "元数据是否涉密", "custom", Nature.CUSTOM,
            "5-7", 407),
    FILESECRET("涉密文件安全性检测", "filesecret", "电子文件是否涉密", "custom", Nature.CUSTOM,
            "5-8", 408),

    PLUGIN_CHECK("插件检测", "plugincheck", "插件检测", "custom", Nature.CUSTOM,
            "5-1", 401),
    ZIP_FILE_CHECK("压缩包检测", "zipfilecheck", "压缩包检测", "custom", Nature.CUSTOM,
            "5-2", 402),
    /**
     * Orders need not be unique. This item and the next two all use 716, so compare returns 0
     * between them and a stable sort keeps their declaration order.
     */
    ZIP_FILE_BAD_CHECK("压缩包检测解压", "zipbadfile", "压缩包检测解压", "custom", Nature.CUSTOM,
            "", 716),
    ZIP_FILE_SEC_CHECK("压缩包OCR涉密检测", "zipfilesecret", "压缩包涉密质检", "custom", Nature.CUSTOM,
            "", 716),
    ZIP_FILE_TYPEC_CHECK("压缩包内格式配置后检测", "zipfiletype", "压缩包内格式配置后检测", "custom", Nature.CUSTOM,
            "", 716),
    FILE_CONTENT_CONSISTENCY("内容一致性检测", "file_content_consistency", "内容一致性检测", "custom", Nature.CUSTOM,
            "5-3", 403),
    INTELLIGENCE_OPEN_APPRAISAL("智能开放鉴定", "intelligenceopenappraisal", "智能开放鉴定", "custom", Nature.CUSTOM,
            "5-9", 409),
    STATISTICS("检测统计", "detectionStatisticsCheck", "用于配置检测统计项，统计结果显示在检测报告的检测统计中", "custom", Nature.CUSTOM,
            "5-10", 410),
    ARCHIVE_FILES_CONFIG("归档材料配置检测", "archiveFilesConfig", "根据归档材料清单对归档材料配置部分内容中的材料目录、必要性、分组、归档方式、容缺标识和扩展项的中文名称、英文名称进行清点检测", "custom", Nature.CUSTOM,
            "5-11", 411);

    /**
     * Section number. It stays null only when a shorter constructor is used, which is why getNum
     * falls back to "".
     */
    private String num;
    private String name;
    private String code;
    private String description;
    /**
     * Category as a lowercase string. In every constant it matches natureN, for example "real"
     * with Nature.REAL.
     */
    private String nature;
    private Nature natureN;

    /**
     * A primitive int, so it defaults to 0 when a shorter constructor is used. getOrder boxes it
     * and never returns null.
     */
    private int order;

    /**
     * Leaves natureN and num null and order 0. Every constant shown uses the seven-argument form
     * instead.
     */
    CheckItem(String name, String code, String description, String nature) {
        this.name = name;
        this.code = code;
        this.description = description;
        this.nature = nature;
    }

    CheckItem(String name, String code, String description, String nature, Nature natureN) {
        this.name = name;
        this.code = code;
        this.description = description;
        this.nature = nature;
        this.natureN = natureN;
    }

    /**
     * Leaves order at 0, which would sort such an item before all the 1–17 real items.
     */
    CheckItem(String name, String code, String description, String nature, Nature natureN, String num) {
        this.name = name;
        this.code = code;
        this.description = description;
        this.nature = nature;
        this.natureN = natureN;
        this.num = num;
    }

    /**
     * The Integer argument is unboxed into the int field, so passing null here would throw a
     * NullPointerException during enum initialisation.
     */
    CheckItem(String name, String code, String description, String nature, Nature natureN, String num, Integer order) {
        this.name = name;
        this.code = code;
        this.description = description;
        this.nature = nature;
        this.natureN = natureN;
        this.num = num;
        this.order = order;
    }

    /**
     * Turns a null num into "", so callers and getMapResult never see null. Items declared with ""
     * also return "".
     */
    public String getNum() {
        return Optional.ofNullable(num).orElse("");
    }

    public String getName() {
        return name;
    }

    /**
     * The change lands on the singleton constant and lasts for the rest of the JVM's life, so
     * getCheckItemByName then matches only the new name.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    /**
     * Rewriting a code changes what getCheckItem finds. Setting two items to the same code makes
     * the later one unreachable by code.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNature() {
        return nature;
    }

    public void setNature(String nature) {
        this.nature = nature;
    }

    public Nature getNatureN() {
        return natureN;
    }

    /**
     * Returns the order as an Integer. compare unboxes it again to compare the ints.
     */
    public Integer getOrder() {
        return order;
    }

    /**
     * Linear scan using hutool's null-safe StrUtil.equals. No constant has a null code, so a null
     * argument falls through to return null, and an unknown code does the same. Callers must
     * handle null.
     */
    public static CheckItem getCheckItem(String code) {
        for (CheckItem checkItem : CheckItem.values()) {
            if (StrUtil.equals(checkItem.getCode(), code)) {
                return checkItem;
            }
        }
        return null;
    }

    /**
     * Matches the exact display name, case-sensitive, and returns null when nothing matches. As
     * with codes, the first constant in declaration order wins.
     */
    public static CheckItem getCheckItemByName(String name) {
        for (CheckItem checkItem : CheckItem.values()) {
            if (StrUtil.equals(checkItem.getName(), name)) {
                return checkItem;
            }
        }
        return null;
    }

    /**
     * Has the Comparator shape, so it can be passed as CheckItem::compare. It sorts null items
     * last: a null c1 gives 1, and a null c2 gives -1.
     */
    public static int compare(CheckItem c1, CheckItem c2) {
        // The c1 check runs first, so comparing two nulls returns 1 rather than 0.
        if (c1 == null) {
            return 1;
        } else if (c2 == null) {
            return -1;
        }
        // Compares by order alone. For example, REGEX (3) against TOTAL_PIECE (101) gives a
        // negative value, while two 716 items give 0.
        return Integer.compare(c1.getOrder(), c2.getOrder());
    }

    /**
     * Builds a fresh mutable HashMap on each call, with the keys "num", "desc", "code" and "name".
     * Changes to the map do not reach the enum. "desc" holds the description field, and "num" is
     * "" for items without a section number.
     */
    public Map<String, String> getMapResult() {
        Map<String, String> map = new HashMap<>();
        map.put("num", getNum());
        map.put("desc", getDescription());
        map.put("code", getCode());
        map.put("name", getName());
        return map;
    }
}
