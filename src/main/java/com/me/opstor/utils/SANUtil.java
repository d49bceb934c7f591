/*
 * Provides helpers for storage device monitoring: deciding whether a device is storage by its
 * category, creating and deleting topology managed objects with their SAN inventory rows, building
 * SNMP targets and tables from property maps, reading graph and monitor templates, associating
 * credentials after a connection test, and cleaning stale disk and SAN entries. Most write paths
 * first change the local database through DataAccess and then hand the same DataObject, criteria
 * or update query to MonitorNotifier; some do so only when NmsUtil.getServerRole() returns 2.
 * Names built in createMO and convertToMoName pass through checkAndTrimMOName, which caps them at
 * 100 characters, and under server role 2 they get a probe ID suffix. Shared state consists of
 * public static fields (lists, the stats properties, a DecimalFormat) and a per-thread date
 * formatter. checkAndDeleteStorageDeviceInfo runs getDiskVsRAIDMap, updateNullParentKeyDisk and
 * deleteStorageStaleInfo in that order.
 */
package com.me.opstor.utils;

import com.adventnet.db.adapter.Ansi92SQLGenerator;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.devicetype.DevicePackageHandler;
import com.adventnet.me.opmanager.server.discovery.DiscoveryUtil;
import com.adventnet.me.opmanager.server.discovery.FillCredentialDetails;
import com.adventnet.me.opmanager.server.discovery.SnmpV3CredentialManager;
import com.adventnet.me.opmanager.server.util.BulkOperationsUtil;
import com.adventnet.me.opmanager.server.util.CredentialTest;
import com.adventnet.me.opmanager.server.util.CredentialsUtil;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.server.util.XmlUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.topodb.DBServer;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.SnmpNode;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.topodb.TopoObject;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.snmp.beans.SnmpTable;
import com.adventnet.snmp.beans.SnmpTarget;
import com.me.opmanager.extranet.remote.communication.fw.MonitorNotifier;
import com.me.opmanager.extranet.remote.services.noc.CustomerHandler;
import com.me.opmanager.server.cache.DeviceCache;
import com.me.opmanager.server.cache.DeviceCacheHandler;
import com.me.opstor.common.SANLogger;
import com.me.opstor.common.SANSeedAPI;
import com.me.opstor.discovery.util.SANDiscoveryUtil;
import com.me.opstor.utils.storageapi.StorageAPIConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.wbem.cim.CIMInstance;
import javax.wbem.cim.CIMProperty;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds static state and helpers, plus a few instance methods that use no instance fields, so
 * callers can create an instance freely to reach buildSNMPTarget, getAllStorageMonitors and the
 * other non-static methods.
 */
public class SANUtil {

    /**
     * Public, shared and mutable. English symbols fix the decimal separator to '.' whatever the
     * default locale is, and the pattern keeps at most three fraction digits, so 12.34567 formats
     * as "12.346" and 5.0 formats as "5".
     */
    public static DecimalFormat formatter = new DecimalFormat("###.###",new DecimalFormatSymbols(Locale.ENGLISH));
    public static final String UNKNOWN = "Unknown";
    /**
     * Fallback text used by getStringValueFromArray, sanitizeString and getCIMPropertyValue when a
     * value is missing.
     */
    public static final String NOT_AVAILABLE = "Not Available";
    public static final String YES = "Yes";
    public static final String NO = "No";

    /**
     * Class-wide logger; most methods here log a failure through out.throwing and return a
     * fallback value instead of propagating it.
     */
    private static SANLogger out = new SANLogger(SANUtil.class.getName());

    /**
     * Keeps one SimpleDateFormat per thread, created lazily on the first get(), because the
     * formatter holds mutable state that concurrent callers would otherwise share. formatTime is
     * its only reader. The pattern writes an abbreviated month, the day, a four-digit year and a
     * 24-hour clock with seconds, using the JVM default locale.
     */
    private static final ThreadLocal<SimpleDateFormat> TIME_FORMATTER = new ThreadLocal<SimpleDateFormat>() {
        @Override
        public SimpleDateFormat initialValue() {
            return new SimpleDateFormat("MMM d, yyyy HH:mm:ss");
        }
    };

    /**
     * Resolves the name to an OpManagerObject through APIUtil and defers to the overload; if getMO
     * returns null, the overload returns false.
     */
    public static boolean isStorageDevice(String moName) {
        return isStorageDevice(APIUtil.getInstance().getMO(moName));
    }

    /**
     * Decides by category only. The category is lowercased and looked up in storageTypes, so
     * "RAID", "TapeLibrary" and "FCSwitch" all match. A null category throws inside the try, is
     * logged, and leaves the result false; a null object returns false without logging.
     */
    public static boolean isStorageDevice(OpManagerObject opObj) {
        boolean isStorage = false;
        if(opObj != null) {
            try {
                if(storageTypes.contains(opObj.getCategory().toLowerCase())) {
                    isStorage = true;
                }
            } catch(Exception e) {
                out.throwing(e);
            }
            out.fine("isStorageDevice  : "+opObj.getName()+" : "+opObj.getCategory()+" : "+isStorage);
        }
        return isStorage;
    }

    /**
     * Shared properties filled by loadStatsDataTableList. Each load adds keys to this same
     * instance or overwrites them and never clears it, so entries from an earlier load remain.
     */
    public static Properties statsDataProperties  = new Properties();
    /**
     * Reads conf/perf/statsTable.properties under PureUtils.rootDir into statsDataProperties and
     * returns that shared object, not a copy. A missing or unreadable file is only logged, so
     * callers get whatever the object already held, possibly nothing.
     */
    public static Properties loadStatsDataTableList() {
        File file = new File(PureUtils.rootDir+"conf"+File.separator+"perf"+File.separator+"statsTable.properties");
        InputStream propStream = null;
        try{
            propStream = new FileInputStream(file);
            statsDataProperties.load(propStream);
        }catch(FileNotFoundException e){
            out.throwing(e);
        }catch(IOException e){
            out.throwing(e);
        }finally{
            try{
                if(propStream != null){
                    propStream.close();
                }
            }catch(IOException e){
                out.throwing(e);
            }
        }

        return statsDataProperties;
    }


    /**
     * Lowercase category names that mark a device as storage in isStorageDevice. The double-brace
     * initializer creates an anonymous ArrayList subclass, and the list is public and mutable, so
     * an addition made elsewhere changes that check for every caller.
     */
    public static List storageTypes = new ArrayList(){{
        add("raid");
        add("tapelibrary");
        add("fcswitch");
    }};

    /**
     * MO types that createMO compares case-sensitively; new objects of these types also get
     * SanAvailabilityState and AvailabilityElementID rows. "DISK" matches a type of exactly DISK
     * but not Disk.
     */
    public static List storageChildComponents = new ArrayList(){{
        add("LibraryTapeDrive");
        add("TapeLibraryDrivePort");
        add("TapeLibraryDrive");
        add("TapeLibraryBlade");
        add("FCSwitchPort");
        add("FCSwitchTemperatureSensor");
        add("FCSwitchFan");
        add("FCSwitchPowerSupply");
        add("SECluster");
        add("ClusterController");
        add("RAIDController");
        add("RAIDControllerPort");
        add("Host");
        add("Node");
        add("DISK");
        add("StoragePool");
        add("StorageVolume");
        add("RAIDHardware");
        add("RAIDPort");
    }};

    /**
     * Three index-aligned arrays. The first two carry the same group names in the same order, and
     * the third holds only empty strings.
     */
    public static Object[] storageReportModuleGroups = {
            new String[]{"General","Luns","Disks", "Capacity","RAIDController","RAIDControllerPort","Volume","File Systems",
                    "Front End Adapter", "Back End Adapter", "Ports", "VDisk", "Array", "Controller", "Brick", "BrickNode", "BrickComponent",
                    "BrickController", "Pilot", "VolumeGroup", "Host", "HostGroup", "Hardware", "Cluster", "Cluster Snapshot", "Node", "Node Protocol",
                    "Fan","Power Sensor","Temperature Sensor","Storage Pool","Power Supply","Temperature","Aggregates","Qtrees","TapeLibrary","TapeDrive","Slammer","DiskGroup",
                    "Custom Storage Monitors"},
            new String[]{"General","Luns","Disks", "Capacity","RAIDController","RAIDControllerPort","Volume","File Systems",
                    "Front End Adapter", "Back End Adapter", "Ports", "VDisk", "Array", "Controller", "Brick", "BrickNode", "BrickComponent",
                    "BrickController", "Pilot", "VolumeGroup", "Host", "HostGroup", "Hardware", "Cluster", "Cluster Snapshot", "Node", "Node Protocol",
                    "Fan","Power Sensor","Temperature Sensor","Storage Pool","Power Supply","Temperature","Aggregates","Qtrees","TapeLibrary","TapeDrive","Slammer","DiskGroup",
                    "Custom Storage Monitors"},
            new String[]{"","","","","","","","","","","","","","","","","","","","","","","",
                    "","","","","","","","","","","","","","","","",""}
    };

    /**
     * Builds a new Properties on each call holding the single entry oid=%, so a caller can change
     * its copy without affecting other callers.
     */
    public static Properties storageMatchProps(){
        Properties matchProps = new Properties();
        matchProps.put("oid","%");
        return matchProps;
    }

    /**
     * Provider identifiers kept in insertion order; like the other lists here, it is public and
     * mutable.
     */
    public static List storageProvidersList  = new ArrayList(){{
        add("CLARiiON");
        add("NetAppAPI");
        add("ThreePAR");
        add("Symmetrix");
        add("HDS_SMI");
        add("LSI");
        add("EVA");
        add("RAID");
        add("IBM_SVC");
        add("EMCVNX_FILE");
        add("EMCISILON");
        add("SMIS");
        add("HPMSAP2000");
        add("PILLAR_AXIOM_600");
        add("EMCVNXe");
        add("FCSwitchSensor");
    }};

    /**
     * Reads DISPLAYNAME from the ManagedObject row whose NAME equals the argument. Any exception
     * from the lookup is logged as a warning, and the method falls back to the literal "Not
     * Available".
     */
    public static String getDisplayName(String name){
        String displayName="Not Available";
        try{
            DataObject dObj=DataAccess.get("ManagedObject", new Criteria(new Column("ManagedObject", "NAME"), name , QueryConstants.EQUAL));
            displayName = (String) dObj.getFirstValue("ManagedObject", "DISPLAYNAME");
        }catch (Exception e){
            out.warning("[ SANUtil - getDisplayName ] Exception while fetching the displayname for MO Name = "+name+". Message = "+e.getMessage());
        }
        return displayName;
    }


    /**
     * Treats the value as epoch milliseconds through Date and formats it with the per-thread
     * formatter.
     */
    public static String formatTime(long time) {
        return formatTime(new Date(time));
    }

    public static String formatTime(Date time) {
        return TIME_FORMATTER.get().format(time);
    }



    /**
     * Matches TOPOUSERPROPS rows on both PROPNAME and PROPVAL. When several MOs share the pair,
     * the loop overwrites moName each time, so the NAME of the last row iterated wins; no match
     * returns null. Failures are logged and also yield null instead of being thrown.
     */
    public static String getMONameForUserProperty(String propName,String propValue) throws Exception {
        String moName = null;
        try{
            Column propNameColumn=new Column("TOPOUSERPROPS", "PROPNAME");
            Criteria criteria=new Criteria(propNameColumn, propName, QueryConstants.EQUAL);
            Column propValueColumn=new Column("TOPOUSERPROPS", "PROPVAL");
            criteria=criteria.and(new Criteria(propValueColumn, propValue, QueryConstants.EQUAL));
            DataObject dObj=DataAccess.get("TOPOUSERPROPS", criteria);
            Iterator iteration=dObj.getRows("TOPOUSERPROPS");
            while(iteration.hasNext()){
                Row row=(Row) iteration.next();
                moName=(String) row.get("NAME");
            }
        }catch(Exception e){
            out.warning("[ SANUtil- getMONameForUserProperty ] Exception while trying to fetch MO name for user property = "+propName+". value = "+propValue);
            out.throwing(e);
        }
        return moName;
    }

