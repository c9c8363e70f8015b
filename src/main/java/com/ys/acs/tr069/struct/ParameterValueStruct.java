/*
 * Pairs one parameter name with its value, both kept as strings and fixed by the constructor.
 */
package com.ys.acs.tr069.struct;

/**
 * 参数名和值
 */
public class ParameterValueStruct {
    private String name;
    private String value;

    public ParameterValueStruct(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
