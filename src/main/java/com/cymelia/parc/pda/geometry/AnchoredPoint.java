package com.cymelia.parc.pda.geometry;

/***

	AnchoredPoint implements points that serve as the vertices of a triangulation. They differ from ordinary points since they possess an extra pointer -- "source", pointing to the Anchor they were built from (source is null when built from plain coordinates), and a pointer to the quad edge that "owns" the vertex, used by tests such as isLeftOf().

@see QuadEdge
@see Anchor
@see Point
***/

public class AnchoredPoint extends Point{

  //pointer to the Anchor this point was built from.
  Anchor source;

  //pointer to the edge owning this AnchoredPoint.
  QuadEdge owner;

  public boolean marked = false;

  public AnchoredPoint(float x, float y){
    super(x,y);
  }

  public AnchoredPoint(Anchor thisAnchor){
    super(thisAnchor.getX3(),thisAnchor.getY3());
    source = thisAnchor;
    thisAnchor.setSegment(this);
  }

  public AnchoredPoint(){
    super();
  }
	
  public void setOwner(QuadEdge edge){
    owner = edge;
  }

  public QuadEdge getOwner(){
    return owner;
  }

  public Anchor getSource(){
    return source;
  }

  public boolean isCollinearWith(QuadEdge edge){
    // is this AnchoredPoint on the edge e ?
    if ((orientation(edge.getSegment(), this, edge.getRotatedSegment())) == 0) return true;
    else
      return false;
  }
  public boolean isLeftOf(QuadEdge edge){
    // is this AnchoredPoint on the left of edge e ?
    if ((orientation(this, edge.getSegment(), edge.getRotatedSegment())) > 0) return true;
    else
      return false;
  }
  float orientation(AnchoredPoint from, AnchoredPoint to, AnchoredPoint test) {
    return ((to.getX3() - from.getX3()) * (test.getY3() - from.getY3()) - (test.getX3() - from.getX3()) * (to.getY3() - from.getY3()));
  }

  public boolean isInCircle(AnchoredPoint a, AnchoredPoint b, AnchoredPoint c){
    // is this AnchoredPoint inside the circle passing through a, b and c -- if a, b and c are counterclockwise ordered
    double x = this.getX3(), y = this.getY3(), x1 = a.getX3(), y1 = a.getY3();
    double x2 = b.getX3(), y2 = b.getY3(), x3 = c.getX3(), y3 = c.getY3();
    double result = ( (x2-x1)*(y3-y1)*(x*x+y*y-x1*x1-y1*y1) 
                      + (x3-x1)*(y-y1)*(x2*x2+y2*y2-x1*x1-y1*y1) 
                      + (x-x1)*(y2-y1)*(x3*x3+y3*y3-x1*x1-y1*y1) 
                      - (x2-x1)*(y-y1)*(x3*x3+y3*y3-x1*x1-y1*y1)
                      - (x3-x1)*(y2-y1)*(x*x+y*y-x1*x1-y1*y1)	
                      - (x-x1)*(y3-y1)*(x2*x2+y2*y2-x1*x1-y1*y1));
    if (result > 0) return true;
    else
      return false;
  }
}
