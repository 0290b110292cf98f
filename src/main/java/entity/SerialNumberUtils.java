/*
 * Maps a serial number to a device-type code taken from its characters at indices 20 to 23.
 */
package entity;

public class SerialNumberUtils {
    public static final String PHONE = "0001", COMPUTER = "0002", MATRIX = "0003", SENSOR = "0004", CAMERA = "0005", GATEWAY = "0006";
    private static final String UNKNOWN = "unknown";

    /**
     * @param serialNumber 序列号
     * @return 序列号信息
     */
    public static String getType(String serialNumber) {
        if (serialNumber == null) {
            return "";
        }

        // A null string, or one shorter than 25 characters, gives an empty string. For a
        // 25-character number whose characters 20 to 23 are 0005, the result is CAMERA.
        if (serialNumber.length() >= 25) {
            String typeTmp = serialNumber.substring(20, 24);

            // Each case returns the constant equal to its own label, and any other four characters
            // give unknown.
            switch (typeTmp) {
                case "0001": {
                    return PHONE;
                }
                case "0002": {
                    return COMPUTER;
                }
                case "0003": {
                    return MATRIX;
                }
                case "0004": {
                    return SENSOR;
                }
                case "0005": {
                    return CAMERA;
                }
                case "0006": {
                    return GATEWAY;
                }
                default: {
                    return UNKNOWN;
                }
            }
        } else {
            return "";
        }
    }

}
