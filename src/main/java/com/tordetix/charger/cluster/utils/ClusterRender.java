/*
 * Single-method contract that picks a drawable resource id from a cluster's item count and the
 * cluster itself.
 */
package com.tordetix.charger.cluster.utils;

public interface ClusterRender {


    /*
     * 根据Item的数量为这个cluster选择一个合适的背景资源
     */
    int getDrawAble(int clusterNum, Cluster cluster);

}
