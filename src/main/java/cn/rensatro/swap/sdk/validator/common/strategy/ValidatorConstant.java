/*
 * String keys grouped by check type; the values in each group serve as the type and source of
 * ValidatorAnnotation handlers and as lookup keys, such as SUFFIX_CHECK_FILE_OBJ paired with a
 * file suffix.
 */
package cn.rensatro.swap.sdk.validator.common.strategy;

/**
 *
 * 常量类
 */
public class ValidatorConstant {


    /**
     * 固化校验业务实现类对应常量
     */
    public static class SolidifyValidity {
        public final static String SOLIDIFY_VALIDITY = "solidify";
        public static final String MD5 = "md5";
        public static final String SM3 = "sm3";
        public static final String HASH = "hash";
    }

    public static class ContentDataIntegrityValidity {
        public final static String CONTENT_DATA_INTEGRITY_VALIDITY = "contentDataIntegrity";
        public final static String FILE_ERROR_TYPE = "fileErrorType";
        public final static String PDF_BLANK_TYPE = "pdfBlankType";
    }

    /**
     * Suffix values are matched against the text after the last dot of a file name, so they carry
     * no leading dot.
     */
    public static class SuffixCheckFileObj {
        public final static String SUFFIX_CHECK_FILE_OBJ = "suffixCheckFileObj";
        public static final String PDF = "pdf";
        public static final String OFD = "ofd";
        public static final String JPG = "jpg";
        public static final String PNG = "png";
        public static final String JPEG = "jpeg";
        public static final String TIF = "tif";
    }



}
