package co.braberen.platform.agent;

import co.braberen.platform.agent.configuration.AgentConfigurationProperties;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.properties.EnableConfigurationProperties;

/**
 * Runs without a web server. agent.run() executes as a CommandLineRunner once the Spring context
 * has started.
 */
@Slf4j
@SpringBootApplication
@EnableConfigurationProperties(AgentConfigurationProperties.class)
public class ConsoleApplication implements CommandLineRunner {

    private final Agent agent;

    public ConsoleApplication(@NonNull Agent agent) {
        this.agent = agent;
    }

    public static void main(String[] args) {
        SpringApplication app = new SpringApplication(ConsoleApplication.class);
        app.setWebApplicationType(WebApplicationType.NONE);
        // Spring's own shutdown hook would close the context, and with it the HTTP resources, while
        // the agent's hook still unregisters the node: the agent's hook alone runs at exit.
        app.setRegisterShutdownHook(false);
        try {
            app.run(args);
        } catch (RuntimeException ex) {
            // A failed start ends the process; the agent's hook unregisters a node it registered.
            System.exit(1);
        }
    }

    @Override
    public void run(String... args) {
        try {
            agent.run();
        } catch (Exception ex) {
            log.error("Unable to run agent!", ex);
            // Rethrown after logging so that application startup fails instead of carrying on with
            // an agent that is not running.
            throw ex;
        }
    }

}