    /**
     * Deletes the device and its SAN inventory entries.
     * @param deviceName : Name of the devices for which san inventory is to be deleted(Switch Name, Storage Name, etc)
     * @throws Exception : if the deletion fails
     */
    public static boolean deleteMOAndSANEntries(String deviceName) throws Exception {
        // Returns false at once for a null or empty name. The MO is fetched before
        // TopoUtil.deleteObject so that its type and modelId user property can still be read
        // afterwards. The SanManagedObject deletions run whatever deleteObject returned, and each
        // delete criteria is passed to MonitorNotifier with code 376 after the local delete. The
        // returned flag is deleteObject's result only. Any exception is logged and rethrown.
        try{
            new TopoUtil();
            boolean success = false;
            if(deviceName == null || deviceName.equals("")){
                return false;
            }
            TopoAPI api = (TopoAPI) NmsUtil.getAPI("TopoAPI");
            ManagedObject mObj =  api.getByName(deviceName);

            success = TopoUtil.deleteObject(deviceName);
            // Hosts also own SanManagedObject rows whose names begin with the host name. A modelId
            // of "31" selects the name_VM_* pattern and any other value the name_HBA* pattern,
            // both matched with LIKE.
            if(mObj.getType().equalsIgnoreCase("Host")){

                Criteria criteria = null;
                if(mObj.getUserProperty("modelId").equals("31")){
                    criteria = new Criteria(new Column("SanManagedObject","NAME"), deviceName + "_VM_*", QueryConstants.LIKE);
                }else{
                    criteria = new Criteria(new Column("SanManagedObject","NAME"),deviceName + "_HBA*" , QueryConstants.LIKE);
                }
                DataAccess.delete("SanManagedObject",criteria);
                MonitorNotifier.sendDeleteCriteria(criteria, 376);
            }
            

            // The row with the exact device name is removed for every device type, Host or not.
            Criteria criteria = new Criteria(new Column("SanManagedObject","NAME"),deviceName,QueryConstants.EQUAL) ;
            DataAccess.delete("SanManagedObject",criteria);
            MonitorNotifier.sendDeleteCriteria(criteria, 376);
            
            return success;
        }catch(Exception e){
            out.throwing(e);
            throw e;
        }
    }


    /**
     * Maps severity codes 1 to 7 to their labels; any other value, including 0 and negative
     * numbers, returns "Not Available".
     */
    public static String getSeverityText(int severity){
        switch(severity){
            case 1:
                return "Critical";
            case 2:
                return "Major";
            case 3:
                return "Minor";
            case 4:
                return "Warning";
            case 5:
                return "Clear";
            case 6:
                return "Info";
            case 7:
                return "Any";
            default:
                return "Not Available";
        }
    }

    /**
     * Parses the text as a double and divides it by 1000, so "2400" gives 2.4. Null or non-numeric
     * input is logged and returns 0 instead of throwing, despite the throws clause.
     */
    public static double convertMHzToGHz(String mHz) throws Exception{
        double ghz = 0;
        try{
            ghz = Double.parseDouble(mHz)/1000;
        }catch(Exception e){
            out.warning("[ SANUtil - convertMHzToGHz ] Exception while converting MHz to GHz. Message = "+e.getMessage());
            out.throwing(e);
        }
        return ghz;
    }

    /**
     * The digit-and-dot filter only decides whether anything numeric is present. The parse then
     * reads the original trimmed text as hexadecimal, dropping a leading 0x or 0X. So "0x1F"
     * returns "31", "10" returns "16", and "12 GB" fails the parse and returns "-1". A null
     * argument throws NullPointerException because replaceAll runs before the try.
     */
    public static String convertToBigInt (String value) {
        String filteredValue = value.replaceAll("[^\\d.]", "").trim();
        if(filteredValue == null || filteredValue.equals("")) {
            return "-1";
        }
        try {
            BigInteger bigValue = null;
            if(value.toLowerCase().trim().startsWith("0x")) {
                bigValue = new BigInteger(value.trim().substring(2),16);
            } else {
                bigValue = new BigInteger(value.trim(),16);
            }

            return bigValue+"";
        } catch (Exception e) {
            out.throwing(e);
            out.warning("[ SANUtil convertToBigInt] Exception while converting to bigint. Error : "+e.getMessage());
        }
        return "-1";
    }

    /**
     * Uses NOT_AVAILABLE as the fallback value.
     */
    public static String getStringValueFromArray (String [] stringArray, int index) {
        return getStringValueFromArray(stringArray, index, SANUtil.NOT_AVAILABLE);
    }

    /**
     * Null, blank or literal "null" text counts as missing, both for the supplied default and for
     * the array element, and a missing default becomes NOT_AVAILABLE. A null array or a negative
     * index returns the default. An index past the end throws inside the try, is logged, and also
     * returns the default. For {"a", "null"}, index 1 gives the default and index 0 gives "a".
     */
    public static String getStringValueFromArray (String [] stringArray, int index, String defaultValue) {
        if(defaultValue == null || defaultValue.trim().equals("") || defaultValue.trim().equals("null")) {
            defaultValue = SANUtil.NOT_AVAILABLE;
        }

        String value = defaultValue;
        if(stringArray != null && index > -1) {
            try {
                value = stringArray[index];
                if(value == null || value.trim().equals("") || value.trim().equals("null")) {
                    value = defaultValue;
                }
            } catch (Exception e) {
                out.warning("[ SANUtil - getStringValueFromArray ] Exception while fetching the index = "+index+" from String Array = "+stringArray+". Message = "+e.getMessage());
                out.throwing(e);
            }
        }
        return value;
    }

    /**
     * Builds an OpManagerObject when the map has a "category" key and a plain ManagedObject
     * otherwise, names it, then adds it to the topology or updates the existing object of that
     * name. DISK entries use upper-case MO_* keys and set each field directly. Every other type
     * uses lower-case keys applied through setProperties, and in that branch the caller's map is
     * changed. When NmsUtil.getServerRole() is 2, probe and site IDs are also set. Failures are
     * logged and rethrown.
     */
    public static ManagedObject createMO(Properties moProps) throws Exception{
        TopoAPI topoApi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
        boolean added = false;
        ManagedObject mo = null;
        boolean isOPMObj = false;
        try{
            if(moProps.containsKey("category")){
                // Only this branch can be SNMP-aware. isSNMP is applied only when its key is
                // present, COMMUNITY only inside that check, and isOPMObj later enables the
                // default-interface step.
                mo = new OpManagerObject();
                ((OpManagerObject)mo).setPollUsingIPAddress("true");
                isOPMObj = true;
                if(moProps.get("isSNMP")!=null){
                    ((TopoObject)mo).setIsSNMP(Boolean.parseBoolean(moProps.get("isSNMP").toString()));
                    if(moProps.get("COMMUNITY")!=null){
                        out.fine("Setting community in TopoObject for SNMPDevice");
                        ((TopoObject)mo).setCommunity(moProps.get("COMMUNITY").toString());
                    }
                }
            }else{
                mo = new ManagedObject();
            }
			if(moProps.get("MO_TYPE") != null && "DISK".equalsIgnoreCase(String.valueOf(moProps.get("MO_TYPE")))) {
                String moName = (String) moProps.get("MO_NAME");
                // Under server role 2, a name not already ending in the probe ID gets ".probeID"
                // appended before trimming. The test has no dot, so with probeID 12 both "d1.12"
                // and "d112" are left as they are.
                if (NmsUtil.getServerRole() == 2) {
                    long probeID = NmsUtil.getBatch_StartID();
                    if (!moName.endsWith("" + probeID)) {
                        moName = SANUtil.checkAndTrimMOName(moName + "." + probeID);
                    } else {
                        moName = SANUtil.checkAndTrimMOName(moName);
                    }
                    mo.setName(moName);
                    // In this branch a parent key is set only when MO_PARENT_NAME is present. The
                    // other branch sets it unconditionally, and checkAndTrimMOName returns a null
                    // key unchanged.
                    if (moProps.get("MO_PARENT_NAME") != null) {
                        String parentKey = (String) moProps.get("MO_PARENT_NAME");
                        parentKey = SANUtil.checkAndTrimMOName(parentKey);
                        mo.setParentKey(parentKey);
                    }
                    mo.setProbeID(probeID);
                    mo.setSiteID(DBServer.topodb.getSiteID());
                } else {
                    moName = SANUtil.checkAndTrimMOName(moName);
                    mo.setName(moName);
                    String parentKey = (String) moProps.get("MO_PARENT_NAME");
                    parentKey = SANUtil.checkAndTrimMOName(parentKey);
                    mo.setParentKey(parentKey);
                }
                mo.setDisplayName((String) moProps.get("MO_DISPLAY_NAME"));
                mo.setType((String) moProps.get("MO_TYPE"));
                // Boolean.parseBoolean treats a missing MO_IS_CONTAINER as false.
                mo.setIsContainer(Boolean.parseBoolean((String) moProps.get("MO_IS_CONTAINER")));
				// Disks reported as spare, unbound or hot spare ready, in any letter case, are
				// created unmanaged. Every other ONLINE_STATE, including the "Not Available"
				// default, leaves the managed flag untouched.
				String managed = moProps.getProperty("ONLINE_STATE", "Not Available");
                if (managed.equalsIgnoreCase("spare") || managed.equalsIgnoreCase("unbound") || managed.equalsIgnoreCase("hot spare ready")) {
					mo.setManaged(false);
                }
            }else{
                if(NmsUtil.getServerRole()==2){
                    long probeID=NmsUtil.getBatch_StartID();
                    String name=(String) moProps.get("name");
                    if(!name.endsWith(""+probeID)){
                        name=SANUtil.checkAndTrimMOName(name +"."+probeID);
                    }else{
                        name=SANUtil.checkAndTrimMOName(name);
                    }
                    mo.setName(name);
                    // The suffixed, trimmed name, and a matching displayName when none was given,
                    // are written back into the caller's map because the whole map is handed to
                    // setProperties below, after setName.
                    moProps.put("name", name);
                    if(!moProps.containsKey("displayName")){
                        moProps.put("displayName", name);
                    }
                    // parentKey is removed and put back only when present, so the map carries the
                    // trimmed value instead of the raw one.
                    String parentKey=(String) moProps.remove("parentKey");
                    if(parentKey!=null){
                        parentKey=SANUtil.checkAndTrimMOName(parentKey);
                        moProps.put("parentKey",parentKey);
                    }
                    mo.setProperties(moProps);
                    mo.setProbeID(probeID);
                    mo.setSiteID(DBServer.topodb.getSiteID());
                }else{
                    String moName = moProps.getProperty("name");
                    moName=SANUtil.checkAndTrimMOName(moName);
                    mo.setName(moName);
                    String parentKey=(String) moProps.remove("parentKey");
                    if(parentKey!=null){
                        parentKey=SANUtil.checkAndTrimMOName(parentKey);
                        moProps.put("parentKey",parentKey);
                    }
                    mo.setProperties(moProps);
                }
            }
            // Every created object gets the same tester and poller class with status polling
            // switched off, whichever branch built it.
            mo.setTester("usertest");
            mo.setUClass("com.adventnet.me.opmanager.statuspoll.OpManagerStatusPoller");
            mo.setStatusPollEnabled(false);

            // Updates when an object with the final name already exists, otherwise adds it; added
            // holds the result of whichever call ran.
            ManagedObject topoObj = topoApi.getByName(mo.getName());
            added = topoObj != null ? topoApi.updateObject(mo, false, true) : topoApi.addObject(mo);

            // Runs only for OpManagerObject instances that were added or updated. The object is
            // read as an SnmpNode for its IP address and netmask, and a failure here is logged
            // without undoing the add.
            if(isOPMObj && added ){
                try{
                    String netMask = ((SnmpNode)mo).getNetmask();
                    DiscoveryUtil.getInstance().addDefaultInterface(mo.getName(), ((SnmpNode)mo).getIpAddress(), netMask);
                }catch(Exception e){
                    out.throwing(e);
                }
            }

            // Uses an exact, case-sensitive type match against storageChildComponents. Matching
            // objects get one SanAvailabilityState row with PREVSTATE 1 and one
            // AvailabilityElementID row, both keyed by mo.getMoID(); the rows are stored locally
            // and then sent through MonitorNotifier.
            if(SANUtil.storageChildComponents.contains(mo.getType())) {
                DataObject dataObject = DataAccess.constructDataObject();
                Row sanAvailabilityStateRow = new Row("SanAvailabilityState");
                sanAvailabilityStateRow.set("DEVICE_ID", mo.getMoID());
                sanAvailabilityStateRow.set("PREVSTATE", 1);
                dataObject.addRow(sanAvailabilityStateRow);

                Row availRow =  new Row("AvailabilityElementID");
                availRow.set("ELEMENTID",mo.getMoID());
                dataObject.addRow(availRow);

                DataAccess.add(dataObject);
                MonitorNotifier.sendData(dataObject, 376, 0, 1);
            }
            out.info("[ SANUtil - createMO ] Is ManagedObject Created ? "+added);
            return mo;
        }catch(Exception e){
            out.warning("[ SANUtil - createMO ] Exception while trying to create a ManagedObject with properties = "+moProps+". Message = "+e.getMessage());
            out.throwing(e);
            throw e;
        }
    }


    /**
     * Names of up to 100 characters, and null, pass through unchanged. A longer name keeps its
     * first 30 characters, 40 from the middle and its last 30, always 100 in total. For a
     * 120-character name the middle slice runs from index 40 to 79, so the result is characters
     * 0-29, 40-79 and 90-119.
     */
    public static String checkAndTrimMOName(String moName){
        if(moName!=null && moName.length()>100){
            int midIndexStart=(moName.length()/2)-20;
            int midIndexEnd=(moName.length()/2)+20;
            moName=moName.substring(0,30)+moName.substring(midIndexStart,midIndexEnd)+moName.substring(moName.length()-30,moName.length());
        }
        return moName;
    }

