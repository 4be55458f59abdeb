package cn.rensatro.swap.sdk.validator.common.pojo;

import cn.rensatro.swap.sdk.validator.common.constant.MetaConstant;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.IdUtil;

import java.io.File;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.dom4j.Document;

/**
 * 元数据项，同时是各检测插件的基类
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class Item extends BaseDomain {
    /**
     * 名称
     */
    private String name;
    /**
     * 编码
     */
    private String code;

    /**
     * 获取目录下的元数据描述文件。The first name in MetaConstant.metaFileNameList that exists in dir
     * wins; when none exists the file of the first name is returned, so reading it fails.
     */
    public File getFile(String dir) {
        for (String xmlFileName : MetaConstant.metaFileNameList) {
            File file = new File(dir, xmlFileName);
            if (file.exists()) {
                return file;
            }
        }
        return new File(dir, MetaConstant.metaFileNameList.get(0));
    }

    /**
     * 获取元数据描述文件所在的数据包目录
     */
    public String getPath(String dir) {
        return getFile(dir).getParent();
    }

    /**
     * 将生成的元数据文档写入临时目录下的元数据描述文件（UTF-8），返回该文件
     */
    public File generateFile(Document document) {
        File file = FileUtil.file(FileUtil.getTmpDir(), IdUtil.fastSimpleUUID(), MetaConstant.metaFileNameList.get(0));
        FileUtil.writeUtf8String(document.asXML(), file);
        return file;
    }

    /**
     * Capability flags of ICheck; plugins that need OCR, fonds, directory or checksum data
     * override them.
     */
    public boolean hasOCR() {
        return false;
    }

    public boolean hasFond() {
        return false;
    }

    public boolean hasDir() {
        return false;
    }

    public boolean hasChecksum() {
        return false;
    }
}
