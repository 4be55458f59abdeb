/*
 * Wraps a single list of MaterialCatalog entries in a mutable bean whose equals, hashCode and
 * toString all delegate to that list, so two instances match when their lists hold equal entries
 * in the same order.
 */
package cn.rensatro.swap.sdk.command;

import java.util.List;

//归档范围信息
public class FilingRange {
	private List<MaterialCatalog> materialCatalogs;

	public List<MaterialCatalog> getMaterialCatalogs() {
		return materialCatalogs;
	}

	public void setMaterialCatalogs(List<MaterialCatalog> materialCatalogs) {
		this.materialCatalogs = materialCatalogs;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof FilingRange)) return false;
		final FilingRange other = (FilingRange) o;
		if (!other.canEqual(this)) return false;
		final Object this$materialCatalogs = this.getMaterialCatalogs();
		final Object other$materialCatalogs = other.getMaterialCatalogs();
		if (this$materialCatalogs == null ? other$materialCatalogs != null : !this$materialCatalogs.equals(other$materialCatalogs))
			return false;
		return true;
	}

	protected boolean canEqual(Object other) {
		return other instanceof FilingRange;
	}

	@Override
	public int hashCode() {
		final int PRIME = 59;
		int result = 1;
		final Object $materialCatalogs = this.getMaterialCatalogs();
		// A null list gives 1*59+43 = 102, while an empty list gives 59+1 = 60 because an empty
		// List hashes to 1; equals likewise treats null and an empty list as different.
		result = result * PRIME + ($materialCatalogs == null ? 43 : $materialCatalogs.hashCode());
		return result;
	}

	@Override
	public String toString() {
		return "FilingRange(materialCatalogs=" + this.getMaterialCatalogs() + ")";
	}
}
