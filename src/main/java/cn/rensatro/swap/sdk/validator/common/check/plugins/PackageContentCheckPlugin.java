/*
 * Summarises an archive package rather than testing a rule. check counts the files under every
 * file holder's raw check path, leaving out suffixes listed in the element's unCheckFormat
 * attribute, and gathers the distinct non-empty fonds_id values. If the source package file
 * exists, it also records its MD5 and a readable size. Everything goes onto an ItemCheckResult
 * with item code "packetContent" and nature COMPLETE, and because no failure is ever added, every
 * returned result has pass set to true.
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
import cn.rensatro.swap.sdk.validator.common.utils.Md5Utils;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.StrUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

@CheckPlugin(name = "packetContent")
public class PackageContentCheckPlugin extends Item implements ICheck {

	private final static Logger logger = LoggerFactory.getLogger(PackageContentCheckPlugin.class);

	@Override
	public ItemCheckResult check(Element element, ElementHolder elementHolder, String archiveUUID,
								 FileHolderContext fileHolderContext, FileHolder fileHolder) throws Exception {
		logger.info("检测进入了 FileTypeCheckPlugin init");
		ItemCheckResult result = new ItemCheckResult();
		result.setFileHolder(fileHolder);
		result.setStartTime(System.currentTimeMillis());
		result.setItemCode("packetContent");
		String title = fileHolder.getTitle();
		result.setTitle(title);
		result.setArchivalId(archiveUUID);
		result.setNature(Nature.COMPLETE);
		List<CheckFailInfo> checkFailInfos = new ArrayList<>();

		// An AtomicInteger is used because the lambda cannot reassign a local int, and it sums the
		// file counts across all holders.
		AtomicInteger count = new AtomicInteger();
		// The entries are matched exactly with no trimming, so "doc, pdf" holds " pdf" with a
		// leading space.
		String unCheckFormat = element.attributeValue("unCheckFormat");
		fileHolderContext.getFileHolderList().forEach(f -> {
			// unCheckFormat must be present. A file is left out only when its suffix equals one of
			// the comma-separated formats, so "doc" is still counted when the list holds "docx". A
			// name with no dot yields -1 + 1 = 0, so the whole name is tested.
			List<File> files = FileUtil.loopFiles(new File(f.getRawCheckPath())).stream().filter(file -> !Arrays.asList(unCheckFormat.split(",")).contains(file.getName().substring(file.getName().lastIndexOf(".") + 1))).collect(Collectors.toList());
			// Holders whose check paths overlap each count the shared files, so such files are
			// counted more than once.
			count.addAndGet(files.size());
		});

		// The HashSet drops duplicate fonds ids across holders, but its iteration order is
		// unspecified, so the order of the joined string is not fixed.
		Set<String> fonds = new HashSet<>();
		fileHolderContext.getFileHolderList().forEach(f -> {
			if (!StrUtil.isEmpty(f.getValue("fonds_id"))) {
				fonds.add(f.getValue("fonds_id"));
			}
		});
		// fondsStr stays unset when no holder has a fonds id.
		if (!CollectionUtils.isEmpty(fonds)) {
			String fondStr = StringUtils.join(fonds, ",");
			result.setFondsStr(fondStr);
		}
		// nullToEmpty avoids the NullPointerException that new File(null) throws when no source
		// package is set.
		File zipFile = new File(StrUtil.nullToEmpty(fileHolderContext.getSourcePackage()));
		if (zipFile.exists()) {
			// MD5 and size are set only for an existing file; otherwise both stay unset while the
			// file count is still reported.
			String md5Str = Md5Utils.getFileMD5String(zipFile);
			result.setMd5Str(md5Str);
			result.setFileSize(getFilseSize(zipFile));
		}
		result.setFileCount(count.get());
		// checkFailInfos is never added to, so this always sets pass to true.
		result.setPass(CollectionUtils.isEmpty(checkFailInfos));
		result.setInfos(checkFailInfos);
		return result;
	}

	/**
	 * Picks the largest unit whose integer quotient is at least 1 and formats it to two decimals.
	 * For example, 1536 bytes fails the GB and MB tests, passes KB, and 1536 / 1024 = 1.5 gives
	 * "1.50KB", while 500 bytes gives "500B". Null is returned only when an exception is caught.
	 */
	public String getFilseSize(File f) {
		// 1024^3 = 1073741824 still fits in an int, and size / GB then becomes long division.
		final int GB = 1024 * 1024 * 1024;// 定义GB的计算常量
		final int MB = 1024 * 1024;// 定义MB的计算常量
		final int KB = 1024;// 定义KB的计算常量
		try {
			// 读取文件大小的字节数
			long size = f.length();
			// 创建待返回格式
			DecimalFormat df = new DecimalFormat("0.00");
			String resultSize = "";
			// 如果大等于GB，就用GB，依此类推
			if (size / GB >= 1) {
				// The float cast makes this division fractional, so 1.5 GB prints as 1.50GB
				// instead of truncating to 1.
				resultSize = df.format((float) size / GB) + "GB";
			} else if (size / MB >= 1) {
				resultSize = df.format((float) size / MB) + "MB";
			} else if (size / KB >= 1) {
				resultSize = df.format((float) size / KB) + "KB";
			} else {
				resultSize = size + "B";
			}
			return resultSize;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof PackageContentCheckPlugin)) return false;
		PackageContentCheckPlugin other = (PackageContentCheckPlugin) o;
		if (!other.canEqual(this)) return false;
		return true;
	}

	protected boolean canEqual(Object other) {
		return other instanceof PackageContentCheckPlugin;
	}

	public int hashCode() {
		return 1;
	}

	public String toString() {
		return "PackageContentCheckPlugin()";
	}
}
