package com.adventnet.me.opmanager.server.util;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/** Stand-in for OpManager's XML utilities. */
public class XmlUtil {

    public static Document parseXML(String filePath) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(filePath));
    }
}
