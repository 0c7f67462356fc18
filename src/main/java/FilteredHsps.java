/*
 * The best alignment of a query, with its coverage.
 *
 */
public class FilteredHsps {
	/**
	 * toString writes the fields tab-separated in the -cov column order, with the coverage percent
	 * in place of the aligned length. sstart and send are not printed.
	 */
	private String qid;
	private int qlength;
	private String sid;
	private char strand;
	private float score;
	private float coverage;
	private int qstart;
	private int qend;
	/**
	 * Boxed, so either may be null; toString never reads them.
	 */
	private Integer sstart;
	private Integer send;

	public FilteredHsps(String qid, int qlength, String sid, char strand, float score, float coverage,
			int qstart, int qend, Integer sstart, Integer send) {
		super();
		this.qid = qid;
		this.qlength = qlength;
		this.sid = sid;
		this.strand = strand;
		this.score = score;
		this.coverage = coverage;
		this.qstart = qstart;
		this.qend = qend;
		this.sstart = sstart;
		this.send = send;
	}

	public String getQid() {
		return qid;
	}

	public float getScore() {
		return score;
	}

	@Override
	public String toString() {
		// Floats print with a decimal point: a score of 70 prints as 70.0, and 60 aligned of a 120
		// long query as coverage 50.0.
		return ""+qid + '\t' + qlength + '\t' + sid + '\t' + strand + '\t' + score
				+ '\t' + coverage + '\t' + qstart + '\t' + qend;
	}

}
