package com.me.opstor.utils;

public class FcFaUtil {

    // FC-MGMT-MIB connUnitSensorType, from 1
    private static final String[] SENSOR_TYPES = {"unknown", "other", "battery", "fan", "power-supply", "transmitter", "enclosure", "board", "receiver"};

    /**
     * @param sensorType the connUnitSensorType value of a sensor
     * @return the name of the type; "" for null or a value that is no type
     */
    public static String getSensorType(String sensorType) {
        if (sensorType != null && sensorType.trim().matches("[1-9]")) {
            return SENSOR_TYPES[Integer.parseInt(sensorType.trim()) - 1];
        }
        return "";
    }
}
