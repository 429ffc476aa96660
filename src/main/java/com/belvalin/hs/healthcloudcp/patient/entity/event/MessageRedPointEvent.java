/*
 * Marker event with no fields; receivers react to its type.
 */
package com.belvalin.hs.healthcloudcp.patient.entity.event;

public class MessageRedPointEvent {
}
