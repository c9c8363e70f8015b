package com.ys.acs.tr069;

import java.util.Iterator;

/**
 * A node in the parsed message tree; children are found by name through getChild.
 */
public interface MessageArgument extends Argument {
    
    /**
     * 添加子节点
     * @param arg .
     * @return <code>MessageArgument</code> .
     */
    MessageArgument addMessageArgument(MessageArgument arg);
    
    /**
     * 获取子节点
     * @param name .
     */
    MessageArgument getChild(String name);
    
    /**
     * 获取子节点迭代.
     * @return <code>Iterator</code> 
     * MessageArgument类型
     */
    Iterator<MessageArgument> childIterator();
    
    /**
     * 是否存在子节点
     */
    boolean hasChild();
    
    /**
     * 获取子节点个数
     */
    int childSize();
    
}
