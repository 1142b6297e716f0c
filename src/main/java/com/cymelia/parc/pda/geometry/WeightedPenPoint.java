package com.cymelia.parc.pda.geometry;

/*
  WeightedPenPoint, a PenPoint with the extra slot of weight2.
*/
public class WeightedPenPoint extends PenPoint {
  protected float weight2;
  static final long serialVersionUID = -6944300586136214395L;
  public WeightedPenPoint(PenPoint p, float w){
    super(p.getX3(), p.getY3());
    this.weight2 = w;
  }

  public float getWeight2(){
    return this.weight2;
  }

}
