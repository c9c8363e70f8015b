package com.ys.acs.tr069;

/**
 * 参数接口
 */
public interface Argument {
    
    /**
     * 添加参数属性
     */
    void setAttribute(String name, String value);
    
    /**
     * 设置参数值
     * @return <code>Argument</code> 
     */
    Argument setValue(String value);
    
    /**
     * 获取参数值
     * @return <code>String</code> 参数值
     */
    String getValue();
    
    /**
     * 获取参数属性
     */
    String getAttribute(String value);
    
    /**
     * 获取属性名
     */
    String getAttributeName();
    
    /**
     * 获取参数名称
     * @return <code>String</code> 参数名称
     */
    String getName();
    
    /**
     * 获取参数的URI
     * @return <code>String</code> 参数对应的URI
     */
    String getUri();
    
    /**
     * 获取名称前缀
     * @return <code>String</code> 参数名的前缀
     */
    String getPrefix();
    
}
