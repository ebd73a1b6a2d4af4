package com.evrelix.eblockwatch.classes;

/**
 * The Facebook profile that FacebookIntegration hands out from getInfo().
 */
public class FacebookUserInformation {
}
