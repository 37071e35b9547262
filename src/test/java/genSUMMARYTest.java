/*
 * Runs genSUMMARY on the example FASTA and rpsblast files, then checks two things: one
 * tab-separated table is written per query, and a wrong argument count prints usage and exits with
 * status zero.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class genSUMMARYTest
{
	@Rule
	public TemporaryFolder tmp=new TemporaryFolder();

	String header="q\tqlen\tp\tplen\th\tqf\tqt\ttf\ttt\ti\ts\tcp\tcq\tg\td";

	@Test
	public void writesOneTablePerQuery() throws Exception
	{
		File out=tmp.newFolder("out");
		genSUMMARY.main(new String[] {"example/query.fa", "example/domains.fa", "example/rps.tsv", out.getPath()});

		String names[]=out.list();
		// File.list returns names in no guaranteed order, so sorting keeps the comparison stable.
		Arrays.sort(names);
		// The query id sp|P1|Q1 appears in its file name with each bar replaced by a dot.
		assertEquals(Arrays.asList("q2_ctrl.txt", "sp.P1.Q1_ctrl.txt"), Arrays.asList(names));
		assertEquals(Arrays.asList(header,
				"sp|P1|Q1\t22\td1\t20\t0.0\t3\t20\t1\t20\t45.0\t0.0\t100.0\t81.81818181818183\t0.0\tKinase domain ",
				"sp|P1|Q1\t22\td2\t25\t0.0\t5\t14\t11\t20\t30.5\t0.0\t40.0\t45.45454545454545\t0.0\tZinc finger "),
				Files.readAllLines(new File(out, "sp.P1.Q1_ctrl.txt").toPath()));
		assertEquals(Arrays.asList(header,
				"q2\t50\td2\t25\t0.0\t21\t45\t6\t25\t60.0\t0.0\t80.0\t50.0\t0.0\tZinc finger "),
				Files.readAllLines(new File(out, "q2_ctrl.txt").toPath()));
	}

	@Test
	public void wrongArgumentCountPrintsUsage() throws Exception
	{
		// A separate JVM over target/classes lets the test capture all printed output, with stderr
		// merged into stdout.
		Process p=new ProcessBuilder(System.getProperty("java.home")+"/bin/java", "-cp", "target/classes", "genSUMMARY", "only", "three", "args")
				.redirectErrorStream(true).start();
		// Splitting on \R accepts any line-ending style.
		List<String> lines=Arrays.asList(new String(p.getInputStream().readAllBytes()).split("\\R"));
		assertEquals(0, p.waitFor());
		assertEquals(Arrays.asList("Usage:",
				"java -jar genSUMMARY.jar [query fasta file] [domain fasta file] [genSUMMARY analysis output file from rpsblast] [output directory]"),
				lines);
	}
}
