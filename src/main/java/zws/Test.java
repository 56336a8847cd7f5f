/*
 * Registers repositories and license pools from the properties file named by the first argument,
 * then passes each non-blank line of standard input to run and prints what comes back. Keys that
 * start with "repository." add a repository named by the rest of the key. Keys that start with
 * "license-pool." add a pool whose value is its token count. Other keys are ignored.
 */
package zws;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

import zws.qx.Qx;
import zws.qx.QxContext;
import zws.qx.xml.QxXML;
import zws.repository.Repository;
import zws.repository.ilink3.license.IlinkTKLicensePoolSvc;
import zws.service.repository.RepositoryClient;
import zws.util.KeyValue;

public class Test {

	public static void main(String[] args) {

		new Test().runTest(args);
	}

	/**
	 * Reads the settings file named by args[0], then runs each line of standard input,
	 * QX-CLASS name=value ... &lt;xml...&gt;, and prints its answer, or why it can't be run.
	 */
	public void runTest(String[] args) {

		try {

			Properties settings = new Properties();

			try (Reader reader = new FileReader(args[0])) {
				settings.load(reader);
			}

			for (String key : settings.stringPropertyNames()) {

				String value = settings.getProperty(key);

				if (key.startsWith(REPOSITORY)) {
					RepositoryClient.getClient().add(new Repository(key.substring(REPOSITORY.length()), value));
				} else if (key.startsWith(LICENSE_POOL)) {
					// A non-numeric count, or a pool name already added, throws here, which skips
					// the rest of setup and all input.
					IlinkTKLicensePoolSvc.add(new KeyValue(key.substring(LICENSE_POOL.length()), value));
				}
			}

			BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

			for (String line = in.readLine(); null != line; line = in.readLine()) {
				if (!line.isBlank()) {
					System.out.println(run(line));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Object run(String line) {

		try {

			int xml = line.indexOf('<');

			if (xml < 0) {
				throw new IllegalArgumentException("no XML request in the line");
			}

			// words[0] is the Qx class name, and any later words are context pairs.
			String[] words = line.substring(0, xml).trim().split("\\s+");

			QxContext ctx = new QxContext();

			for (int i = 1; i < words.length; i++) {
				int equals = words[i].indexOf('=');
				// A word without '=' gives index -1, so substring throws and that exception
				// becomes the line's answer.
				ctx.set(words[i].substring(0, equals), words[i].substring(equals + 1));
			}

			// The class needs a no-argument constructor and must implement Qx, or the reflection
			// call or the cast throws.
			Qx qx = (Qx) Class.forName(words[0]).getDeclaredConstructor().newInstance();

			return qx.executeQx(ctx, new QxXML(line.substring(xml)));

		} catch (Exception e) {
			// Returning the exception lets the loop print its text and go on to the next line.
			return e;
		}
	}

	private static final String REPOSITORY = "repository.";

	private static final String LICENSE_POOL = "license-pool.";
}
