/*
 * Groups the values passed together as one parameter object in a mutable bean of 26 fields: 25
 * strings and one Date. Callers fill it through the setters in any order and read it back through
 * the getters, and nothing is derived, converted or checked along the way. equals, hashCode and
 * toString all walk the same fields in declaration order, so two instances count as equal only
 * when every field matches, with two nulls counting as a match. A field added to the class stays
 * out of comparison and hashing until it is added to those three methods.
 */
package cn.rensatro.swap.sdk.command;

import java.util.Date;

/**
 * 凭证生成参数
 */
public class GenerateCodingParam {
	//系统唯一标识
	private String appId;
	//系统名称
	private String sysName;
	//项目编号
	private String projectId;
	//项目名称
	private String projectName;
	//信息系统等级代码 sysLevelCode
	private String sysLevelCode;
	//系统地域 sysAreaCode
	private String sysAreaCode;
	//版块 businessItemCode
	private String businessItemCode;
	//档案类型代码 mainItemCode；
	private String mainItemCode;
	//归档范围代码 subItemCode；
	private String subItemCode;
	//档号 reGeneratedCode；
	private String reGeneratedCode;
	//接口程序自定义标识
	private String taskType;
	//任务类型编码
	private String taskTypeCode;
	//任务名称
	private String taskName;
	//地域标识 areaCode
	private String areaCode;
	//执行部门编码
	private String departmentCode;
	//执行部门名称
	private String departmentName;
	//检测时间 transactTime；
	private String transactTime;
	//档案合理保存期限值
	private String retentionPeriod;
	//人员所属机构编码
	private String unitCode;
	//人员所属机构名称
	private String unitName;
	//人员名称
	private String userName;
	//归档日期
	private Date archiveTime;
	//类别码
	private String categoryCode;
	//类别名称
	private String categoryName;
	//交换类型 swapMethod；
	private String swapMethod;
	//交换IP ipAddress;
	private String ipAddress;

	/**
	 * The getters return fields directly; equals, hashCode and toString read through them, so a
	 * subclass overriding a getter changes what those three methods compare.
	 */
	public String getAppId() {
		return appId;
	}

	public String getSysName() {
		return sysName;
	}

	public String getProjectId() {
		return projectId;
	}

	public String getProjectName() {
		return projectName;
	}

	public String getSysLevelCode() {
		return sysLevelCode;
	}

	public String getSysAreaCode() {
		return sysAreaCode;
	}

	public String getBusinessItemCode() {
		return businessItemCode;
	}

	public String getMainItemCode() {
		return mainItemCode;
	}

	public String getSubItemCode() {
		return subItemCode;
	}

	public String getReGeneratedCode() {
		return reGeneratedCode;
	}

	public String getTaskType() {
		return taskType;
	}

	public String getTaskTypeCode() {
		return taskTypeCode;
	}

