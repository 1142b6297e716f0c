package Maps;

import java.util.Vector;

import app.codec.ImageUtils;
import app.codec.IntVector;

public class RegionBuilder extends Ops
{
	static boolean false_ = false;
	static boolean traceDetail = false;

	public static RegionGraph buildRegions(Map m)
	{
		byte[] scratchIn = m.firstRow().toByteArray();

		int xr = m.width;
		int yr = m.height;

		Vector regions = new Vector(); // regions (vector of nodes)

		int[] skeletonBuffer = MapSkeletonizer.ringOffsets(xr);// 8 neighbor offsets
		int neighborMax = 8;
		int i, k;
		int len = scratchIn.length;

		int[] finished = new int[len]; // edge label of each point, 0 = not in an edge yet
		byte[] state = new byte[len]; // 1 = end point, 2 = path point beside a junction, >2 = junction (neighbor count)

		int[] pathPoints = new int[len]; // path points (2 neighbors) still to be traced
		int pathCount = 0;
		int pathIndex = 0;

		int[] testStack = new int[len]; // points that edges are grown from
		int[] pointsToLinkFrom = new int[len]; // region (node) index of each stacked point
		int[] pointsModes = new int[len]; // 1 = junction point beside another junction
		int stackUsage = 0;
		int testStackPointer = 0;

		// --------------------------------------------------------------------------------------------------------
		// first step to regions: find all end points, junctions and their neighbors

		if(false_)DebugLog.log(decode(""));
		Node2.resetIdCounter();
		for(i=0; i<len; i++)
		{
			if(scratchIn[i]==0){continue;}// no point, just test next point
			if(state[i]!=0){continue;}// already tested, just test next point

			int sb = neighborsOf(scratchIn, i, xr, yr, skeletonBuffer, neighborMax, null);

			int isEnd=MapSkeletonizer.bitCountTable[sb];// how many neighbors are set

			if(isEnd==1){

				// found an end point, add to test stack
				testStack[stackUsage] = i;
				pointsToLinkFrom[stackUsage] = regions.size();
				stackUsage++;
				state[i] = 1; // mark spot as a point end

				Node2 b = new Node2(i,xr,yr);
				b.visited = true;
				regions.addElement(b);// add new node

				traceLink(isEnd, i);
				continue;
			}

			if(isEnd>2){

				// junction: stack every set neighbor as a start point for an edge
				for(k=0;k<neighborMax;k++)
				{
					int i0 = i + skeletonBuffer[k];
					int ex = (i0%xr);
					int ey = (i0/xr);

					if(ex<0){continue;}
					if(ey<0){continue;}
					if(ex>=xr){continue;}
					if(ey>=yr){continue;}
					if(Math.abs(ex - i%xr)>1){continue;}
					if(scratchIn[i0]==0){continue;}

					int sb2 = neighborsOf(scratchIn, i0, xr, yr, skeletonBuffer, neighborMax, null);
					int isEnd2=MapSkeletonizer.bitCountTable[sb2];

					if(isEnd2==2)
					{
						testStack[stackUsage] = i0;
						pointsToLinkFrom[stackUsage] = regions.size();
						stackUsage++;
						traceStep(isEnd,i,i0);
						state[i0] = 2; // mark spot as a path point beside the junction
					}
					else if(isEnd2==1)
					{
						testStack[stackUsage] = i0;
						pointsToLinkFrom[stackUsage] = regions.size();
						stackUsage++;
						traceStep(isEnd,i,i0);
					}
					else if(isEnd2>2)
					{
						testStack[stackUsage] = i0;
						pointsToLinkFrom[stackUsage] = regions.size();
						pointsModes[stackUsage] = 1; // linked straight to the other junction
						stackUsage++;
						traceStep(isEnd,i,i0);
					}
				}

				state[i]=(byte)isEnd;
				regions.addElement(new Node2(i,xr,yr));// add new node
				traceLink(isEnd,i);
				continue;
			}

			// 2 neighbors: a path point, traced later
			if(isEnd==2){
				pathPoints[pathCount++] = i;
			}
			else
			{
				traceLink(isEnd,i);
			}
		}

		// --------------------------------------------------------------------------------------------------------
		// second step: grow edges from all stacked points and link them to their nodes

		int[] outline = m.firstRow().toIntArray();
		NeighborTable table = new NeighborTable(xr);
		Vector edges = new Vector();
		int link = 1;
		int labelCount = 0;

		for(; testStackPointer<stackUsage; testStackPointer++)
		{
			int s = testStack[testStackPointer];
			Node2 node = (Node2)regions.elementAt(pointsToLinkFrom[testStackPointer]);
			int mode = pointsModes[testStackPointer];

			if(mode==0)
			{
				if(finished[s]==0)
				{
					Edge e = growRegion(s, node.label, scratchIn, finished, state, xr, yr, ++labelCount, table, outline);
					edges.addElement(e);
					e.startOffset = s;
					e.leftLabel = link++;
					e.leftNode = node;
					node.connect(e, s, e.leftLabel);
					int c = e.endPoint();

					// find the node at the far end of the edge
					for(k=0; k<stackUsage; k++)
					{
						if(k!=testStackPointer && testStack[k]==c)
						{
							e.endOffset = c;
							e.rightLabel = (s==c) ? e.leftLabel : link++;
							e.rightNode = (Node2)regions.elementAt(pointsToLinkFrom[k]);
							e.rightNode.connect(e, c, e.rightLabel);
							break;
						}
					}
					if(false_ && e.rightLabel==0)
						DebugLog.log(decode("")+s+decode("")+c);
				}
			}
			else if(mode==1 && finished[s]==0)
			{
				// two junctions side by side: a two point edge between them
				Edge e = new Edge(s, ++labelCount, xr, yr);
				e.scratchA.addElement(s);
				finished[s] = labelCount;
				edges.addElement(e);
				e.startOffset = s;
				e.leftLabel = link++;
				e.leftNode = node;
				node.connect(e, s, e.leftLabel);
				e.derived = true;
				int end = node.label;
				e.points.addElement(end);
				e.scratchA.addElement(end);
				e.indices.addElement(scratchIn[s]&0xFF);
				finished[end] = labelCount;

				for(k=0; k<stackUsage; k++)
				{
					if(k!=testStackPointer && testStack[k]==end)
					{
						e.endOffset = end;
						e.rightLabel = link++;
						e.rightNode = (Node2)regions.elementAt(pointsToLinkFrom[k]);
						e.rightNode.connect(e, end, e.rightLabel);
						break;
					}
				}
				if(false_ && e.rightLabel==0)
					DebugLog.log(decode("")+s+decode("")+end);
			}
		}

		Ops.enmap(m, new Map(m.grid, decode(""), new DataGrid(outline, m.width, 1)), decode(""));
		Ops.enmap(m, new Map(m.grid, decode(""), new DataGrid(finished, m.width, 1)), decode(""));
		Ops.enmap(m, new Map(m.grid, decode(""), new DataGrid(ImageUtils.unsignedBytes(state), m.width, 1)), decode(""));

		// remaining path points that no edge reached (loops without nodes)
		while(pathIndex<pathCount)
		{
			int s = pathPoints[pathIndex++];
			if(finished[s]==0)
			{
				labelCount++;
				Edge e = growRegion(s, -1, scratchIn, finished, state, xr, yr, labelCount, table, outline);
				edges.addElement(e);
			}
		}

		Vector leaves = new Vector();
		Vector others = new Vector();
		int size = regions.size();
		for(k=0; k<size; k++)
		{
			Node2 node = (Node2)regions.elementAt(k);
			if(node.hasSingleLeft())
			{
				leaves.addElement(node);
			}
			else
			{
				others.addElement(node);
			}
		}

		return new RegionGraph(m, others, leaves, edges);
	}

