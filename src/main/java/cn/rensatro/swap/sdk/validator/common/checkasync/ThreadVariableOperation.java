package cn.rensatro.swap.sdk.validator.common.checkasync;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程一次性变量操作
 *
 */
public class ThreadVariableOperation {

    /**
     * 一次性变量操作，只操作一次
     *
     * @param times
     * @return
     */
    public static boolean operationOnce(AtomicInteger times) {
        // 如果变量是0则将其设置为1并返回true，否则返回false
        return times.compareAndSet(0, 1);
    }
}
