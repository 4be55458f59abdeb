/*
 * Uploads an archive package through a blob store built for the configured storage service and
 * returns the object key it used.
 */
package cn.rensatro.swap.sdk.utils;

import cn.rensatro.boot.blobstore.spring.boot.starter.BlobStore;
import cn.rensatro.swap.sdk.config.SwapSdkConfig;
import cn.rensatro.swap.sdk.factory.BlobStoreFactory;
import cn.rensatro.swap.sdk.response.OssInfo;
import cn.hutool.core.date.DateUtil;

import java.io.File;

/**
 * 归档信息包存储工具
 */
public class FileStorageUtil {

    /**
     * 按配置的存储服务上传归档信息包
     *
     * @param ossInfo       交换平台OSS信息
     * @param swapSdkConfig sdk配置
     * @param zipPath       归档信息包路径
     * @return 存储路径（对象键）：yyyy/MM/dd/包文件名
     */
    public static String uploadFile(OssInfo ossInfo, SwapSdkConfig swapSdkConfig, String zipPath) throws Exception {
        File zipFile = new File(zipPath);
        // The key is the current date as yyyy/MM/dd followed by the file name, so /tmp/a/pkg.zip
        // becomes yyyy/MM/dd/pkg.zip; the same name uploaded twice on one day gets the same key.
        String storagePath = DateUtil.format(DateUtil.date(), "yyyy/MM/dd") + "/" + zipFile.getName();
        // A new store is built on every call, and upload errors propagate to the caller.
        BlobStore blobStore = BlobStoreFactory.createBlobStore(swapSdkConfig.getStorageService(), swapSdkConfig, ossInfo);
        blobStore.upload(storagePath, zipFile);
        return storagePath;
    }
}
