/*
 * Lombok data holder for two boolean flags, with generated accessors, equality and toString.
 */
package cn.rensatro.swap.sdk.validator.common.check.plugins;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode
@ToString
class TopSeecFileProperty {

    private boolean dirFileCheck;
    private boolean specFileCheck;

}
