/*
 * Checks whether archive material folders exist under a document folder and combines the results
 * of grouped materials. The check entry point inspects nothing: it returns a custom-nature result
 * with timestamps and an empty info list. checkArchiveMaterial walks the top-level materials. A
 * material with children resolves its own subfolder, checks each child there through
 * checkArchiveMaterialList, and takes its result from fetchResultByMaterialResultList. A leaf is
 * checked directly against the base folder. Only one level of children is followed, because
 * checkArchiveMaterialList never looks at a material's own children.
 */
package cn.rensatro.swap.sdk.validator.common.check.plugins;

import cn.rensatro.swap.sdk.enums.TaskArchiveMaterialEnum;
import cn.rensatro.swap.sdk.response.TaskArchiveMaterialCheckResult;
import cn.rensatro.swap.sdk.response.TaskArchiveMaterialData;
import cn.rensatro.swap.sdk.utils.FileUtil;
import cn.rensatro.swap.sdk.validator.common.bo.ElementHolder;
import cn.rensatro.swap.sdk.validator.common.bo.FileHolder;
import cn.rensatro.swap.sdk.validator.common.bo.FileHolderContext;
import cn.rensatro.swap.sdk.validator.common.check.ICheck;
import cn.rensatro.swap.sdk.validator.common.dto.Nature;
import cn.rensatro.swap.sdk.validator.common.pojo.Item;
import cn.rensatro.swap.sdk.validator.common.pojo.ItemCheckResult;
import cn.hutool.core.bean.BeanUtil;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 档案存放完整性校验
 */
@CheckPlugin(name = "archiveFilesConfig")
public class ArchiveFilesCheckPlugin extends Item implements ICheck {

	private static Logger logger = LoggerFactory.getLogger(ArchiveFilesCheckPlugin.class);

	/**
	 * Ignores the element, holder and context arguments, so the result carries only identity
	 * fields and no failure infos.
	 */
	@Override
	public ItemCheckResult check(Element element,
								 ElementHolder elementHolder,
								 String archiveUUID,
								 FileHolderContext fileHolderContext,
								 FileHolder fileHolder) throws Exception {
		logger.info("检测进入了 ArchiveFilesCheckPlugin check");

		ItemCheckResult result = new ItemCheckResult();
		result.setFileHolder(fileHolder);
		result.setStartTime(System.currentTimeMillis());
		result.setItemCode("archiveFilesConfig");
		// The title comes from the holder's "title" value and only labels the result.
		String title = fileHolder.getValue("title");
		result.setTitle(title);
		result.setArchivalId(archiveUUID);
		result.setNature(Nature.CUSTOM);

		// Collections.emptyList() is immutable, so a caller that tries to add infos to this result
		// gets UnsupportedOperationException.
		result.setInfos(Collections.emptyList());

		result.setEndTime(System.currentTimeMillis());
		return result;
	}

	/**
	 * 校验归档档案材料，填充校验结果
	 */
	public List<TaskArchiveMaterialCheckResult> checkArchiveMaterial(String documentFilePath,
																	 List<TaskArchiveMaterialData> taskArchiveMaterialList) {
		List<TaskArchiveMaterialCheckResult> materialCheckResultList = new ArrayList<>();
		// A material with a non-empty child list acts as a folder group whose outcome comes from
		// its children; any other material is checked as a single item.
		for (TaskArchiveMaterialData material : taskArchiveMaterialList) {
			List<TaskArchiveMaterialData> children = material.getChildren();
			if (CollectionUtils.isNotEmpty(children)) {
				TaskArchiveMaterialCheckResult materialCheckResult = new TaskArchiveMaterialCheckResult();
				// Copies matching properties from the material into the result; the children
				// copied here are then replaced by the child check results below.
				BeanUtil.copyProperties(material, materialCheckResult);
				// The path is plain string concatenation, so base "/data/doc" and material path
				// "A01" give "/data/doc/A01", and the children are resolved inside that folder.
				Path path = Paths.get(documentFilePath + File.separator + material.getArchiveMaterialPath());
				List<TaskArchiveMaterialCheckResult> childCheckResults = checkArchiveMaterialList(path.toString(), children);
				materialCheckResult.setChildren(childCheckResults);
				materialCheckResult.setResult(fetchResultByMaterialResultList(childCheckResults));
				materialCheckResultList.add(materialCheckResult);
			} else {
				// Wrapping the leaf in a one-element list reuses the same skip and existence
				// rules; one input always yields one output, so get(0) is present.
				List<TaskArchiveMaterialCheckResult> checkResult = checkArchiveMaterialList(documentFilePath,
						Collections.singletonList(material));
				materialCheckResultList.add(checkResult.get(0));
			}
		}

		return materialCheckResultList;
	}

