/*
 * Holds the code and name that plugin property classes inherit.
 */
package cn.rensatro.swap.sdk.validator.common.pojo;

import lombok.Data;

/**
 * 检测配置中的属性，插件的属性类继承它
 */
@Data
public class Property {
    private String code;
    private String name;
}
