/*
 * Boots the Spring application, whose component scan picks up the controller below and its
 * property-driven routes.
 */
package pe.gob.sellarel.sunatid.msapibioext;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class MsapibioextApplication {

	public static void main(String[] args) {
		SpringApplication.run(MsapibioextApplication.class, args);
	}

}
