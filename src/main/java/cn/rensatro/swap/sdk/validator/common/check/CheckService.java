/*
 * Contract for running a check scheme. checkEnable and initCheckPlugin read the scheme XML,
 * process and processOffLine run checks over the files in a FileHolderContext, and the has*
 * queries report what the plugins answer.
 */
package cn.rensatro.swap.sdk.validator.common.check;

import cn.rensatro.swap.sdk.validator.common.bo.FileHolderContext;
import cn.rensatro.swap.sdk.validator.common.pojo.CheckResult;
import cn.rensatro.swap.sdk.validator.common.pojo.ItemCheckResult;

import java.util.List;
import java.util.function.Consumer;

public interface CheckService {

    /**
     * 是否开启检测
     */
    boolean checkEnable(String xmlFileContent);

    List<ItemCheckResult> process(CheckParser checkParser, CheckResult checkResult, FileHolderContext fileHolderContext, Consumer<List<CheckResult>> resultConsumerList);

    List<CheckResult> processOffLine(CheckParser checkParser, FileHolderContext fileHolderContext);

    boolean hasOCR();

    boolean hasFond();
    boolean hasDir();

    boolean hasChecksum();

    void initCheckPlugin(String checkXml);

}
