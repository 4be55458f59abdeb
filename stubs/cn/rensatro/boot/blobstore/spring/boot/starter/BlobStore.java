// Stand-in for the SDK maker's blobstore Spring Boot starter (interface BlobStore):
// only the upload that the SDK calls, handed on to the MinIO or Aliyun OSS client.
package cn.rensatro.boot.blobstore.spring.boot.starter;

import java.io.File;

/**
 * 对象存储
 */
public interface BlobStore {

    /**
     * 上传文件到存储节点的存储桶
     *
     * @param key  对象键（存储路径）
     * @param file 本地文件
     */
    void upload(String key, File file) throws Exception;
}