	// bit pattern of the set neighbors of point i, bounds checked; set neighbors are added to tab if given
	static int neighborsOf(
			byte[] img, int i,
			int width, int Height,
			int[] buffer, int bufferLength,
			IntVector tab)
	{
		int n = 0;
		int bib = 1;

		for(int e=0; e<bufferLength; e++)
		{
			int i1 = i + buffer[e];
			int xi = (i1%width);
			int yi = (i1/width);

			if( (xi >= 0) && (yi >= 0) && (xi < width) && (yi < Height) && Math.abs(xi - i%width) <= 1 && img[i1]!=0)
			{
				n |= bib;
				if(tab!=null) tab.addElement(i1);
			}

			bib = bib<<1; // next bit value
		}
		return n;
	}

	// grows an edge from point s along unlabelled points; label is the point of the node the edge starts at, or -1
	public static Edge growRegion(
			int s,
			int label,
			byte[] img,
			int[] state,
			byte[] state2b,
			int width,
			int Height,
			int labelUse,
			NeighborTable t,
			int[] kooi2)
	{
		if(img[s]==0 || state[s]!=0)
			return null; // no point or point already in an edge

		Edge e = new Edge(s, labelUse, width, Height);
		e.indices.addElement(img[s]&0xFF);
		e.scratchA.addElement(s);

		state[s] = labelUse;
		if(kooi2!=null){kooi2[s]=2;}

		int edgeSpot;
		if(label==-1)
		{
			edgeSpot = findAdjacentFree(img, state2b, s, width, Height, t);
		}
		else
		{
			edgeSpot = findFreeNeighbor(img, state2b, s, label, width, Height, t);
		}

		if(edgeSpot==-1){
			// no free neighbor
			if(label!=-1){
				int cei = findBoundaryCell(img, state2b, s, label, width, Height, t);
				if(cei!=-1)
				{
					state[cei] = labelUse;
					e.points.addElement(cei);
					e.scratchA.addElement(cei);
					e.indices.addElement(img[s]&0xFF);// 2nd point uses the first point's index

					if(kooi2==null)return e;
					kooi2[s]=4;
					kooi2[cei]=5;
					return e;
				}
				if(kooi2==null)return e;
				kooi2[s]=6;
				return e;
			}
			if(kooi2!=null)kooi2[s]=7;
			return e;
		}

		if(kooi2!=null)
		{
			if(label==-1){
				kooi2[findAdjacentFreeCell(img, state2b, s, width, Height, t)]=3;
			}
			else{
				kooi2[findFreeNeighborCell(img, state2b, s, label, width, Height, t)]=3;
			}
		}

		// go backwards 180 degrees to start to look for next point
		int si = (edgeSpot+4)%8;
		int px = s%width;
		int py = s/width;
		int ss = s;

		while(true)
		{
			int start = (si+4)%8;
			int last = ss;
			for(int i=0; i<8; i++)
			{
				int ii = (start+i)%8;

				int dx2 = t.dx[ii];
				int dy2 = t.dy[ii];
				int ui = ss+t.offsets[ii];
				int xx = px+dx2;
				int yy = py+dy2;
				if(xx >= 0 && xx < width && yy >= 0 && yy < Height)
				{
					byte mark = state2b[ui];
					if(img[ui]!=0 && state[ui]==0 && mark<=2)
					{
						state[ui] = labelUse;
						if(kooi2!=null){kooi2[ui]=1;}
						e.points.addElement(ui);
						e.scratchA.addElement(ui);
						e.indices.addElement(img[ui]&0xFF);// add point

						if(mark==2 || mark==1) return e;// reached an end point or a junction's neighbor

						ss = ui;
						si = ii;
						px = xx;
						py = yy;
					}
				}
			}

			if(ss==last)
			{
				// no further point found
				if(label!=-1 && ss!=s && state2b[ss]!=1)
					DebugLog.log(decode("")+s+decode("")+ss);
				return e;
			}
		}
	}

