/*
 * Reads a tab-separated HSP file and writes reduced rows to standard output in one of two modes
 * chosen on the command line. The constructor registers the options, and parse fills the static
 * settings (input path, mode, overlap and e-value thresholds) that main and selectBestHsp read
 * afterwards, so parse must run first. In filter mode, consecutive rows with the same query id are
 * gathered, and each new row either replaces overlapping weaker rows on the same subject and
 * strand or is dropped. In coverage mode, only the highest-scoring row of each run of equal query
 * ids is printed.
 */
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public class HspFormatter {
	private static String[] args = null;
	private static Options options = new Options();
	private final static Logger log = Logger.getLogger(HspFormatter.class.getName());

    private static String hspFilePath;
    private static boolean isFilter = false;
    /**
     * Compared directly with the count of shared query positions in selectBestHsp: with the
     * default 5, two hits sharing 6 positions compete, while hits sharing 5 do not.
     */
    private static float overlap = 5;
    /**
     * Rows whose e-value is above this are dropped before any overlap comparison.
     */
    private static float evalue = 0.05f;
    private static boolean isCoverage = false;

	
	public HspFormatter(String[] args) {
		HspFormatter.args = args;
		// add options
		options.addOption(
				"h", "help", false, "Show help.");

		options.addOption("in", true,"HSP file sorted by query name, sequence name,"
					+ " strand, query alignment start and query alignment end "
					+ "(in this order. E.g.: sort -k1,1 -k2,2 -k6,6 -k4,4n -k5,5n).");
		
		options.addOption("filter", false, "Remove redundant HSP for the same query, sequence and strand.");
		options.addOption("cov", false, "Group full alignments and calculate the coverage by query sequence. "
				+ "The file must be filtered by HSP Formatter (see -filter).");

		
		options.addOption("o", true, "Set overlap threshold of alignments. Can "
				+ "be number of nucleotides or a fraction between 0 and 1.0 (Default: 5 nt).");
		options.addOption("e", true, "Expectation value (e-value) threshold (Default: 0.05).");
		
		System.err.println("HSP Formatter v1.0\n"
				+ "Author: Alex Sample (alex.sample@example.com)");
	}
	
	private void parse(){
	    CommandLineParser parser = new BasicParser();
	    CommandLine cmd = null;
				
	    // parse the command line arguments
	    try {
	        cmd = parser.parse(options, args);

	    	if (cmd.hasOption("h")) {
	    		help(0);
	    	}

	    	if (cmd.hasOption("in"))
	    		hspFilePath = cmd.getOptionValue("in");
	    	else {
	    		log.log(Level.SEVERE, "Missing option -in. Provide a path to HSP file.");
	    		help(1);
	    	}
	    	
	    	
	    	// -cov is checked first, so giving both flags selects coverage mode. With neither
	    	// flag, only an error is logged, and main later opens the file but writes nothing.
	    	if (cmd.hasOption("cov")){
	    		isCoverage = true;
	    	}else if (cmd.hasOption("filter"))
	    		isFilter = true;
	    	else
	    		log.log(Level.SEVERE, "Missing mode option. Select -filter to reduce the redundant HPS. "
        			+ "After filtering, you can calculate the coverage of"
	        		+ "the read/alignment with the option -cov.");


	    	if (cmd.hasOption("o") )
	    		overlap = Float.parseFloat(cmd.getOptionValue("o"));
	    	if (cmd.hasOption("e") )
	    		evalue = Float.parseFloat(cmd.getOptionValue("e"));
	    	

	    }catch (ParseException e) {
	    	log.log(Level.SEVERE, "Failed to parse command line properties", e);
	        help(1);
	    }
	    String log_args = "";
    	// help ends the process, so cmd is always set when this loop runs.
    	for (Option s : cmd.getOptions()) {
    		if (s.hasArg())
    			log_args += "-"+s.getOpt()+" "+s.getValue() + " ";    			
    		else
    			log_args += "-"+s.getOpt()+" ";
    	}
    	log.log(Level.INFO, "Using argument " + log_args);
	}
	
    /**
     * Always ends the process with the given status, so nothing after a help call runs.
     */
    private static void help(int status){
        HelpFormatter formater = new HelpFormatter();
        formater.printHelp("HSP Formatter", options);
        System.exit(status);
    }

	public static void main(String[] args) {
		new HspFormatter(args).parse();
		// A missing file prints help and exits with status 1; other read errors are only printed.
		try( BufferedReader br = new BufferedReader(new FileReader(hspFilePath))){
				if (isFilter)
					reduceRedundantAlignments(br);
				else if (isCoverage)
					reduceRedundanceByRead(br);
			
		}catch(FileNotFoundException e){
			e.printStackTrace();
			help(1);
		}catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void reduceRedundantAlignments(BufferedReader br)
			throws IOException {
		
		List<Hsp> hspList= new ArrayList<Hsp>();
		String line;
		while ((line = br.readLine()) != null) {
			// Columns are taken as query id, length, subject id, query start, query end, strand,
			// subject start, subject end, e-value, score, percent identity, mismatches and gaps. A
			// strand other than "plus" becomes '-'. A line with fewer than 13 fields, or a
			// non-number in a numeric field, throws and ends the run.
			String[] splittedHsp = line.split("\t");
			String readID = splittedHsp[0];
			Hsp hsp = new Hsp(splittedHsp[0], Integer.parseInt(splittedHsp[1]),
					splittedHsp[2], Integer.parseInt(splittedHsp[3]),
					Integer.parseInt(splittedHsp[4]), 
					splittedHsp[5].equals("plus")? '+':'-',
					Integer.parseInt(splittedHsp[6]),
					Integer.parseInt(splittedHsp[7]),
					Float.parseFloat(splittedHsp[8]),
					Float.parseFloat(splittedHsp[9]),
					Float.parseFloat(splittedHsp[10]),
					Integer.parseInt(splittedHsp[11]),
					Integer.parseInt(splittedHsp[12]));

			// Groups only hold all rows of a query if the input is sorted as the -in help asks.
			// When the id changes, the previous group is printed and emptied; the last group is
			// printed after the loop.
			if (hspList != null && hspList.size() != 0
					&& !hspList.get(0).getQid().equals(readID)) {
				printHsp(hspList);
				hspList.clear();
			}
			hspList = selectBestHsp(hspList, hsp);

		}
		printHsp(hspList);

	}

	private static void reduceRedundanceByRead(BufferedReader br)
			throws IOException {
		FilteredHsps bestFilteredHsp = null;

		String line;
		while ((line = br.readLine()) != null) {
			String[] splittedHsp = line.split("\t");
			float coverage = 0;
			// Coverage is column 5 as a percentage of column 1, capped at 100: 150 of 300 gives
			// 50, and 400 of 300 gives 100.
			if (Float.parseFloat(splittedHsp[5]) > Float.parseFloat(splittedHsp[1]))
				coverage = 100;
			else
				coverage = (Float.parseFloat(splittedHsp[5])*100)/Float.parseFloat(splittedHsp[1]);
			FilteredHsps hsp = new FilteredHsps(
					splittedHsp[0], // qid
					Integer.parseInt(splittedHsp[1]), //qlength
					splittedHsp[2], //subject id
					splittedHsp[3].charAt(0), //strand
					Float.parseFloat(splittedHsp[4]), // score
					coverage, //covpercent
					Integer.parseInt(splittedHsp[6]), //qstart
					Integer.parseInt(splittedHsp[7]), //qend
					null,
					null);
			// Only rows adjacent in the input are compared. A strictly higher score replaces the
			// kept row, so on a tie the earlier row stays.
			if (bestFilteredHsp == null)
				bestFilteredHsp = hsp;
			else if (!bestFilteredHsp.getQid().equals(hsp.getQid())){
				System.out.println(bestFilteredHsp.toString());
				bestFilteredHsp = hsp;
			}
			else if (bestFilteredHsp.getScore() < hsp.getScore()){
				bestFilteredHsp = hsp;
			}
		}
		if (bestFilteredHsp != null)
			System.out.println(bestFilteredHsp.toString());

	}
	
	
	private static void printHsp(List<Hsp> hspList) {
		if (hspList.size() == 0)
			return;
		for (Hsp hsp : hspList) {
			System.out.println(hsp.toString());
		}
	}

	/**
	 * Returns the same list it was given, changed in place, or a new one if it was null. A new hit
	 * is added only if no overlapping kept hit on the same subject and strand beats it.
	 */
	private static List<Hsp> selectBestHsp(List<Hsp> l, Hsp newHit) {
		if (newHit.getEvalue() > evalue)// ignora hsp com e-value > threshold
			return l;
		if (l == null)
			l = new ArrayList<Hsp>();
		HspComparator hc = new HspComparator();
		Collections.sort(l, hc);
		List<Hsp> hitAuxList = new ArrayList<Hsp>();
		for (Hsp h : l) {
			// Hits with no shared query position never compete, whatever their subject.
			if (newHit.getQstart() > h.getQend()
					|| newHit.getQend() < h.getQstart())
				continue;
			int posA = h.getQstart();
			int posB = h.getQend();
			int posX = newHit.getQstart();
			int posY = newHit.getQend();
			int diff = 0;
			// Shared length for h=[100,200]: new [50,150] gives min(200,150)-100+1=51; new
			// [150,300] gives 200-150+1=51; new [120,180], lying inside h, gives 61.
			if (posX <= posA && posA <= posY)
				diff = Math.min(posB, posY) - posA + 1;
			else if (posX <= posB && posB <= posY)
				diff = posB - posX + 1;
			else
				// [A [ X Y ] B]
				diff = posY - posX + 1;

			if (diff > overlap && h.getSid().equals(newHit.getSid())
					&& h.getStrand() == newHit.getStrand()) {
				// Returning here leaves the list unchanged, even if earlier hits were already
				// marked for removal.
				if (h.getScore() > newHit.getScore() || (h.getScore() == newHit.getScore() && h.getEvalue()<=newHit.getEvalue())) // ignora hsp de pior score
					return l;
				hitAuxList.add(h);
			}
		}
		// Removal waits until after the loop so the list is not modified while it is being
		// iterated.
		l.removeAll(hitAuxList);
		l.add(newHit);
		hitAuxList.clear();
		return l;

	}


}
