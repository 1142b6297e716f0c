package com.cymelia.parc.pda.geometry;

//A Point tagged with an integer index (-1 when unset).

class IndexedPoint extends Point{
  int index;

  IndexedPoint(){
    super();
    index = -1;
  }
  
  IndexedPoint(Locatable loc,int ind){
    // construct a Point at the location of loc with the given index

    super();
    posX = loc.getX3();
    posY = loc.getY3();
    index = ind;
  }
	
  int getIndex(){
    return index;
  }
  void setIndex(int i){
    index = i;
  }
}
