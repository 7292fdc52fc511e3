/*
 * A Processing sketch that lets the user place stars with the mouse and then grows a graph among
 * them, one edge per frame. Each step links the closest pair of stars that both have fewer than
 * nmax edges and lie strictly farther apart than the previously linked pair, so edges appear in
 * increasing length. An edge that crosses an earlier one is still added but flagged and drawn thin
 * and gray. Right clicks switch between placing and linking and then clear everything. Keys export
 * a DXF frame or save JPG captures under capturepath.
 */
import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PImage;
import processing.core.PVector;
import processing.dxf.RawDXF;

public class constellation extends PApplet {

	String apptitle = "constellation";
	String capturepath = "capture";
	//------
	int nmax=2;
	int starcolor;
	int linecolor;
	int graycolor;
	//------
	int nodew=4;
	int edgew=2;
	int edgeg=1;
	int scope=10;
	//------
	class star{
		PVector p = new PVector();
		/**
		 * Edges currently touching this star, compared against nmax.
		 */
		int count=0;
	}
	//------
	class lineseg{
		int inode; 
		int jnode; 
		/**
		 * 0 if the edge crossed no earlier edge when added, 1 if it did; draw picks colour and
		 * weight from it.
		 */
		int flag;
		lineseg(int inode, int jnode) {
			this.inode=inode; 
			this.jnode=jnode; 
			flag=0;
		}
	}
	//------
	int mode = 0;
	int nalloc = 1024;
	int n=0;
	/**
	 * Length of the last linked pair; stepCluster only takes pairs strictly longer, so a linked
	 * pair is not picked again while d0 stands.
	 */
	double d0=0;
	star pt[]=new star[nalloc];
	ArrayList find;
	
	public void settings() {
		size(displayWidth-32, displayHeight-64, P2D);
	}
	
	public void setup() {
		colorMode(HSB,360,100,100);
		starcolor=color(200,20,100);
		linecolor=color(60,80,100);
		graycolor=color(60,20,50);
		ellipseMode(CENTER); 
		rectMode(CENTER); 
		 
		readsetting();
		
		// Reallocated because nalloc may have been changed by readsetting.
		pt=new star[nalloc];
		mode = 0;
		find=new ArrayList();
		
		for (int i=0; i<n; i++) {
			pt[i]=new star();
			pt[i].p=new PVector(width*random(1),height*random(1));
		}
	}
	
	public void mouseClicked() {
		if (mouseButton == LEFT) {
			if (keyPressed && keyCode == SHIFT) {
				for (int i=0; i<n; i++) {
					PVector p=pt[i].p;
					PVector mouse=new PVector(mouseX,mouseY);
					// Only the first star within scope of the cursor is removed; later stars shift
					// down one slot. Its edges go, freeing their other star; later edges shift too.
					if (scope > PVector.dist(p,mouse)) {
						// Walks backwards so remove(k) does not skip the entry that slides into
						// slot k.
						for (int k=find.size()-1; k>=0; k--) {
							lineseg lseg=(lineseg)find.get(k);
							if (lseg.inode==i || lseg.jnode==i) {
								// Frees one edge slot on the other endpoint so it can link again.
								pt[lseg.inode==i ? lseg.jnode : lseg.inode].count--;
								find.remove(k);
							}
							else {
								// Renumbers indices to match the shift of pt below.
								if (lseg.inode>i) lseg.inode--;
								if (lseg.jnode>i) lseg.jnode--;
							}
						}
						for (int j=i+1; j<n; j++) {
							pt[j-1]=pt[j];
						}
						n--;
						break;
					}
				}
			} else {
				// Clicks past nalloc stars are ignored; mode returns to 0, so linking stops.
				if(n<nalloc){
					pt[n]=new star();
					pt[n].p=new PVector(mouseX, mouseY);
					n++;
				}
				mode = 0;
			}
		} else if (mouseButton == RIGHT) {
			// First right click restarts linking with no edges, d0 of zero and zeroed counts; the
			// next discards all stars.
			if (mode == 0) {
				mode++;
				find = new ArrayList();
				d0 = 0;
				for (int i=0; i<n; i++) {
					pt[i].count=0;
				}
			}
			else {
				mode = 0;
				find = new ArrayList();
				pt = new star[nalloc];
				n = 0;
			}
		}
		println("mode=" + mode+"\t"+n);
	}

	public void draw() {
		autocaptureimage();
		// Records this frame's geometry only, since record is cleared after endRaw.
		if(record) beginRaw(DXF, capturepath + "/" + apptitle + frameCount + ".dxf");
		background(0);
		//------
		if(vdisp){
			stroke(starcolor);
			fill(starcolor);
			for (int i=0; i<n; i++) {
				PVector p=pt[i].p;
				ellipse(p.x,p.y,nodew,nodew);
			}
		}
		//------
		if(mode>0){
			fill(linecolor);
			for (int i=0; i<find.size(); i++) {
				lineseg lseg=(lineseg)find.get(i);
				int inode=lseg.inode;
				int jnode=lseg.jnode;
				PVector p=pt[inode].p;
				PVector q=pt[jnode].p;
				if(lseg.flag==0){
					stroke(linecolor);
					strokeWeight(edgew);
				}
				else{
					stroke(graycolor);
					strokeWeight(edgeg);
				}
				line(p.x,p.y,q.x,q.y);
			}
			stepCluster();
		}
		//------
		if (keyPressed && keyCode == SHIFT) {
			stroke(128);
			noFill();
			ellipse(mouseX,mouseY,scope*2,scope*2);
		}
		if(record){ endRaw(); record = false; }
		captureimage();
	}

