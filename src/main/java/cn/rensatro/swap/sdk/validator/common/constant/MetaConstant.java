package cn.rensatro.swap.sdk.validator.common.constant;

import java.util.Arrays;
import java.util.List;

/**
 * @Description: 元数据文件约束相关的常量
 */

public class MetaConstant {

    /*
       元数据文件名称
     */
    public static final List<String> metaFileNameList = Arrays.asList("元数据描述信息.xml");
    /**
     * 不纳入校验的文件名集合
     */
    public static final List<String> ignoreFileNameList = Arrays.asList("元数据描述信息.xml", "办件基本信息.XML", "办件基本信息.xml", "办件流程信息.XML", "办件流程信息.xml", "归档信息配置.XML", "归档信息配置.xml");

}
