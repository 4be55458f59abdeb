// Stand-in for the SDK maker's blobstore Spring Boot starter (class MinIOBlobStore):
// uploads through the MinIO client into the node's bucket.
package cn.rensatro.boot.blobstore.spring.boot.starter.blobstore.minio;

import cn.rensatro.boot.blobstore.spring.boot.starter.BlobStore;
import cn.rensatro.boot.blobstore.spring.boot.starter.autoconfigure.StoreNode;

import java.io.File;

/**
 * MinIO存储
 */
public class MinIOBlobStore implements BlobStore {

    private final PearlMinioClient client;
    private final StoreNode storeNode;

    /**
     * The third argument is the starter's own flag; the upload here does not depend on it.
     */
    public MinIOBlobStore(PearlMinioClient client, StoreNode storeNode, boolean enabled) {
        this.client = client;
        this.storeNode = storeNode;
    }

    @Override
    public void upload(String key, File file) throws Exception {
        client.uploadObject(storeNode.getBucketName(), key, file.getPath());
    }
}
