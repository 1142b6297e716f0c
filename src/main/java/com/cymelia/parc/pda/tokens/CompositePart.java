/*
 * Gathers a list of scene parts into one composite token whose bounding box covers them, and keeps
 * each part's support role and child link pointing at the composite. The constructor copies the
 * parts into a support list and unions their boxes. attachAllParts, linkParts and attachPart
 * create the roles, and the last two also add child links. reparentTo moves roles and child slots
 * over from another composite, while relinkParts, relinkAll and addPart take them away.
 * partitionByBox and filterOverlapping split parts by whether they overlap the current box.
 */
package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBoxDelegate;
import com.cymelia.parc.pda.geometry.BoundsHolder;
import com.cymelia.parc.pda.geometry.GeometryUtils;
import com.cymelia.parc.pda.model.Node2;
import com.cymelia.parc.pda.relations.CompositeObjectSupportRole;
import com.cymelia.parc.pda.relations.SupportL;
import com.cymelia.parc.pda.util.Logger;

import java.util.Enumeration;

public class CompositePart extends RelatedToken implements BoundsHolder {
  
  /**
   * The parts that form this composite.
   */
  public SupportL supportList;
  /**
   * Set from the union of the parts' boxes and replaced by partitionByBox and recomputeBox; the
   * colour and edge accessors below read and write it.
   */
  public BoundingBoxDelegate boundingBox;
  /**
   * Set through setOwner; the instance initializer leaves it null until then.
   */
  public SceneNode owner;
  
  static final long serialVersionUID = -561518840363195465L;

  {
    owner = null;
  }

  public CompositePart(DList suppList, boolean addAll) {
    supportList = new SupportL(suppList, true);
    // The union is taken over the list that was passed in, which holds the same items as the new
    // support list.
    boundingBox = BoundingBoxDelegate.union(suppList);
    // With addAll false no roles are made, so the parts stay unattached until attachAllParts or
    // linkParts runs.
    if (addAll) {
      attachAllParts();
    }
  }

  public SupportL getSupportList() {
    return supportList;
  }
  public DList getSupportItems() {
    return supportList.getItems();
  }

  public void logSelf() {
    boolean forever = debugEnabled;
    Enumeration e = supportList.elements();

    Logger.write(toString()+"");
    while (e.hasMoreElements() || forever) {
      Node2 obj = (RelatedToken) e.nextElement();
      Logger.write(obj.toString()+xorDecode3(""));
    }
  }

  public void setOwner(SceneNode n) {
    owner = n;
  }

  /**
   * Adds a support role for each part but no child link, unlike linkParts.
   */
  public void attachAllParts() {
    boolean forever = debugEnabled;
    Enumeration e = supportList.elements();
    while (e.hasMoreElements() || forever) {
      RelatedToken obj = (RelatedToken) e.nextElement();
      new CompositeObjectSupportRole(obj, this);
    }
  }

  public void linkParts() {
    boolean forever = debugEnabled;
    Enumeration e = supportList.elements();
    while (e.hasMoreElements() || forever) {
      SceneNode n = (SceneNode) e.nextElement();
      new CompositeObjectSupportRole(n, this);
      n.addChild(this);

    }
  }

  /**
   * For each of this composite's parts, drops the role that points at compositePart, adds one that
   * points here, and swaps compositePart for this in the part's children; the children are shown
   * before and after the swap.
   */
  public void reparentTo(CompositePart compositePart) {
    boolean forever = debugEnabled;
    Enumeration e = getSupportItems().elements();
    while (e.hasMoreElements() || forever) {
      SceneNode n = (SceneNode) e.nextElement();
      Logger.log(xorDecode3("")+n.toString()+xorDecode3(""));
      TokenDisplay.displayList(n.children);
      n.removeRelation((CompositeObjectSupportRole) 
        n.findRoleFrom(xorDecode3(""), compositePart));
      new CompositeObjectSupportRole(n, this);
      n.replaceChild(compositePart, this);
      TokenDisplay.displayList(n.children);
    }
  }

  /**
   * Undoes each part's role and child link but leaves the support list and the box as they are.
   */
  public void relinkParts() {
    boolean forever = debugEnabled;
    Enumeration e = supportList.elements();
    while (e.hasMoreElements() || forever) {
      SceneNode n = (SceneNode) e.nextElement();
      n.removeRelation((CompositeObjectSupportRole) n.findRoleFrom(xorDecode3(""), this));
      n.removeChild(this);
    }
  }

