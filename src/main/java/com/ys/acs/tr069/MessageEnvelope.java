package com.ys.acs.tr069;

import java.util.Map;

/**
 * 消息实体接口
 */
public interface MessageEnvelope {
    
    /**
     * 添加前缀和URI
     * @param prefix 前缀
     * @param uri <code>String<code>
     */
    void addNamespace(String prefix, String uri);
    
    /**
     * 获取命名空间集合
     * @return <code>Map<String, String></code> 
     * 命名空间集合
     */
    Map<String, String> getNamespaceMap();
    
    /**
     * 通过前缀获取命名空间的uri
     * @param prefix 
     * @return <code>String<code> uri
     */
    String getNamespaceValue(String prefix);
    
}
