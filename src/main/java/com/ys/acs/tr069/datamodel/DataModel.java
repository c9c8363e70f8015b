/*
 * Serializable contract for a data-model node with a root name, an appendable path, a value and a
 * partial-path test.
 */
package com.ys.acs.tr069.datamodel;

import java.io.Serializable;

/**
 * 数据模型节点
 */
public interface DataModel extends Serializable {
    
    String getRootName();
    
    void append(String key);
    
    boolean isEmpty();
    
    String getFullDesc();
    
    Object getValue();
    
    void setValue(String value);
    
    boolean isPartialPath();
    
}
