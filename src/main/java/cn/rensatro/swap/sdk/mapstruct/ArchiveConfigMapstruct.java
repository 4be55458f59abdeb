/*
 * Converts TaskArchiveExtendData into TaskArchiveExtendResult through a MapStruct-generated
 * implementation, which copies properties whose names match; callers reach it via the shared
 * INSTANCE.
 */
package cn.rensatro.swap.sdk.mapstruct;

import cn.rensatro.swap.sdk.response.TaskArchiveExtendData;
import cn.rensatro.swap.sdk.response.TaskArchiveExtendResult;

import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

@Mapper
public interface ArchiveConfigMapstruct {

    /**
     * Mappers.getMapper loads the generated implementation once, so all callers share one
     * stateless mapper.
     */
    ArchiveConfigMapstruct INSTANCE = Mappers.getMapper(ArchiveConfigMapstruct.class);

    /**
     * TaskArchiveExtendData转TaskArchiveExtendResult
     * @param taskArchiveExtendData TaskArchiveExtendData对象
     * @return TaskArchiveExtendResult对象
     */
    TaskArchiveExtendResult taskArchiveExtendDataToResult(TaskArchiveExtendData taskArchiveExtendData);
}