	/**
	 * 校验归档档案材料，填充校验结果
	 */
	public List<TaskArchiveMaterialCheckResult> checkArchiveMaterialList(String documentFilePath,
																		 List<TaskArchiveMaterialData> taskArchiveMaterialList) {

		List<TaskArchiveMaterialCheckResult> materialCheckResultList = new ArrayList<>();
		// Rules apply in order: tolerance "Y" passes, then a non-required or paper material
		// passes, and only what remains is checked on disk.
		for (TaskArchiveMaterialData material : taskArchiveMaterialList) {
			TaskArchiveMaterialCheckResult materialCheckResult = new TaskArchiveMaterialCheckResult();
			BeanUtil.copyProperties(material, materialCheckResult);
			//忽略检查
			if (StringUtils.equals(material.getTolerance(), "Y")) {
				materialCheckResult.setResult(Boolean.TRUE);
				materialCheckResultList.add(materialCheckResult);
				continue;
			}
			//非必备材料跳过检查
			// 当顺序码表中 资料来源为 纸质时 不校验是否存在 直接跳过该检验
			if (StringUtils.equals(material.getNecessity(), TaskArchiveMaterialEnum.UN_NECESSITY.getName())
					|| StringUtils.equals(material.getArchiveMethod(), TaskArchiveMaterialEnum.PAPER.getName())) {
				materialCheckResult.setResult(Boolean.TRUE);
				materialCheckResultList.add(materialCheckResult);
				continue;
			}
			Path path = Paths.get(documentFilePath + File.separator + material.getArchiveMaterialPath());
			// Passes only when the joined path is reported as an existing directory; a material
			// with a blank path therefore tests the parent folder itself.
			if (FileUtil.existDirectory(path.toString())) {
				materialCheckResult.setResult(Boolean.TRUE);
				materialCheckResultList.add(materialCheckResult);
			} else {
				materialCheckResult.setResult(Boolean.FALSE);
				materialCheckResultList.add(materialCheckResult);
			}
		}
		return materialCheckResultList;
	}

	/**
	 * 获取材料的完整度信息，遵循原则：
	 *  1.未设置分组的材料，如果缺失，则完整度失败
	 *  2.同一个分组中的单品，若有任意一个是成功的，则说明此分组的材料完整性成功
	 */
	public boolean fetchResultByMaterialResultList(List<TaskArchiveMaterialCheckResult> checkResultList) {
		// A group with no child results counts as complete.
		if (CollectionUtils.isEmpty(checkResultList)) {
			return true;
		}
		// An ungrouped item fails the whole list only when its result is exactly false; a null
		// result is not counted as a failure.
		long noGroupFailCount = checkResultList.stream().filter(e ->
				StringUtils.isBlank(e.getGroupNum()) && Objects.equals(e.getResult(), false)).count();
		if (noGroupFailCount > 0) {
			return false;
		}

		// Each group needs at least one passing item: group "1" with [false, true] passes, while
		// group "2" with [false, false] makes the method return false.
		Map<String, List<TaskArchiveMaterialCheckResult>> checkResultGroup = checkResultList.stream()
				.filter(e -> StringUtils.isNotBlank(e.getGroupNum()))
				.collect(Collectors.groupingBy(TaskArchiveMaterialCheckResult::getGroupNum));
		for (Map.Entry<String, List<TaskArchiveMaterialCheckResult>> entry : checkResultGroup.entrySet()) {
			List<TaskArchiveMaterialCheckResult> groupCheckResults = entry.getValue();
			if (CollectionUtils.isEmpty(groupCheckResults)) {
				continue;
			}
			long successCountOfGroup = groupCheckResults.stream().filter(TaskArchiveMaterialCheckResult::getResult).count();
			if (successCountOfGroup <= 0) {
				return false;
			}
		}

		return true;
	}
}
