/*
 * Base validator that reports whether the image file at a path decodes fully. It takes the first
 * ImageIO reader for the stream and decodes every image, failing when there is no reader, there
 * are no images, any warning is raised or any exception occurs. The JPEG subclass adds only its
 * strategy annotation.
 */
package cn.rensatro.swap.sdk.validator.common.strategy.impl.suffixcheck;

import cn.rensatro.swap.sdk.validator.common.strategy.ValidatorProcessFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 图像文件损坏校验：按路径读出文件中的每一幅图像，读不出、出错或解码有警告（如 JPEG 截断）即为损坏
 */
public abstract class ImageFileCheckValidator implements ValidatorProcessFactory<Boolean, String> {

    private static final Logger logger = LoggerFactory.getLogger(ImageFileCheckValidator.class);

    @Override
    public Boolean validatorProcess(String path) {
        // Errors while opening, probing or decoding the file all reach the catch below and yield
        // false.
        try (ImageInputStream input = ImageIO.createImageInputStream(new File(path))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(input);
            if (!readers.hasNext()) {
                return false;
            }
            ImageReader reader = readers.next();
            List<String> warnings = new ArrayList<>();
            // The listener is registered before decoding starts so that truncation warnings raised
            // while reading are recorded rather than ignored.
            reader.addIIOReadWarningListener((source, warning) -> warnings.add(warning));
            reader.setInput(input);
            try {
                // Passing true lets the reader scan the whole stream for an exact count.
                int count = reader.getNumImages(true);
                for (int i = 0; i < count; i++) {
                    // The decoded images are discarded; each read is made only to surface errors
                    // and warnings.
                    reader.read(i);
                }
                return count > 0 && warnings.isEmpty();
            } finally {
                // Releases the reader's resources, while try-with-resources closes the stream.
                reader.dispose();
            }
        } catch (Exception e) {
            logger.info("图像文件[{}]读取失败:{}", path, e.getMessage());
            return false;
        }
    }
}
