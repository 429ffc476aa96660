/*
 * Verification state for one person: name, personcard, desc and an int status, plus four static
 * int codes from 0 to 3 named for verification outcomes.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

import java.io.Serializable;

public class AuthStatus implements Serializable {
    public String name;
    public String personcard;

    public static int verify_fail = 3;

    public static int verify_checking = 2;

    public static int verify_success = 1;

    public static int verify_to_verify = 0;
    public String desc;
    public int status;
}
