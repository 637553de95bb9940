package com.dramevik.truck.util;

/**
 * The backend's address: this machine unless the system property driver.base.url names another.
 */
public class UrlConstant {

	/**
	 * Not final, so tests can point it at their own server.
	 */
	public static String BASE_URL = System.getProperty("driver.base.url", "http://127.0.0.1:8080");
}