    /**
     * Returns null when the file does not exist. If reading fails, the Properties created just
     * before load is returned holding whatever was read, so the result can be partly filled.
     * Nothing is thrown despite the throws clause.
     */
    public static Properties loadProperties(String fileName) throws Exception{
        Properties props = null;
        out.info("[ SANUtil - loadProperties ] File Name = "+fileName);
        FileInputStream fis = null;
        File file = new File(fileName);
        if(file.exists()){
            try{
                fis = new FileInputStream(file);
                props = new Properties();
                props.load(fis);
            }catch(Exception e){
                out.warning("[ SANUtil - loadProperties ] Exception while processing the file. File Name = "+fileName+". Message = "+e.getMessage());
                out.throwing(e);
            }finally{
                try{
                    if(fis != null){
                        fis.close();
                    }
                }catch(Exception e){
                    out.warning("[ SANUtil - loadProperties ] Exception while closing the File Input Stream. Message = "+e.getMessage());
                    out.throwing(e);
                }
            }
        }else{
            out.warning("[ SANUtil - loadProperties ] File does not exist");
        }
        return props;
    }


    /**
     * Null or blank input becomes NOT_AVAILABLE; any other value is returned as given, without
     * trimming.
     */
    public static String sanitizeString(String value){
        if(value == null || value.trim().equals("")){
            return SANUtil.NOT_AVAILABLE;
        }

        return value;
    }


    /**
     * Used for converting capacity in any unit to capacity in GB.
     */
    public static synchronized String getSizeInGB(String capacityInfo) {

        // Units are tested in the order gb, tb, mb on the trimmed, lowercased text. GB only strips
        // the unit, so "100 GB" returns "100 " with its space. TB multiplies by 1024 and MB
        // divides by 1024, so "2 tb" gives "2048.0" and "512mb" gives "0.5"; Double.valueOf
        // tolerates the leftover spaces. Text with no known unit, null, or blank text comes back
        // unchanged. A non-numeric TB or MB amount throws NumberFormatException to the caller.
        String capacityInGB = capacityInfo;

        if (capacityInfo != null && capacityInfo.trim().length() > 0) {
            capacityInfo = capacityInfo.trim().toLowerCase();
            if (capacityInfo.indexOf("gb") != -1) {
                capacityInGB = capacityInfo.replace("gb", "");
            }
            else if (capacityInfo.indexOf("tb") != -1) {
                Double capacityInTB = Double.valueOf(capacityInfo.replace("tb", ""));
                capacityInGB = (capacityInTB.doubleValue() * 1024) + "";
            }
            else if (capacityInfo.indexOf("mb") != -1) {
                Double capacityInMB = Double.valueOf(capacityInfo.replace("mb", ""));
                capacityInGB = (capacityInMB.doubleValue() / 1024) + "";
            }
        }
        return capacityInGB;
    }


    /**
     * Returns the PARENTKEY of the ManagedObject row with this NAME, reading only the first result
     * row. No row, a null key or an empty key all return null. Query errors propagate, and the
     * data set and connection are closed in finally either way.
     */
    public static String getParent(String name) throws Exception {
        SelectQuery selectQuery=new SelectQueryImpl(new Table("ManagedObject"));
        selectQuery.addSelectColumn(new Column("ManagedObject", "PARENTKEY"));
        Criteria criteria=new Criteria(new Column("ManagedObject", "NAME"), name, QueryConstants.EQUAL);
        selectQuery.setCriteria(criteria);
        Ansi92SQLGenerator gen=new Ansi92SQLGenerator();
        gen.getSQLForSelect(selectQuery);
        RelationalAPI relApi=RelationalAPI.getInstance();
        Connection con=relApi.getConnection();
        DataSet ds=null;
        try{
            ds=relApi.executeQuery(selectQuery, con);
            if(!ds.next()){
                return null;
            }
            String parent=(String) ds.getValue(1);
            if(parent==null || parent.equals("")){
                return null;
            }
            return parent;
        }catch(Exception e){
            throw e;
        }finally{
            try{
                if(ds!=null){
                    ds.close();
                }
                if(con!=null){
                    con.close();
                }
            }catch(Exception e){
                out.throwing(e);
            }
        }
    }

    /**
     * Formats the value with two decimals, or with none if it is a whole number.
     */
    public static String formatValue(double d){
        // A value counts as fractional when it differs from its truncation to long, so 3.456
        // becomes "3.46" and 4.0 becomes "4". String.format uses the JVM default locale, so the
        // decimal separator may differ from the '.' that formatter uses.
        if((d-((long)d))!=0){
            return String.format("%.2f", d);
        }else{
            return String.format("%.0f", d);
        }
    }


    /**
     * Counts without a customer restriction.
     */
    public Properties getOpStorDeviceCountsByCategory(String userName) {
        return getOpStorDeviceCountsByCategory(userName,null);
    }

