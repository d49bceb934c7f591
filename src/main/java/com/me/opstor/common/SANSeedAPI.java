package com.me.opstor.common;

import com.adventnet.me.opmanager.server.util.XmlUtil;
import com.adventnet.nms.util.PureUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/** The device templates that OpStor knows, read once from conf/SANSeed.xml. */
public class SANSeedAPI {

    private static final SANSeedAPI INSTANCE = new SANSeedAPI();

    private Hashtable templateConfigurationProps;

    public static SANSeedAPI getInstance() {
        return INSTANCE;
    }

    /**
     * @return each template name to its configuration Map, the attributes of its Template element: "provider"
     * holds the credential types the template needs, joined by "-"
     */
    public synchronized Hashtable getTemplateConfigurationProps() throws Exception {
        if (templateConfigurationProps == null) {
            Hashtable templates = new Hashtable();
            NodeList templateNodes = XmlUtil.parseXML(PureUtils.rootDir + "conf" + File.separator + "SANSeed.xml").getElementsByTagName("Template");
            for (int i = 0; i < templateNodes.getLength(); i++) {
                NamedNodeMap attributes = templateNodes.item(i).getAttributes();
                Map configuration = new HashMap();
                for (int j = 0; j < attributes.getLength(); j++) {
                    configuration.put(attributes.item(j).getNodeName(), attributes.item(j).getNodeValue());
                }
                templates.put(configuration.get("name"), configuration);
            }
            templateConfigurationProps = templates;
        }
        return templateConfigurationProps;
    }
}
