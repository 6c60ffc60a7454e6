package com.selmeno.lingoscroll.model;

import com.parse.ParseClassName;
import com.parse.ParseObject;

/**
 * One installation of the app; its objectId is the deviceId that sent messages carry.
 */
@ParseClassName("Device")
public class Device extends ParseObject {
}