    /**
     * Counts storage devices per category with a SQL string assembled in this order: the joined
     * base query, the BV-user filter when a user name is given, the customer filter in MSP central
     * mode (the no-argument form when customerId is null), then the category WHERE and GROUP BY,
     * ordered by count. Failures are logged and the map is returned as far as it was filled.
     */
    public Properties getOpStorDeviceCountsByCategory(String userName, String customerId) {
        ResultSet rs = null;
        PreparedStatement ps = null;

        Properties tempMap = new Properties();
        try {

            String selectStmt = " OpManagerObject.CATEGORY, COUNT(ManagedObject.NAME) as COUNT ";

            String endStmt = " where OpManagerObject.CATEGORY IN('RAID','TapeLibrary','FCSwitch') GROUP BY OpManagerObject.CATEGORY";
            String query = "SELECT "+selectStmt+" from ManagedObject INNER JOIN OpManagerObject on ManagedObject.NAME=OpManagerObject.NAME LEFT JOIN VENDORDETAILS on VENDORDETAILS.vendorid=OpManagerObject.VENDORID LEFT JOIN CategoryDefinition ON CategoryDefinition.CATEGORYNAME=OpManagerObject.CATEGORY";

            if(userName != null) {
                query +=  OpManagerDBUtil.getInstance().getQueryFilterIfBVUser("ManagedObject.NAME", userName);

            }
            if(NmsUtil.isMSPCentral){
                query+= customerId==null ? CustomerHandler.getInstance().getCustomerFilter() : CustomerHandler.getInstance().getCustomerFilter("ManagedObject",Long.valueOf(customerId));
            }
            query+=endStmt+" ORDER BY Count DESC";

            ps = NmsUtil.relapi.getPreparedStatement(query);
            rs = NmsUtil.relapi.executeQuery(ps);
            // The three categories are seeded with 0 so that categories without devices still
            // appear; database rows then overwrite them with Integer counts.
            tempMap.put("RAID", 0);
            tempMap.put("TapeLibrary", 0);
            tempMap.put("FCSwitch", 0);

            while (rs.next()) {
                // The CATEGORY text returned by the query is the key, and Properties keys are
                // case-sensitive, so the seeded entries are replaced only when the letter case
                // matches.
                tempMap.put(rs.getString("CATEGORY"), rs.getInt(2));
            }
            return tempMap;
        } catch (Exception e) {
            out.throwing(e);
            return tempMap;
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (ps != null) {
                    ps.close();
                }
            } catch (SQLException ex) {
            }
        }
    }


    /**
     * Chooses the SNMP path from "snmpversion", falling back to "version". A null map, a missing
     * or empty version, or text containing none of v1, v2 or v3 returns null. For v1/v2, PORT and
     * TIMEOUT are parsed from strings and RETRIES defaults to 0 when absent or blank. For v3,
     * PORT, TIMEOUT and RETRIES are cast straight to Integer, so the map must hold Integer objects
     * there or the cast throws. Exceptions are not caught here.
     */
    public SnmpTarget buildSNMPTarget(Properties moProps){
        SnmpTarget target = null;
        if(moProps!=null) {
            String snmpVersion=(moProps.getProperty("snmpversion")!=null)?moProps.getProperty("snmpversion"):moProps.getProperty("version");
            if(snmpVersion==null || snmpVersion.equals("")){
                return null;
            } else {
                snmpVersion = snmpVersion.toLowerCase();
                // v1 and v2 are checked first, so "snmp v1/v2" takes the community path.
                if(snmpVersion.indexOf("v1") != -1 || snmpVersion.indexOf("v2") != -1) {
                    target=new SnmpTarget();
                    target.setCommunity(moProps.getProperty("COMMUNITY"));
                    target.setSnmpVersion(1);
                    target.setTargetHost(moProps.getProperty("ipAddress"));
                    target.setTargetPort(Integer.parseInt(moProps.getProperty("PORT")));
                    target.setTimeout(Integer.parseInt(moProps.getProperty("TIMEOUT")));
                    if(moProps.get("RETRIES")!=null && !moProps.get("RETRIES").toString().trim().isEmpty()){
                        target.setRetries(Integer.parseInt(moProps.get("RETRIES").toString()));
                    }else{
                        target.setRetries(0);
                    }
                    target.validateUser(true);
                } else if(snmpVersion.indexOf("v3")!= -1) {
                    target=new SnmpTarget();
                    target.setTargetHost(moProps.getProperty("ipAddress"));
                    target.setPrincipal(moProps.getProperty("USERNAME"));
                    target.setTargetPort((Integer)moProps.get("PORT"));
                    target.setTimeout((Integer)moProps.get("TIMEOUT"));
                    target.setRetries((Integer)moProps.get("RETRIES"));
                    target.setSnmpVersion(3);
                    // Security level "3" sets authentication and privacy, "1" authentication only,
                    // and any other value level 0. The auth protocol depends on whether
                    // AUTHPROTOCOL equals MD5, and the privacy protocol on whether PRIVPROTOCOL
                    // contains DES. A missing level is only logged and leaves the level unset.
                    if(moProps.get("SECURITYLEVEL")!=null){
                        if(String.valueOf(3).equalsIgnoreCase(moProps.get("SECURITYLEVEL").toString())){
                            target.setAuthProtocol(moProps.getProperty("AUTHPROTOCOL").equalsIgnoreCase("MD5")?21:22);
                            target.setAuthPassword(moProps.getProperty("AUTHPASSWORD"));
                            target.setPrivProtocol(moProps.getProperty("PRIVPROTOCOL").indexOf("DES")!=-1? 50: 49);
                            target.setPrivPassword(moProps.getProperty("PRIVPASSWORD"));
                            target.setSecurityLevel((byte) 3);
                        }else if(String.valueOf(1).equalsIgnoreCase(moProps.get("SECURITYLEVEL").toString())){
                            target.setAuthProtocol(moProps.getProperty("AUTHPROTOCOL").equalsIgnoreCase("MD5")?21:22);
                            target.setAuthPassword(moProps.getProperty("AUTHPASSWORD"));
                            target.setSecurityLevel((byte) 1);
                        }else{
                            target.setSecurityLevel((byte) 0);
                        }
                    }else{
                        out.warning("[ SANUtil - buildSNMPTarget ] Security Level is null");
                    }
                    // The context name is applied only when it is non-blank.
                    String contextname=moProps.getProperty("CONTEXTNAME");
                    if(contextname!=null && !contextname.trim().equals("")){
                        target.setContextName(contextname);
                    }
                    // The return code of create_v3_tables decides whether manage_v3_tables must
                    // follow; validateUser runs afterwards in both cases.
                    int v3_tables =target.create_v3_tables();
                    // -3: the v3 tables already exist for this target
                    if (v3_tables == -3) {

                        out.info("SNMPV3 table already created for the snmp Target, hence modyfying it");
                        target.manage_v3_tables();
                    }

                    target.validateUser(true);

                }
            }
        }else{
            out.warning("SANUtil || buildSNMPTarget || moProps are null, Hence returning target as null");
        }

        return target;
    }

    /**
     * Unlike buildSNMPTarget, this needs "snmpversion" to be present; a missing one throws
     * NullPointerException. It compares the whole text, ignoring case, with "snmp v1/v2" or "snmp
     * v3", and anything else returns null. All numeric settings are parsed from strings here, and
     * the v1/v2 path sets no retries.
     */
    public SnmpTable buildSNMPTable(Properties moProps){
        SnmpTable snmpTable=null;
        String snmpVersion=moProps.getProperty("snmpversion").toLowerCase();
        if(snmpVersion.equalsIgnoreCase("snmp v1/v2")){
            snmpTable=new SnmpTable();
            snmpTable.setCommunity(moProps.getProperty("COMMUNITY"));
            snmpTable.setSnmpVersion(0);
            snmpTable.setTargetHost(moProps.getProperty("ipAddress"));
            snmpTable.setTargetPort(Integer.parseInt(moProps.getProperty("PORT")));
            snmpTable.setTimeout(Integer.parseInt(moProps.getProperty("TIMEOUT")));
        }else if(snmpVersion.equalsIgnoreCase("snmp v3")){
            snmpTable=new SnmpTable();
            snmpTable.setTargetHost(moProps.getProperty("ipAddress"));
            snmpTable.setPrincipal(moProps.getProperty("USERNAME"));
            snmpTable.setTargetPort(Integer.parseInt(moProps.getProperty("PORT")));
            snmpTable.setTimeout(Integer.parseInt(moProps.getProperty("TIMEOUT")));
            snmpTable.setRetries(Integer.parseInt(moProps.getProperty("RETRIES")));
            snmpTable.setSnmpVersion(3);
            // Follows the same security-level rules as buildSNMPTarget, except that the context
            // name is set even when it is null or blank.
            if(moProps.getProperty("SECURITYLEVEL")!=null){
                if(String.valueOf(3).equalsIgnoreCase(moProps.getProperty("SECURITYLEVEL"))){
                    snmpTable.setAuthProtocol(moProps.getProperty("AUTHPROTOCOL").equalsIgnoreCase("MD5")?21:22);
                    snmpTable.setAuthPassword(moProps.getProperty("AUTHPASSWORD"));
                    snmpTable.setPrivProtocol(moProps.getProperty("PRIVPROTOCOL").indexOf("DES")!=-1? 50: 49);
                    snmpTable.setPrivPassword(moProps.getProperty("PRIVPASSWORD"));
                    snmpTable.setSecurityLevel((byte) 3);
                }else if(String.valueOf(1).equalsIgnoreCase(moProps.getProperty("SECURITYLEVEL"))){
                    snmpTable.setAuthProtocol(moProps.getProperty("AUTHPROTOCOL").equalsIgnoreCase("MD5")?21:22);
                    snmpTable.setAuthPassword(moProps.getProperty("AUTHPASSWORD"));
                    snmpTable.setSecurityLevel((byte) 1);
                }else{
                    snmpTable.setSecurityLevel((byte) 0);
                }
            }else{
                out.warning("[ SANUtil - buildSNMPTable ] Security Level is null");
            }
            snmpTable.setContextName(moProps.getProperty("CONTEXTNAME"));
        }
        return snmpTable;
    }



    /**
     * Builds one InstanceData row keyed by the poll ID and delegates with a null MO, so the
     * instance is stored as given. The row is saved locally and then sent through MonitorNotifier;
     * errors are only logged.
     */
    public static void addInstanceData(PolledData pd,String value,String instance){
        try{
            DataObject data = DataAccess.constructDataObject();
            Row row = new Row("InstanceData");
            row.set("POLLID", new Long(pd.getId()));
            addInstanceDataForStorage(null, row, data, value, instance, pd, null, false);
            DataAccess.add(data);
            MonitorNotifier.sendData(data, 376,  0, 2);
        }catch(Exception e){
            out.throwing(e);
        }
    }

    /**
     * Fills the row with INSTANCE, FULL_INSTANCE and VALUE, adds it to data and returns data; on
     * an exception it returns null. There are three cases: an fcswitch MO, an MO whose polled data
     * uses SNMP, and everything else, including a null MO, where the index is stored unchanged. In
     * the first two cases INSTANCE is capped at 255 characters, while FULL_INSTANCE keeps the
     * whole index. A non-null MO that is not an OpManagerObject fails the cast and returns null.
     */
    public static DataObject addInstanceDataForStorage(ManagedObject mo,Row row,DataObject data,String value,String indxval,PolledData pd,SnmpTarget target,boolean enableDispPortIndex){
        try{
            if(mo!=null && ((OpManagerObject)mo).getCategory().equalsIgnoreCase("fcswitch")) {
                // Temperature and fan-speed polls on a switch need a non-null target. The sensor
                // OID is built from the fixed prefix, the MO's instance property and the index,
                // and one SNMP get fetches the sensor ID. A row is added only when the sensor type
                // matches the poll, board for temperature and fan for fan speed; otherwise data is
                // returned without a new row.
                if(pd.getName().indexOf("Switch Temperature")!=-1 || pd.getName().indexOf("Fan Speed")!=-1) {
                    String sensorOid=".1.3.6.1.3.94.1.8.1.7."+mo.getUserProperty("instance")+"."+indxval;
                    target.setObjectID(sensorOid);
                    String sensorID=target.snmpGet();
                    String sensorType = FcFaUtil.getSensorType(sensorID);
                    if(!sensorType.equals("")) {
                        indxval=sensorOid;
                        String instance=null;
                        // 100 leading characters, "..." and 152 trailing characters make exactly
                        // 255, so a 300-character index keeps characters 0-99 and 148-299.
                        if(indxval.length()>255) {
                            instance=indxval.substring(0, 100)+"..."+indxval.substring(indxval.length()-152,indxval.length());
                        }else {
                            instance=indxval;
                        }
                        if((pd.getName().indexOf("Switch Temperature")!=-1 && sensorType.equalsIgnoreCase("board")) || (pd.getName().indexOf("Fan Speed")!=-1 && sensorType.equalsIgnoreCase("fan"))) {
                            row.set("INSTANCE", instance);
                            row.set("FULL_INSTANCE", indxval);
                            row.set("VALUE", value);
                            data.addRow(row);
                            return data;
                        }else {
                            return data;
                        }
                    }else {
                        return data;
                    }
                }
                // An empty port value is replaced by a name built from the display name. With
                // enableDispPortIndex the numeric index is shifted down by one, so index "3" gives
                // DisplayName_PORT2; without it, DisplayName_PORT3. A non-numeric index with the
                // flag set throws, and the method returns null.
                if(value==null || value.trim().equals("")){
                    if(enableDispPortIndex){
                        int portIndexIntVal=Integer.parseInt(indxval);
                        int dispPortIndex=portIndexIntVal-1;
                        value=mo.getDisplayName()+"_PORT"+dispPortIndex;
                    }else{
                        value=mo.getDisplayName()+"_PORT"+indxval;
                    }
                }
                // The index is prefixed with the MO's instance property when present, as in
                // ".inst.3", or with just a dot, as in ".3".
                String instanceUserProp=mo.getUserProperty("instance");
                if(instanceUserProp!=null){
                    indxval="."+instanceUserProp+"."+indxval;
                }else{
                    indxval="."+indxval;
                }
            }else if(mo!=null && pd.getProtocol().equalsIgnoreCase("snmp")){
                indxval="."+mo.getUserProperty("instance")+"."+indxval;
            }else{
                // the index is stored as it is
                row.set("INSTANCE", indxval);
                row.set("FULL_INSTANCE", indxval);
                row.set("VALUE", value);
                data.addRow(row);
                return data;
            }
            String instance=null;
            if(indxval.length()>255) {
                instance=indxval.substring(0, 100)+"..."+indxval.substring(indxval.length()-152,indxval.length());
            }else {
                instance=indxval;
            }
            row.set("INSTANCE", instance);
            row.set("FULL_INSTANCE", indxval);
            row.set("VALUE", value);
            data.addRow(row);
            return data;
        }catch(Exception e){
            out.throwing(e);
        }
        return null;
    }
    /**
     * Copies the CLI credential properties for the MO ID into a new HashMap, so callers can change
     * the map without touching the Properties that CredentialsUtil returned.
     */
    public static Map getStorageCredentialInfo(Long moID){
        Properties props = CredentialsUtil.getInstance().getOpStorCLIDeviceCredentials(moID);
        Map credMap = new HashMap();
        credMap.putAll(props);
        return credMap;
    }

    /**
     * A missing property returns NOT_AVAILABLE. Otherwise the value's text is trimmed and one pair
     * of surrounding double quotes is removed, so "\"abc\"" becomes abc; a lone quote character is
     * kept because the length check needs two characters. A null value or any other exception is
     * logged and gives NOT_AVAILABLE.
     */
    public String getCIMPropertyValue(CIMInstance instance, String propertyName) {
        try {
            CIMProperty prop = instance.getProperty(propertyName);
            if(prop == null) {
                return SANUtil.NOT_AVAILABLE;
            }
            String toRet = prop.getValue().toString().trim();
            if(toRet.startsWith("\"") && toRet.endsWith("\"") && toRet.length() >= 2) {
                toRet = toRet.substring(1,(toRet.length()-1));
            }
            return toRet;
        } catch (Exception e) {
            out.warning(e.toString());
        }
        return SANUtil.NOT_AVAILABLE;
    }

    /**
     * Binds the name as a statement parameter and returns TYPE from the first matching row. No row
     * or an error returns null, and errors are printed to standard error. The statement and result
     * set are both closed in finally.
     */
    public static String getTypeByMoName(String moName){
        String query = "SELECT TYPE  from ManagedObject where NAME = ?";
        ResultSet rs = null;
        PreparedStatement ps = null;
        try{
            ps  = NmsUtil.relapi.getPreparedStatement(query);
            ps.setString(1 , moName);
            rs = ps.executeQuery();
            if(rs.next()){
                return rs.getString(1);

            }
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            if(rs!=null){
                try {
                    rs.close();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            if(ps!=null){
                try{
                    ps.close();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
    /**
     * Adds no IP address part.
     */
    public static String convertToMoName(String moName){
        return convertToMoName(moName,null);
    }

    /**
     * Appends "."+ipAddress unless the name already contains it, and adds ".probeID" under server
     * role 2 when the name does not already end with it. It then removes every space, trims the
     * name to 100 characters and lowercases it last. For name "Array A" and ipAddress "h1" under
     * another role, the result is "arraya.h1". A null name returns null.
     */
    public static String convertToMoName(String name,String ipAddress){
        if(name!=null){
            if(ipAddress!=null && !name.contains(ipAddress)){
                name+="."+ipAddress;
            }
            if(NmsUtil.getServerRole()==2){
                long probeID=NmsUtil.getBatch_StartID();
                name=!name.endsWith("."+probeID)? name+"."+probeID:name;
            }
            if(name.contains(" ")){
                name=name.replaceAll(" ", "");
            }
            name=SANUtil.checkAndTrimMOName(name).toLowerCase();
        }
        return name;
    }
    
    /**
     * Integer division truncates toward zero, so 1500 becomes 1 and 999 becomes 0; the zero test
     * only skips a division that would give 0 anyway.
     */
    public int milliwattstoWatts(int value){
        if(value != 0){
            value = value / 1000;
        }
        return value;
    }

    /**
     * Walks every Device element of supportedModelsAndPrereqs.xml in document order and returns at
     * the first whose name attribute equals deviceTemplate, or null if none matches. The
     * prerequisites list is shared across the loop, so localized info text from any Device named
     * "information" that comes earlier is placed before the matched device's own prerequisite
     * entries. That list is stored only when the matched device has a Prerequisites element, and
     * SupportedModels only when present.
     */
    public Map getSupportedModelsAndPrerequisites(String deviceTemplate) throws Exception{
        String filePath=PureUtils.rootDir+File.separator+"conf"+File.separator+"metadata"+File.separator+"supportedModelsAndPrereqs.xml";
        Document doc=XmlUtil.parseXML(filePath);
        NodeList deviceTemplates=doc.getElementsByTagName("Device");
        List preRequisites=new ArrayList();
        for(int i=0;i<deviceTemplates.getLength();i++){
            Map detailsAndPrereqs=new HashMap();
            Node node=deviceTemplates.item(i);
            if(node.getNodeType() == Node.ELEMENT_NODE){
                Element e=(Element) node;
                if("information".equals(e.getAttribute("name"))){
                    preRequisites.add(NmsUtil.GetString(e.getElementsByTagName("info").item(0).getTextContent())); //No I18N
                }
                if(deviceTemplate.equals(e.getAttribute("name"))){
                    NodeList supportedModelList=e.getElementsByTagName("SupportedModels");
                    if(supportedModelList != null && supportedModelList.getLength() != 0){
                        String supportedModels=supportedModelList.item(0).getTextContent();//No I18N
                        detailsAndPrereqs.put("SupportedModels",supportedModels);
                    }
                    NodeList preReqs=e.getElementsByTagName("Prerequisites");
                    if(preReqs != null && preReqs.getLength() != 0){
                        NodeList prereqItems=((Element)preReqs.item(0)).getElementsByTagName("prerequisite");
                        for(int j=0;j<prereqItems.getLength();j++){
                            preRequisites.add(NmsUtil.GetString(prereqItems.item(j).getTextContent().trim()));
                        }
                        detailsAndPrereqs.put("Prerequisites",preRequisites);
                    }
                    return detailsAndPrereqs;
                }
            }
        }
        return null;
    }
    /**
     * Scans installed patch rows newest ID first and acts only on the first one whose STATUS is
     * SUCCESS; the loop breaks there whether or not that build number is in range. Only for a
     * build number from 124023 up to but not including 124074 does it gather the inventory of
     * three fixed device TYPE values and push it through MonitorNotifier. Every failure is logged
     * and swallowed.
     */
    public static void handleStorageDataSync(){

        /**
         * If the latest successful patch build is within the affected range,
         * sends the Raid, disk, controller and port data of HPE Nimble, Pure Storage and DELL Compellent devices to central.
         */
        try {
            SelectQuery selectQuery = new SelectQueryImpl(new Table("InstalledPatchDetails"));
            selectQuery.addSelectColumn(new Column("InstalledPatchDetails", "*"));
            selectQuery.addSortColumn(new SortColumn("InstalledPatchDetails", "ID", false));
            DataObject dObject = DataAccess.get(selectQuery);
            if (dObject != null && !dObject.isEmpty()) {
                Iterator iter = dObject.getRows("InstalledPatchDetails");
                while (iter.hasNext()) {
                    final Row row = (Row) iter.next();
                    final String status = (String) row.get("STATUS");
                    // A null STATUS on an earlier row throws here, and the outer catch ends the
                    // whole scan.
                    if (status.equalsIgnoreCase("SUCCESS")) {
                        final long prevBuildNumber = (long) row.get("BUILD_NUMBER");
                        out.info("prevBuildNumber : " +prevBuildNumber);
                        if(prevBuildNumber >= 124023 && prevBuildNumber < 124074){
                            SelectQuery sq =  new SelectQueryImpl(new Table("ManagedObject"));
                            sq.addSelectColumn(new Column("ManagedObject","*"));
                            sq.setCriteria(new Criteria(new Column("ManagedObject","TYPE"),new String[]{"HPE Nimble","Pure Storage(API)","DELL Compellent"},QueryConstants.IN));
                            DataObject dObj = DataAccess.get(sq);
                            DataObject toRet = DataAccess.constructDataObject();
                            // moids first holds the matched devices and later also their children,
                            // so the later table lookups cover both levels.
                            List<Long> moids = new ArrayList<>();
                            List<String> moNames =  new ArrayList<>();

                            if(dObj!=null && !dObj.isEmpty()){
                                Iterator rows = dObj.getRows("ManagedObject");
                                while(rows.hasNext()){
                                    Row moRow = (Row) rows.next();
                                    moids.add((Long) moRow.get("MOID"));
                                    moNames.add((String) moRow.get("NAME"));
                                }
                                if(!moids.isEmpty()){
                                    toRet = DataAccess.get("Raid", new Criteria(new Column("Raid","DEVICE_ID"),moids.toArray(),QueryConstants.IN));
                                }
                            }

                            // toRet stays an empty DataObject when no device matched or none of
                            // them has Raid rows, and then nothing is sent.
                            if(!toRet.isEmpty()){
                                try {
                                    // Reuses the same query with its criteria replaced, now
                                    // selecting objects whose PARENTKEY is one of the device
                                    // names.
                                    sq.setCriteria(new Criteria(new Column("ManagedObject", "PARENTKEY"), moNames.toArray(), QueryConstants.IN));
                                    dObj = DataAccess.get(sq);
                                    if (dObj != null && !dObj.isEmpty()) {
                                        Iterator rows = dObj.getRows("ManagedObject");
                                        while (rows.hasNext()) {
                                            Row moRow = (Row) rows.next();
                                            moids.add((Long) moRow.get("MOID"));
                                        }
                                    }

                                    // The five lookups share one try, so a failure skips the
                                    // remaining ones, but the rows merged so far are still sent
                                    // below.
                                    try {
                                        DataObject tempDO = DataAccess.get("SanManagedObject", new Criteria(new Column("SanManagedObject", "DEVICE_ID"), moids.toArray(), QueryConstants.IN));
                                        if (tempDO != null && !tempDO.isEmpty()) {
                                            toRet.merge(tempDO);
                                        }
                                        DataObject diskTempDO = DataAccess.get("SANDiskDrive", new Criteria(new Column("SANDiskDrive", "DISK_ID"), moids.toArray(), QueryConstants.IN));
                                        if (diskTempDO != null && !diskTempDO.isEmpty()) {
                                            toRet.merge(diskTempDO);
                                        }
                                        DataObject controllerTempDO = DataAccess.get("RaidController", new Criteria(new Column("RaidController", "DEVICE_ID"), moids.toArray(), QueryConstants.IN));
                                        if (controllerTempDO != null && !controllerTempDO.isEmpty()) {
                                            toRet.merge(controllerTempDO);
                                        }
                                        DataObject portTempDO = DataAccess.get("STORAGEPORTDETAILS", new Criteria(new Column("STORAGEPORTDETAILS", "PORT_ID"), moids.toArray(), QueryConstants.IN));
                                        if (portTempDO != null && !portTempDO.isEmpty()) {
                                            toRet.merge(portTempDO);
                                        }
                                        DataObject portWWNTempDO = DataAccess.get("STORAGEPORTWWN", new Criteria(new Column("STORAGEPORTWWN", "RAID_ID"), moids.toArray(), QueryConstants.IN));
                                        if (portWWNTempDO != null && !portWWNTempDO.isEmpty()) {
                                            toRet.merge(portWWNTempDO);
                                        }

                                    }catch (Exception e){
                                        out.throwing(e);
                                    }
                                }catch (Exception e){
                                    out.throwing(e);
                                }

                                out.info("Missing data's sending to Central : "+toRet.toString());
                                MonitorNotifier.sendData(toRet, 376, 0, 1);
                            }
                        }
                        break;
                    }
                }
            }
        }catch (Exception e) {
            out.throwing(e);
        }
    }

    /**
     * Fetches the storage monitors of the given device type, grouped by monitor group.
     * @param deviceType - the ModelType of the device
     * @param deviceName - the name of the device
     * @return a Map which contains the monitors for the specified ModelType
     */
    public Map getAllStorageMonitors(String deviceType, String deviceName) throws Exception{
        // Uses a subquery for the DEVICETYPEID of deviceType and inner-joins StorageModelToGraph,
        // GRAPHDETAILS, STORAGEGRAPHS and MONITORDETAILS, so only graphs linked to a monitor group
        // appear. Rows are grouped by monitor group name into lists of maps holding ID,
        // DisplayName and isSelected. Errors are logged, and the map built so far is returned
        // instead of being thrown.
        Map returnMap = new HashMap();
        Connection con = null;
        DataSet ds = null;
        try{
            // Graph IDs already associated with the device. containsKey is called with a Long, so
            // isSelected is "true" only when the keys are Long objects equal to the graph ID.
            Properties graphvec = APIDBUtil.getInstance().getGraphIDSAssociatedWithAgent(deviceName);
            SelectQuery query = new SelectQueryImpl(new Table("StorageModelToGraph"));//No i18n
            SelectQuery subQuery = new SelectQueryImpl(new Table("DevicePackage"));//No i18n
            Column subColumn = new Column("DevicePackage", "DEVICETYPEID");//No i18n
            subQuery.addSelectColumn(subColumn);
            subQuery.setCriteria(new Criteria(new Column("DevicePackage", "DEVICETYPE"), deviceType, QueryConstants.EQUAL));//No i18n
            DerivedColumn column = new DerivedColumn("DEVICETYPEID", subQuery);//No i18n
            Column graphId = new Column("StorageModelToGraph", "GRAPHID");//No i18n
            Column displayName = new Column("GRAPHDETAILS", "DISPLAYNAME");//No i18n
            Column groupName = new Column("MONITORDETAILS", "NAME");//No i18n
            Column gIdFrmGD = new Column("GRAPHDETAILS", "GRAPHID");
            query.addSelectColumn(graphId);
            query.addSelectColumn(displayName);
            query.addSelectColumn(groupName);
            Criteria joinOne = new Criteria(graphId, gIdFrmGD, QueryConstants.EQUAL);
            Criteria joinTwo = new Criteria(gIdFrmGD, new Column("STORAGEGRAPHS", "GRAPHID"), QueryConstants.EQUAL);
            Criteria joinThree = new Criteria(new Column("STORAGEGRAPHS", "MONITORID"), new Column("MONITORDETAILS", "MONITORID"), QueryConstants.EQUAL);
            query.addJoin(new Join("StorageModelToGraph", "GRAPHDETAILS", joinOne, Join.INNER_JOIN));  //No i18n
            query.addJoin(new Join("GRAPHDETAILS", "STORAGEGRAPHS", joinTwo, Join.INNER_JOIN));//No i18n
            query.addJoin(new Join("STORAGEGRAPHS", "MONITORDETAILS", joinThree, Join.INNER_JOIN));//No i18n
            Criteria finalCriteria = new Criteria(new Column("StorageModelToGraph", "DEVICETYPEID"), column, QueryConstants.EQUAL);
            query.setCriteria(finalCriteria);
            RelationalAPI relapi = RelationalAPI.getInstance();
            con = relapi.getConnection();
            ds = relapi.executeQuery(query, con);
            while(ds.next()) {
                String monitorGroup = String.valueOf(ds.getValue("NAME"));
                Long graphID = (Long) ds.getValue("GRAPHID");//No i18n
                String graphDisplayName = String.valueOf(ds.getValue("DISPLAYNAME"));//No i18n
                // Both branches build the same entry: the first row of a group creates its list,
                // and later rows append to it.
                if(returnMap.containsKey(monitorGroup)) {

                    List existing = (List)returnMap.get(monitorGroup);
                    Map<String,String> innerMap = new HashMap<String,String>();
                    innerMap.put("ID",graphID.toString());//No i18n
                    innerMap.put("DisplayName",graphDisplayName);//No i18n
                    if(graphvec.containsKey(graphID)){
                        innerMap.put("isSelected","true");
                    }else{
                        innerMap.put("isSelected","false");
                    }
                    existing.add(innerMap);
                }
                else {
                    Map<String,String> innerMap = new HashMap<String,String>();
                    innerMap.put("ID",graphID.toString());//No i18n
                    innerMap.put("DisplayName",graphDisplayName);//No i18n
                    if(graphvec.containsKey(graphID)){
                        innerMap.put("isSelected","true");
                    }else{
                        innerMap.put("isSelected","false");
                    }
                    List<Map<String,String>> maps = new ArrayList<Map<String, String>>() ;
                    maps.add(innerMap);

                    returnMap.put(monitorGroup,maps);
                }

            }
        }catch (Exception e){
            out.warning("Exception while fetching storage monitors for the deviceType " + deviceType + "Message :" + e.getMessage());
            out.throwing(e);
        }
        finally {
            if(ds != null){
                try {
                    ds.close();
                }catch(Exception ex){
                    out.throwing(ex);
                }
            }
            if(con != null) {
                try {
                    con.close();
                }catch (Exception exx) {
                    out.throwing(exx);
                }
            }

        }
        return returnMap;
    }

    /**
     * Maps status codes "1" to "20" to labels and anything else to "Unknown"; a null status throws
     * NullPointerException, as any switch on a String does.
     */
    public static String getSynologyRaidStatus(String status) {
        switch (status) {
            case "1":
                return "Normal";
            case "2":
                return "Repairing";
            case "3":
                return "Migrating";
            case "4":
                return "Expanding";
            case "5":
                return "Deleting";
            case "6":
                return "Creating";
            case "7":
                return "RaidSyncing";
            case "8":
                return "RaidParityChecking";
            case "9":
                return "RaidAssembling";
            case "10":
                return "Canceling";
            case "11":
                return "Degrade";
            case "12":
                return "Crashed";
            case "13":
                return "DataScrubbing";
            case "14":
                return "RaidDeploying";
            case "15":
                return "RaidUnDeploying";
            case "16":
                return "RaidMountCache";
            case "17":
                return "RaidUnmountCache";
            case "18":
                return "RaidExpandingUnfinishedSHR";
            case "19":
                return "RaidConvertSHRToPool";
            case "20":
                return "RaidMigrateSHR1ToSHR2";
            default:
                return "Unknown";
        }
    }
    /**
     * Maps codes "1" to "5"; any other code gives "Unknown", and a null code throws.
     */
    public static String getSynologyDiskStatus(String status) {
        switch (status) {
            case "1":
                return "Normal";
            case "2":
                return "Initialized";
            case "3":
                return "NotInitialized";
            case "4":
                return "SystemPartitionFailed";
            case "5":
                return "Crashed";
            default:
                return "Unknown";
        }
    }

    /**
     * Maps codes "1" to "3"; any other code gives "Not-Available", hyphenated and so different
     * from NOT_AVAILABLE.
     */
    public static String getSynologyPowerSupplyStatus(String status) {
        switch (status) {
            case "1":
                return "Normal";
            case "2":
                return "Poor";
            case "3":
                return "Disconnected";
            default:
                return "Not-Available";
        }
    }

    /**
     * Finds the device's type, then reads MININTERVAL from the StorageModelToGraph row whose
     * DEVICETYPEID and GRAPHID equal subquery results for that type and for the graph name.
     * Returns -1 when no row matches or on any error.
     */
    public static long getMinimumInterval(String deviceName,String graphName){
        long minInterval = -1;
        try {
            TopoAPI topoAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI");
            ManagedObject obj = topoAPI.getByName(deviceName);
            String deviceType = obj.getType();
            SelectQuery query = new SelectQueryImpl(new Table("StorageModelToGraph"));//No i18n
            query.addSelectColumn(new Column("StorageModelToGraph", "MININTERVAL"));//No i18n
            query.addSelectColumn(new Column("StorageModelToGraph", "DEVICETYPEID"));//No i18n
            query.addSelectColumn(new Column("StorageModelToGraph", "GRAPHID"));//No i18n
            SelectQuery subQuery = new SelectQueryImpl(new Table("DevicePackage"));//No i18n
            subQuery.addSelectColumn(new Column("DevicePackage", "DEVICETYPEID"));//No i18n
            subQuery.setCriteria(new Criteria(new Column("DevicePackage", "DEVICETYPE"), deviceType, QueryConstants.EQUAL));//No i18n
            DerivedColumn column = new DerivedColumn("DERIVEDCOLUMN", subQuery);//No i18n
            SelectQuery subQuery1 = new SelectQueryImpl(new Table("GRAPHDETAILS"));//No i18n
            subQuery1.addSelectColumn(new Column("GRAPHDETAILS", "GRAPHID"));//No i18n
            subQuery1.setCriteria(new Criteria(new Column("GRAPHDETAILS", "GRAPHNAME"), graphName, QueryConstants.EQUAL));//No i18n
            DerivedColumn column1 = new DerivedColumn("DERIVEDCOLUMN1", subQuery1);//No i18n
            Criteria deviceTypeID = new Criteria(new Column("StorageModelToGraph", "DEVICETYPEID"), column, QueryConstants.EQUAL);
            Criteria graphID = new Criteria(new Column("StorageModelToGraph", "GRAPHID"), column1, QueryConstants.EQUAL);
            Criteria finalCriteria = deviceTypeID.and(graphID);
            query.setCriteria(finalCriteria);
            DataObject db = DataAccess.get(query);
            if (db == null || db.isEmpty()) {
                return minInterval;
            }
            Row firstRow = db.getFirstRow("StorageModelToGraph");
            minInterval = (long) firstRow.get("MININTERVAL");//No i18n

        }catch(Exception e) {
            out.warning("Exception occured while fetching minimum polling time for a graph of the device " + deviceName + "Message is " + e.getMessage());
            out.throwing(e);

        }
        return minInterval;
    }
    /**
     * Records, once per parent device, how many DISK objects carry that device as PARENTKEY. All
     * UMDSTORAGEDATA rows are loaded first, disks are counted with GROUP BY PARENTKEY over the
     * given names, and a parent that already has a row with its type as NAME and its MO ID is
     * skipped. The moNames keys must be the names that disks hold as PARENTKEY, because each
     * result row is mapped back through them. Parents without disks produce no row.
     */
    public static void addIntoUMDStorageData(Map<String,OpManagerObject> moNames){
        Connection con = null;
        DataSet ds = null;
        try{
            SelectQuery umdTableQuery = new SelectQueryImpl(new Table("UMDSTORAGEDATA"));//No i18n
            umdTableQuery.addSelectColumn(new Column("UMDSTORAGEDATA", "*"));//No i18n
            DataObject umdObject = DataAccess.get(umdTableQuery);
            SelectQuery query = new SelectQueryImpl(new Table("ManagedObject"));//No i18n
            Column nameColumn = new Column("ManagedObject", "NAME").count();//No i18n
            nameColumn.setColumnAlias("DiskCount");
            query.addSelectColumn(nameColumn);
            Column parentKey = new Column("ManagedObject", "PARENTKEY");//No i18n
            query.addSelectColumn(parentKey);
            Criteria typeCrit = new Criteria(new Column("ManagedObject", "TYPE"), "DISK", QueryConstants.EQUAL);//No i18n
            typeCrit = typeCrit.and(new Criteria(parentKey, moNames.keySet().toArray(), QueryConstants.IN));
            query.setCriteria(typeCrit);
            List groupByColumns = new ArrayList();
            groupByColumns.add(parentKey);
            query.setGroupByClause(new GroupByClause(groupByColumns));
            RelationalAPI relApi = RelationalAPI.getInstance();
            con = relApi.getConnection();
            ds = relApi.executeQuery(query, con);
            long diskCount = -1L;
            while(ds.next()){
                diskCount = ds.getAsLong("DiskCount");//No i18n
                OpManagerObject obj = moNames.get(ds.getAsString("PARENTKEY"));//No i18n
                String templateName = obj.getType();
                Long moId = obj.getMoID();

                Criteria templateNameCriteria = new Criteria(new Column("UMDSTORAGEDATA", "NAME"), templateName, QueryConstants.EQUAL);//No i18n
                templateNameCriteria = templateNameCriteria.and(new Criteria(new Column("UMDSTORAGEDATA", "MOID"), moId, QueryConstants.EQUAL));//No i18n
                Iterator rows = umdObject.getRows("UMDSTORAGEDATA", templateNameCriteria);//No i18n
                if(rows!=null && rows.hasNext()) {
                    continue;
                }
                if(diskCount == -1L){
                    continue;
                }
                Row row = new Row("UMDSTORAGEDATA");
                row.set("NAME", templateName);
                row.set("COUNT", diskCount);
                row.set("MOID", moId);
                umdObject.addRow(row);
            }
            // A clone is written with DataAccess.update, and umdObject itself is the object sent
            // on under server role 2.
            DataAccess.update((DataObject)umdObject.clone());
            if(NmsUtil.getServerRole()==2){
                MonitorNotifier.sendData(umdObject,376,1, 1);
            }
        }catch (Exception e){
            out.warning("Exception occurred while dumping into UMDSTORAGEDATA , Message : "+e.getMessage());
            out.throwing(e);
        }finally {
            if(con != null){
                try{
                    con.close();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            if(ds != null){
                try{
                    ds.close();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @param deviceName
     * @param credentialsFromAPI
     * @return map not empty if there is any issue or credential association failure
     */
    public static Map testStorageDeviceConnection(String deviceName, Properties credentialsFromAPI) {
        // Looks up the device's template and its "provider" string, a '-'-separated list of
        // required credential types such as "SNMP-CLI". A missing or unknown credential name, or a
        // "none" SNMP choice where SNMP is required, returns an error at once. Otherwise the
        // connection is tested, credentials that pass are staged as association rows, and
        // protocols that fail are recorded in protocolMap. Only when nothing failed are the
        // device's old associations deleted and the new rows added. The result always carries
        // "result" with "message" or "error", plus "protocol" on failure.
        Map toRet = new HashMap();
        Map protocolMap = new HashMap();
        Map messageMap = new HashMap();
        List<Criteria> criteriaListToDelete = new ArrayList<>();

        // Default error, overwritten on failure and replaced by a fresh map on success.
        messageMap.put("error", NmsUtil.GetString("webclient.admin.pwd.association.failure"));
        try {
            OpManagerObject opmObj = APIUtil.getInstance().getMO(deviceName);
            String deviceTemplate = opmObj.getType();

            Hashtable deviceModels = SANSeedAPI.getInstance().getTemplateConfigurationProps();
            Map configInfoMap = (Map) deviceModels.get(deviceTemplate);
            String mandatoryCredentialListFromSanSeed = (String) configInfoMap.get("provider");

            // Marks each required type whose key is absent from credentialsFromAPI with "false" in
            // protocolMap; those marks later force the failure branch even when every test passes.
            String credName = checkPropertiesForValidCredentials(protocolMap, credentialsFromAPI, mandatoryCredentialListFromSanSeed); //map to append any issue
            String snmpCredentialName = credentialsFromAPI.getProperty("snmpCredentialName");

            FillCredentialDetails fcd = new FillCredentialDetails();

            // A true result from checkName is treated as the credential not existing, and the name
            // is put into the message in place of "[{0}]".
            if (credName == null || fcd.checkName(credName)) {
                messageMap.put("error", NmsUtil.GetString("webclient.api.adddevice.crednotexist").replace("[{0}]", " " + credName));
                toRet.put("result", messageMap);
                return toRet;
            }

            if (snmpCredentialName != null && !snmpCredentialName.equalsIgnoreCase("none") && fcd.checkName(snmpCredentialName)) {
                messageMap.put("error", NmsUtil.GetString("webclient.api.adddevice.crednotexist").replace("[{0}]", " " + snmpCredentialName));
                toRet.put("result", messageMap);
                return toRet;
            }

            // A required SNMP credential cannot be answered with "none".
            if(mandatoryCredentialListFromSanSeed.toLowerCase().contains("snmp") && snmpCredentialName != null && snmpCredentialName.equalsIgnoreCase("none")){
                messageMap.put("error", NmsUtil.GetString("opstor.inventory.snmp.credential.select"));
                toRet.put("result", messageMap);
                return toRet;
            }
            if (!toRet.isEmpty()) {
                return toRet;
            }

            // Builds the connection-test properties: credentialName for StorageAPI templates, cli
            // for CLI templates, and the SNMP credential under snmpv1 or snmpv3 depending on
            // whether its stored VERSION contains v1/v2.
            Properties props = new Properties();
            if (mandatoryCredentialListFromSanSeed.contains("StorageAPI")) {
                props.setProperty("credentialName", credName);
            }else if(mandatoryCredentialListFromSanSeed.contains("CLI")){
                props.setProperty("cli", credentialsFromAPI.getProperty("storageCliCredentialName"));
            }

            Row row = CredentialsUtil.getInstance().getOpStorCredentials("SNMP", snmpCredentialName);
            if (row != null) {
                String snmpVersion = ((String)row.get("VERSION")).toLowerCase();
                if (snmpVersion.contains("v1/v2")) {
                    props.setProperty("snmpv1", snmpCredentialName);
                } else {
                    props.setProperty("snmpv3", snmpCredentialName);
                }
            }

            DataObject dataObject = DataAccess.constructDataObject();
            SANDiscoveryUtil sanDiscUtil = new SANDiscoveryUtil();
            boolean testConnection = sanDiscUtil.testConnection(props, opmObj.getIpAddress(), mandatoryCredentialListFromSanSeed, deviceTemplate, credName);
            long mandatoryCredentialId = fcd.getCredentialID(credName);
            // A '-' marks a combined requirement. On success the SNMP credential and the CLI or
            // StorageAPI credential are both staged; on failure both types are marked failed,
            // since one test covers them together. A single requirement is staged or marked under
            // the provider string itself.
            if (mandatoryCredentialListFromSanSeed.contains("-")) {
                if (testConnection) {
                    long snmpCredentialId = fcd.getCredentialID(snmpCredentialName);
                    criteriaListToDelete.add(associateStorageCredentials(dataObject, opmObj.getMoID(), snmpCredentialId, "SNMP")); //snmp credential
                    if (mandatoryCredentialListFromSanSeed.contains("CLI")) {
                        criteriaListToDelete.add(associateStorageCredentials(dataObject, opmObj.getMoID(), mandatoryCredentialId, "CLI")); // mandatory cli credential
                    } else if (mandatoryCredentialListFromSanSeed.contains("StorageAPI")) {
                        criteriaListToDelete.add(associateStorageCredentials(dataObject, opmObj.getMoID(), mandatoryCredentialId, "StorageAPI")); // mandatory storage api credential
                    }

                } else {
                    protocolMap.put("SNMP",testConnection);
                    if (mandatoryCredentialListFromSanSeed.contains("CLI")) {
                        protocolMap.put("CLI", testConnection);
                    } else if (mandatoryCredentialListFromSanSeed.contains("StorageAPI")) {
                        protocolMap.put("StorageAPI", testConnection);
                    }
                }
            }else{
                if(testConnection){
                    criteriaListToDelete.add(associateStorageCredentials(dataObject, opmObj.getMoID(), mandatoryCredentialId, mandatoryCredentialListFromSanSeed));
                }else{
                    protocolMap.put(mandatoryCredentialListFromSanSeed, testConnection);
                }
            }


            // An SNMP credential that was supplied but not required, and not yet judged, is tested
            // on its own. On success it is staged and its settings are pushed onto the device and
            // its children, taken from the v1/v2 details when present and otherwise from the v3
            // details.
            if (snmpCredentialName != null && !snmpCredentialName.equalsIgnoreCase("none") && !protocolMap.containsKey("SNMP") && !mandatoryCredentialListFromSanSeed.contains("SNMP")) {

                CredentialTest snmpTest = new CredentialTest();
                boolean snmpTestConnection = Boolean.valueOf(snmpTest.checkSnmp(opmObj.getIpAddress(), snmpCredentialName));
                if (snmpTestConnection) {
                    long snmpCredentialId = fcd.getCredentialID(snmpCredentialName);
                    criteriaListToDelete.add(associateStorageCredentials(dataObject, opmObj.getMoID(), snmpCredentialId, "SNMP"));

                    DataObject snmpCredentialDO = CredentialsUtil.getInstance().getSnmpCredentialDO(snmpCredentialName);
                    Iterator credRows = snmpCredentialDO.getRows("SnmpCredentialDetails");
                    Properties moSnmpProps = new Properties();
                    if (credRows.hasNext()) {
                        Row credRow = (Row) credRows.next();
                        moSnmpProps.setProperty("community", credRow.getOriginalValue("READCOMMUNITY").toString());
                        moSnmpProps.setProperty("writeCommunity", credRow.getOriginalValue("WRITECOMMUNITY").toString());
                        moSnmpProps.setProperty("snmpport", credRow.getOriginalValue("PORT").toString());
                        moSnmpProps.setProperty("snmpTimeout", credRow.getOriginalValue("TIMEOUT").toString());
                        moSnmpProps.setProperty("snmpRetries", credRow.getOriginalValue("RETRIES").toString());
                        moSnmpProps.setProperty("version", credRow.getOriginalValue("VERSION").toString());
                        moSnmpProps.setProperty("isSNMP", "true");
                        BulkOperationsUtil.getInstance().updateSnmpPropForMOandChildElements(deviceName, moSnmpProps);
                    } else {
                        credRows = snmpCredentialDO.getRows("SNMPV3CREDENTIALDETAILS");
                        Row v3Row = (Row) credRows.next();
                        Properties newCredProps = new Properties();
                        newCredProps.put("NEWCREDPROPS", v3Row);
                        newCredProps.setProperty("username", v3Row.getOriginalValue("USERNAME").toString());
                        newCredProps.setProperty("contextname", v3Row.getOriginalValue("CONTEXTNAME").toString());
                        newCredProps.setProperty("port", v3Row.getOriginalValue("PORT").toString());
                        newCredProps.setProperty("timeout", v3Row.getOriginalValue("TIMEOUT").toString());
                        newCredProps.setProperty("retries", v3Row.getOriginalValue("RETRIES").toString());
                        newCredProps.setProperty("isSNMP", "true");
                        long credId = (long) snmpCredentialDO.getRow("SNMPV3CREDENTIALDETAILS").get("CREDENTIALID");
                        // For v3, when isItNewSnmpCredentialForDevice returns false the properties
                        // from getV3Props are applied; otherwise the property set built just above
                        // is used.
                        if (!CredentialsUtil.getInstance().isItNewSnmpCredentialForDevice(opmObj.getMoID(), credId)) {
                            newCredProps.put("NEWPROPS", SnmpV3CredentialManager.getInstance().getV3Props(v3Row));
                        }
                        SnmpV3CredentialManager.getInstance().updateMOandChildElements(opmObj.getMoID(), newCredProps.containsKey("NEWPROPS") ? (Properties) newCredProps.get("NEWPROPS") :newCredProps);
                    }
                    new FillCredentialDetails().doSNMPGlobalrelatedChanges(snmpCredentialId, opmObj.getMoID());
                } else {
                    out.fine("SNMP test connection failed for credential : " + snmpCredentialName);
                    protocolMap.put("SNMP", snmpTestConnection);
                }
            }

            if (!protocolMap.isEmpty()) {
                toRet.put("protocol",protocolMap);
            }

            if (toRet.isEmpty()) {
                // Each staged association came with a criteria matching every existing row of that
                // device in its table, so deleting those first leaves only the new rows after the
                // add.
                for(Criteria criteria:criteriaListToDelete){
                    DataAccess.delete(criteria);
                }

                messageMap = new HashMap();
                DataAccess.add(dataObject);
                messageMap.put("message", NmsUtil.GetString("webclient.fwa.credential.update.success"));
                toRet.put("result", messageMap);
            } else {
                messageMap.put("error", NmsUtil.GetString("webclient.testconnection.failed"));
                toRet.put("result", messageMap);
            }
        } catch (Exception e) {
            out.throwing(e);
            messageMap.put("error", NmsUtil.GetString("webclient.admin.pwd.association.failure"));
            toRet.put("result", messageMap);
        }
        return toRet;
    }


    /**
     * @param toRet            if credential association failure then associate failure reason
     * @param credentialsFromAPI
     * @param mandatoryCredentialListFromSanSeed
     * @return the first credential name found for the mandatory credentials
     */
    public static String checkPropertiesForValidCredentials(Map toRet, Properties credentialsFromAPI, String mandatoryCredentialListFromSanSeed) {
        // Splits the provider string on '-' and maps each type to its request key; types other
        // than the five known ones are ignored. A missing key puts the string "false" under the
        // type in toRet, and the first present key, in list order, supplies the returned name. For
        // "SNMP-CLI" with only storageCliCredentialName set, toRet gets SNMP=false and the CLI
        // name is returned; with neither key set, null is returned.
        String credentialName = null;
        for (String mandatoryCredential : mandatoryCredentialListFromSanSeed.split("-")) {

            String credentialKey = null;
            switch (mandatoryCredential) {
                case "SNMP":
                    credentialKey = "snmpCredentialName";
                    break;
                case "SMI":
                    credentialKey = "smiCredentialName";
                    break;
                case "CLI":
                    credentialKey = "storageCliCredentialName";
                    break;
                case "StorageAPI":
                    credentialKey = "storageApiCredentialName";
                    break;
                case "NetAppAPI":
                    credentialKey = "netappApiCredentialName";
                    break;
                default:
                    break;
            }

            if (credentialKey != null) {


                if (!credentialsFromAPI.containsKey(credentialKey)) {
                    toRet.put(mandatoryCredential, "false");
                } else {
                    if (credentialName == null) {
                        credentialName = String.valueOf(credentialsFromAPI.get(credentialKey));
                    }
                }
            }
        }
        return credentialName;
    }

    /**
     * Adds the device to credential association row to the data object.
     * @return the criteria matching the existing associations of the device
     */
    public static Criteria associateStorageCredentials(DataObject dataObject, long deviceId, long credentialId, String credentialType) throws Exception{
        // Looks up the association table for the credential type and stages one row linking
        // deviceId and credentialId in dataObject without writing it. It returns a criteria for
        // every row of that device in the table, so the caller can clear old associations first. A
        // type missing from the map gives a null table name.
        String tableName=(String) StorageAPIConstants.getCredentialTypeVsTableMap().get(credentialType);
        Criteria criteria = new Criteria(new Column(tableName, "MOID"), deviceId, QueryConstants.EQUAL);

        Row row=new Row(tableName);
        row.set("MOID", deviceId);
        row.set("CREDENTIALID", credentialId);
        dataObject.addRow(row);
        return criteria;
    }
    /**
     * Counts whole seconds only, and hours stay in the minute count, so 125000 ms reads "2 minutes
     * and 5 seconds." and 3725000 ms reads "62 minutes and 5 seconds.".
     */
    public static String getTotalTime(long totalTimeInMs){
        long minutes = (totalTimeInMs / 1000) / 60;
        long remainingSeconds = (totalTimeInMs / 1000) % 60;
        return minutes+" minutes and "+remainingSeconds+" seconds.";
    }


    /**
     * To get the StorageGraphs based on the specified DeviceTemplate.
     */
    public Map getStorageTemplateGraphs(Properties prop , String templatename){
        // Lists graphs without threshold data.
        return getStorageTemplateGraphs(prop, templatename, false);
    }


    /**
     * Resolves the template to a device type ID through DevicePackageHandler; an unknown template
     * yields an empty map. Otherwise one query inner-joins graph details, poll templates,
     * protocols, model mapping, storage graphs and monitor details, plus a left join to threshold
     * templates for monitor profiles. The result is grouped by monitor group name into lists of
     * graph maps. Errors are logged, and the map built so far is returned.
     */
    public Map getStorageTemplateGraphs(Properties prop , String templatename,boolean isMonitorProfile){
        Map toRet = new HashMap();
        try {
            DevicePackageHandler handler = DevicePackageHandler.getInstance();
            Map<String, Long> deviceTypeMap = handler.getDeviceTypeMap();
            long deviceTypeId = deviceTypeMap.getOrDefault(templatename, -1L);
            if (deviceTypeId != -1){

                SelectQuery query = new SelectQueryImpl( new Table("GRAPHDETAILS")); //No I18n
                query.addSelectColumn(new Column("GRAPHDETAILS", "*")); //No I18n
                query.addSelectColumn(new Column("POLLDATATEMPLATE", "*")); //No I18n
                query.addSelectColumn(new Column("StorageModelToGraph", "*")); //No I18n
                query.addSelectColumn(new Column("STORAGEGRAPHS", "*")); //No I18n
                query.addSelectColumn(new Column("MONITORDETAILS", "*")); //No I18n
                query.addSelectColumn(new Column("PROTOCOLDETAILS", "*")); //No I18n
                if(isMonitorProfile) query.addSelectColumn(new Column("THRESHOLDTEMPLATE", "*")); //No I18n
                Column graphId = new Column("StorageModelToGraph", "GRAPHID"); //No I18n
                Column gIdFrmGD = new Column("GRAPHDETAILS", "GRAPHID"); //No I18n
                Criteria gdToPdt = new Criteria(gIdFrmGD, new Column("POLLDATATEMPLATE", "GRAPHID"), QueryConstants.EQUAL); //No I18n
                Criteria gdToSmg = new Criteria(gIdFrmGD, graphId, QueryConstants.EQUAL); //No I18n
                Criteria gdToSg = new Criteria(gIdFrmGD, new Column("STORAGEGRAPHS", "GRAPHID"), QueryConstants.EQUAL); //No I18n
                Criteria gdToTt=null;
                if(isMonitorProfile) gdToTt = new Criteria(gIdFrmGD, new Column("THRESHOLDTEMPLATE", "GRAPHID"), QueryConstants.EQUAL); //No I18n
                Criteria sgToMd = new Criteria(new Column("STORAGEGRAPHS", "MONITORID"), new Column("MONITORDETAILS", "MONITORID"), QueryConstants.EQUAL); //No I18n
                Criteria pdtTopd = new Criteria(new Column("POLLDATATEMPLATE", "PROTOCOLID"), new Column("PROTOCOLDETAILS", "PROTOCOLID"), QueryConstants.EQUAL); //No I18n
                query.addJoin(new Join("GRAPHDETAILS", "POLLDATATEMPLATE", gdToPdt, Join.INNER_JOIN));  //No I18n
                query.addJoin(new Join("POLLDATATEMPLATE", "PROTOCOLDETAILS", pdtTopd, Join.INNER_JOIN)); //No I18n
                query.addJoin(new Join("GRAPHDETAILS", "StorageModelToGraph", gdToSmg, Join.INNER_JOIN)); //No I18n
                query.addJoin(new Join("GRAPHDETAILS", "STORAGEGRAPHS", gdToSg, Join.INNER_JOIN)); //No I18n
                query.addJoin(new Join("STORAGEGRAPHS", "MONITORDETAILS", sgToMd, Join.INNER_JOIN)); //No I18n
                if(isMonitorProfile) query.addJoin(new Join("GRAPHDETAILS", "THRESHOLDTEMPLATE", gdToTt, Join.LEFT_JOIN));
                Criteria finalCriteria = new Criteria(new Column("StorageModelToGraph", "DEVICETYPEID"),deviceTypeId, QueryConstants.EQUAL ); //No I18n
                query.setCriteria(finalCriteria);
                DataObject dataObject = DataAccess.get(query);
                if (dataObject != null && !dataObject.isEmpty()) {


                    // Related rows are reached through getRow with the parent row, walking from
                    // graph to storage graph to monitor, and from graph to poll template to
                    // protocol.
                    Iterator<Row> iter = dataObject.getRows("GRAPHDETAILS");
                    while (iter.hasNext()) {
                        Row gdRow = iter.next();
                        Row sgRow = dataObject.getRow("STORAGEGRAPHS", gdRow);
                        Row mdRow = dataObject.getRow("MONITORDETAILS", sgRow);
                        Row pdtRow = dataObject.getRow("POLLDATATEMPLATE", gdRow);
                        Row pdRow = dataObject.getRow("PROTOCOLDETAILS", pdtRow);

                        String monitorGroup = (String) mdRow.get("NAME");
                        long monitorId = (long) mdRow.get("MONITORID");
                        // getOrDefault returns a fresh list for a new group, so the put below is
                        // the step that stores it.
                        List monitorList = (List) toRet.getOrDefault(monitorGroup, new ArrayList());
                        long graphid = (Long) gdRow.get("GRAPHID");

                        Map graphMap = new HashMap();
                        graphMap.put("DISPLAYNAME", (String) gdRow.get("DISPLAYNAME"));
                        graphMap.put("Description", (String) gdRow.get("DESCRIPTION"));
                        graphMap.put("GRAPHID", graphid);
                        graphMap.put("Protocol", (String) pdRow.get("PROTOCOLNAME"));
                        if(isMonitorProfile){
                            // Monitor profiles report TIMEINTERVAL divided by 60, so 300 becomes
                            // 5, while other callers get the raw value. thresholdEnabled takes the
                            // text of the threshold row's PROTOCOLNAME column, or "false" when the
                            // left join found no row.
                            graphMap.put("interval", (Long) pdtRow.get("TIMEINTERVAL") / 60);
                            graphMap.put("oid", (String) pdtRow.get("oid"));
                            Row thresholdTempRow = dataObject.getRow("THRESHOLDTEMPLATE", gdRow);
                            if(thresholdTempRow!=null){
                                graphMap.put("thresholdEnabled", thresholdTempRow.get("PROTOCOLNAME").toString());
                            }else{
                                graphMap.put("thresholdEnabled", "false");
                            }
                        }else{
                            graphMap.put("interval", (long) pdtRow.get("TIMEINTERVAL"));
                        }
                        // Graphs whose monitor ID is 78 are flagged as custom. isSelected needs
                        // Long keys in prop, because graphid is boxed to Long for containsKey.
                        graphMap.put("isCustomGraph", monitorId == 78L ? "true" : "false");
                        graphMap.put("isSelected", prop.containsKey(graphid) + "");
                        graphMap.put("name", (String) gdRow.get("GRAPHNAME"));
                        monitorList.add(graphMap);
                        toRet.put(monitorGroup, monitorList);
                    }
                }
            }
        }catch(Exception ex) {
            out.throwing(ex);
        }

        return toRet;
    }

    /**
     * Check && delete the stale storage info from DB.
     * - Check && update Disk parentKey if it is null
     * - Delete the disk info if it is unable to associated with Raid
     * - Check && delete stale SAN Managed Object from mo, san mo, and managed obj Id
     * @param opmObject
     */
    public static void checkAndDeleteStorageDeviceInfo(OpManagerObject opmObject) {
        // Runs only for storage devices, but the work covers every disk and SAN entry in the
        // database, not just this device. The disk-to-RAID map is built first because the
        // parent-key repair needs it, and stale entries are removed last.
        if(isStorageDevice(opmObject)) {
            Map<Long,Long> diskMoidvsRaidMoidMap = getDiskVsRAIDMap();
            updateNullParentKeyDisk(diskMoidvsRaidMoidMap);
            deleteStorageStaleInfo();
        }
    }

    /**
     * Maps each SANDiskDrive DISK_ID to its PARENT_ID. A repeated DISK_ID keeps the last row read,
     * and an error leaves the map empty or partly filled.
     */
    public static Map<Long,Long> getDiskVsRAIDMap() {
        Map<Long,Long> toRet = new HashMap<>();
        try{
            SelectQuery sq = new SelectQueryImpl(new Table("SANDiskDrive"));//No I18N
            sq.addSelectColumn(new Column("SANDiskDrive","PARENT_ID"));//No I18N
            sq.addSelectColumn(new Column("SANDiskDrive","DISK_ID"));//No I18N
            DataObject dataObj = DataAccess.get(sq);
            if(dataObj!=null && !dataObj.isEmpty()){
                Iterator<Row> iter = dataObj.getRows("SANDiskDrive");//No I18N
                while(iter.hasNext()) {
                    Row diskRow = iter.next();
                    toRet.put((Long)diskRow.get("DISK_ID"),(Long)diskRow.get("PARENT_ID"));//No I18N
                }
            }
        }catch(Exception ex) {
            out.throwing(ex);
        }
        return toRet;
    }


    /**
     * Touches only DISK objects whose PARENTKEY is null, blank or the text "null". Each one is
     * re-parented to the name of its RAID from the map when DeviceCacheHandler knows that RAID,
     * and is deleted otherwise. A null map does nothing. Deletion runs before the updates, and
     * each update is caught separately, so one failure does not stop the others.
     */
    public static void updateNullParentKeyDisk(Map<Long, Long> diskMoidvsRaidMoidMap) {
        if(diskMoidvsRaidMoidMap!=null){
            List<Long> toDeleteMoid = new ArrayList<>();
            Map<String,List<Long>> updateKeyMap = new HashMap<>();
            try{
                SelectQuery sq = new SelectQueryImpl(new Table("ManagedObject"));//No I18N
                sq.addSelectColumn(new Column("ManagedObject","NAME"));//No I18N
                sq.addSelectColumn(new Column("ManagedObject","OWNERNAME"));//No I18N
                sq.addSelectColumn(new Column("ManagedObject","PARENTKEY"));//No I18N
                sq.addSelectColumn(new Column("ManagedObject","TYPE"));//No I18N
                sq.addSelectColumn(new Column("ManagedObject","MOID"));//No I18N
                sq.setCriteria(new Criteria(new Column("ManagedObject","TYPE"),"DISK",QueryConstants.EQUAL));//No I18N
                DataObject dataObj = DataAccess.get(sq);
                if(dataObj!=null && !dataObj.isEmpty()){

                    Iterator<Row> iter = dataObj.getRows("ManagedObject");//No I18N
                    while(iter.hasNext()) {
                        Row row = iter.next();
                        Object parentKey = row.get("PARENTKEY");//No I18N
                        if(parentKey==null || parentKey.toString().trim().isEmpty() || "null".equalsIgnoreCase(parentKey.toString())){
                            long diskMoid = (long) row.get("MOID");
                            if(diskMoidvsRaidMoidMap.containsKey(diskMoid)) {
                                long raidMoid = diskMoidvsRaidMoidMap.get(diskMoid);
                                DeviceCache dc = DeviceCacheHandler.getInstance().getDevice(raidMoid);
                                if(dc!=null){
                                    List<Long> moidList = updateKeyMap.getOrDefault(dc.getName(), new ArrayList<Long>());
                                    moidList.add(diskMoid);
                                    updateKeyMap.put(dc.getName(), moidList);
                                    continue;
                                }
                            }
                            toDeleteMoid.add(diskMoid);
                        }
                    }
                }
            }catch (Exception ex) {
                out.throwing(ex);
            }
            //Delete the disk info from DB because unable to add parentKey
            try{
                deleteStaleFromMOIDandSANMO(toDeleteMoid.toArray(new Long[toDeleteMoid.size()]));
            }catch (Exception ex){
                out.throwing(ex);
            }
            //Update the disk parentKey accordingly
            for(String moName: updateKeyMap.keySet()){
                try {
                    List<Long> moidList = updateKeyMap.get(moName);
                    // One UpdateQuery per RAID name covers all of its disks: disks 11 and 12 under
                    // "r1" become a single update that sets PARENTKEY to "r1" where MOID IN (11,
                    // 12).
                    UpdateQuery upq = new UpdateQueryImpl("ManagedObject");//No I18N
                    upq.setUpdateColumn("PARENTKEY",moName);//No I18N
                    Criteria criteria = new Criteria(new Column("ManagedObject","MOID"),moidList,QueryConstants.IN);//No I18N
                    upq.setCriteria(criteria);
                    DataAccess.update(upq);
                    // Under server role 2, the same query is sent on after the local update.
                    if(NmsUtil.getServerRole() == 2){
                        MonitorNotifier.sendUpdateQuery(upq,376, 1);
                    }
                }catch(Exception ex){
                    out.throwing(ex);
                }
            }
        }
    }

    /**
     * Finds SanManagedObject rows whose NAME no longer appears in ManagedObject, using a NOT IN
     * subquery, and passes their DEVICE_IDs to deleteFromManagedobjectID. Errors are logged.
     */
    public static void deleteStorageStaleInfo() {
        try{
            SelectQuery subQuery = new SelectQueryImpl(new Table("ManagedObject"));//No I18N
            subQuery.addSelectColumn(new Column("ManagedObject","NAME"));//No I18N
            DerivedColumn column = new DerivedColumn("NAME", subQuery);//No I18N
            SelectQuery sq = new SelectQueryImpl(new Table("SanManagedObject"));//No I18N
            sq.addSelectColumn(new Column("SanManagedObject","*"));//No I18N
            Criteria staleCriteria = new Criteria(new Column("SanManagedObject","NAME"),column,QueryConstants.NOT_IN);//No I18N
            sq.setCriteria(staleCriteria);
            DataObject dataObj = DataAccess.get(sq);
            if(dataObj!=null && !dataObj.isEmpty()){
                Iterator<Row> iter = dataObj.getRows("SanManagedObject");//No I18N
                List<Long> toDelete = new ArrayList<>();
                while(iter.hasNext()) {
                    Row sanRow = iter.next();
                    toDelete.add((Long)sanRow.get("DEVICE_ID"));//No I18N
                }
                deleteFromManagedobjectID(toDelete.toArray(new Long[toDelete.size()]));
            }
        }catch (Exception ex){
            out.throwing(ex);
        }
    }

    /**
     * Removes MANAGEDOBJECTID rows before ManagedObject rows. Each helper catches its own errors,
     * so the second still runs when the first fails.
     */
    public static void deleteStaleFromMOIDandSANMO(Long[] moid) {
        //from both ManagedObjectID and ManagedObject
        deleteFromManagedobjectID(moid);
        deleteFromManagedobject(moid);
    }
    /**
     * Deletes every MANAGEDOBJECTID row whose MOID is in the array and, under server role 2, sends
     * the same criteria on.
     */
    public static void deleteFromManagedobjectID(Long[] moid) {
        try{
            Criteria criteria = new Criteria(new Column("MANAGEDOBJECTID","MOID"), moid, QueryConstants.IN);//No I18N
            DataAccess.delete("MANAGEDOBJECTID",criteria);//No I18N
            if(NmsUtil.getServerRole() == 2){
                MonitorNotifier.sendDeleteCriteria(criteria,376);
            }
        }catch(Exception ex) {
            out.throwing(ex);
        }
    }
    /**
     * Follows the same pattern for ManagedObject rows.
     */
    public static void deleteFromManagedobject(Long[] moid) {
        try{
            Criteria criteria = new Criteria(new Column("ManagedObject","MOID"), moid, QueryConstants.IN);//No I18N
            DataAccess.delete("ManagedObject",criteria);//No I18N
            if(NmsUtil.getServerRole() == 2){
                MonitorNotifier.sendDeleteCriteria(criteria,376);
            }
        }catch(Exception ex) {
            out.throwing(ex);
        }
    }

    /**
     * Clears stale SAN entries first, then sets MANAGED to the given state and STATE to 7 on the
     * ManagedObject row with exactly this NAME, sending the update on under server role 2.
     */
    public static void setManageStorageDisks(String moName, boolean managedState) {
        deleteStorageStaleInfo();
        try{
            UpdateQuery raidUpdate = new UpdateQueryImpl("ManagedObject");
            raidUpdate.setUpdateColumn("MANAGED", managedState);
            raidUpdate.setUpdateColumn("STATE", 7);
            Criteria raidCrit = new Criteria(new Column("ManagedObject", "NAME"),moName, QueryConstants.EQUAL);
            raidUpdate.setCriteria(raidCrit);

            DataAccess.update(raidUpdate);
            if(NmsUtil.getServerRole()==2){
                MonitorNotifier.sendUpdateQuery(raidUpdate, 376, 1);
            }
        }catch(Exception ex){
            out.throwing(ex);
        }

    }

    /**
     * Returns all StorageAdditionalProps rows for the MO ID, or null after logging an error.
     */
    public static DataObject getStorageAdditionalProps(long moid){
        try{
            SelectQuery sq = new SelectQueryImpl(new Table("StorageAdditionalProps"));
            sq.addSelectColumn(new Column("StorageAdditionalProps","*"));
            sq.setCriteria(new Criteria(new Column("StorageAdditionalProps","MOID"),moid, QueryConstants.EQUAL));
            return DataAccess.get(sq);
        }catch (Exception ex) {
            out.throwing(ex);
        }
        return null;
    }
    /**
     * Runs the given command and returns its output lines joined by the delimiter.
     */
    public static String getProcessResponse( String cmd) {
        // Joins output lines with a single space.
        return getProcessResponse( cmd, " ");
    }
    /**
     * Splits on runs of whitespace after trimming, so "cmd  -x" becomes ["cmd", "-x"]; an argument
     * that contains spaces cannot be passed this way.
     */
    public static String getProcessResponse(String cmd, String delim) {
        String[] arr = cmd.trim().split("\\s+");
        return getProcessResponse(Arrays.asList(arr),delim);
    }
    public static String getProcessResponse(List<String> cmdList) {
        // Joins output lines with a single space.
        return getProcessResponse(cmdList," ");
    }
    /**
     * Starts the command directly through ProcessBuilder, without a shell, and reads standard
     * output to its end, appending delim after every line, so lines "a" and "b" with " " give "a b
     * ". Standard error is not read, and the process is destroyed in finally once reading stops. A
     * start or read failure is logged and returns null.
     */
    public static String getProcessResponse(List<String> cmdList,String delim) {
        Process p = null;
        BufferedReader reader = null;
        ProcessBuilder pb = new ProcessBuilder(cmdList);
        String line="";
        try {
            p = pb.start();
            reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String output = "";
            while ( (line = reader.readLine()) != null) {
                output += line+delim;
            }
            return output;
        } catch (Exception e){
            out.throwing(e);
        } finally {
            if(p!=null) {
                p.destroy();
            }
            try {
                if(reader!=null) {
                    reader.close();
                }
            }catch (Exception e){
                out.throwing(e);
            }
        }

        return null;
    }


}
