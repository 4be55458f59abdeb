// Stand-in for the SDK maker's blobstore Spring Boot starter (class StoreNode):
// the connection settings of one storage node.
package cn.rensatro.boot.blobstore.spring.boot.starter.autoconfigure;

import lombok.Data;

/**
 * 存储节点
 */
@Data
public class StoreNode {

    private int bId;

    private String endPoint;

    private String accessKey;

    private String secretKey;

    private String bucketName;
}
