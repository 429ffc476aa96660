/*
 * Field-less event type; subscribers act on its class alone.
 */
package com.belvalin.hs.healthcloudcp.patient.entity.event;

public class StopScrollEvent {
}
