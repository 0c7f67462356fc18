import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs HspFormatter.main in a child JVM, as the jar does, since it keeps its settings in static
 * fields and help() ends the process.
 */
public class HspFormatterTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String run(String input, String... args) throws IOException, InterruptedException {
		File in = folder.newFile();
		Files.write(in.toPath(), input.getBytes(StandardCharsets.UTF_8));
		List<String> command = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"), "HspFormatter", "-in", in.getPath()));
		command.addAll(Arrays.asList(args));
		// Discarding stderr keeps an unread error pipe from filling and stalling the child.
		Process p = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		// All output is read before waiting, since a child blocked on a full pipe would never
		// exit.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// Every case, help included, must exit with status 0.
		assertEquals(0, p.waitFor());
		return out;
	}

	@Test
	public void filterReplacesOverlappingHspWithHigherScore() throws Exception {
		// The second q1 row overlaps the first and scores 90 against 80, so it alone stays; q2
		// passes unchanged. Output reorders columns, writes the strand as + or -, and prints
		// numbers in Java float form.
		String out = run("q1\t100\ts1\t1\t50\tplus\t10\t59\t1e-10\t80\t95.0\t2\t0\n"
				+ "q1\t100\ts1\t20\t70\tplus\t30\t80\t1e-20\t90\t96.0\t1\t0\n"
				+ "q2\t200\ts2\t5\t60\tminus\t100\t45\t1e-5\t50\t90.0\t5\t1\n", "-filter");
		assertEquals("q1\ts1\t100\t20\t70\t+\t30\t80\t90.0\t1.0E-20\t96.0\t1\t0\n"
				+ "q2\ts2\t200\t5\t60\t-\t100\t45\t50.0\t1.0E-5\t90.0\t5\t1\n", out);
	}

	/**
	 * With -o 10, 1..50 and 41..90 share ten positions, 41 to 50; with -o 20, each inner row
	 * overlaps its outer one by only 11.
	 */
	@Test
	public void filterRules() throws Exception {
		// An e-value above -e is dropped.
		assertEquals("q1\ts1\t100\t1\t50\t+\t1\t50\t80.0\t1.0E-20\t95.0\t0\t0\n",
				run("q1\t100\ts1\t1\t50\tplus\t1\t50\t1e-20\t80\t95.0\t0\t0\n"
						+ "q1\t100\ts1\t60\t90\tplus\t60\t90\t1e-5\t80\t95.0\t0\t0\n", "-filter", "-e", "1e-10"));
		// An overlap not above -o keeps both.
		assertEquals("q1\ts1\t100\t1\t50\t+\t1\t50\t80.0\t1.0E-20\t95.0\t0\t0\n"
				+ "q1\ts1\t100\t41\t90\t+\t41\t90\t90.0\t1.0E-20\t95.0\t0\t0\n",
				run("q1\t100\ts1\t1\t50\tplus\t1\t50\t1e-20\t80\t95.0\t0\t0\n"
						+ "q1\t100\ts1\t41\t90\tplus\t41\t90\t1e-20\t90\t95.0\t0\t0\n", "-filter", "-o", "10"));
		// An alignment inside, or around, another overlaps it by the inner one's length only.
		assertEquals("q1\ts1\t200\t1\t100\t+\t1\t100\t80.0\t1.0E-20\t95.0\t0\t0\n"
				+ "q1\ts1\t200\t40\t50\t+\t40\t50\t60.0\t1.0E-20\t95.0\t0\t0\n"
				+ "q1\ts1\t200\t160\t170\t+\t160\t170\t80.0\t1.0E-20\t95.0\t0\t0\n"
				+ "q1\ts1\t200\t150\t190\t+\t150\t190\t60.0\t1.0E-20\t95.0\t0\t0\n",
				run("q1\t200\ts1\t1\t100\tplus\t1\t100\t1e-20\t80\t95.0\t0\t0\n"
						+ "q1\t200\ts1\t40\t50\tplus\t40\t50\t1e-20\t60\t95.0\t0\t0\n"
						+ "q1\t200\ts1\t160\t170\tplus\t160\t170\t1e-20\t80\t95.0\t0\t0\n"
						+ "q1\t200\ts1\t150\t190\tplus\t150\t190\t1e-20\t60\t95.0\t0\t0\n", "-filter", "-o", "20"));
		// An equal score with an e-value no larger keeps the earlier row.
		assertEquals("q1\ts1\t100\t1\t50\t+\t1\t50\t80.0\t1.0E-20\t95.0\t0\t0\n",
				run("q1\t100\ts1\t1\t50\tplus\t1\t50\t1e-20\t80\t95.0\t0\t0\n"
						+ "q1\t100\ts1\t10\t60\tplus\t10\t60\t1e-20\t80\t99.0\t0\t0\n", "-filter"));
		// Another subject or strand is never compared; kept rows come out sorted, '+' before '-'.
		assertEquals("q1\ts1\t100\t1\t50\t+\t1\t50\t80.0\t1.0E-20\t95.0\t0\t0\n"
				+ "q1\ts1\t100\t1\t50\t-\t50\t1\t70.0\t1.0E-20\t95.0\t0\t0\n"
				+ "q1\ts2\t100\t1\t50\t+\t1\t50\t70.0\t1.0E-20\t95.0\t0\t0\n",
				run("q1\t100\ts1\t1\t50\tminus\t50\t1\t1e-20\t70\t95.0\t0\t0\n"
						+ "q1\t100\ts1\t1\t50\tplus\t1\t50\t1e-20\t80\t95.0\t0\t0\n"
						+ "q1\t100\ts2\t1\t50\tplus\t1\t50\t1e-20\t70\t95.0\t0\t0\n", "-filter"));
	}

	@Test
	public void coverageKeepsBestHspPerQuery() throws Exception {
		// Columns are query, length, subject, strand, score, aligned length, start, end. Coverage
		// is aligned over length times 100: 60 of 120 and 40 of 80 both give 50.0.
		String out = run("q1\t120\ts1\t+\t50\t90\t1\t90\n"
				+ "q1\t120\ts2\t-\t70\t60\t10\t70\n"
				+ "q1\t120\ts3\t+\t60\t100\t1\t100\n"
				+ "q2\t80\ts1\t+\t40\t40\t1\t40\n"
				+ "q2\t80\ts2\t+\t30\t80\t1\t80\n", "-cov");
		assertEquals("q1\t120\ts2\t-\t70.0\t50.0\t10\t70\n"
				+ "q2\t80\ts1\t+\t40.0\t50.0\t1\t40\n", out);
	}

	@Test
	public void coverageRules() throws Exception {
		// An aligned length above the query length gives 100; an equal score keeps the earlier row.
		assertEquals("q1\t50\ts1\t+\t10.0\t100.0\t1\t50\n",
				run("q1\t50\ts1\t+\t10\t60\t1\t50\n"
						+ "q1\t50\ts2\t+\t10\t25\t1\t25\n", "-cov"));
	}

	@Test
	public void helpPrintsUsage() throws Exception {
		assertTrue(run("", "-h").startsWith("usage: HSP Formatter"));
	}
}
