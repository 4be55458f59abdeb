/*
 * Checks that the electronic files stored next to an archive package are unchanged, using MD5
 * digests. For each subdirectory of the "原文目录" folder beside the archive, it compares the first
 * .zip file against the text in that directory's "数字摘要.txt" and records a "solidify" failure when
 * they do not match. Metadata read through CheckUtil supplies only the title, and errors while
 * reading it are logged and ignored. A missing folder, zip or digest produces no failure.
 */
package cn.rensatro.swap.sdk.validator.common.check.plugins;

import cn.rensatro.swap.sdk.validator.common.bo.ElementHolder;
import cn.rensatro.swap.sdk.validator.common.bo.FileHolder;
import cn.rensatro.swap.sdk.validator.common.bo.FileHolderContext;
import cn.rensatro.swap.sdk.validator.common.check.ICheck;
import cn.rensatro.swap.sdk.validator.common.check.constant.CheckItem;
import cn.rensatro.swap.sdk.validator.common.dto.Nature;
import cn.rensatro.swap.sdk.validator.common.pojo.CheckFailInfo;
import cn.rensatro.swap.sdk.validator.common.pojo.DocumentAttribute;
import cn.rensatro.swap.sdk.validator.common.pojo.Item;
import cn.rensatro.swap.sdk.validator.common.pojo.ItemCheckResult;
import cn.rensatro.swap.sdk.validator.common.strategy.config.ValidatorPolicySelection;
import cn.rensatro.swap.sdk.validator.common.template.Property;
import cn.rensatro.swap.sdk.validator.common.utils.CheckUtil;
import cn.rensatro.swap.sdk.validator.common.utils.Md5Utils;
import cn.hutool.core.io.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Resource;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.apache.commons.collections.CollectionUtils;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

@EqualsAndHashCode(callSuper = false)
@Data
@CheckPlugin(name = "solidify", scene = "sanmen")
public class SanMenSolidifyInformationValidityCheckPlugin extends Item implements ICheck {

  private static Logger logger = LoggerFactory
      .getLogger(SanMenSolidifyInformationValidityCheckPlugin.class);

  private static final String PROPERTY_TAG = "property";

  private static final String FILE_HASH_TAG = "file_info";

  @Resource
  private ValidatorPolicySelection validatorPolicySelection;


  @Override
  public ItemCheckResult check(Element element, ElementHolder elementHolder, String archiveUUID,
      FileHolderContext fileHolderContext, FileHolder fileHolder) throws Exception {

    Nature nature = elementHolder.getNature();
    logger.info("检测进入了 SanMenSolidifyInformationValidityCheckPlugin check");

    String archivePath = fileHolder.getRawCheckPath();
    // The directory that contains the raw check path is where the "原文目录" folder is looked for.
    File parentFile = new File(archivePath).getParentFile();

    List<CheckFailInfo> exceptions = new ArrayList<>();
    ItemCheckResult result = new ItemCheckResult();
    result.setFileHolder(fileHolder);
    result.setStartTime(System.currentTimeMillis());
    result.setItemCode("solidify");
    File archiveFile = getFile(archivePath);

    // Starts as an empty map so that getTitle still receives a map if the metadata read below
    // throws.
    Map<String, Property> metadataAttribute = new HashMap<>();
    List<DocumentAttribute> checkProperties = new ArrayList<>();
    try {
      checkProperties = CheckUtil.getCheckDocument(archiveFile);
      metadataAttribute = CheckUtil.getCheckProperties(archiveFile);
      // When the archive yields no document entries, they are read again by path instead.
      if (CollectionUtils.isEmpty(checkProperties)) {
        checkProperties = CheckUtil.getCheckDocumentInPath(archiveFile);
      }
    } catch (Exception e) {
      logger.error("获取元数据信息失败");
    }
    String title = CheckUtil.getTitle(metadataAttribute);

    // For example, the raw path /data/a/pkg.xml gives /data/a/原文目录.
    String orgFilePath = parentFile.getAbsolutePath() + File.separator + "原文目录";
    if (new File(orgFilePath).exists()) {
      // 只检查原文目录下的子目录，其中的普通文件跳过
      for (File dir : new File(orgFilePath).listFiles(File::isDirectory)) {
        // Only the first name ending in ".zip" is used. File.listFiles gives no order guarantee,
        // so if a directory holds both a.zip and b.zip, either may be the one checked.
        Optional<File> zipFile = Arrays.stream(dir.listFiles())
            .filter(f -> f.getName().endsWith(".zip")).findFirst();
        String sign = null;
        if (new File(dir + File.separator + "数字摘要.txt").exists()) {
          // The whole file is read as UTF-8 and passed to checkMd5 exactly as read.
          sign = FileUtil.readString(dir + File.separator + "数字摘要.txt", "utf8");
        }
        if (zipFile.isPresent() && zipFile.get().exists()) {
          // A null or empty digest skips the directory without reporting anything.
          if (!StringUtils.hasLength(sign)) {
            // 没有数字摘要，无法进行签名信息验证。
            continue;
          } else { // 检查电子文件签名信息
            // A mismatch is reported with the zip's file name and the configured nature.
            if (!Md5Utils.checkMd5(new FileInputStream(zipFile.get()), sign)) {
              String format = "电子文件[%s]被篡改。";
              exceptions.add(new CheckFailInfo(archiveUUID, title,
                  String.format(format, zipFile.get().getName()), nature,
                  CheckItem.SOLIDIFY.getCode()));
            }
          }
        }
      }
    }

    // The title, archive id and nature are set whether or not any failures were found.
    result.setTitle(title);
    result.setArchivalId(archiveUUID);
    result.setInfos(exceptions);
    result.setNature(nature);
    result.setEndTime(System.currentTimeMillis());

    return result;
  }


}
