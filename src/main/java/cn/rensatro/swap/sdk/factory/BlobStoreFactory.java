package cn.rensatro.swap.sdk.factory;

import cn.rensatro.boot.blobstore.spring.boot.starter.BlobStore;
import cn.rensatro.boot.blobstore.spring.boot.starter.autoconfigure.StoreNode;
import cn.rensatro.boot.blobstore.spring.boot.starter.blobstore.minio.MinIOBlobStore;
import cn.rensatro.boot.blobstore.spring.boot.starter.blobstore.minio.PearlMinioClient;
import cn.rensatro.boot.blobstore.spring.boot.starter.blobstore.oss.OSSBlobStore;
import cn.rensatro.swap.sdk.config.SwapSdkConfig;
import cn.rensatro.swap.sdk.response.OssInfo;

import com.aliyun.oss.OSS;
import com.aliyun.oss.OSSClientBuilder;

import io.minio.MinioClient;

import java.util.concurrent.ConcurrentHashMap;

public class BlobStoreFactory {

    private volatile static OSS ossClient;
    private volatile static MinioClient minioClient;

    private static ConcurrentHashMap<String,Object> clientMap = new ConcurrentHashMap<>();

    /**
     * 创建不同的BlobStore客户端
     * @param storageService 存储服务类型
     * @param swapSdkConfig 配置文件
     * @param ossInfo OSS信息
     * @return BlobStore 客户端BlobStore
     */
    public static BlobStore createBlobStore(String storageService, SwapSdkConfig swapSdkConfig, OssInfo ossInfo) {
        // 根据存储服务类型返回对应的 BlobStore 客户端
        switch (storageService) {
            // Matching is exact and case-sensitive; a null storageService throws
            // NullPointerException before any case is checked.
            case "minio":
                return buildMinioBlobStore(swapSdkConfig.getMinio());
            case "oss":
                return buildOssBlobStore(ossInfo);
            default:
                throw new IllegalArgumentException("不支持的存储服务类型: " + storageService);
        }
    }

    /**
     * 构建MinioBlobStore
     * @param minioInfo 配置文件中的Minio配置
     * @return BlobStore 客户端BlobStore
     */
    private static BlobStore buildMinioBlobStore(SwapSdkConfig.Minio minioInfo) {
        initMinioClient(minioInfo);
        // The cast holds because initMinioClient has just stored a MinioClient under this
        // endpoint and these keys.
        return new MinIOBlobStore(new PearlMinioClient((MinioClient) clientMap.get(clientKey(minioInfo.getEndPoint(), minioInfo.getAccessKeyId(), minioInfo.getAccessKeySecret()))),
                buildStoreNode(minioInfo.getEndPoint(), minioInfo.getAccessKeyId(), minioInfo.getAccessKeySecret(), minioInfo.getBucketName()),
                true);
    }

    /**
     * 初始化BlobStore所需数据
     * @param ossInfo OSS信息
     * @return BlobStore 客户端BlobStore
     */
    private static BlobStore buildOssBlobStore(OssInfo ossInfo) {
        initOssClient(ossInfo);
        return new OSSBlobStore((OSS) clientMap.get(clientKey(ossInfo.getEndPoint(), ossInfo.getAccessKeyId(), ossInfo.getAccessKeySecret())),
                buildStoreNode(ossInfo.getEndPoint(), ossInfo.getAccessKeyId(), ossInfo.getAccessKeySecret(), ossInfo.getBucketName()),
                true);
    }

    /**
     * 初始化 OSSClient
     */
    private static void initOssClient(OssInfo ossInfo) {
        // Clients are cached by endpoint and keys, so a later call reuses a client only when it
        // passes the same endpoint and keys. The check outside the lock skips locking once the
        // client exists. The second check inside stops two threads from both building one.
        String key = clientKey(ossInfo.getEndPoint(), ossInfo.getAccessKeyId(), ossInfo.getAccessKeySecret());
        if(!clientMap.containsKey(key)) {
            synchronized (BlobStoreFactory.class) {
                if(!clientMap.containsKey(key)) {
                    // The static field only keeps the most recently built client; lookups always
                    // go through clientMap.
                    ossClient = new OSSClientBuilder().build(ossInfo.getEndPoint(), ossInfo.getAccessKeyId(), ossInfo.getAccessKeySecret());
                    clientMap.put(key, ossClient);
                }
            }
        }
    }

    /**
     * 初始化 MinioClient
     */
    private static void initMinioClient(SwapSdkConfig.Minio minioInfo) {
        // Same double-checked caching by endpoint and keys as initOssClient, sharing the same map
        // and lock.
        String key = clientKey(minioInfo.getEndPoint(), minioInfo.getAccessKeyId(), minioInfo.getAccessKeySecret());
        if(!clientMap.containsKey(key)) {
            synchronized (BlobStoreFactory.class) {
                if(!clientMap.containsKey(key)) {
                    minioClient = MinioClient.builder()
                            .endpoint(minioInfo.getEndPoint())
                            .credentials(minioInfo.getAccessKeyId(), minioInfo.getAccessKeySecret())
                            .build();
                    clientMap.put(key, minioClient);
                }
            }
        }
    }

    /**
     * 客户端缓存键：同一 endPoint 下不同账号各用各的客户端
     */
    private static String clientKey(String endPoint, String accessKeyId, String accessKeySecret) {
        return endPoint + "|" + accessKeyId + "|" + accessKeySecret;
    }

    /**
     * 构建存储节点
     * @param endPoint endPoint
     * @param  accessKeyId accessKeyId
     * @param accessKeySecret accessKeySecret
     * @param bucketName bucketName
     * @return 存储节点
     */
    private static StoreNode buildStoreNode(String endPoint, String accessKeyId, String accessKeySecret, String bucketName) {
        // A new node is built on every call even when the client is reused, so the bucket can
        // differ per call.
        StoreNode storeNode = new StoreNode();
        storeNode.setBId(1);
        storeNode.setEndPoint(endPoint);
        storeNode.setAccessKey(accessKeyId);
        storeNode.setSecretKey(accessKeySecret);
        storeNode.setBucketName(bucketName);
        return storeNode;
    }
}
