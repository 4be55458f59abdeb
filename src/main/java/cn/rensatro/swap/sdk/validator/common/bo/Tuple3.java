/*
 * Generic holder of three values, with Lombok accessors, equality and an all-args constructor.
 */
package cn.rensatro.swap.sdk.validator.common.bo;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 三元组
 */
@Data
@AllArgsConstructor
public class Tuple3<T1, T2, T3> {
    private T1 t1;
    private T2 t2;
    private T3 t3;
}
