/*
 * Maps battery state codes 0 to 3 to fixed text descriptions.
 */
package io.mega.megablelib.enums;

public enum  MegaBleBattery {

    normal(0x0, "normal"),
    charging(0x1, "charging"),
    full(0x2, "full"),
    lowPower(0x3, "lowPower");

    public int value;
    public String description;

    MegaBleBattery(int value, String desc) {
        this.value = value;
        this.description = desc;
    }

    public static String getDescription(int value) {
        // Scans the four constants in order; a code with no match, such as 4, gives null.
        for (MegaBleBattery item : values()) {
            if (item.value == value) {
                return item.description;
            }
        }
        return null;
    }
}
