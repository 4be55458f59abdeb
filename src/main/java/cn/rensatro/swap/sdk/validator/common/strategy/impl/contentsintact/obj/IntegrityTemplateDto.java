/*
 * Serializable input to the content integrity check: the archive title, its directory path, the
 * check nature and the archive UUID; the all-args constructor takes them in that order.
 */
package cn.rensatro.swap.sdk.validator.common.strategy.impl.contentsintact.obj;

import cn.rensatro.swap.sdk.validator.common.dto.Nature;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 内容数据完整性检测策略的入参
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class IntegrityTemplateDto implements Serializable {

    private static final long serialVersionUID = -1L;

    private String title; // 题名

    private String path; // 目录

    private Nature nature;

    private String archiveUUID;

}
