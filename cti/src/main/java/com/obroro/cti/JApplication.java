/*
 * Starts the Spring Boot application, which scans this package and its subpackages for components.
 */
package com.obroro.cti;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class JApplication {

	public static void main(String[] args) {
		SpringApplication.run(JApplication.class, args);
	}
}
