/*
 * Serializable result of one check item: a pass flag, nature, title, archive id, start and end
 * times as Longs, and the lists of failure and success details.
 */
package cn.rensatro.swap.sdk.validator.common.dto;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 检测项结果，由 Converter 从 ItemCheckResult 转换
 */
@Data
public class ItemCheckResultDTO implements Serializable {
    private static final long serialVersionUID = -1L;

    private String itemCode;
    private Boolean pass;
    private Nature nature;
    private String title;
    private String archivalId;
    private Long startTime;
    private Long endTime;
    private List<CheckFailInfoDTO> infos;
    private List<CheckSuccessInfoDTO> successes;
}
