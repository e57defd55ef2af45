/*
 * Runs PageRank.main end to end against an in-process HDFS cluster started once for the whole
 * class, holding a four-vertex graph split over two part files. Each test passes an input
 * directory, an output path and a pass count, then reads the output back as one "vertex rank" line
 * per vertex. The tests share one cluster, so each writes to its own output path.
 */
package examples;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.hdfs.MiniDFSCluster;
import org.apache.hadoop.net.NetUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class PageRankTest {

	private static MiniDFSCluster cluster;
	private static FileSystem fs;

	@BeforeClass
	public static void startHdfs() throws Exception {
		// stands in for stubs/hosts in this JVM, where the hosts file would break the NameNode
		NetUtils.addStaticResolution("master", "localhost");
		Configuration conf = new Configuration();
		conf.set(MiniDFSCluster.HDFS_MINIDFS_BASEDIR, "target/minidfs");
		// The NameNode is pinned to port 9000, so with the alias above, master:9000 reaches this
		// cluster.
		cluster = new MiniDFSCluster.Builder(conf).nameNodePort(9000).build();
		fs = cluster.getFileSystem();
		write("/graph/part-00000", "0 1 2\n1 0 2\n");
		write("/graph/part-00001", "2 0 1 3\n3 2\n");
	}

	@AfterClass
	public static void stopHdfs() {
		cluster.shutdown();
	}

	private static void write(String path, String text) throws Exception {
		try (Writer w = new OutputStreamWriter(fs.create(new Path(path)))) {
			w.write(text);
		}
	}

	private static double[] run(String in, String out, String passes, int n) throws Exception {
		PageRank.main(new String[] { in, out, passes });
		double[] ranks = new double[n];
		try (BufferedReader br = new BufferedReader(new InputStreamReader(fs.open(new Path(out))))) {
			for (int i = 0; i < ranks.length; i++) {
				// Output must list vertices 0 to n-1 in order, one per line.
				String[] s = br.readLine().split(" ");
				assertEquals(i, Integer.parseInt(s[0]));
				ranks[i] = Double.parseDouble(s[1]);
			}
			// A null here proves there are exactly n lines and no extras.
			assertEquals(null, br.readLine());
		}
		return ranks;
	}

	@Test
	public void ranksEveryVertexOfAllPartFiles() throws Exception {
		double[] expected = { 0.24775032081184079, 0.24775032081184079, 0.3675526741572753, 0.13694668421904294 };
		assertArrayEquals(expected, run("/graph", "/ranks", "10", 4), 1e-9);
	}

	@Test
	public void zeroPassesLeaveTheBaseRank() throws Exception {
		for (double rank : run("/graph", "/ranks0", "0", 4)) {
			// With no passes, each of the 4 vertices keeps the base 0.1 / 4 = 0.025.
			assertEquals(0.1 / 4, rank, 1e-12);
		}
	}

	@Test
	public void rankFlowsAlongLinksToAVertexWithNoLine() throws Exception {
		// Vertex 2 has no line of its own, but it must still be ranked as a link target.
		write("/dag/part-00000", "0 1 2\n1 2\n");
		double b = 0.1 / 3;
		assertArrayEquals(new double[] { b, b + 0.15, b + 0.45 }, run("/dag", "/dagranks", "1", 3), 1e-12);
	}
}