	public void stepCluster(){
		int inode=-1;
		int jnode=-1;
		// Upper bound larger than any distance between stars inside the window.
		double dmin=width*height;
		//------
		for(int i=0;i<n-1;i++){
			if(pt[i].count>=nmax) continue;
			for(int j=i+1; j<n; j++){
				if(pt[j].count>=nmax) continue;
				double dij=PVector.dist(pt[i].p,pt[j].p);
				if(d0<dij && dij<dmin){
					inode=i;
					jnode=j;
					dmin=dij;
				}
			}
		}
		//------
		if(inode<0 || jnode<0) return;
		//------
		if(checkValid(pt[inode].p,pt[jnode].p)){
			lineseg lseg=new lineseg(inode,jnode);
			find.add(lseg);
			pt[inode].count++;
			pt[jnode].count++;
			d0=dmin;			
		}
		else{//checkValid
			lineseg lseg=new lineseg(inode,jnode);
			lseg.flag=1;
			find.add(lseg);
			pt[inode].count++;
			pt[jnode].count++;
			d0=dmin;			
		}
	}
	
	public boolean checkValid(PVector from, PVector to) {
		for (int i = 0; i < find.size(); i++) {
			lineseg lseg = (lineseg) find.get(i);
			int inode = lseg.inode;
			int jnode = lseg.jnode;
			PVector hit = new PVector();
			// Only a strict interior crossing rejects; parallel edges, or edges meeting at a
			// shared star, return -1 or 0 and pass.
			int solve = intersect(pt[inode].p, pt[jnode].p, from, to, hit);
			if (solve > 0)
				return false;
		}
		return true;
	}

	/*
	 * 2D Segment - Segment Intersection
	 * returns 1 if the segments p1-p2 and p3-p4 cross strictly inside both,
	 * 0 if they do not, -1 if they are parallel
	 */
	public int intersect(PVector p1, PVector p2, PVector p3, PVector p4, PVector hit) {
		PVector p21 = PVector.sub(p2, p1);
		PVector p43 = PVector.sub(p4, p3);
		PVector p31 = PVector.sub(p3, p1);
		// Cross product of the two directions; zero means parallel or collinear.
		float denom = p21.x * p43.y - p21.y * p43.x;
		if (0.0f == denom) return -1;
		// ua and ub are positions along each segment. Example: p1=(0,0), p2=(2,0), p3=(1,-1),
		// p4=(1,1) give denom 4, ua 0.5, ub 0.5, so it returns 1.
		float ua = (p43.y * p31.x - p43.x * p31.y) / denom;
		float ub = (p21.y * p31.x - p21.x * p31.y) / denom;
		if (0.0f < ua && ua < 1.0f && 0.0f < ub && ub < 1.0f) return  1;
		else                                                   return  0;
	}

	//------
	boolean record = false;
	boolean capture = false;
	boolean autocapture=false; 
	int interval = 600; 
	int counter=0; RawDXF dxf;
	boolean vdisp=true;
	public void keyPressed() {
		if (key == 's') record = true;
		if (key == 'a') capture = !capture; 
		if (key == 'g') saveimage(capturepath + "/"+ apptitle + frameCount + ".jpg");  
		if (key == 't'){;}
		if (key == 'v') vdisp = !vdisp;
	}
	public void autocaptureimage(){
		if(autocapture){
			// Post-increment fires on the first call and then every interval calls; the file name
			// uses the incremented counter, e.g. 1, 601.
			if(counter++%interval==0){
				record = true;
				saveimage(capturepath + "/"+ apptitle + counter + ".jpg");  
			}
		}
	}
	public void captureimage(){
		if(capture) saveimage(capturepath + "/"+ apptitle + frameCount + ".jpg"); 
	}
	public void saveimage(String filename){
		PImage image;
		image = createImage(width, height, RGB);
		// Copies the screen pixel by pixel into an RGB image before saving.
		for(int x=0; x<width; x++) for(int y=0; y<height; y++) image.set(x, y, get(x, y));
		image.save(filename);		
	}
	
	
	public void readsetting(){
		String lines[] = loadStrings( "setting.txt" );
		println( "setting text " + lines.length + " lines" );
		for (int i=0; i<lines.length; i++) {
			String temp[]=PApplet.splitTokens( lines[i], ", \t" );
			if(i==0){
				if(temp.length>0)nmax=PApplet.parseInt(temp[0]);
				if(nmax<1)nmax=1;
			}
			else if(i==1){
				if(temp.length>0)nodew=PApplet.parseInt(temp[0]);
				if(nodew<1)nodew=1;
			}
			else if(i==2){
				if(temp.length>0)edgew=PApplet.parseInt(temp[0]); 
				if(edgew<1)edgew=1;
			}
			else if(i==3){
				if(temp.length>0)edgeg=PApplet.parseInt(temp[0]); 
				if(edgeg<1)edgeg=1;
			}
			else if(i==4){
				if(temp.length>0)nalloc=PApplet.parseInt(temp[0]);
				if(nalloc<1)nalloc=1;
			}
		}
		println("nmax "+nmax);
		println("nodew "+nodew);
		println("edgew "+edgew);
		println("edgeg "+edgeg);
	}
	
	 public static void main(String args[]) {
		 // The last argument names the sketch class to launch.
		 PApplet.main(new String[] { "--present", "--window-color=#666666", "--stop-color=#cccccc", "constellation" });
	 }
}
