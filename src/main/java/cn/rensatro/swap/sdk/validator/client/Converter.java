/*
 * Turns check-result objects into their DTO counterparts. convert(CheckResult) copies each scalar
 * field through explicit getter/setter pairs. It maps the nested item results through
 * convert(ItemCheckResult), which copies the fail and success infos into new DTO instances by
 * reflection via copyToList. batchConvert applies the same field mapping to each element of a
 * list. All methods are static and keep no state.
 */
package cn.rensatro.swap.sdk.validator.client;

import cn.rensatro.swap.sdk.validator.common.dto.CheckFailInfoDTO;
import cn.rensatro.swap.sdk.validator.common.dto.CheckResultDTO;
import cn.rensatro.swap.sdk.validator.common.dto.CheckSuccessInfoDTO;
import cn.rensatro.swap.sdk.validator.common.dto.ItemCheckResultDTO;
import cn.rensatro.swap.sdk.validator.common.pojo.CheckResult;
import cn.rensatro.swap.sdk.validator.common.pojo.ItemCheckResult;
import cn.hutool.core.util.ReflectUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.beanutils.BeanUtils;
import org.springframework.util.CollectionUtils;

/**
 * @nature 四性检测数据转换
 */
public class Converter {

    /**
     * @param checkResult
     * @nature CheckResult类转CheckResultDTO
     */
    public static CheckResultDTO convert(CheckResult checkResult) {
        // Creates a fresh DTO and copies every field by hand; the input must not be null, since
        // its getters are called without a check.
        CheckResultDTO checkResultDTO = new CheckResultDTO();
        checkResultDTO.setTotal(checkResult.getTotal());
        checkResultDTO.setSuccess(checkResult.getSuccess());
        checkResultDTO.setFail(checkResult.getFail());
        checkResultDTO.setArchivalId(checkResult.getArchivalId());
        checkResultDTO.setArchivalFullPath(checkResult.getArchivalFullPath());
        checkResultDTO.setEndTime(checkResult.getEndTime());
        checkResultDTO.setStartTime(checkResult.getStartTime());
        checkResultDTO.setUnitCode(checkResult.getUnitCode());
        checkResultDTO.setUnitName(checkResult.getUnitName());
        checkResultDTO.setTitle(checkResult.getTitle());

        checkResultDTO.setCheckMethod(checkResult.getCheckMethod());
        checkResultDTO.setChecksum(checkResult.getChecksum());
        checkResultDTO.setFondsId(checkResult.getFondsId());
        checkResultDTO.setFondsIdTarget(checkResult.getFondsIdTarget());
        checkResultDTO.setDirId(checkResult.getDirId());
        checkResultDTO.setDirIdTarget(checkResult.getDirIdTarget());
        checkResultDTO.setValidatorId(checkResult.getValidatorId());
        checkResultDTO.setCategoryId(checkResult.getCategoryId());

        checkResultDTO.setFileSizeJson(checkResult.getFileSizeJson());
        checkResultDTO.setArchivalSize(checkResult.getArchivalSize());
        checkResultDTO.setXmlSize(checkResult.getXmlSize());
        checkResultDTO.setDocSize(checkResult.getDocSize());
        checkResultDTO.setPdfSize(checkResult.getPdfSize());

        // Each item result goes through the ItemCheckResult overload; when the list is null or
        // empty the setter is skipped, so the DTO's item list is left unset rather than set to an
        // empty list.
        List<ItemCheckResult> itemCheckResults = checkResult.getItemCheckResults();
        if(!CollectionUtils.isEmpty(itemCheckResults)) {
            checkResultDTO.setItemCheckResults(itemCheckResults.stream().map(Converter::convert).collect(Collectors.toList()));
        }
        return checkResultDTO;
    }

