/*
 * Stand-in for the platform's services: not the platform, an in-memory server for running and
 * testing the clients and the agent.
 */
package stubs.platform;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Stand-in for the platform's services, on the port of the {@code server.port} setting (8080 by
 * default). Each service has its controllers in a sub-package.
 */
@SpringBootApplication
public class PlatformStubApplication {

    public static void main(String[] args) {
        SpringApplication.run(PlatformStubApplication.class, args);
    }
}
