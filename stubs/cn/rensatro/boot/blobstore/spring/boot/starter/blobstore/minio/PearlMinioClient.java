// Stand-in for the SDK maker's blobstore Spring Boot starter (class PearlMinioClient):
// wraps io.minio.MinioClient and passes the upload straight to it.
package cn.rensatro.boot.blobstore.spring.boot.starter.blobstore.minio;

import io.minio.MinioClient;
import io.minio.UploadObjectArgs;

/**
 * MinIO客户端包装
 */
public class PearlMinioClient {

    private final MinioClient minioClient;

    public PearlMinioClient(MinioClient minioClient) {
        this.minioClient = minioClient;
    }

    /**
     * 上传本地文件为对象
     */
    public void uploadObject(String bucketName, String objectName, String fileName) throws Exception {
        minioClient.uploadObject(UploadObjectArgs.builder()
                .bucket(bucketName)
                .object(objectName)
                .filename(fileName)
                .build());
    }
}
