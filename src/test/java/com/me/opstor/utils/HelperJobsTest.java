package com.me.opstor.utils;

import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import javax.wbem.cim.CIMInstance;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class HelperJobsTest {

    private final SANUtil sanUtil = new SANUtil();

    @Test
    public void formatTime() {
        // Calendar months start at 0, so 11 is December. Hours use the 24-hour clock.
        assertEquals("Dec 10, 2026 15:04:05", SANUtil.formatTime(new GregorianCalendar(2026, 11, 10, 15, 4, 5).getTime()));
    }

    @Test
    public void getSeverityText() {
        assertEquals("Critical", SANUtil.getSeverityText(1));
        assertEquals("Any", SANUtil.getSeverityText(7));
        // 1 to 7 have a name. 8 falls back to "Not Available".
        assertEquals("Not Available", SANUtil.getSeverityText(8));
    }

    @Test
    public void convertsUnits() throws Exception {
        assertEquals(2.4, SANUtil.convertMHzToGHz("2400"), 0);
        // Text that is not a number gives 0 instead of throwing.
        assertEquals(0, SANUtil.convertMHzToGHz("fast"), 0);
        // 2TB gives 2 × 1024 = 2048.0 and 512 MB gives 512 / 1024 = 0.5. A GB value comes back as
        // given, in any case and with or without a space.
        assertEquals("2048.0", SANUtil.getSizeInGB("2TB"));
        assertEquals("0.5", SANUtil.getSizeInGB("512 MB"));
        assertEquals("10", SANUtil.getSizeInGB("10gb"));
        // 5999 mW gives 5 W, truncated rather than rounded.
        assertEquals(5, sanUtil.milliwattstoWatts(5999));
        // 125000 ms is 2 minutes and 5 seconds.
        assertEquals("2 minutes and 5 seconds.", SANUtil.getTotalTime(125000));
        // Two decimals unless the value is whole. Large values are written without an exponent.
        assertEquals("2.50", SANUtil.formatValue(2.5));
        assertEquals("3", SANUtil.formatValue(3.0));
        assertEquals("3000000000", SANUtil.formatValue(3e9));
    }

    @Test
    public void convertToBigIntReadsHex() {
        // The 0x prefix is optional and digits match in any case. Invalid hex gives "-1".
        assertEquals("26", SANUtil.convertToBigInt("0x1A"));
        assertEquals("26", SANUtil.convertToBigInt("1a"));
        assertEquals("-1", SANUtil.convertToBigInt("1z"));
        assertEquals("-1", SANUtil.convertToBigInt("none"));
    }

    @Test
    public void getStringValueFromArrayAndSanitizeString() {
        // A blank string, a null and an index past the end all give the default instead of
        // throwing.
        String[] values = {"a", " ", null};
        assertEquals("a", SANUtil.getStringValueFromArray(values, 0));
        assertEquals("Not Available", SANUtil.getStringValueFromArray(values, 2));
        assertEquals("Not Available", SANUtil.getStringValueFromArray(values, 5));
        assertEquals("none", SANUtil.getStringValueFromArray(values, 1, "none"));
        assertEquals("Not Available", SANUtil.sanitizeString(" "));
        assertEquals("v", SANUtil.sanitizeString("v"));
    }

    @Test
    public void convertToMoName() {
        // 150 characters come back as 100, keeping the first and the last one.
        assertEquals("b" + "a".repeat(98) + "c", SANUtil.checkAndTrimMOName("b" + "a".repeat(148) + "c"));

        NmsUtil.serverRole = 0;
        // Lower-cased with spaces removed, and the IP is appended only once.
        assertEquals("myarray.127.0.0.1", SANUtil.convertToMoName("My Array", "127.0.0.1"));
        assertEquals("myarray.127.0.0.1", SANUtil.convertToMoName("My Array.127.0.0.1", "127.0.0.1"));
        NmsUtil.serverRole = 2;
        NmsUtil.batchStartID = 5;
        // With serverRole 2 the one-argument form appends batchStartID.
        assertEquals("myarray.5", SANUtil.convertToMoName("My Array"));
    }

    @Test
    public void synologyStatus() {
        assertEquals("Degrade", SANUtil.getSynologyRaidStatus("11"));
        assertEquals("Unknown", SANUtil.getSynologyRaidStatus("21"));
        assertEquals("Crashed", SANUtil.getSynologyDiskStatus("5"));
        assertEquals("Unknown", SANUtil.getSynologyDiskStatus("6"));
        assertEquals("Disconnected", SANUtil.getSynologyPowerSupplyStatus("3"));
        // Power supply uses "Not-Available", hyphenated, where RAID and disk use "Unknown".
        assertEquals("Not-Available", SANUtil.getSynologyPowerSupplyStatus("4"));
    }

    @Test
    public void storageMatchProps() {
        assertEquals("%", SANUtil.storageMatchProps().get("oid"));
    }

    @Test
    public void loadProperties() throws Exception {
        File file = File.createTempFile("sanutil", ".properties");
        file.deleteOnExit();
        Files.write(file.toPath(), "timeout=5\n".getBytes());
        assertEquals("5", SANUtil.loadProperties(file.getPath()).getProperty("timeout"));
        // A missing file gives null rather than an exception.
        assertNull(SANUtil.loadProperties(file.getPath() + ".missing"));
    }

    @Test
    public void readsTheConfFiles() throws Exception {
        assertEquals("STATSDATA", SANUtil.loadStatsDataTableList().getProperty("StatsData"));
        Map details = sanUtil.getSupportedModelsAndPrerequisites("DELL Compellent");
        assertEquals("DELL Compellent Storage Center", details.get("SupportedModels"));
        assertEquals(Arrays.asList("Credentials are tested when the device is added.", "SSH access to the Storage Center."), details.get("Prerequisites"));
        // A model not in the conf files gives null.
        assertNull(sanUtil.getSupportedModelsAndPrerequisites("Unknown"));
    }

    @Test
    public void getCIMPropertyValue() {
        CIMInstance instance = new CIMInstance();
        instance.setProperty("ElementName", "pool1");
        instance.setProperty("TotalManagedSpace", 1024L);
        assertEquals("pool1", sanUtil.getCIMPropertyValue(instance, "ElementName"));
        assertEquals("1024", sanUtil.getCIMPropertyValue(instance, "TotalManagedSpace"));
        // An absent property gives "Not Available". A Long comes back as its decimal text.
        assertEquals("Not Available", sanUtil.getCIMPropertyValue(instance, "Caption"));
    }

    @Test
    public void getProcessResponseJoinsTheOutputLines() {
        // Each output line is followed by the separator, including the last. The default separator
        // is a space. Needs printf on the path.
        assertEquals("a|b|", SANUtil.getProcessResponse("printf a\\nb", "|"));
        assertEquals("a b ", SANUtil.getProcessResponse("printf a\\nb"));
        List<String> command = Arrays.asList("printf", "a b\\nc");
        // The list form keeps "a b" as one argument, so "a b" stays on one line.
        assertEquals("a b,c,", SANUtil.getProcessResponse(command, ","));
    }
}
