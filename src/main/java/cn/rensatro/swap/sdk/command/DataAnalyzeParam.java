/*
 * Groups the inputs of one analysis step into a mutable bean: a document file path, a
 * CollectArchivingParam, a TaskArchiveConfigData, a CommonFiledData and a list of BaseInfoXmlData.
 * Callers set the fields in any order and read back the same references, since no copies are made.
 * equals, hashCode and toString read every field through its getter, so two instances are equal
 * exactly when all five fields are equal or both null.
 */
package cn.rensatro.swap.sdk.command;

import cn.rensatro.swap.sdk.response.BaseInfoXmlData;
import cn.rensatro.swap.sdk.response.CommonFiledData;
import cn.rensatro.swap.sdk.response.TaskArchiveConfigData;

import java.util.List;

public class DataAnalyzeParam {
	private String documentFilePath;
	private CollectArchivingParam collectArchivingParam;
	private TaskArchiveConfigData taskArchiveConfigData;
	private CommonFiledData commonFiledData;
	/**
	 * Held as the caller's list reference; List equality goes element by element and depends on
	 * order, so the same items in another order make two instances unequal.
	 */
	private List<BaseInfoXmlData> baseInfoXmlData;

	public String getDocumentFilePath() {
		return documentFilePath;
	}

	public CollectArchivingParam getCollectArchivingParam() {
		return collectArchivingParam;
	}

	public TaskArchiveConfigData getTaskArchiveConfigData() {
		return taskArchiveConfigData;
	}

	public CommonFiledData getCommonFiledData() {
		return commonFiledData;
	}

	public List<BaseInfoXmlData> getBaseInfoXmlData() {
		return baseInfoXmlData;
	}

	public void setDocumentFilePath(String documentFilePath) {
		this.documentFilePath = documentFilePath;
	}

	public void setCollectArchivingParam(CollectArchivingParam collectArchivingParam) {
		this.collectArchivingParam = collectArchivingParam;
	}

	public void setTaskArchiveConfigData(TaskArchiveConfigData taskArchiveConfigData) {
		this.taskArchiveConfigData = taskArchiveConfigData;
	}

	public void setCommonFiledData(CommonFiledData commonFiledData) {
		this.commonFiledData = commonFiledData;
	}

	/**
	 * Stores the list itself rather than a copy, so adding to it later changes this object's
	 * hashCode and can strand an instance already held in a HashSet or used as a HashMap key.
	 */
	public void setBaseInfoXmlData(List<BaseInfoXmlData> baseInfoXmlData) {
		this.baseInfoXmlData = baseInfoXmlData;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof DataAnalyzeParam)) return false;
		final DataAnalyzeParam other = (DataAnalyzeParam) o;
		// Asking the other object's canEqual keeps equals symmetric: a subclass that overrides
		// canEqual to reject plain instances makes the comparison fail in both directions.
		if (!other.canEqual(this)) return false;
		// Each field is compared null-safely: two nulls match, a null against a value does not,
		// and otherwise the field's own equals decides; the first mismatch returns false at once.
		final Object this$documentFilePath = this.getDocumentFilePath();
		final Object other$documentFilePath = other.getDocumentFilePath();
		if (this$documentFilePath == null ? other$documentFilePath != null : !this$documentFilePath.equals(other$documentFilePath))
			return false;
		final Object this$collectArchivingParam = this.getCollectArchivingParam();
		final Object other$collectArchivingParam = other.getCollectArchivingParam();
		if (this$collectArchivingParam == null ? other$collectArchivingParam != null : !this$collectArchivingParam.equals(other$collectArchivingParam))
			return false;
		final Object this$taskArchiveConfigData = this.getTaskArchiveConfigData();
		final Object other$taskArchiveConfigData = other.getTaskArchiveConfigData();
		if (this$taskArchiveConfigData == null ? other$taskArchiveConfigData != null : !this$taskArchiveConfigData.equals(other$taskArchiveConfigData))
			return false;
		final Object this$commonFiledData = this.getCommonFiledData();
		final Object other$commonFiledData = other.getCommonFiledData();
		if (this$commonFiledData == null ? other$commonFiledData != null : !this$commonFiledData.equals(other$commonFiledData))
			return false;
		final Object this$baseInfoXmlData = this.getBaseInfoXmlData();
		final Object other$baseInfoXmlData = other.getBaseInfoXmlData();
		if (this$baseInfoXmlData == null ? other$baseInfoXmlData != null : !this$baseInfoXmlData.equals(other$baseInfoXmlData))
			return false;
		return true;
	}

	protected boolean canEqual(Object other) {
		return other instanceof DataAnalyzeParam;
	}

	@Override
	public int hashCode() {
		final int PRIME = 59;
		// Each field folds in as result*59 plus its hash, with 43 used for null; with all five
		// fields null the steps give 102, 6061, 357642, 21100921 and 1244954382.
		int result = 1;
		final Object $documentFilePath = this.getDocumentFilePath();
		result = result * PRIME + ($documentFilePath == null ? 43 : $documentFilePath.hashCode());
		final Object $collectArchivingParam = this.getCollectArchivingParam();
		result = result * PRIME + ($collectArchivingParam == null ? 43 : $collectArchivingParam.hashCode());
		final Object $taskArchiveConfigData = this.getTaskArchiveConfigData();
		result = result * PRIME + ($taskArchiveConfigData == null ? 43 : $taskArchiveConfigData.hashCode());
		final Object $commonFiledData = this.getCommonFiledData();
		result = result * PRIME + ($commonFiledData == null ? 43 : $commonFiledData.hashCode());
		final Object $baseInfoXmlData = this.getBaseInfoXmlData();
		result = result * PRIME + ($baseInfoXmlData == null ? 43 : $baseInfoXmlData.hashCode());
		return result;
	}

	@Override
	public String toString() {
		// Concatenation prints null for unset fields and calls each nested object's toString, so
		// the output is only as detailed as those types make it.
		return "DataAnalyzeParam(documentFilePath=" + this.getDocumentFilePath() + ", collectArchivingParam=" + this.getCollectArchivingParam() + ", taskArchiveConfigData=" + this.getTaskArchiveConfigData() + ", commonFiledData=" + this.getCommonFiledData() + ", baseInfoXmlData=" + this.getBaseInfoXmlData() + ")";
	}
}