	public String getTaskName() {
		return taskName;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public String getDepartmentCode() {
		return departmentCode;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	/**
	 * Returned as the raw string it was set with; unlike archiveTime it is text, so two spellings
	 * of the same moment count as different values.
	 */
	public String getTransactTime() {
		return transactTime;
	}

	/**
	 * The period is kept as text, not a number, so values such as 10 and 010 differ for equals and
	 * hashCode.
	 */
	public String getRetentionPeriod() {
		return retentionPeriod;
	}

	public String getUnitCode() {
		return unitCode;
	}

	public String getUnitName() {
		return unitName;
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * Returns the stored Date object itself, so a caller calling setTime on it changes this
	 * instance's equals and hashCode without going through the setter.
	 */
	public Date getArchiveTime() {
		return archiveTime;
	}

	public String getCategoryCode() {
		return categoryCode;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getSwapMethod() {
		return swapMethod;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	/**
	 * Like every setter here, it stores the argument as given: no trimming, no null check and no
	 * format check, so an empty string and null stay distinct values.
	 */
	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setSysName(String sysName) {
		this.sysName = sysName;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	/**
	 * Held as text; no range or code list is consulted here, so any string is accepted as a level
	 * code.
	 */
	public void setSysLevelCode(String sysLevelCode) {
		this.sysLevelCode = sysLevelCode;
	}

	public void setSysAreaCode(String sysAreaCode) {
		this.sysAreaCode = sysAreaCode;
	}

	public void setBusinessItemCode(String businessItemCode) {
		this.businessItemCode = businessItemCode;
	}

	public void setMainItemCode(String mainItemCode) {
		this.mainItemCode = mainItemCode;
	}

	public void setSubItemCode(String subItemCode) {
		this.subItemCode = subItemCode;
	}

	/**
	 * Stored as given; nothing in this class builds it from mainItemCode, subItemCode or the other
	 * code fields, so keeping them consistent is up to the caller.
	 */
	public void setReGeneratedCode(String reGeneratedCode) {
		this.reGeneratedCode = reGeneratedCode;
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}

	public void setTaskTypeCode(String taskTypeCode) {
		this.taskTypeCode = taskTypeCode;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	/**
	 * Code and name pairs such as departmentCode and departmentName, unitCode and unitName, or
	 * categoryCode and categoryName are set independently; nothing here keeps each pair matching.
	 */
	public void setDepartmentCode(String departmentCode) {
		this.departmentCode = departmentCode;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	/**
	 * No parsing takes place, so any text, including a malformed time, is accepted.
	 */
	public void setTransactTime(String transactTime) {
		this.transactTime = transactTime;
	}

	public void setRetentionPeriod(String retentionPeriod) {
		this.retentionPeriod = retentionPeriod;
	}

	public void setUnitCode(String unitCode) {
		this.unitCode = unitCode;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * Keeps the caller's Date instance rather than a copy; changing that Date afterwards changes
	 * this object's hash, which breaks lookups if the object already sits in a hash-based
	 * collection.
	 */
	public void setArchiveTime(Date archiveTime) {
		this.archiveTime = archiveTime;
	}

	public void setCategoryCode(String categoryCode) {
		this.categoryCode = categoryCode;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setSwapMethod(String swapMethod) {
		this.swapMethod = swapMethod;
	}

	/**
	 * Stored verbatim; no address parsing is done, so different notations of one address compare
	 * unequal.
	 */
	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		// instanceof is false for null, so equals(null) returns false without a
		// NullPointerException.
		if (!(o instanceof GenerateCodingParam)) return false;
		final GenerateCodingParam other = (GenerateCodingParam) o;
		// Asking the other object's canEqual keeps equals symmetric: if a subclass narrows
		// canEqual to its own type, a base instance and a subclass instance fail to match from
		// either side.
		if (!other.canEqual(this)) return false;
		// Fields are compared in declaration order and the method returns at the first difference;
		// string fields compare by exact content, so case and surrounding spaces matter.
		final Object this$appId = this.getAppId();
		final Object other$appId = other.getAppId();
		if (this$appId == null ? other$appId != null : !this$appId.equals(other$appId)) return false;
		final Object this$sysName = this.getSysName();
		final Object other$sysName = other.getSysName();
		if (this$sysName == null ? other$sysName != null : !this$sysName.equals(other$sysName)) return false;
		final Object this$projectId = this.getProjectId();
		final Object other$projectId = other.getProjectId();
		if (this$projectId == null ? other$projectId != null : !this$projectId.equals(other$projectId)) return false;
		final Object this$projectName = this.getProjectName();
		final Object other$projectName = other.getProjectName();
		if (this$projectName == null ? other$projectName != null : !this$projectName.equals(other$projectName))
			return false;
		final Object this$sysLevelCode = this.getSysLevelCode();
		final Object other$sysLevelCode = other.getSysLevelCode();
		if (this$sysLevelCode == null ? other$sysLevelCode != null : !this$sysLevelCode.equals(other$sysLevelCode))
			return false;
		final Object this$sysAreaCode = this.getSysAreaCode();
		final Object other$sysAreaCode = other.getSysAreaCode();
		if (this$sysAreaCode == null ? other$sysAreaCode != null : !this$sysAreaCode.equals(other$sysAreaCode))
			return false;
		final Object this$businessItemCode = this.getBusinessItemCode();
		final Object other$businessItemCode = other.getBusinessItemCode();
		if (this$businessItemCode == null ? other$businessItemCode != null : !this$businessItemCode.equals(other$businessItemCode))
			return false;
		final Object this$mainItemCode = this.getMainItemCode();
		final Object other$mainItemCode = other.getMainItemCode();
		if (this$mainItemCode == null ? other$mainItemCode != null : !this$mainItemCode.equals(other$mainItemCode))
			return false;
		final Object this$subItemCode = this.getSubItemCode();
		final Object other$subItemCode = other.getSubItemCode();
		if (this$subItemCode == null ? other$subItemCode != null : !this$subItemCode.equals(other$subItemCode))
			return false;
		final Object this$reGeneratedCode = this.getReGeneratedCode();
		final Object other$reGeneratedCode = other.getReGeneratedCode();
		if (this$reGeneratedCode == null ? other$reGeneratedCode != null : !this$reGeneratedCode.equals(other$reGeneratedCode))
			return false;
		final Object this$taskType = this.getTaskType();
		final Object other$taskType = other.getTaskType();
		if (this$taskType == null ? other$taskType != null : !this$taskType.equals(other$taskType)) return false;
		final Object this$taskTypeCode = this.getTaskTypeCode();
		final Object other$taskTypeCode = other.getTaskTypeCode();
		if (this$taskTypeCode == null ? other$taskTypeCode != null : !this$taskTypeCode.equals(other$taskTypeCode))
			return false;
		final Object this$taskName = this.getTaskName();
		final Object other$taskName = other.getTaskName();
		if (this$taskName == null ? other$taskName != null : !this$taskName.equals(other$taskName)) return false;
		final Object this$areaCode = this.getAreaCode();
		final Object other$areaCode = other.getAreaCode();
		if (this$areaCode == null ? other$areaCode != null : !this$areaCode.equals(other$areaCode)) return false;
		final Object this$departmentCode = this.getDepartmentCode();
		final Object other$departmentCode = other.getDepartmentCode();
		if (this$departmentCode == null ? other$departmentCode != null : !this$departmentCode.equals(other$departmentCode))
			return false;
		final Object this$departmentName = this.getDepartmentName();
		final Object other$departmentName = other.getDepartmentName();
		if (this$departmentName == null ? other$departmentName != null : !this$departmentName.equals(other$departmentName))
			return false;
		final Object this$transactTime = this.getTransactTime();
		final Object other$transactTime = other.getTransactTime();
		if (this$transactTime == null ? other$transactTime != null : !this$transactTime.equals(other$transactTime))
			return false;
		final Object this$retentionPeriod = this.getRetentionPeriod();
		final Object other$retentionPeriod = other.getRetentionPeriod();
		if (this$retentionPeriod == null ? other$retentionPeriod != null : !this$retentionPeriod.equals(other$retentionPeriod))
			return false;
		final Object this$unitCode = this.getUnitCode();
		final Object other$unitCode = other.getUnitCode();
		if (this$unitCode == null ? other$unitCode != null : !this$unitCode.equals(other$unitCode)) return false;
		final Object this$unitName = this.getUnitName();
		final Object other$unitName = other.getUnitName();
		if (this$unitName == null ? other$unitName != null : !this$unitName.equals(other$unitName)) return false;
		final Object this$userName = this.getUserName();
		final Object other$userName = other.getUserName();
		if (this$userName == null ? other$userName != null : !this$userName.equals(other$userName)) return false;
		// Date equality compares the millisecond values from getTime, so two distinct Date objects
		// for the same instant are equal.
		final Object this$archiveTime = this.getArchiveTime();
		final Object other$archiveTime = other.getArchiveTime();
		if (this$archiveTime == null ? other$archiveTime != null : !this$archiveTime.equals(other$archiveTime))
			return false;
		final Object this$categoryCode = this.getCategoryCode();
		final Object other$categoryCode = other.getCategoryCode();
		if (this$categoryCode == null ? other$categoryCode != null : !this$categoryCode.equals(other$categoryCode))
			return false;
		final Object this$categoryName = this.getCategoryName();
		final Object other$categoryName = other.getCategoryName();
		if (this$categoryName == null ? other$categoryName != null : !this$categoryName.equals(other$categoryName))
			return false;
		final Object this$swapMethod = this.getSwapMethod();
		final Object other$swapMethod = other.getSwapMethod();
		if (this$swapMethod == null ? other$swapMethod != null : !this$swapMethod.equals(other$swapMethod))
			return false;
		final Object this$ipAddress = this.getIpAddress();
		final Object other$ipAddress = other.getIpAddress();
		if (this$ipAddress == null ? other$ipAddress != null : !this$ipAddress.equals(other$ipAddress)) return false;
		return true;
	}

	/**
	 * Returns true for this class and any subclass; equals calls it on the other object, so a
	 * subclass that overrides it to test for its own type stops base instances from matching it.
	 */
	protected boolean canEqual(Object other) {
		return other instanceof GenerateCodingParam;
	}

	@Override
	public int hashCode() {
		// Uses the same 26 fields as equals, so equal objects get equal hashes. Each step
		// multiplies by 59 and adds the field's hash, or 43 for null: two leading null fields give
		// 1*59+43 = 102, then 102*59+43 = 6061.
		final int PRIME = 59;
		int result = 1;
		// Because fields mix in order, swapping the values of two string fields such as sysName
		// and projectName normally changes the hash even though the same strings are present.
		final Object $appId = this.getAppId();
		result = result * PRIME + ($appId == null ? 43 : $appId.hashCode());
		final Object $sysName = this.getSysName();
		result = result * PRIME + ($sysName == null ? 43 : $sysName.hashCode());
		final Object $projectId = this.getProjectId();
		result = result * PRIME + ($projectId == null ? 43 : $projectId.hashCode());
		final Object $projectName = this.getProjectName();
		result = result * PRIME + ($projectName == null ? 43 : $projectName.hashCode());
		final Object $sysLevelCode = this.getSysLevelCode();
		result = result * PRIME + ($sysLevelCode == null ? 43 : $sysLevelCode.hashCode());
		final Object $sysAreaCode = this.getSysAreaCode();
		result = result * PRIME + ($sysAreaCode == null ? 43 : $sysAreaCode.hashCode());
		final Object $businessItemCode = this.getBusinessItemCode();
		result = result * PRIME + ($businessItemCode == null ? 43 : $businessItemCode.hashCode());
		final Object $mainItemCode = this.getMainItemCode();
		result = result * PRIME + ($mainItemCode == null ? 43 : $mainItemCode.hashCode());
		final Object $subItemCode = this.getSubItemCode();
		result = result * PRIME + ($subItemCode == null ? 43 : $subItemCode.hashCode());
		final Object $reGeneratedCode = this.getReGeneratedCode();
		result = result * PRIME + ($reGeneratedCode == null ? 43 : $reGeneratedCode.hashCode());
		final Object $taskType = this.getTaskType();
		result = result * PRIME + ($taskType == null ? 43 : $taskType.hashCode());
		final Object $taskTypeCode = this.getTaskTypeCode();
		result = result * PRIME + ($taskTypeCode == null ? 43 : $taskTypeCode.hashCode());
		final Object $taskName = this.getTaskName();
		result = result * PRIME + ($taskName == null ? 43 : $taskName.hashCode());
		final Object $areaCode = this.getAreaCode();
		result = result * PRIME + ($areaCode == null ? 43 : $areaCode.hashCode());
		final Object $departmentCode = this.getDepartmentCode();
		result = result * PRIME + ($departmentCode == null ? 43 : $departmentCode.hashCode());
		final Object $departmentName = this.getDepartmentName();
		result = result * PRIME + ($departmentName == null ? 43 : $departmentName.hashCode());
		final Object $transactTime = this.getTransactTime();
		result = result * PRIME + ($transactTime == null ? 43 : $transactTime.hashCode());
		final Object $retentionPeriod = this.getRetentionPeriod();
		result = result * PRIME + ($retentionPeriod == null ? 43 : $retentionPeriod.hashCode());
		final Object $unitCode = this.getUnitCode();
		result = result * PRIME + ($unitCode == null ? 43 : $unitCode.hashCode());
		final Object $unitName = this.getUnitName();
		result = result * PRIME + ($unitName == null ? 43 : $unitName.hashCode());
		final Object $userName = this.getUserName();
		result = result * PRIME + ($userName == null ? 43 : $userName.hashCode());
		// Date's hash is taken from its millisecond value, which keeps this step consistent with
		// the Date comparison in equals.
		final Object $archiveTime = this.getArchiveTime();
		result = result * PRIME + ($archiveTime == null ? 43 : $archiveTime.hashCode());
		final Object $categoryCode = this.getCategoryCode();
		result = result * PRIME + ($categoryCode == null ? 43 : $categoryCode.hashCode());
		final Object $categoryName = this.getCategoryName();
		result = result * PRIME + ($categoryName == null ? 43 : $categoryName.hashCode());
		final Object $swapMethod = this.getSwapMethod();
		result = result * PRIME + ($swapMethod == null ? 43 : $swapMethod.hashCode());
		final Object $ipAddress = this.getIpAddress();
		result = result * PRIME + ($ipAddress == null ? 43 : $ipAddress.hashCode());
		// Even with every field null, five steps reach 1244954382 and the sixth exceeds the int
		// range; the value then wraps silently, which raises no exception and keeps the result
		// consistent with equals.
		return result;
	}

	@Override
	public String toString() {
		// Prints every field through its getter, with null for unset fields and the Date in its
		// default toString form, which uses the JVM's default time zone.
		return "GenerateCodingParam(appId=" + this.getAppId() + ", sysName=" + this.getSysName() + ", projectId=" + this.getProjectId() + ", projectName=" + this.getProjectName() + ", sysLevelCode=" + this.getSysLevelCode() + ", sysAreaCode=" + this.getSysAreaCode() + ", businessItemCode=" + this.getBusinessItemCode() + ", mainItemCode=" + this.getMainItemCode() + ", subItemCode=" + this.getSubItemCode() + ", reGeneratedCode=" + this.getReGeneratedCode() + ", taskType=" + this.getTaskType() + ", taskTypeCode=" + this.getTaskTypeCode() + ", taskName=" + this.getTaskName() + ", areaCode=" + this.getAreaCode() + ", departmentCode=" + this.getDepartmentCode() + ", departmentName=" + this.getDepartmentName() + ", transactTime=" + this.getTransactTime() + ", retentionPeriod=" + this.getRetentionPeriod() + ", unitCode=" + this.getUnitCode() + ", unitName=" + this.getUnitName() + ", userName=" + this.getUserName() + ", archiveTime=" + this.getArchiveTime() + ", categoryCode=" + this.getCategoryCode() + ", categoryName=" + this.getCategoryName() + ", swapMethod=" + this.getSwapMethod() + ", ipAddress=" + this.getIpAddress() + ")";
	}
}
