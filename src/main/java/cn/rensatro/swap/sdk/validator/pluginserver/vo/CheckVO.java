/*
 * Names a check and holds its parameters, each of which is keyed by a pair of table names.
 */
package cn.rensatro.swap.sdk.validator.pluginserver.vo;

import java.util.List;

import lombok.Data;

@Data
public class CheckVO {
    private String name;
    private List<CheckParam> checkParamList;

    public CheckParam getCheckParam(String tableName1, String tableName2) {
        // The key depends on argument order: ("a", "b") looks for "a&b" and misses "b&a". Returns
        // null when no parameter has that key.
        return checkParamList.stream().filter(o -> o.getName().equals(tableName1 + "&" + tableName2)).findFirst().orElse(null);
    }
}
