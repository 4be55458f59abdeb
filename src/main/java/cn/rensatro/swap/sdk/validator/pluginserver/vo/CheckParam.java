/*
 * A Lombok data holder for a named check with its check type and related columns.
 */
package cn.rensatro.swap.sdk.validator.pluginserver.vo;

import java.util.List;

import lombok.Data;

@Data
public class CheckParam {
    private String name;
    private String checkType;
    private List<RelColumn> relColumn;
}
