/*
 * Pairs a missing flag with its reason; Lombok @Data supplies accessors, equals, hashCode and
 * toString.
 */
package cn.rensatro.swap.sdk.command;

import lombok.Data;

@Data
public class MissingArchive {
    /**
     * 缺件标志
     */
    private String missingFlag;

    /**
     * 缺件原因
     */
    private String missingReason;

}
