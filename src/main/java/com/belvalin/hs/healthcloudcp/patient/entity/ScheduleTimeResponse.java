/*
 * Serializable type with no fields or methods.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

import java.io.Serializable;

public class ScheduleTimeResponse implements Serializable {
}
