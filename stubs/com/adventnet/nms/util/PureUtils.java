package com.adventnet.nms.util;

import java.io.File;

/** Stand-in for the server's install paths. */
public class PureUtils {

    /** The install folder that holds conf/, ending with the separator: the working directory unless the server sets it. */
    public static String rootDir = System.getProperty("user.dir") + File.separator;
}
