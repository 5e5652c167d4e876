package app.mirror;

import java.io.Serializable;

/**
 * Serializable, so every field type must stay serializable. With no serialVersionUID declared,
 * changing the fields changes the default one.
 */
public class DeviceInfo implements Serializable {

    public String  address;
    public String  deviceName;
    public boolean requirePinCode;

    public DeviceInfo( String address, String deviceName, boolean requirePinCode ) {

        this.address        = address;
        this.deviceName     = deviceName;
        this.requirePinCode = requirePinCode;

    }

    @Override
    public String toString() {
        return deviceName + "@" + address + ", RequirePinCode:" + requirePinCode;
    }

}
