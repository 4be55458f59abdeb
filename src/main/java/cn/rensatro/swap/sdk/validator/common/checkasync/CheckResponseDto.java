/*
 * Carries the outcome of checking one file holder: its per-item results, its identifiers, path and
 * title, and a separate normal-check flag that starts as false.
 */
package cn.rensatro.swap.sdk.validator.common.checkasync;

import cn.rensatro.swap.sdk.validator.common.bo.FileHolder;
import cn.rensatro.swap.sdk.validator.common.pojo.ItemCheckResult;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class CheckResponseDto {


  private List<ItemCheckResult> itemCheckResults;
  private String archiveUUID;
  private String parentFilePath;
  private FileHolder fileHolder;
  private String title;

  Boolean normalCheckSuccess = false;

  /**
   * A missing result list counts as success; otherwise a single item whose pass flag is false
   * makes the whole response fail.
   */
  public boolean success() {
    if (itemCheckResults == null) {
      return true;
    }
    ItemCheckResult failedItem = itemCheckResults.stream()
        .filter(p -> p.getPass() == false)
        .findAny().orElse(null);
    return failedItem == null;
  }

  public void setNormalCheckSuccess(boolean success) {
    this.normalCheckSuccess = success;
  }

  public Boolean getNormalCheckSuccess() {
    return normalCheckSuccess;
  }
}
