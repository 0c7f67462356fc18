import java.util.Comparator;

/*
 * Orders alignments by the -in sort keys within a query.
 *
 */
public class HspComparator implements Comparator<Hsp> {

	/**
	 * Subject id, then strand ('+' before '-', unlike the file's "minus" before "plus"), then query
	 * start, then query end.
	 */
	@Override
	public int compare(Hsp h1, Hsp h2) {
		// Case-sensitive, and a null subject id throws.
		int c = h1.getSid().compareTo(h2.getSid());
		if (c == 0)
			c = Character.compare(h1.getStrand(), h2.getStrand());
		if (c == 0)
			c = Integer.compare(h1.getQstart(), h2.getQstart());
		if (c == 0)
			c = Integer.compare(h1.getQend(), h2.getQend());
		// Rows equal in all four keys compare as 0, so a stable sort keeps their input order.
		return c;
	}

}
