/*
 * Empty event class; its arrival is the only information it carries.
 */
package com.belvalin.hs.healthcloudcp.patient.entity.event;

public class ResetPasswordEvent {
}
