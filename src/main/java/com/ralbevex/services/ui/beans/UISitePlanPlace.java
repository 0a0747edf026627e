/*
 * Carries three site plan nodes, held as child, target and previous, plus an integer dndType for
 * one placement. The Id getters build a fresh asset id from a node's otype and oid on each call.
 * The trace method prints the whole state to standard output.
 */
package com.ralbevex.services.ui.beans;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.services.beans.entity.SitePlanNodeBean;
import com.zalralix.xcelerate.asset.AssetIdImpl;

public class UISitePlanPlace {

	private SitePlanNodeBean child = null;
	private SitePlanNodeBean previous = null;
	private SitePlanNodeBean target = null;
	private int dndType;
	
	public UISitePlanPlace()
	{
		
	}	
	
	
	public void setChild(SitePlanNodeBean child) {
		this.child = child;
	}
	
	public SitePlanNodeBean getChild() {
		return child;
	}
	
	public void setPrevious(SitePlanNodeBean previous) {
		this.previous = previous;
	}
	
	public SitePlanNodeBean getPrevious() {
		return previous;
	}
	public void setTarget(SitePlanNodeBean target) {
		this.target = target;
	}
	
	public SitePlanNodeBean getTarget() {
		return target;
	}	
	/**
	 * Child must be set before this is called; each call builds a new AssetIdImpl rather than
	 * caching one.
	 */
	public AssetId getChildId() {
		
		return new AssetIdImpl(child.getOtype(),child.getOid());
	}
	
	public AssetId getTargetId() {
		
		// Target and previous may be null as far as trace is concerned, but this getter and
		// getPreviousId need them to be set.
		return new AssetIdImpl(target.getOtype(),target.getOid());
	}
	
	public AssetId getPreviousId() {
		
		return new AssetIdImpl(previous.getOtype(),previous.getOid());
	}


	public void setDndType(int type) {
		this.dndType=type;
	}
	public int getDndType() {
		return dndType;
	}
	
	
	
	
   /**
    * Child must be non-null here, while a null target or previous is printed as a marker line
    * instead of its contents.
    */
   public void trace(){
	   
	   System.out.println("\n\t\t\t\t * CASE Type="+this.getDndType());
	   System.out.println("\tChild"+ this.child.toString());
	   if (this.target!=null) System.out.println("\tTarget"+ this.target.toString());
	   else System.out.println("\tTraget@NULL");
	   if (this.previous!=null) System.out.println("\tPrevious"+ this.previous.toString());
	   else System.out.println("\tPrevious@NULL");

	   System.out.println("");
		
	
	}
	
}
