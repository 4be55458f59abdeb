/*
 * Holds the result of checking one archival package as a serializable Lombok bean, with timing,
 * counters, package identity, per-item results, checksum and file sizes. Lombok generates the
 * accessors, equals, hashCode, toString and both constructors. The field defaults below apply only
 * through the no-args constructor, because the all-args one sets every field from its arguments.
 */
package cn.rensatro.swap.sdk.validator.common.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class CheckResultDTO implements Serializable {
    /**
     * Explicit serial version; changing it stops earlier serialized instances from deserializing.
     */
    private static final long serialVersionUID = -1L;

    /**
     * The timing fields start at zero rather than null.
     */
    private Long startTime = 0L;

    private Long endTime = 0L;

    private Long elapsed = 0L;

    private Integer total = 0;

    private Integer success = 0;

    private Integer fail = 0;

    private String archivalFullPath;

    private String archivalId;

    private String   unitCode;

    private String unitName;

    private List<ItemCheckResultDTO> itemCheckResults;

    /**
     * 类目标识
     */
    private String dirId = "";
    /**
     * 类目标识目标
     */
    private String dirIdTarget = "";
    /**
     * 全宗标识
     */
    private String fondsId = "";
    /**
     * 全宗标识目标
     */
    private String fondsIdTarget = "";
    /**
     * 校验方法
     */
    private String checkMethod = "";
    /**
     * 校验和
     */
    private String checksum = "";
    /**
     * 校验项标识
     */
    private String validatorId = "";

    /**
     * 校验项类目标识
     */
    private String categoryId = "";

    /**
     * 文件大小json
     */
    private String fileSizeJson = "";
    /**
     * These size counters are primitive ints, so they can never be null, unlike the boxed counters
     * above.
     */
    private int archivalSize = 0;
    private int xmlSize = 0;
    private int docSize = 0;
    private int pdfSize = 0;

    /**
     * 包标题
     */
    private String title = "";

    /**
     * 包版本号
     */
    private String version;

    /**
     * 执行者名称
     */
    private String validatorName;
}