  public void relinkAll(DList objects) {
    boolean forever = debugEnabled;
    Enumeration e = objects.elements();
    while (e.hasMoreElements() || forever) {
      SceneNode n = (SceneNode) e.nextElement();
      n.removeRelation((CompositeObjectSupportRole) n.findRoleFrom(xorDecode3(""), this));
      n.removeChild(this);
    }
  }

  /**
   * Only takes the objects out of the support list; their roles, their child links and the box are
   * left unchanged.
   */
  public void addAllParts(DList objects) {
    getSupportList().removeAll(objects);
  }

  public void addPart(SceneNode n) {
    supportList.remove(n);
    n.removeRelation((CompositeObjectSupportRole) n.findRoleFrom(xorDecode3(""), this));
    n.removeChild(this);
  }

  /**
   * Inverse of addPart; the box is not grown to cover n.
   */
  public void attachPart(SceneNode n) {
    supportList.add(n);
    new CompositeObjectSupportRole(n, this);
    n.addChild(this);
  }

  /**
   * Returns the parts whose boxes miss the current box and rebuilds the box from the parts that
   * hit it. With part A overlapping and part B not, it returns [B] and the box becomes A's box. If
   * no part overlaps, the box is left unchanged.
   */
  public DList partitionByBox() {
    boolean forever = debugEnabled;
    boolean anInitialized = true;

    DList toInspect = new DList();
    DList toReturn = new DList();

    Enumeration e = supportList.elements();

    // split the parts into those overlapping this box and the rest
    for (;e.hasMoreElements() || forever;) {
      SceneNode p = (SceneNode) e.nextElement();
      if (GeometryUtils.boxesOverlap(p.getBoundingBox(), boundingBox)) {
        toInspect.add(p);
      } else {
        toReturn.add(p);
      }
    }
    e = toInspect.elements();
    // rebuild the box from the overlapping parts
    for (;e.hasMoreElements() || forever;) {
      SceneNode p = (SceneNode) e.nextElement();
      if (anInitialized) {
         // The first overlapping part starts a fresh box, so the old extent is not carried over.
         boundingBox = new BoundingBoxDelegate(p.getBoundingBox());
         anInitialized = false;
      } else {      
         GeometryUtils.expandBox(boundingBox, boundingBox, p.getBoundingBox());
      }
    }
    return toReturn;
  }

  public void recomputeBox() {
    boundingBox = BoundingBoxDelegate.union(getSupportItems());
  }

  /**
   * Keeps only the scene nodes whose boxes do not overlap this composite's box.
   */
  public DList filterOverlapping(DList scene) {
    boolean forever = debugEnabled;

    DList toReturn = new DList();
    Enumeration e = scene.elements();
    for (;e.hasMoreElements() || forever;) {
      SceneNode p = (SceneNode) e.nextElement();
      if (GeometryUtils.boxesOverlap(p.getBoundingBox(), boundingBox)) {
        continue;
      } else {
        toReturn.add(p);
      }
    }
    return toReturn;
  }

  /**
   * Moves this composite to the front of each part's children.
   */
  public void bindParts() {
    boolean forever = debugEnabled;
    Enumeration e = getSupportItems().elements();
    while (e.hasMoreElements() || forever) {
      SceneNode n = (SceneNode) e.nextElement();
      n.moveChildToFront(this);
    }
  }

  public float red() {return boundingBox.red(); }
  public void setLeft(float left) {boundingBox.setLeft(left); }
  public float green() {return boundingBox.green(); }
  public void setTop(float top) {boundingBox.setTop(top); }
  public float blue() {return boundingBox.blue(); }
  public void setRight(float right) {boundingBox.setRight(right); }
  public float alpha() {return boundingBox.alpha(); }
  public void setBottom(float bottom) {boundingBox.setBottom(bottom); }

  public BoundingBoxDelegate getBoundingBox() {
    return boundingBox;
  }

    /**
     * XORs each character with the key character at position i mod 5, so decoding twice gives back
     * the input.
     */
    private static String xorDecode3(String s) {

     char[] c = s.toCharArray();
     int len = c.length;
     for (int i=0; i<len; i++) {
         c[i] = (char)(c[i] ^ decodingString3.charAt(i%decodingStringLength3));
     }
     return new String(c);
   }

   private static final String decodingString3 = "\u001A\u0010Q\t\u004D";
   private static final int decodingStringLength3 = 5;

}
