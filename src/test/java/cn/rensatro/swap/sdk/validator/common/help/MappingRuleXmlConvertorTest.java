/*
 * Tests that a record is still built when the fileAttr and fileUrl blocks of a mapping point at
 * 文件信息.xml, which the package lacks. convert is called with the mapping before process walks the
 * single package path. process hands each record to the overriding add, and the assertion shows
 * the record is keyed by the package path.
 */
package cn.rensatro.swap.sdk.validator.common.help;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.dom4j.Document;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static cn.rensatro.swap.sdk.validator.client.ValidatorTestSupport.attr;
import static cn.rensatro.swap.sdk.validator.client.ValidatorTestSupport.block;
import static cn.rensatro.swap.sdk.validator.client.ValidatorTestSupport.fileAttr;
import static cn.rensatro.swap.sdk.validator.client.ValidatorTestSupport.mapping;
import static cn.rensatro.swap.sdk.validator.client.ValidatorTestSupport.write;
import static org.junit.jupiter.api.Assertions.assertEquals;

class MappingRuleXmlConvertorTest {

    @TempDir
    File dir;

    @Test
    void recordIsBuiltWhenFileAttrAndUrlSourceIsMissing() {
        // Only 基本信息.xml is written, and the mapping reads the title from its /r/title node.
        write(dir, "基本信息.xml", "<r><title>办件</title></r>");
        GetValueHelper rules = MappingRuleXmlConvertor.convert(mapping(
                block("baseAttr", "基本信息.xml", attr("title", "题名", "基本信息.xml", "/r/title")),
                block("fileAttr", "文件信息.xml", fileAttr("fileNode", "文件信息.xml", "//f"), fileAttr("name", "文件信息.xml", "//f/name")),
                block("fileUrl", "文件信息.xml", "<url xpath=\"//f/path\" belong=\"文件信息.xml\"/>")));
        Map<String, Document> records = new HashMap<>();
        MappingRuleXmlConvertor.process(Collections.singletonList(dir.getPath()), new GetValueHelper() {
            @Override
            public void add(String archivalName, Document document) {
                records.put(archivalName, document);
            }
        });
        // The value from /r/title ends up as the text of the record's title property.
        assertEquals("办件", records.get(dir.getPath()).selectSingleNode("/record/property[@name='title']").getText());
    }
}
