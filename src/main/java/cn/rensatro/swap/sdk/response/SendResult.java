package cn.rensatro.swap.sdk.response;

import lombok.Data;

/**
 * <p>
 * 功能描述:  包裹项传递后的抽象包装
 * </p>
 */
@Data
public class SendResult {
    /**
     * ossId
     */
    private String ossId;

    /**
     * 存储路径
     */
    private String storagePath;

    /**
     * 摘要
     */
    private String digest;

}
