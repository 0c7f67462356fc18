/*
 * The HSP information.
 *
 */
public class Hsp {
	/**
	 * Holds one alignment row; toString writes the fields back out tab-separated, with the subject
	 * id before the length.
	 */
	private String qid;
	/**
	 * Filled from the second input column by the formatter's filter mode.
	 */
	private int length;
	private String sid;
	private int qstart;
	private int qend;
	/**
	 * In filter mode the formatter stores '+' for the input value "plus" and '-' for anything
	 * else.
	 */
	private char strand;
	private int sstart;
	private int send;
	/**
	 * Compared before evalue when the formatter chooses between overlapping hits; a higher score
	 * wins.
	 */
	private float score;
	/**
	 * Used both as an admission threshold check and as the tie-breaker when scores are equal,
	 * where the lower value wins.
	 */
	private float evalue;
	private int mismatch;
	private float pident;
	private int gaps;
	
	/**
	 * The parameter order differs from the field order: evalue comes before score, and length
	 * before sid, so callers must pass the columns in this order.
	 */
	public Hsp(String qid, int length, String sid, int qstart, int qend, char strand, int sstart, int send,
			float evalue, float score, float pident, int mismatch, int gaps) {
		super();
		this.qid = qid;
		this.length = length;
		this.sid = sid;
		this.qstart = qstart;
		this.qend = qend;
		this.strand = strand;
		this.sstart = sstart;
		this.send = send;
		this.score = score;
		this.evalue = evalue;
		this.mismatch = mismatch;
		this.pident = pident;
		this.gaps = gaps;
	}

	public String getQid() {
		return qid;
	}

	public void setQid(String qid) {
		this.qid = qid;
	}


	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public int getQstart() {
		return qstart;
	}

	public void setQstart(int qstart) {
		this.qstart = qstart;
	}

	public int getQend() {
		return qend;
	}

	public void setQend(int qend) {
		this.qend = qend;
	}


	public int getSstart() {
		return sstart;
	}

	public void setSstart(int sstart) {
		this.sstart = sstart;
	}

	public int getSend() {
		return send;
	}

	public void setSend(int send) {
		this.send = send;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public float getEvalue() {
		return evalue;
	}

	public void setEvalue(float evalue) {
		this.evalue = evalue;
	}

	public int getMismatch() {
		return mismatch;
	}

	public void setMismatch(int mismatch) {
		this.mismatch = mismatch;
	}

	public float getPident() {
		return pident;
	}

	public void setPident(float pident) {
		this.pident = pident;
	}

	public int getGaps() {
		return gaps;
	}

	public void setGaps(int gaps) {
		this.gaps = gaps;
	}

	/**
	 * Score is written before evalue, which reverses the constructor's order, and pident comes
	 * before mismatch. Code reading this output must use these positions, not the constructor's.
	 */
	@Override
	public String toString() {
		return  ""+qid + '\t' + sid +  '\t'+ length +'\t' + qstart + '\t' +
				qend + "\t" + strand + '\t' + sstart+ '\t' + send + "\t" + score 
				+ '\t' + evalue + "\t" + pident + '\t' + mismatch  + '\t' +  gaps;
	}
	
	

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public char getStrand() {
		return strand;
	}

	public void setStrand(char strand) {
		this.strand = strand;
	}

}
