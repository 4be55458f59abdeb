/*
 * Serializable record of one failed check, tying an archive's id, number and title to a message, a
 * Nature and the metadata field involved; Lombok's @Data supplies accessors, equals, hashCode and
 * toString.
 */
package cn.rensatro.swap.sdk.validator.common.pojo;

import cn.rensatro.swap.sdk.validator.common.dto.Nature;

import java.io.Serializable;

import lombok.Data;

/**
 * 校验失败信息
 *
 */
@Data
public class CheckFailInfo implements Serializable {
    private static final long serialVersionUID = -1L;

    /**
     * 档案id
     */
    String archivalId;
    /**
     * 档号
     */
    String archivalNumber;
    /**
     * 标题
     */
    String title;
    String msg;
    /**
     * 元数据字段
     */
    String itemCode;
    Nature nature;

    /**
     * Leaves archivalNumber null; use the six-argument form when the number is known.
     */
    public CheckFailInfo(String archivalId, String title, String msg, Nature nature, String itemCode) {
        this.archivalId = archivalId;
        this.title = title;
        this.msg = msg;
        this.nature=nature;
        this.itemCode=itemCode;
    }

    public CheckFailInfo(String archivalId, String archivalNumber, String title, String msg, Nature nature, String itemCode) {
        this.archivalId = archivalId;
        this.archivalNumber = archivalNumber;
        this.title = title;
        this.msg = msg;
        this.nature=nature;
        this.itemCode=itemCode;
    }

    /**
     * Builds an instance with every field null, to be filled through the setters.
     */
    public CheckFailInfo() {

    }
}