	// direction of the first set neighbor that is not marked, or -1
	public static int findAdjacentFree(byte[] img, byte[] state, int i0, int xr, int yr, NeighborTable t)
	{
		if(img[i0]==0){return -1;}// no point

		int px = i0%xr;
		int py = i0/xr;

		for(int f=0; f<8; f++)// examine 8 directions
		{
			int g = t.dx[f];
			int h = t.dy[f];
			int g1 = t.offsets[f];

			int v = px+g;
			int w = py+h;

			if(v>=0 && v<xr && w>=0 && w<yr)
			{
				int poj = i0+g1;
				byte ss = state[poj];
				if(img[poj]!=0 && ss==0)
				{
					return f;
				}
			}
		}

		return -1;
	}

	static void traceStep(int room, int xr, int yr)
	{
		if(traceDetail){
			DebugLog.log(decode("")+room+decode("")+decode("")+xr+decode("")+yr);
		}
	}

	static void traceLink(int room, int xr)
	{
		if(traceDetail){
			DebugLog.log(decode("")+room+decode("")+decode("")+xr);
		}
	}

	public static Map prepareMap(Map man1)
	{
		buildRegions(Ops.map(man1, decode("")));
		return Ops.map(Ops.map(man1, decode("")), decode(""));
	}

	public static Map prepareMapCopy(Map img)
	{
		buildRegions(Ops.map(img, decode("")));
		return Ops.map(Ops.map(img, decode("")), decode(""));
	}

