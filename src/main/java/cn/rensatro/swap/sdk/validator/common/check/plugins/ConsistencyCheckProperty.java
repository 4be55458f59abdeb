/*
 * Holds the parsed fonds-id and directory-number field names.
 */
package cn.rensatro.swap.sdk.validator.common.check.plugins;

import lombok.Data;

@Data
class ConsistencyCheckProperty {
    private String fondCode;
    private String dirCode;

}
