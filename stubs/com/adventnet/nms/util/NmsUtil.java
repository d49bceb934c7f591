package com.adventnet.nms.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.nms.topodb.TopoAPI;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/** Stand-in for the server's utilities: its role and probe id, its APIs, and its texts (nms-strings.properties). */
public class NmsUtil {

    /** The role of this server, set at its start: 2 on a probe. */
    public static int serverRole;
    /** The probe id, on a probe. */
    public static long batchStartID;
    public static boolean isMSPCentral;
    public static RelationalAPI relapi = RelationalAPI.getInstance();

    private static final TopoAPI TOPO_API = new TopoAPI();
    private static final Properties STRINGS = new Properties();

    static {
        try (InputStream stream = NmsUtil.class.getResourceAsStream("/nms-strings.properties")) {
            STRINGS.load(stream);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static Object getAPI(String apiName) {
        return "TopoAPI".equals(apiName) ? TOPO_API : null;
    }

    public static int getServerRole() {
        return serverRole;
    }

    public static long getBatch_StartID() {
        return batchStartID;
    }

    /** The text of the key, or the key itself when there is none. */
    public static String GetString(String key) {
        return STRINGS.getProperty(key, key);
    }
}