	// set neighbor that is an end point or a junction's neighbor and not next to the label point;
	// -1 if a junction lies next to s away from the label point
	public static int findBoundaryCell(byte[] oo, byte[] clkstate, int s, int label, int xr, int yr, NeighborTable t)
	{
		if(oo[s]==0){return -1;}

		int lx = label%xr;
		int ly = label/xr;
		int px = s%xr;
		int py = s/xr;

		for(int i=0; i<8; i++)
		{
			int v = px+t.dx[i];
			int w = py+t.dy[i];
			if(v>=0 && v<xr && w>=0 && w<yr && clkstate[s+t.offsets[i]]>2
					&& (Math.abs(lx-v)>1 || Math.abs(ly-w)>1))
				return -1;
		}

		for(int i=0; i<8; i++)
		{
			int v = px+t.dx[i];
			int w = py+t.dy[i];
			if(v>=0 && v<xr && w>=0 && w<yr)
			{
				int a1 = s+t.offsets[i];
				byte mark = clkstate[a1];
				if((mark==1 || mark==2) && (Math.abs(lx-v)>1 || Math.abs(ly-w)>1))
					return a1;
			}
		}
		return -1;
	}

	// direction of the first free set neighbor that is not next to the label point (unless that is an end point), or -1
	public static int findFreeNeighbor(byte[] oo, byte[] clkstate, int s, int label, int xr, int yr, NeighborTable t)
	{
		if(oo[s]==0){return -1;}

		int lx = label%xr;
		int ly = label/xr;
		boolean labelIsEnd = clkstate[label]==1;
		int px = s%xr;
		int py = s/xr;

		for(int i=0; i<8; i++)
		{
			int v = px+t.dx[i];
			int w = py+t.dy[i];
			if(v>=0 && v<xr && w>=0 && w<yr)
			{
				int a1 = s+t.offsets[i];
				byte mark = clkstate[a1];
				if(oo[a1]!=0 && mark==0
						&& (labelIsEnd || Math.abs(lx-v)>1 || Math.abs(ly-w)>1))
					return i;
			}
		}
		return -1;
	}

	// index of the first set neighbor that is not marked, or -1
	public static int findAdjacentFreeCell(byte[] oo, byte[] clkstate, int s, int xr, int yr, NeighborTable t)
	{
		if(oo[s]==0){return -1;}

		int px = s%xr;
		int py = s/xr;

		for(int f=0; f<8; f++)// examine 8 directions
		{
			int g = t.dx[f];
			int h = t.dy[f];
			int g1 = t.offsets[f];

			int v = px+g;
			int w = py+h;

			if(v>=0 && v<xr && w>=0 && w<yr)
			{
				int poj = s+g1;
				byte mark = clkstate[poj];
				if(oo[poj]!=0 && mark==0)
				{
					return poj;
				}
			}
		}
		return -1;
	}

	// index of the first free set neighbor that is not next to the label point (unless that is an end point), or -1
	public static int findFreeNeighborCell(byte[] oo, byte[] clkstate, int s, int label, int xr, int yr, NeighborTable t)
	{
		if(oo[s]==0){return -1;}

		int lx = label%xr;
		int ly = label/xr;
		boolean labelIsEnd = clkstate[label]==1;
		int px = s%xr;
		int py = s/xr;

		for(int i=0; i<8; i++)
		{
			int v = px+t.dx[i];
			int w = py+t.dy[i];
			if(v>=0 && v<xr && w>=0 && w<yr)
			{
				int a1 = s+t.offsets[i];
				byte mark = clkstate[a1];
				if(oo[a1]!=0 && mark==0
						&& (labelIsEnd || Math.abs(lx-v)>1 || Math.abs(ly-w)>1))
					return a1;
			}
		}
		return -1;
	}

	private static String decode(String s)
	{
		char[] cs = s.toCharArray();
		int length = cs.length;
		int i = 0;
		do
		{
			int key;
			switch(i%5)
			{
				case 0:
					key = 6;
					break;
				case 1:
					key = 52;
					break;
				case 2:
					key = 104;
					break;
				case 3:
					key = 43;
					break;
				default:
					key = 123;
					break;
			}
			cs[i] = (char)(cs[i]^key);
			i++;
		}
		while(i<length);
		return new String(cs);
	}
}
