/*
 * Reads a query FASTA and a domain FASTA to learn each record's name and sequence length, plus
 * each domain's header description, then walks a whitespace-separated hit table and writes one
 * tab-separated file per query into the output directory. The constructor runs the whole job in
 * order: trailing-slash fix, both FASTA reads, then the table pass, which needs the name and
 * length arrays already filled. Rows for one query must be consecutive, because a new file is
 * opened each time the query name changes and an existing file of that name is overwritten.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.StringTokenizer;

public class genSUMMARY 
{
	String qfile="";
	String dfile="";
	String ofile="";
	String outdir="";
	
	int qcount=0;
	int dcount=0;
	
	/**
	 * Parallel arrays in FASTA record order: entry i of the name array pairs with entry i of the
	 * length and description arrays.
	 */
	String qnames[]=null;
	String dnames[]=null;
	String ddsps[]=null;
	int qlens[]=null;
	int dlens[]=null;
	
	public genSUMMARY(String queryfasta, String domainfasta, String ofile, String outdir)
	{
		this.qfile=queryfasta;
		this.dfile=domainfasta;
		this.ofile=ofile;
		this.outdir=outdir;
		
		main_function();
	}
	private void main_function()
	{		
		checkOutDIR();
		readQueries();
		readDomains();		
		writeAnalysisOutput();
	}
	private void checkOutDIR()
	{
		// An empty directory string makes charAt throw here.
		if(outdir.charAt(outdir.length()-1) != '/')
			outdir=outdir+"/";
	}
	private void writeAnalysisOutput()
	{
		try
		{
			BufferedReader br=new BufferedReader(new FileReader(ofile));
			String line="";
			String qname="";
			String pname="";
			String lastqname="";
			int qidx=0;
			int qlen=0;
			int pidx=0;				
			
			
			BufferedWriter bw=null;
			int firstone=1;
			
			// These three values are never changed, so every row writes 0.0 in the h, s and g
			// columns.
			double h=0;
			double s=0;
			double g=0;
			
			while((line=br.readLine()) != null)
			{				
				if(line.equals(""))
					continue;
				
				StringTokenizer st=new StringTokenizer(line);
				qname=st.nextToken();
				
				// A change of query name closes the previous writer and starts a new file.
				if(!lastqname.equals(qname))
				{
					if(firstone == 0)
						bw.close();
					
					// An unknown query name gives -1, and the array read below then throws an
					// unchecked exception that the IOException handler does not catch.
					qidx=getQueryIndex(qname);
					qlen=qlens[qidx];
					
					String sfile=qname+"_ctrl.txt";
					// The replace covers the whole path, so a name like a|b|c becomes
					// a.b.c_ctrl.txt.
					String outfile=(outdir+sfile).replace("|", ".");
					bw=new BufferedWriter(new FileWriter(outfile));
					bw.write("q\tqlen\tp\tplen\th\tqf\tqt\ttf\ttt\ti\ts\tcp\tcq\tg\td\n");
					firstone=0;
				}
				pname=st.nextToken();
				pidx=getDomainIndex(pname);
				
				int plen=dlens[pidx];
				String desc=ddsps[pidx];
				
				// Token layout: 1 query, 2 domain, 3 identity, 4 to 6 skipped, 7 to 10 query and
				// domain start and end, 11 e-value.
				double id=Double.parseDouble(st.nextToken());
				
				st.nextToken();
				st.nextToken();
				st.nextToken();
				
				int q_from_i=Integer.parseInt(st.nextToken());
				int q_to_i=Integer.parseInt(st.nextToken());
				int p_from_i=Integer.parseInt(st.nextToken());
				int p_to_i=Integer.parseInt(st.nextToken());
				
				double evalue=Double.parseDouble(st.nextToken());				
				
				// Coverage is an inclusive span over length times 100, for example domain 11 to 60
				// of length 200 gives 50/200*100 = 25.0.
				bw.write(qname+"\t"+qlen+"\t"+pname+"\t"+plen+"\t"+h+"\t"+q_from_i+"\t"+q_to_i+"\t"+p_from_i+"\t"+p_to_i
						+"\t"+id+"\t"+s+"\t"+((p_to_i-p_from_i+1)/(double)plen)*100+"\t"+((q_to_i-q_from_i+1)/(double)qlen)*100+"\t"+g+"\t"+desc+"\n");
				
				
				lastqname=qname;
			}
			
			if(bw != null)
				bw.close();
			br.close();
		}
		catch(IOException ie)
		{
			ie.printStackTrace();
		}
	}
	private int getQueryIndex(String qname)
	{
		int lpos=-1;
		for(int i=0;i<qcount;i++)
		{		
			if(qname.equals(qnames[i]))
			{
				lpos=i;
				break;
			}
		}
		System.out.println(qname+"\t"+lpos);
		return lpos;
	}
	private int getDomainIndex(String dname)
	{
		int lpos=-1;
		for(int i=0;i<dcount;i++)
		{			
			if(dname.equals(dnames[i]))
			{
				lpos=i;
				break;
			}
		}
		return lpos;
	}
	private void readQueries()
	{
		try
		{
			BufferedReader br=new BufferedReader(new FileReader(qfile));
			String line="";
			String name="";
			String seq="";
			StringTokenizer st=null;
			
			int firstone=1;
			
			int idx=0;
			
			qcount=0;
			// The first pass only counts header lines so the arrays can be sized before the second
			// pass fills them.
			while((line=br.readLine()) != null)
			{				
				if(line.equals(""))
					continue;
				if(line.charAt(0) == '>')
					qcount++;
			}
			br.close();
			
			qnames=new String[qcount];
			qlens=new int[qcount];
			
			br=new BufferedReader(new FileReader(qfile));
			
			while((line=br.readLine()) != null)
			{				
				if(line.equals(""))
					continue;
				
				if(line.charAt(0) == '>')
				{
					// A record is stored only when the next header appears, so the last one is
					// stored after the loop.
					if(firstone == 0)
					{
						qnames[idx-1]=name;
						qlens[idx-1]=seq.length();
						seq="";
					}
					st=new StringTokenizer(line);
					// The name is the first token without its leading '>'.
					name=st.nextToken().substring(1);					
					idx++;
					firstone=0;					
				}
				else
					seq=seq+line;
			}
			// A file with no header lines leaves idx at 0, so this index is -1 and throws.
			qnames[idx-1]=name;
			qlens[idx-1]=seq.length();					
			br.close();
		}
		catch(IOException ie)
		{
			ie.printStackTrace();
			System.exit(1);
		}
	}
	private void readDomains()
	{
		try
		{
			BufferedReader br=new BufferedReader(new FileReader(dfile));
			String line="";
			String name="";
			String dsp="";
			String seq="";
			StringTokenizer st=null;
			
			int firstone=1;
			
			int idx=0;
			
			dcount=0;
			while((line=br.readLine()) != null)
			{				
				if(line.equals(""))
					continue;
				if(line.charAt(0) == '>')
					dcount++;
			}
			br.close();
			
			dnames=new String[dcount];
			ddsps=new String[dcount];
			dlens=new int[dcount];
			
			br=new BufferedReader(new FileReader(dfile));
			
			while((line=br.readLine()) != null)
			{				
				if(line.equals(""))
					continue;
				
				if(line.charAt(0) == '>')
				{
					if(firstone == 0)
					{
						dnames[idx-1]=name;
						dlens[idx-1]=seq.length();
						ddsps[idx-1]=dsp;
						seq="";
					}
					st=new StringTokenizer(line);
					name=st.nextToken().substring(1);
					// the rest of the header line is the domain description
					dsp="";
					while(st.hasMoreTokens())
						dsp=dsp+st.nextToken()+" ";
					idx++;
					firstone=0;
				}
				else
					seq=seq+line;
			}
			dnames[idx-1]=name;
			dlens[idx-1]=seq.length();
			ddsps[idx-1]=dsp;					
			br.close();
		}
		catch(IOException ie)
		{
			ie.printStackTrace();
			System.exit(1);
		}
	}

	public static void main(String[] args) 
	{
		// Any other argument count prints usage and exits with status 0.
		if(args.length != 4)
		{
			System.out.println("Usage:");
			System.out.println("java -jar genSUMMARY.jar [query fasta file] [domain fasta file] [genSUMMARY analysis output file from rpsblast] [output directory]");
			System.exit(0);
		}
		String query_fa=args[0];
		String domain_fa=args[1];
		String ofile=args[2];
		String outdir=args[3];

		new genSUMMARY(query_fa,domain_fa,ofile,outdir);		
	}

}
