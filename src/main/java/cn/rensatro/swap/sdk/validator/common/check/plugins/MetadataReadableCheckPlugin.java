/*
 * Produces the "readable" check result for one file holder. check fills in the item code, title,
 * archive id, the nature from the ElementHolder, and start and end times, and attaches a failure
 * list that nothing is added to, so every result it returns has no failure entries. init reads a
 * nature code from the element's "nature" attribute, resolves it with Nature.getByCode and wraps
 * it in the nested Result holder. equals compares no fields, so all instances are equal and share
 * hash code 1.
 */
package cn.rensatro.swap.sdk.validator.common.check.plugins;

import cn.rensatro.swap.sdk.validator.common.bo.ElementHolder;
import cn.rensatro.swap.sdk.validator.common.bo.FileHolder;
import cn.rensatro.swap.sdk.validator.common.bo.FileHolderContext;
import cn.rensatro.swap.sdk.validator.common.check.ICheck;
import cn.rensatro.swap.sdk.validator.common.dto.Nature;
import cn.rensatro.swap.sdk.validator.common.pojo.CheckFailInfo;
import cn.rensatro.swap.sdk.validator.common.pojo.Item;
import cn.rensatro.swap.sdk.validator.common.pojo.ItemCheckResult;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 元数据可读性检查插件
 */
@CheckPlugin(name = "readable")
public class MetadataReadableCheckPlugin extends Item implements ICheck {


	private static Logger logger = LoggerFactory.getLogger(MetadataReadableCheckPlugin.class);

	/**
	 * The nature here comes from the XML attribute, while check takes it from elementHolder, and
	 * check does not call this method.
	 */
	private Result init(Element element) {
		logger.info("检测进入了 MetadataReadableCheckPlugin init");
		String natureCode = element.attributeValue("nature");
		// How a missing attribute, which yields a null code, is handled is decided inside
		// Nature.getByCode.
		Nature nature = Nature.getByCode(natureCode);
		Result result = new Result();
		result.setNature(nature);
		return result;
	}

	@Override
	public ItemCheckResult check(Element element, ElementHolder elementHolder,
								 String archiveUUID, FileHolderContext fileHolderContext, FileHolder fileHolder) throws Exception {

		Nature nature = elementHolder.getNature();
		List<CheckFailInfo> exceptions = new ArrayList<>();
		ItemCheckResult result =  new ItemCheckResult();
		result.setFileHolder(fileHolder);

		// The start and end times are taken with no work in between, so the recorded span is near
		// zero.
		result.setStartTime(System.currentTimeMillis());
		result.setItemCode("readable");
		String title = fileHolder.getTitle();
		result.setTitle(title);
		result.setArchivalId(archiveUUID);
		result.setNature(nature);

		result.setInfos(exceptions);
		result.setEndTime(System.currentTimeMillis());
		return result;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof MetadataReadableCheckPlugin)) return false;
		MetadataReadableCheckPlugin other = (MetadataReadableCheckPlugin) o;
		if (!other.canEqual(this)) return false;
		return true;
	}

	protected boolean canEqual(Object other) {
		return other instanceof MetadataReadableCheckPlugin;
	}

	public int hashCode() {
		return 1;
	}

	public String toString() {
		return "MetadataReadableCheckPlugin()";
	}

	@Data
	private static class Result {
		private Nature nature;
	}

}
