/*
 * Spring Boot entry point; component scanning starts at com.ai.bss and covers every package
 * beneath it.
 */
package com.ai.bss;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class BusinessFileApplication {

    public static void main(String[] args) {
        SpringApplication.run(BusinessFileApplication.class, args);
    }
}
