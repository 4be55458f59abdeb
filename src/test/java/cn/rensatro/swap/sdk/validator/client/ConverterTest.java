/*
 * Runs the offline check engine on two packages, one of them with 密级 empty. It then verifies that
 * Converter.batchConvert keeps the input order and agrees with Converter.convert. It also checks
 * that titles, archival ids, item codes, natures, pass flags and failure messages reach the DTOs.
 */
package cn.rensatro.swap.sdk.validator.client;

import cn.rensatro.swap.sdk.response.ValidatorInfo;
import cn.rensatro.swap.sdk.validator.common.bo.FileHolderContext;
import cn.rensatro.swap.sdk.validator.common.check.CheckParser;
import cn.rensatro.swap.sdk.validator.common.check.CheckServiceImpl;
import cn.rensatro.swap.sdk.validator.common.dto.CheckResultDTO;
import cn.rensatro.swap.sdk.validator.common.dto.ItemCheckResultDTO;
import cn.rensatro.swap.sdk.validator.common.dto.Nature;
import cn.rensatro.swap.sdk.validator.common.pojo.CheckResult;
import cn.rensatro.swap.sdk.validator.common.utils.ArchivalId2Path;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static cn.rensatro.swap.sdk.validator.client.ValidatorTestSupport.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Converter 把检测引擎产出的 CheckResult 列表转成 DTO。
 */
class ConverterTest {

    @TempDir
    File dir;

    @Test
    void convertsTheEngineResultsWithTheirItemsAndFailures() throws Exception {
        File good = new File(dir, "good");
        File bad = new File(dir, "bad");
        pack(good, false, "", "title", "题名", "甲", "secret", "密级", "公开");
        // bad writes 密级 as an empty string, which the required rule with nullAble=false rejects;
        // good passes both items.
        pack(bad, false, "", "title", "题名", "乙", "secret", "密级", "");
        String checkXml = scheme(item("required", "complete", "<property code=\"secret\" nullAble=\"false\"/>"), item("safe", "safe"));
        List<String> paths = Arrays.asList(good.getAbsolutePath(), bad.getAbsolutePath());
        // The ValidatorInfo carries the same scheme XML as the parser.
        ValidatorInfo info = new ValidatorInfo();
        info.setCheckXml(checkXml);
        // processOffLine yields one CheckResult per package, in path order, as the assertions
        // below expect.
        List<CheckResult> results = CheckServiceImpl.getInstance().processOffLine(new CheckParser(checkXml),
                FileHolderContext.create(paths, ArchivalId2Path.create(paths), null, info));

        List<CheckResultDTO> dtos = Converter.batchConvert(results);
        assertEquals(paths, dtos.stream().map(CheckResultDTO::getArchivalFullPath).collect(Collectors.toList()));
        // convert on a single result must equal the element that batchConvert produced for it,
        // which relies on the DTOs' value equality.
        assertEquals(Converter.convert(results.get(1)), dtos.get(1));
        CheckResultDTO dto = dtos.get(1);
        assertEquals("乙", dto.getTitle());
        assertEquals(results.get(1).getArchivalId(), dto.getArchivalId());
        // Index 0 is the required item, the first one listed in the scheme.
        ItemCheckResultDTO required = dto.getItemCheckResults().get(0);
        assertEquals("required", required.getItemCode());
        assertEquals(false, required.getPass());
        assertEquals(Nature.COMPLETE, required.getNature());
        assertEquals("《乙》的必填项[密级]值为空。", required.getInfos().get(0).getMsg());
        assertEquals(dto.getArchivalId(), required.getInfos().get(0).getArchivalId());
        assertEquals(Arrays.asList(true, true), dtos.get(0).getItemCheckResults().stream().map(ItemCheckResultDTO::getPass)
                .collect(Collectors.toList()));
        // A null list converts to an empty list rather than throwing.
        assertTrue(Converter.batchConvert(null).isEmpty());
    }
}
