/*
 * Fallback connection values that JConfigurationManager puts into Properties and writes to
 * CTI_PATH when no file exists there; ports are strings so that Properties can store them.
 */
package com.obroro.cti.configuration;

public class JDefaultConfiguration {
	public static final String CTI_PATH = "/opt/examplecorp/flux/cti/cti.conf";
	public static final String HOST = "127.0.0.1";
	public static final String AMI_PORT = "5038";
	public static final String ARI_PORT = "8088";
	public static final String PUSH_PORT = "9018";
	public static final String AMI_USER = "cti";
	public static final String AMI_PASS = "AMI_PASSWORD_PLACEHOLDER";
	public static final String ARI_USER = "admin";
	public static final String ARI_PASS = "ARI_PASSWORD_PLACEHOLDER";
}
