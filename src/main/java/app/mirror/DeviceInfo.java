/*
 * Value object for a discovered device: its address, display name and whether connecting needs a
 * PIN, compared by address and name only so that a device found twice collapses into one entry.
 */
package app.mirror;

import java.io.Serializable;
import java.util.Objects;

public class DeviceInfo implements Serializable {

    public String  address;
    public String  deviceName;
    /**
     * Left out of equals and hashCode, so two entries that differ only in this flag count as the
     * same device.
     */
    public boolean requirePinCode;

    public DeviceInfo( String address, String deviceName, boolean requirePinCode ) {

        this.address        = address;
        this.deviceName     = deviceName;
        this.requirePinCode = requirePinCode;

    }

    /**
     * Shortcut for devices that need no PIN; the flag defaults to false.
     */
    public DeviceInfo( String address, String deviceName ) {
        this( address, deviceName, false );
    }

    /**
     * Equal on address and name, so a device found twice is listed once.
     */
    @Override
    public boolean equals( Object other ) {
        if( !( other instanceof DeviceInfo ) ) return false;
        DeviceInfo device = ( DeviceInfo ) other;
        return Objects.equals( address, device.address ) && Objects.equals( deviceName, device.deviceName );
    }

    @Override
    public int hashCode() {
        return Objects.hash( address, deviceName );
    }

    @Override
    public String toString() {
        return deviceName + "@" + address + ", RequirePinCode:" + requirePinCode;
    }

}
