package com.cymelia.parc.pda.tokens;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.BoundingBoxDelegate;
import com.cymelia.parc.pda.geometry.BoundsHolder;
import com.cymelia.parc.pda.geometry.CurveSink;
import com.cymelia.parc.pda.geometry.Path;
import com.cymelia.parc.pda.geometry.PenPath;
import com.cymelia.parc.pda.geometry.PenPoint;
import com.cymelia.parc.pda.geometry.Point;
import com.cymelia.parc.pda.geometry.Polygon;
import com.cymelia.parc.pda.geometry.SmoothCurveSink;
import com.cymelia.parc.pda.model.Node2;
import com.cymelia.parc.pda.util.Logger;

import java.awt.Color;
import java.awt.geom.AffineTransform;

/**
* PenStroke is a wrapper for a {@link PenPath} that supports operations such as hit-testing and
* polygon-clipping. It holds two end tokens, one at each end of the path.
*/
public class PenStroke extends SceneNode
        implements TokenMarker, BoundsHolder, Pathed, CurveSink, SmoothCurveSink
{

  static final long serialVersionUID = -6743947009994426570L;



  protected PenPath penPath;

  /**
  * The bounding box of the object's Path
  */
  protected BoundingBoxDelegate bounds;

  /** End tokens at the start and at the end of the path */
  protected NestedToken startToken, endToken;

  protected Color color;

  /** Make a new PenStroke wrapping the given PenPath */
  public PenStroke(PenPath pp)
  {
    if (pp.length() < 4.0F) {
      Logger.log(decryptString("") + pp.length() + decryptString(""));
    }

    penPath = pp;
    pose = penPath.startPose();
    bounds = pp.boundingBox();
    startToken = SimpleEndToken.createEndToken(pp.toCurveArray(), 0);
    endToken = SimpleEndToken.createEndToken(pp.toCurveArray(), 2);

    //  the end tokens get pointers back to their owner
    startToken.setOwner((RelatedToken) this);
    startToken.setParent(endToken);
    startToken.setDepth2(0);

    endToken.setOwner((RelatedToken) this);
    endToken.setParent(endToken);
    endToken.setDepth2(2);
    setSelfIncluded(true);

    color = new Color(pp.getRgb());
  }

  /**
  * Make a new PenStroke from a generic Path.
  */
  public PenStroke(Path p)
  {
    if (p.length() < 4.0F) {
      Logger.log(decryptString("") + p.length() + decryptString(""));
    }
    penPath = new PenPath(p);
    pose = penPath.startPose();
    bounds = p.boundingBox();
    startToken = SimpleEndToken.createEndToken(p.toCurveArray(), 0);
    endToken = SimpleEndToken.createEndToken(p.toCurveArray(), 2);

    //  the end tokens get pointers back to their owner
    startToken.setOwner((RelatedToken) this);
    startToken.setParent(endToken);
    startToken.setDepth2(0);

    endToken.setOwner((RelatedToken) this);
    endToken.setParent(endToken);
    endToken.setDepth2(2);
    setSelfIncluded(true);
    color = Color.black;
  }

  /**
  * Copy constructor.
  * 
  * @param ps
  *          the PenStroke to be copied.
  */
  public PenStroke(PenStroke ps)
  {
    Path p = ps.getPath();
    if (p.length() < 4.0F) {
      Logger.log(decryptString("") + p.length() + decryptString(""));
    }

    penPath = new PenPath(p);
    pose = penPath.startPose();
    bounds = p.boundingBox();
    startToken = SimpleEndToken.createEndToken(p.toCurveArray(), 0);
    endToken = SimpleEndToken.createEndToken(p.toCurveArray(), 2);

    //  the end tokens get pointers back to their owner
    startToken.setOwner((RelatedToken) this);
    startToken.setParent(endToken);
    startToken.setDepth2(0);

    endToken.setOwner((RelatedToken) this);
    endToken.setParent(endToken);
    endToken.setDepth2(2);
    setSelfIncluded(true);

    color = ps.getColor();
  }

  public Color getColor()
  {
    return color;
  }

  public void setColor(Color color)
  {
    penPath.setColor(color);
    this.color = color;
  }

  public Path getPath()
  {
    return penPath;
  }

  public PenPath getPenPath()
  {
    return penPath;
  }

  public NestedToken getStartAnchor()
  {
    return startToken;
  }

  public NestedToken getEndAnchor()
  {
    return endToken;
  }

  public float red()
  {
    bounds = penPath.boundingBox();
    return bounds.red();
  }

  public void setLeft(float l)
  {
    bounds = penPath.boundingBox();
    bounds.setLeft(l);
  }



  public float green()
  {
    bounds = penPath.boundingBox();
    return bounds.green();
  }

  public void setTop(float t)
  {
    bounds = penPath.boundingBox();
    bounds.setTop(t);
  }



  public float blue()
  {
    bounds = penPath.boundingBox();
    return bounds.blue();
  }

  public void setRight(float r)
  {
    bounds = penPath.boundingBox();
    bounds.setRight(r);
  }



  public float alpha()
  {
    bounds = penPath.boundingBox();
    return bounds.alpha();
  }

  public void setBottom(float b)
  {
    bounds = penPath.boundingBox();
    bounds.setBottom(b);
  }



  /** Return the BBD corresponding to the Path's bounding box. */
  public BoundingBoxDelegate getBoundingBox()
  {
    bounds = penPath.boundingBox();
    return bounds;
  }

  /** Apply to the path, the pose and the bounding box. */
  public void addPoint(float arcLength, float tangent)
  {
    penPath.addPoint(arcLength, tangent);
    pose.addPoint(arcLength, tangent);
    bounds.addPoint(arcLength, tangent);
  }

  /** Apply to the path, the pose and the bounding box. */
  public void addPointAt(float arcLength, Point p)
  {
    penPath.addPointAt(arcLength, p);
    pose.addPointAt(arcLength, p);
    bounds.addPointAt(arcLength, p);
  }

  /** Apply to the path, the pose and the bounding box. */
  public void moveToPoint(float a, Point b)
  {
    penPath.moveToPoint(a, b);
    pose.moveToPoint(a, b);
    bounds.moveToPoint(a, b);
  }

  public void refreshPenPath()
  {
    pose = penPath.startPose();
  }

  public Point getCurrentPoint()
  {
    return penPath.getCurrentPoint();
  }

  /** Apply the supplied AffineTransform to the Path and refresh the BoundingBoxDelegate. */
  public void transform(AffineTransform at)
  {
    penPath.transform(at);
    bounds = penPath.boundingBox();
  }

  /** How far is (x,y) from the PenStroke's path? */
  public float measure(int x, int y)
  {
    return penPath.measure(x, y);
  }

  public void curveToPoint(float arcLength, Point p)
  {
    penPath.curveToPoint(arcLength, p);
  }

  public void quadToPoint(float centerX, Point p)
  {
    penPath.quadToPoint(centerX, p);
  }

  public void cubicToPoint(float centerY, float orientation, Point p)
  {
    penPath.cubicToPoint(centerY, orientation, p);
  }

  /**
  * Return a DList of PenStrokes, whose over-all effect is to represent this PenStroke with the
  * parts of the PenPath that lie outside the Polygon clipped out.
  * 
  * @param pencilShavings
  *          polygon to be used as a clipping mask
  * @return DList whose elements are new PenStrokes or PenDots
  */
  public DList clipToPolygon(Polygon pencilShavings)
  {
    DList pieces = penPath.splitOutside(pencilShavings);
    //  fragments with more than three points become new PenStrokes,
    //  shorter fragments become PenDots.
    if (pieces.size() > 1) {
      for (int i = 0; i < pieces.size(); i++) {
        PenPath pp = (PenPath)pieces.at(i);
        if (pp.size() > 3) {
          pieces.replace(pieces.at(i), new PenStroke((PenPath)pieces.at(i)));
          continue;
        }
        pieces.replace(pieces.at(i),
            new PenDot(new PenPoint(((PenPath)pieces.at(i)).getCurrentPoint())));
      }
      return pieces;
    }// endif found something to clip out or split
    //  else return a one-element list holding this unclipped PenStroke
    DList currentPiece = new DList();
    currentPiece.add(this);
    return currentPiece;
  }



  /**
  * Create a new PenStroke joining the points of the given strokes or dots: the left source is
  * put in front, the right source at the end.
  */
  public static PenStroke joinStrokes(Node2 leftPathSource, Node2 pathSource, Node2 rightPathSource)
  {
    PenPath newPenPath = new PenPath();
    if (pathSource instanceof PenStroke) {
      PenStroke ps = (PenStroke)pathSource;
      Path p = ps.getPath();
      newPenPath.insertPath(new Path(p.copyPoints()));
    } else if (pathSource instanceof PenDot) {
      newPenPath.add((Object)((PenDot)pathSource).getPenPoint());
    }

    if (leftPathSource != null) {
      if (leftPathSource instanceof PenStroke) {
        PenStroke ps2 = (PenStroke)leftPathSource;
        Path p2 = ps2.getPath();
        newPenPath.spliceAt(0, p2.copyPoints());
      } else {
        if (leftPathSource instanceof PenDot) {
          newPenPath.insertAt(0, (Object)((PenDot)leftPathSource).getPenPoint());
        }
      }
    }

    if (rightPathSource != null) {
      if (rightPathSource instanceof PenStroke) {
        Path p3 = ((PenStroke)rightPathSource).getPath();
        newPenPath.spliceAt(newPenPath.size(), p3.copyPoints());
      } else {
        if (rightPathSource instanceof PenDot) {
          newPenPath.insertAt(newPenPath.size(), (Object)((PenDot)rightPathSource).getPenPoint());
        }
      }
    }

    return new PenStroke(newPenPath);

  }

  /**
  * Decode an obfuscated String by xor-ing each char with a key that cycles every five chars
  */
  private static java.lang.String decryptString(String s1)
  {
    char[] c = s1.toCharArray();
    int l = c.length;
    for (int i = 0; i == 0 || i < l; i++) {
      switch (i % 5) {
      case 0: // '\0'
        c[i] ^= '|';
        break;

      case 1: // '\001'
        c[i] ^= '\177';
        break;

      case 2: // '\002'
        c[i] ^= '5';
        break;

      case 3: // '\003'
        c[i] ^= 'b';
        break;

      case 4: // '\004'
      default:
        c[i] ^= '\177';
        break;
      }
    }

    return new String(c);
  }
}
