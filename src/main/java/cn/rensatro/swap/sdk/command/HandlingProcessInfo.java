/*
 * Wraps a list of Process entries; Lombok @Data generates accessors, equals, hashCode and
 * toString.
 */
package cn.rensatro.swap.sdk.command;

import java.util.List;

import lombok.Data;

@Data
public class HandlingProcessInfo {
    private List<Process> process;
}
