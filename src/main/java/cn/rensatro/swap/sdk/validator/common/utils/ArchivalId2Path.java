/*
 * Pairs each given path with a newly generated archival id, keeping input order, and gets value
 * equality from the Lombok-generated accessors, equals and hashCode.
 */
package cn.rensatro.swap.sdk.validator.common.utils;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * @title: ArchivalId2Path
 */
@Data
@EqualsAndHashCode
@AllArgsConstructor
public class ArchivalId2Path {
    private String archivalId;
    private String path;

    private static final String FORMAT = "%d-%s";
    private static final AtomicInteger counter = new AtomicInteger(1);
    public static List<ArchivalId2Path> create(List<String> paths){
        return paths.stream().map(p -> new ArchivalId2Path(generateId(), p)).collect(Collectors.toList());
    }
    public static String generateId(){
        long timestamp = System.currentTimeMillis();
        // The id has the form <millis>-<uuid><n>, where n comes from a process-wide atomic counter
        // that starts at 1, so the first id ends in 2.
        return String.format(FORMAT, timestamp, UUID.randomUUID().toString() + counter.incrementAndGet());
    }
}
