package com.evrelix.eblockwatch.ServiceAccess;

/**
 * The service actions.
 */
public enum ServiceCalls {
	/**
	 * Passed back to the delegate so one handler can tell which call a reply belongs to.
	 */
	LogOn,
	UpdateUserInfo, getUserSupportMembers ;


}
