package com.ys.acs.tr069.cwmp;

import com.ys.acs.tr069.Argument;
import com.ys.acs.tr069.MessageArgument;
import com.ys.acs.tr069.MessageBody;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A node of a message tree: a name, a text value, attributes and ordered children. The body
 * element of a message is one too.
 */
public class CwmpArgument implements MessageBody {

    private final String name;
    private final String prefix;
    private final String uri;
    private String value;
    /**
     * LinkedHashMap keeps insertion order, so attributes are written in the order they were set,
     * and getAttributeName returns the first one set.
     */
    private final Map<String, String> attributes = new LinkedHashMap<>();
    /**
     * Children keep insertion order, and that order matters, e.g. ParameterKey must follow
     * ParameterList.
     */
    private final List<MessageArgument> children = new ArrayList<>();

    public CwmpArgument(String name) {
        this(name, null, null);
    }

    public CwmpArgument(String name, String prefix, String uri) {
        this.name = name;
        this.prefix = prefix;
        this.uri = uri;
    }

    @Override
    public void setAttribute(String name, String value) {
        // Setting an existing name replaces its value but keeps its original position.
        attributes.put(name, value);
    }

    @Override
    public Argument setValue(String value) {
        this.value = value;
        return this;
    }

    /**
     * The text of the node; "" when it has none.
     */
    @Override
    public String getValue() {
        return value == null ? "" : value;
    }

    @Override
    public String getAttribute(String name) {
        return attributes.get(name);
    }

    /**
     * The name of the first attribute, or null when there is none.
     */
    @Override
    public String getAttributeName() {
        return attributes.isEmpty() ? null : attributes.keySet().iterator().next();
    }

    public Map<String, String> getAttributes() {
        // Returns the live map, so changes made through it alter this node.
        return attributes;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getUri() {
        return uri;
    }

    @Override
    public String getPrefix() {
        return prefix;
    }

    @Override
    public MessageArgument addMessageArgument(MessageArgument arg) {
        children.add(arg);
        return arg;
    }

    /**
     * The first child of that name, or null.
     */
    @Override
    public MessageArgument getChild(String name) {
        for (MessageArgument child : children) {
            // Child names are not null-checked; a child with a null name throws
            // NullPointerException here.
            if (child.getName().equals(name)) {
                return child;
            }
        }
        return null;
    }

    @Override
    public Iterator<MessageArgument> childIterator() {
        return children.iterator();
    }

    @Override
    public boolean hasChild() {
        return !children.isEmpty();
    }

    @Override
    public int childSize() {
        return children.size();
    }

    @Override
    public boolean hasFault() {
        // Only this node's own name counts, so a parent that holds a Fault child returns false.
        return "Fault".equals(name);
    }
}
