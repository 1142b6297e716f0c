package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.objectspace.jgl.OrderedSet;
import com.objectspace.jgl.algorithms.Sorting;
import com.cymelia.parc.pda.geometry.Bitmap;
import com.cymelia.parc.pda.geometry.BoundingBoxDelegate;
import com.cymelia.parc.pda.geometry.BoundsHolder;
import com.cymelia.parc.pda.geometry.CurveArray;
import com.cymelia.parc.pda.geometry.CurveFitter;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.Pose;
import com.cymelia.parc.pda.math.FloatMath;
import com.cymelia.parc.pda.relations.CornerAssertionLink;
import com.cymelia.parc.pda.relations.Role;
import com.cymelia.parc.pda.relations.SupportL;
import com.cymelia.parc.pda.util.Logger;

import java.util.Enumeration;

/*
 * A scene object made of a single curvilinear path with an anchor token at each end,
 * optionally backed by a BitmapObject.
 */

public class CurvilinearObject extends SceneNode
  implements Bounded, Pathed, BoundsHolder, TokenMarker, TokenTag {
  
  /**
   * The underlying curves.
   */
  public CurveArray curveArray;

  /**
   * The start and end anchors.
   */
  public NestedToken startToken;
  public NestedToken endToken;

  /**
   * The path built from the curves, created on demand.
   */
  public Path path;

  /**
   * The parameter used when building the path.
   */
  public float scale = CurveFitter.scale;

  /**
   * The bounding box.
   */
  public BoundingBoxDelegate boundingBox;
  
  public ChainBuilder makingChain = null;
  public SupportL supportSeq = null;
  public BitmapObject bitmapObject = null;

  static final long serialVersionUID = 4912907891474847352L;


  /**
   * Empty constructor.
   */
  public CurvilinearObject() {

    super();
  }

  /**
   * Creates CurvilinearObject around a single CurveArray, and creates and binds related anchors.
   * This does create a path.
   */
  public CurvilinearObject(CurveArray curves) {

    super();

    if(curves.getLength() < 4.0f)
      Logger.log(xorString("") + curves.getLength() + xorString(""));


    this.curveArray = curves;

    this.pose = this.curveArray.getPose();

    this.boundingBox = this.curveArray.getBoundingBox();

    this.startToken = SimpleEndToken.createEndToken(this.curveArray, 0);
    this.endToken = SimpleEndToken.createEndToken(this.curveArray, 2);
    this.startToken.setOwner(this);
    this.startToken.setDepth2(0);
    this.startToken.setParent(this.endToken);
    this.endToken.setOwner(this);
    this.endToken.setDepth2(2);
    this.endToken.setParent(this.startToken);

    this.ensurePath();
  }


  /**
   * Creates CurvilinearObject around a single CurveArray, and creates and binds related anchors.
   * This does create a path.
   */
  public CurvilinearObject(CurveArray curves, BitmapObject bitmapObject) {

    super();

    this.bitmapObject = bitmapObject;

    if(curves.getLength() < 4.0f)
      Logger.log(xorString("") + curves.getLength() + xorString(""));

    this.curveArray = curves;

    this.pose = this.curveArray.getPose();

    this.boundingBox = this.curveArray.getBoundingBox();

    this.startToken = SimpleEndToken.createEndToken(this.curveArray, 0);
    this.endToken = SimpleEndToken.createEndToken(this.curveArray, 2);
    this.startToken.setOwner(this);
    this.startToken.setDepth2(0);
    this.startToken.setParent(this.endToken);
    this.endToken.setOwner(this);
    this.endToken.setDepth2(2);
    this.endToken.setParent(this.startToken);

    this.ensurePath();
  }


  /**
   * Builds the object from a chain of CurvilinearObjects.
   * This does create a path.
   */
  public CurvilinearObject(ChainBuilder chain) {

    super();

    this.makingChain = chain;

    this.supportSeq = chain.getSupportSeq();

    this.initFromList(chain.getSupportItems());
  }

  /**
   * This does create a path.
   */
  void initFromList(DList componentObjects) {

    Enumeration cos = componentObjects.elements();

    this.bitmapObject = this.mergeToBitmapObject(componentObjects);

    if (!cos.hasMoreElements()) {

        Logger.log(xorString(""));
    }

    CurvilinearObject sc = (CurvilinearObject) cos.nextElement();

    CurveArray mcr = sc.getCurveArray();

    while (!RelatedToken.debugEnabled) {

        if (cos.hasMoreElements()) {

            CurvilinearObject hs = (CurvilinearObject) cos.nextElement();

            mcr = CurveArray.concatenate(mcr, hs.getCurveArray());
            if (RelatedToken.debugEnabled) break;
        }
        else {

          this.curveArray = mcr;

          this.pose = this.curveArray.getPose();

          this.boundingBox = this.curveArray.getBoundingBox();

          this.startToken = SimpleEndToken.createEndToken(this.curveArray, 0);
          this.endToken = SimpleEndToken.createEndToken(this.curveArray, 2);
          this.startToken.setOwner(this);
          this.startToken.setDepth2(0);
          this.startToken.setParent(this.endToken);
          this.endToken.setOwner(this);
          this.endToken.setDepth2(2);
          this.endToken.setParent(this.startToken);

          this.ensurePath();
          break;
        }
      }
  }


  /**
   * Returns the CurveArray.
   */
  public CurveArray getCurveArray() {
    return this.curveArray;
  }

  /**
   * Returns the pose.
   */
  public Pose getPose() {
    return this.pose;
  }


  /**
   * Gets the start anchor.
   */
  public NestedToken getStartAnchor() {
    return this.startToken;
  }

  /**
   * Gets the end anchor.
   */
  public NestedToken getEndAnchor() {
    return this.endToken;
  }


  //---------------------------------------------------------------------------------------------------------
  // spatial attributes
  //---------------------------------------------------------------------------------------------------------

  /**
   * Gets the BitmapObject.
   */
  public BitmapObject getBitmapObject() {
    return this.bitmapObject;
  }

  /**
   * Returns the length of the curves.
   */
  public float getSize() {
    return this.curveArray.getLength();
  }

  /**
   * Returns the path, or null if it has not been built.
   */
  public Path getPath() {
    return this.path;
  }

  /**
   * Builds the path if needed and returns it.
   */
  public Path ensurePath() {

    if (this.path == null) {
      this.path = this.curveArray.toPath(this.scale);
    }
    return this.path;
  }


  public SupportL getSupportSeq() {
    return this.supportSeq;
  }

  /**
   * Returns the items of the support sequence, or null if there is none.
   */
  public DList getSupportItems() {

    return (this.supportSeq == null) ? null : ((SupportL)this.supportSeq).getItems();
  }


  /**
   * Extracts a DList of BitmapObjects from a DList of CurvilinearObjects.
   */
  public static DList collectBitmapObjects(DList components) {
    DList bitmaps = new DList();
    Enumeration host0s = components.elements();
    while (!RelatedToken.debugEnabled) {
      if (host0s.hasMoreElements()) {
        CurvilinearObject h0 = (CurvilinearObject) host0s.nextElement();
        DList bitmaps0 = h0.getBitmapObjects();
        int i = bitmaps.size();
        bitmaps.splice(i, bitmaps0);
      }
      else {
        break;
      }
    }
    return bitmaps;
  }

  /**
   * Extracts a DList of BitmapObjects from a CurvilinearObject.
   */
  public DList getBitmapObjects() {

    BitmapObject bitmap = this.getBitmapObject();

    if (bitmap != null) {

      DList newBitmaps = new DList();
      newBitmaps.add(bitmap);
      return newBitmaps;
    }
    else {

        DList supportItems = this.getSupportItems();
        if (supportItems == null) {
          Logger.log(xorString("") + this.toString());
          return null;
        }

        DList newBitmaps = new DList();

        Enumeration host0s = supportItems.elements();
        while (!RelatedToken.debugEnabled) {
          if (host0s.hasMoreElements()) {
            CurvilinearObject h0 = (CurvilinearObject) host0s.nextElement();
            DList bitmaps0 = h0.getBitmapObjects();
            int i = newBitmaps.size();
            newBitmaps.splice(i, bitmaps0);
          }
          else {
            break;
          }
        }
        return newBitmaps;
    }
  }

  /**
   * Collects BitmapObjects in a DList and merges them into a new Bitmap.
   * Returns null if any component has no BitmapObject.
   */
  public BitmapObject mergeToBitmapObject(DList components) {

    DList newBitmaps = new DList();

    Enumeration comps = components.elements();

    BitmapObject newBitmapObject = null;

    while (!RelatedToken.debugEnabled) {

      if (comps.hasMoreElements()) {
        CurvilinearObject h0 = (CurvilinearObject) comps.nextElement();
        BitmapObject b0 = h0.getBitmapObject();
        if (b0 == null) { // degenerate case
          return null;
        }
        else {
          newBitmaps.add(b0);
        }
      }
      else {

        Bitmap newBitmap = BitmapObject.mergeToBitmap(newBitmaps);

        newBitmapObject = new BitmapObject(newBitmap);
        break;
      }
    }
    return newBitmapObject;
  }

  /**
   * Measures the curves between two indices.
   */
  public float measure(int start, int end) {
    return this.curveArray.measure(start, end);
  }


  /**
   * Are the end anchors close relative to the length?
   */
  public boolean isDegenerate() {

    float separation = TokenCosts.distance(this.startToken, this.endToken);

    if (separation / this.getSize() < 0.1) {
      return true;
    }
    return false;
  }


  public void logSelf() {
    this.logDetails();
  }


  public void logDetails() {

    Logger.log(this.toString()
      + xorString("")
      + this.startToken.toString()
      + xorString("")
      + this.endToken.toString()
      + xorString("")
      + this.curveArray.toString()
      + xorString("")
      + this.curveArray.getLength()
    );

    OrderedSet relations = this.findRelationsOfType(xorString(""));
    if (relations != null) {

       Enumeration rs = relations.elements();

       loopend0:
       while (!RelatedToken.debugEnabled) {

         if (rs.hasMoreElements()) {
           Role role = (Role) rs.nextElement();
           role.logSelf();
           if (RelatedToken.debugEnabled) break loopend0;
         }
         else {
           break;
         }
       }
    }
  }


  /**
   * Gets a DList of anchors from the list of path components.
   */
  public static DList collectAnchors(DList pathedList) {

    DList anchors = new DList();
    Enumeration cos = pathedList.elements();
    while (!RelatedToken.debugEnabled) {

      if (cos.hasMoreElements()) {
        CurvilinearObject csc = (CurvilinearObject) cos.nextElement();
        anchors.add(csc.getStartAnchor());
        anchors.add(csc.getEndAnchor());
      }
      else {
        break;
      }
    }
    return anchors;
  }

  /**
   * Returns a copy of the list sorted in Node2.orderPredicate order.
   */
  public static DList sortByCurve(DList tokens) {

    DList sorted = (DList) tokens.clone();
    Sorting.sort(sorted, orderPredicate);
    return sorted;
  }

  /**
   * Builds chains from the list and turns each chain of more than one component
   * into a CurvilinearObject.
   */
  public static DList buildCurvilinearObjects(DList canvas, Token topology) {

    DList comps = new DList();

    DList chains = ChainBuilder.buildChains(canvas, topology);

    Enumeration chs = chains.elements();

    while (!RelatedToken.debugEnabled) {

      if (chs.hasMoreElements()) {

        ChainBuilder chain = (ChainBuilder) chs.nextElement();

        if (chain.getSupportCount() > 1) {
          comps.add(new CurvilinearObject(chain));
          if (RelatedToken.debugEnabled) break;
        }
        else {
          comps.add(chain.getFirstToken());
        }
      }
      else {
        break;
      }
    }
    return comps;
  }

  /**
   * Partitions the list of Pathed instances: those with a salient corner at an anchor
   * are returned (once per salient corner), the rest are added to lowEntropyList.
   */
  public static DList partitionByCorners(DList candidatePaths, DList lowEntropyList) {

    DList cornerList = new DList();

    Enumeration cps = candidatePaths.elements();

    OrderedSet cornerTokens;

    loopend0:
    while (!RelatedToken.debugEnabled) {

      if (cps.hasMoreElements()) {
        Pathed cp = (Pathed) cps.nextElement();

        boolean isCornered = false;

        cornerTokens = cp.getStartAnchor().findRelationsOfType(xorString(""));

        if (cornerTokens != null) {
          Enumeration cts = cornerTokens.elements();
          loopend1:
          while (!RelatedToken.debugEnabled) {
            if (cts.hasMoreElements()) {

              float saliency = ((CornerAssertionLink)cts.nextElement()).getCornerSalience();

              if (saliency >= 3.0f) {
                cornerList.add(cp);
                isCornered = true;
                if (RelatedToken.debugEnabled) break loopend1;
              }
            }
            else {

              break;
            }
          }
        }
        if (!isCornered) {

          cornerTokens = cp.getEndAnchor().findRelationsOfType(xorString(""));

          if (cornerTokens != null) {
            Enumeration endCts = cornerTokens.elements();
            loopend2:
            while (!RelatedToken.debugEnabled) {
              if (endCts.hasMoreElements()) {
                float saliency = ((CornerAssertionLink)endCts.nextElement()).getCornerSalience();

                if (saliency >= 3.0f) {

                  cornerList.add(cp);
                  isCornered = true;
                  if (RelatedToken.debugEnabled) break loopend2;
                }
              }
              else {

                break;
              }
            }
          }
        }
        if (!isCornered) {
          lowEntropyList.add(cp);

          if (RelatedToken.debugEnabled) break;
        }
      }
      else {
        break;
      }
    }
    return cornerList;
  }

  /**
   * Returns true if a salient corner at the start anchor has a positive angle,
   * or one at the end anchor a negative angle.
   */
  public boolean hasOutwardCorner() {

    SimpleEndToken nt = (SimpleEndToken) this.getStartAnchor();

    OrderedSet crs = nt.findRelationsOfType(xorString(""));

    if (crs != null) {
      Enumeration cta = crs.elements();

      loopend0:
      while (!RelatedToken.debugEnabled) {

        if (cta.hasMoreElements()) {

          CornerAssertionLink cor = (CornerAssertionLink) cta.nextElement();

          if (cor.getCornerSalience() >= 3.0f) {

            SimpleEndToken cornerTarget;
            cornerTarget = (SimpleEndToken) cor.getTarget();

            float cornerAngle = FloatMath.wrapToPi(cornerTarget.getAngle() - nt.getAngle());

            if (cornerAngle > 0.0f) {

              return true;
            }
            if (RelatedToken.debugEnabled) break;
          }
        }
        else {

          break;
        }
      }
    }

    nt = (SimpleEndToken) this.getEndAnchor();

    crs = nt.findRelationsOfType(xorString(""));

    if (crs != null) {

      Enumeration cta = crs.elements();

      loopend1:
      while (!RelatedToken.debugEnabled) {

        if (cta.hasMoreElements()) {
          CornerAssertionLink cor = (CornerAssertionLink) cta.nextElement();

          if (cor.getCornerSalience() >= 3.0f) {

            SimpleEndToken cornerTarget;
            cornerTarget = (SimpleEndToken) cor.getTarget();

            float cornerAngle = FloatMath.wrapToPi(cornerTarget.getAngle() - nt.getAngle());

            if (cornerAngle < 0.0f) {
              return true;
            }
            if (RelatedToken.debugEnabled) break;
          }
        }
        else {

          break;
        }
      }
    }
    return false;
  }

  /**
   * Returns true if a salient corner at the start anchor has a negative angle,
   * or one at the end anchor a positive angle.
   */
  public boolean hasInwardCorner() {

    SimpleEndToken nt = (SimpleEndToken) this.getStartAnchor();

    OrderedSet crs = nt.findRelationsOfType(xorString(""));

    if (crs != null) {
      Enumeration cta = crs.elements();
      loopend0:
      while (!RelatedToken.debugEnabled) {
        if (cta.hasMoreElements()) {
          CornerAssertionLink cor = (CornerAssertionLink) cta.nextElement();
          if (cor.getCornerSalience() >= 3.0f) {
            SimpleEndToken cornerTarget = (SimpleEndToken) cor.getTarget();
            float cornerAngle = FloatMath.wrapToPi(cornerTarget.getAngle() - nt.getAngle());
            if (cornerAngle < 0.0f) {

              return true;
            }
            if (RelatedToken.debugEnabled) break;
          }
        }
        else {

          break;
        }
      }
    }


    nt = (SimpleEndToken) this.getEndAnchor();

    crs = nt.findRelationsOfType(xorString(""));


    if (crs != null) {
      Enumeration cta = crs.elements();
      loopend1:
      while (!RelatedToken.debugEnabled) {
        if (cta.hasMoreElements()) {
          CornerAssertionLink cor = (CornerAssertionLink) cta.nextElement();
          if (cor.getCornerSalience() >= 3.0f) {
            SimpleEndToken cornerTarget = (SimpleEndToken) cor.getTarget();
            float cornerAngle = FloatMath.wrapToPi(cornerTarget.getAngle() - nt.getAngle());
            if (cornerAngle > 0.0f) {
              return true;
            }
            if (RelatedToken.debugEnabled) break;
          }
        }
        else {

          break;
        }
      }
    }

    return false;
  }


  //-------------------------------------------------------
  // BoundsHolder interface implementation
  //-------------------------------------------------------

  /**
   * Delegates to the BoundingBoxDelegate.
   */
  public float red() {

    return this.boundingBox.red();
  }

  public void setLeft(float left) {

    this.boundingBox.setLeft(left);
  }

  public float green() {

    return this.boundingBox.green();
  }

  public void setTop(float top) {

    this.boundingBox.setTop(top);
  }

  public float blue() {

    return this.boundingBox.blue();
  }

  public void setRight(float right) {

    this.boundingBox.setRight(right);
  }

  public float alpha() {

    return this.boundingBox.alpha();
  }

  public void setBottom(float bottom) {

    this.boundingBox.setBottom(bottom);
  }


  /**
   * Decodes a string by XOR with a repeating five-value key.
   */
  private static String xorString(String s)
  {
    char[] chars = s.toCharArray();
    int length = chars.length;
    int i = 0;

    do
    {
      int key;
      switch(i % 5) {
          case 0: key = 93; break;
          case 1: key = 71; break;
          case 2: key = 2; break;
          case 3: key = 69; break;
          default: key = 97; break; }

      chars[i] = (char) (chars[i] ^ key);
      i++;
    }
    while (i < length);

    return new String(chars);
  }
}
