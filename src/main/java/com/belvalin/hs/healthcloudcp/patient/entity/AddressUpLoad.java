/*
 * Wraps a single User.Address so it can be sent as the value of the customerAddressDto field.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

public class AddressUpLoad {

    public User.Address customerAddressDto;
}
