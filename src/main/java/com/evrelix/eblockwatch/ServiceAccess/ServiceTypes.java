package com.evrelix.eblockwatch.ServiceAccess;

/**
 * The service types available to the client.
 */
public enum ServiceTypes {
	PostService,

	GetService,
	
	ApiService
	
}
