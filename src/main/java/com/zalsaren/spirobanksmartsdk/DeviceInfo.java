package com.zalsaren.spirobanksmartsdk;

/**
 * DevvceInfo:<br>
 * represents the basic signature of a device that includes the address, the Name, the
 * protocol and the serial number of the device.
 */
public class DeviceInfo
{
    private String _address;
    private String _name;
    private String _protocol;
    private String _serialNumber;
    private String _advertisementDataName;

    /**
     * DevvceInfo:<br>
     * derives the name, protocol and serial number of a device from its advertisement data name.
     *
     * @param address               the address that is used to connect to the device
     * @param advertisementDataName the advertisement data name of the device
     */
    protected DeviceInfo(String address, String advertisementDataName)
    {
        _advertisementDataName = advertisementDataName;

        // Each prefix maps to a display name and protocol, and at most one prefix matches. "[*]"
        // matches a literal asterisk. An unrecognised name leaves address, name, protocol and
        // serial number null.
        if(advertisementDataName.matches("SM-001.*"))
        {
            _address = address;
            _name = "Spirobank Smart";
            _protocol = "1";
            // The serial number is everything after the 7th character, so "SM-005-12345" gives
            // "12345". A name of only 6 characters throws StringIndexOutOfBoundsException.
            _serialNumber = advertisementDataName.substring(7);
        }
        if(advertisementDataName.matches("SM-002.*"))
        {
            _address = address;
            _name = "Spirobank Smart";
            _protocol = "2";
            _serialNumber = advertisementDataName.substring(7);
        }
        if(advertisementDataName.matches("SM-005.*"))
        {
            _address = address;
            _name = "Spirobank Smart";
            _protocol = "5";
            _serialNumber = advertisementDataName.substring(7);
        }

        if(advertisementDataName.matches("SM[*]005.*"))
        {
            _address = address;
            _name = "Spirobank*Smart";
            _protocol = "5";
            _serialNumber = advertisementDataName.substring(7);
        }

        if(advertisementDataName.matches("SO-004.*"))
        {
            _address = address;
            _name = "Smartone";
            _protocol = "4";
            _serialNumber = advertisementDataName.substring(7);
        }

        if(advertisementDataName.matches("SO[*]004.*"))
        {
            _address = address;
            _name = "Smartone*";
            _protocol = "4";
            _serialNumber = advertisementDataName.substring(7);
        }

        if(advertisementDataName.matches("SC-004.*"))
        {
            _address = address;
            _name = "cSpirometer";
            _protocol = "4";
            _serialNumber = advertisementDataName.substring(7);
        }
        if(advertisementDataName.matches("SX-006.*"))
        {
            _address = address;
            _name = "SmartoneOXI";
            _protocol = "6";
            _serialNumber = advertisementDataName.substring(7);
        }
        if(advertisementDataName.matches("SE-007.*"))
        {
            _address = address;
            _name = "Spirobank Smart OXI";
            _protocol = "7";
            _serialNumber = advertisementDataName.substring(7);
        }
    }


    /**
     * Takes all fields as given; the advertisement name is neither parsed nor checked against the
     * known prefixes.
     */
    public DeviceInfo(String address, String Name, String Protocol, String SerialNumber, String advertiseMentDataName)
    {
        _address = address;
        _name = Name;
        _protocol = Protocol;
        _serialNumber = SerialNumber;
        _advertisementDataName = advertiseMentDataName;
    }



    /**
     * Get the device´s Advertisement data name.
     *
     * @return the device´s Advertisement data name
     */
    public String getAdvertisementDataName()
    {
        return _advertisementDataName;
    }
    
    /**
     * Get the device´s address.
     *
     * @return the devices address.
     */
    public String getAddress()
    {
        return _address;
    }

    /**
     * Get the device´s name.
     *
     * @return the devices name.
     */
    public String getName()
    {
        return _name;
    }

    /**
     * Get the device´s protocol.
     *
     * @return the devices protocol.
     */
    public String getProtocol()
    {
        return _protocol;
    }

    /**
     * Get the device´s serial number.
     *
     * @return the device´s serial number.
     */
    public String getSerialNumber()
    {
        return _serialNumber;
    }

    /**
     * Get the device´s string representation name + serial number.
     *
     * @return the device’s string representation name + serial number
     */
    @Override
    public String toString()
    {
        return _name + " " + _serialNumber;
    }


    /**
     * To compare a devivce´s instance with another instance of a devive, this functon can be used to
     * perform the comparison.
     *
     * @return true if both objects have the same address.
     */
    @Override
    public boolean equals(Object otherObject)
    {
        if (otherObject == null || !(otherObject instanceof DeviceInfo))
        {
            return false;
        }

        // Equality depends only on the address; an unrecognised name leaves it null.
        return _address == null ? ((DeviceInfo)otherObject)._address == null : _address.equals(((DeviceInfo)otherObject)._address);
    }

    @Override
    public int hashCode()
    {
        // From the address, as equals, so equal devices hash alike.
        return _address == null ? 0 : _address.hashCode();
    }
}