    /**
     * Repeats the mapping of convert(CheckResult) inline for each element, so a field added to one
     * mapping is not copied by the other until added there too. A null or empty input yields a new
     * empty list, and the output keeps the input order.
     */
    public static List<CheckResultDTO> batchConvert(List<CheckResult> checkResultList){
        List<CheckResultDTO> resultList=new ArrayList<>();
        if(CollectionUtils.isEmpty(checkResultList)){
            return resultList;
        }

        for (CheckResult checkResult : checkResultList) {
            CheckResultDTO checkResultDTO = new CheckResultDTO();
            checkResultDTO.setTotal(checkResult.getTotal());
            checkResultDTO.setSuccess(checkResult.getSuccess());
            checkResultDTO.setFail(checkResult.getFail());
            checkResultDTO.setArchivalId(checkResult.getArchivalId());
            checkResultDTO.setArchivalFullPath(checkResult.getArchivalFullPath());
            checkResultDTO.setEndTime(checkResult.getEndTime());
            checkResultDTO.setStartTime(checkResult.getStartTime());
            checkResultDTO.setUnitCode(checkResult.getUnitCode());
            checkResultDTO.setUnitName(checkResult.getUnitName());
            checkResultDTO.setTitle(checkResult.getTitle());

            checkResultDTO.setCheckMethod(checkResult.getCheckMethod());
            checkResultDTO.setChecksum(checkResult.getChecksum());
            checkResultDTO.setFondsId(checkResult.getFondsId());
            checkResultDTO.setFondsIdTarget(checkResult.getFondsIdTarget());
            checkResultDTO.setDirId(checkResult.getDirId());
            checkResultDTO.setDirIdTarget(checkResult.getDirIdTarget());
            checkResultDTO.setValidatorId(checkResult.getValidatorId());
            checkResultDTO.setCategoryId(checkResult.getCategoryId());

            checkResultDTO.setFileSizeJson(checkResult.getFileSizeJson());
            checkResultDTO.setArchivalSize(checkResult.getArchivalSize());
            checkResultDTO.setXmlSize(checkResult.getXmlSize());
            checkResultDTO.setDocSize(checkResult.getDocSize());
            checkResultDTO.setPdfSize(checkResult.getPdfSize());

            List<ItemCheckResult> itemCheckResults = checkResult.getItemCheckResults();
            if(!CollectionUtils.isEmpty(itemCheckResults)) {
                checkResultDTO.setItemCheckResults(itemCheckResults.stream().map(Converter::convert).collect(Collectors.toList()));
            }
            // Appended in input order; a null element would fail on its first getter call above.
            resultList.add(checkResultDTO);
        }
        return resultList;
    }

    /**
     * @param item
     * @nature ItemCheckResult类转itemCheckResultDTO
     */

    public static ItemCheckResultDTO convert(ItemCheckResult item) {
        // Scalar fields are copied directly; the two info lists go through copyToList, so a null
        // list stays null and an empty one becomes a new empty list.
        ItemCheckResultDTO dto = new ItemCheckResultDTO();
        dto.setNature(item.getNature());
        dto.setPass(item.getPass());
        dto.setEndTime(item.getEndTime());
        dto.setStartTime(item.getStartTime());
        dto.setTitle(item.getTitle());
        dto.setItemCode(item.getItemCode());
        dto.setArchivalId(item.getArchivalId());
        dto.setInfos(copyToList(item.getInfos(), CheckFailInfoDTO.class));
        dto.setSuccesses(copyToList(item.getSuccesses(), CheckSuccessInfoDTO.class));
        return dto;
    }
      /**
     * source转target并转换为list的集合类
     *
     * @param collection
     * @param targetType
     * @param <T>
     * @return
     */
    public static <T> List<T> copyToList(Collection<?> collection, Class<T> targetType) {
        // Three cases: null gives null, empty gives a new empty list, and otherwise each element
        // is copied into a new instance of targetType, in iteration order.
        if (null == collection) {
            return null;
        } else if (collection.isEmpty()) {
            return new ArrayList<>(0);
        } else {
            return collection.stream().map(source -> {
                // A new target is created by reflection for every source element, so targetType
                // needs a constructor Hutool can invoke.
                T target = ReflectUtil.newInstanceIfPossible(targetType);
                try {
                    // Apache BeanUtils takes the destination first and the source second and
                    // copies properties with matching names; its two checked reflection exceptions
                    // are rethrown unchecked so the copy can run inside the stream lambda.
                    BeanUtils.copyProperties(target, source);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e);
                }
                return target;
            }).collect(Collectors.toList());
        }
    }
}
