package com.ys.util;

import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

public class JaxbUtils {

    /**
     * Unmarshals the xml into an instance of clz; a malformed document throws
     * IllegalArgumentException.
     */
    public static <T> T convertToJavaBean(String xml, Class<T> clz) {
        try {
            // A new JAXBContext is built on every call. clz must be a class JAXB can bind.
            JAXBContext context = JAXBContext.newInstance(clz);
            // clz.cast throws ClassCastException if the root element maps to another class.
            return clz.cast(context.createUnmarshaller().unmarshal(new StringReader(xml)));
        } catch (JAXBException e) {
            throw new IllegalArgumentException("convert xml to " + clz.getName() + " failed", e);
        }
    }
}
