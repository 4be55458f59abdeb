/*
 * Carries a list of ApplyPerson entries; Lombok @Data generates the accessors.
 */
package cn.rensatro.swap.sdk.command;

import lombok.Data;

import java.util.List;

@Data
public class Apply {
    /**
     * 申办人
     */
    private List<ApplyPerson> applyer;
}
