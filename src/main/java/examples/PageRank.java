package examples;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileStatus;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

public class PageRank {

	public double[] PGR;
	private int nodes;
	private String repName;
	private static int iterations;

	public PageRank(int nodes) {
		this.nodes = nodes;
		this.PGR = new double[nodes];

	}

	public void compute(Map<Integer, List<Integer>> graph) {

		double d = 0.9;
		Set<Integer> vertices = new HashSet<>();
		for (int i = 0; i < PGR.length; i++) {
			PGR[i] = 1.0 / nodes;
			vertices.add(i);
		}

		for (int i = 0; i < iterations; i++) {
			double[] new_pgr = new double[nodes];
			// With d = 0.9 and 4 nodes, the base rank is 0.1 / 4 = 0.025.
			double baseRank = (1 - d) / nodes;
			Arrays.fill(new_pgr, baseRank);

			for (Map.Entry<Integer, List<Integer>> ev : graph.entrySet()) {

				Integer u = ev.getKey();
				for (Integer v : ev.getValue()) {

					// u passes an equal share of its rank to each vertex it links to; a vertex
					// that links nowhere passes none.
					new_pgr[v] += d * PGR[u] / ev.getValue().size();

				}
				// One pass is enough to find every key. With zero iterations no key is removed, so
				// every vertex ends at the base rank.
				if (i == 0) {
					vertices.remove(u);
				}
			}
			// Swapping arrays makes each pass read only the previous pass's ranks.
			PGR = new_pgr;
		}
		// vertices that never appeared as a key only get the base rank
		for (Integer i : vertices) {
			PGR[i] = (1 - d) / nodes;
		}
	}

	public double[] getPageRank() {

		return PGR;

	}

	private static void insertEdge(int src, int dst, HashMap<Integer, List<Integer>> graph) {
		List<Integer> l = graph.get(src);

		// For each vertex, keep a list of next nodes in graph
		if (l == null) {
			l = new ArrayList<>();
			graph.put(src, l);
		}
		l.add(dst);
		// a vertex that only appears as a destination still counts as a vertex
		graph.putIfAbsent(dst, new ArrayList<>());
	}

	public static void main(String[] args) throws Exception {

		// Arguments are the input directory, the output path and the iteration count.
		iterations = Integer.parseInt(args[2]);
		
		Configuration conf = new Configuration();
		FileSystem fs = FileSystem.get(new URI("hdfs://master:9000/"), conf);
		FileStatus[] fileStatus = fs.listStatus(new Path(args[0]));

		HashMap<Integer, List<Integer>> graph = new HashMap<>();

		// Read from input location each part file one by one
		for (FileStatus status : fileStatus) {

			Path part = status.getPath();

			BufferedReader br = new BufferedReader(new InputStreamReader(fs.open(part)));
			String line = br.readLine();

			while (line != null) {

				String[] s = line.split("\\s+");

				int src = Integer.parseInt(s[0]);
				graph.putIfAbsent(src, new ArrayList<>());

				for (int i = 1; i < s.length; i++) {
					insertEdge(src, Integer.parseInt(s[i]), graph);
				}
				line = br.readLine();
			}
			br.close();
		}
		// The size is the count of vertices, as sources or destinations, so ids must lie in
		// 0 to size-1 or indexing PGR throws.
		PageRank cl = new PageRank(graph.size());
		cl.compute(graph);

		double[] res = cl.getPageRank();

		// write result to output file
		Path out = new Path(args[1]);
		BufferedWriter br = new BufferedWriter(new OutputStreamWriter(fs.create(out, true)));

		for (int i = 0; i < res.length; i++) {
			br.write(i + " " + res[i] + "\n");
		}

		br.close();
	}
}
