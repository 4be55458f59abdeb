/*
 * Checks whether a PDF is intact by parsing it strictly with PDFBox and requiring at least one
 * page. Any parse or I/O exception is logged at info level and yields false, so the caller only
 * ever sees true or false.
 */
package cn.rensatro.swap.sdk.validator.common.strategy.impl.suffixcheck;

import cn.rensatro.swap.sdk.validator.common.strategy.ValidatorConstant;
import cn.rensatro.swap.sdk.validator.common.strategy.ValidatorProcessFactory;
import cn.rensatro.swap.sdk.validator.common.strategy.vrannotation.ValidatorAnnotation;

import java.io.File;

import org.apache.pdfbox.io.RandomAccessBufferedFileInputStream;
import org.apache.pdfbox.pdfparser.PDFParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文件损坏校验-pdf：严格（非宽容）解析，缺文件尾、交叉引用损坏或无页即为损坏
 */
@ValidatorAnnotation(type = ValidatorConstant.SuffixCheckFileObj.SUFFIX_CHECK_FILE_OBJ, source = ValidatorConstant.SuffixCheckFileObj.PDF)
public class PdfFileCheckValidatorImpl implements ValidatorProcessFactory<Boolean, String> {

    private static final Logger logger = LoggerFactory.getLogger(PdfFileCheckValidatorImpl.class);

    @Override
    public Boolean validatorProcess(String path) {
        try (RandomAccessBufferedFileInputStream input = new RandomAccessBufferedFileInputStream(new File(path))) {
            PDFParser parser = new PDFParser(input);
            // PDFBox 默认宽容解析，截断的文件也能读出页面
            parser.setLenient(false);
            // setLenient must be called before parse(), because parse() is where a missing trailer
            // or a broken cross-reference table raises the exception caught below.
            parser.parse();
            // The inner try closes the document and the outer one closes the file stream.
            try (PDDocument document = parser.getPDDocument()) {
                return document.getNumberOfPages() > 0;
            }
        } catch (Exception e) {
            logger.info("pdf文件[{}]解析失败:{}", path, e.getMessage());
            return false;
        }
    }
}
