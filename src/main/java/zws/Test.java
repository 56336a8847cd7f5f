package zws;

/**
 * Entry point that builds an instance and hands the command-line arguments to runTest.
 */
public class Test {

	public static void main(String[] args) {

		Test x = new Test();

		x.runTest(args);
	}

	public void runTest(String[] args) {
	}
}
