/*
 * Registers a storage device, then a disk under it, through SANUtil.createMO, and prints what
 * SANUtil reports about them. The working directory must be the repository root, since SANSeedAPI
 * reads conf/SANSeed.xml relative to PureUtils.rootDir.
 */
import com.adventnet.nms.util.PureUtils;
import com.me.opstor.utils.SANUtil;

import java.io.File;
import java.util.Properties;

/** The server's part, in short: it adds a storage device and one of its disks, then asks SANUtil about them. */
public class StorageExample {

    public static void main(String[] args) throws Exception {
        PureUtils.rootDir = new File("").getAbsolutePath() + File.separator; // the repository root, which holds conf/

        Properties device = new Properties();
        device.setProperty("name", "nimble-array");
        device.setProperty("displayName", "Nimble array");
        device.setProperty("type", "HPE Nimble");
        device.setProperty("category", "RAID");
        device.setProperty("ipAddress", "127.0.0.1");
        SANUtil.createMO(device);

        Properties disk = new Properties();
        disk.setProperty("MO_NAME", "nimble-array_disk1");
        disk.setProperty("MO_DISPLAY_NAME", "Disk 1");
        disk.setProperty("MO_TYPE", "DISK");
        // Matches the device name set above, and getParent below looks this disk up.
        disk.setProperty("MO_PARENT_NAME", "nimble-array");
        SANUtil.createMO(disk);

        // The instance is only needed for the last two queries. isStorageDevice and getParent are
        // static.
        SANUtil sanUtil = new SANUtil();
        System.out.println("isStorageDevice(nimble-array): " + SANUtil.isStorageDevice("nimble-array"));
        System.out.println("getParent(nimble-array_disk1): " + SANUtil.getParent("nimble-array_disk1"));
        System.out.println("getOpStorDeviceCountsByCategory(admin): " + sanUtil.getOpStorDeviceCountsByCategory("admin"));
        // Uses the same type string as the device's "type" property.
        System.out.println("getSupportedModelsAndPrerequisites(HPE Nimble): " + sanUtil.getSupportedModelsAndPrerequisites("HPE Nimble"));
    }
}
