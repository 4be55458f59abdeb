// Stand-in for the SDK maker's blobstore Spring Boot starter (class OSSBlobStore):
// uploads through the Aliyun OSS client into the node's bucket.
package cn.rensatro.boot.blobstore.spring.boot.starter.blobstore.oss;

import cn.rensatro.boot.blobstore.spring.boot.starter.BlobStore;
import cn.rensatro.boot.blobstore.spring.boot.starter.autoconfigure.StoreNode;

import com.aliyun.oss.OSS;

import java.io.File;

/**
 * OSS存储
 */
public class OSSBlobStore implements BlobStore {

    private final OSS ossClient;
    private final StoreNode storeNode;

    /**
     * The third argument is the starter's own flag; the upload here does not depend on it.
     */
    public OSSBlobStore(OSS ossClient, StoreNode storeNode, boolean enabled) {
        this.ossClient = ossClient;
        this.storeNode = storeNode;
    }

    @Override
    public void upload(String key, File file) {
        ossClient.putObject(storeNode.getBucketName(), key, file);
    }
}
