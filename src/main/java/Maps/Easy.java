package Maps;

import app.codec.ImageUtils;
import com.cymelia.parc.pda.geometry.MCCCCurveArray;

import java.awt.Image;
import java.awt.Toolkit;
import java.util.Vector;

/**
 * Quick figure extraction from an image file: the dark pixels are cut into
 * 4-connected figures, each with its contours and the curves, branch points
 * and end points of its skeleton.
 */
public class Easy {

	/** Pixels darker than this level (0..255) are figure pixels. */
	static int inkLevel = 128;

	public static CurveStructure.FigureClasses easyFiguresST(String filename) {
		Image image = Toolkit.getDefaultToolkit().getImage(filename);
		ImageUtils.waitForImage(image);
		ImageMap map = new ImageMap(image);
		int w = map.width, h = map.height;
		int[] ink = map.firstRow().toIntArray();
		for (int i = ink.length - 1; i >= 0; i--) {
			int p = ink[i];
			int level = (((p >> 16) & 0xFF) + ((p >> 8) & 0xFF) + (p & 0xFF)) / 3;
			ink[i] = level < inkLevel ? 1 : 0;
		}
		int[] labels = PointerLinks.label(ink, w, 4, false);
		int count = ImageUtils.maxOf(labels) + 1;
		MCCCCurveArray[] outer = new MCCCCurveArray[count];
		Vector[] holes = new Vector[count];
		CurveConverter.convert(0, labels, w, h, outer, holes, new int[w * h], new byte[w * h]);

		ConnectedFigure[] figures = new ConnectedFigure[count - 1];
		for (int l = 1; l < count; l++) {
			ConnectedFigure figure = new ConnectedFigure();
			if (outer[l] != null) figure.contours.addElement(outer[l]);
			if (holes[l] != null)
				for (int k = 0; k < holes[l].size(); k++)
					figure.contours.addElement(holes[l].elementAt(k));
			figures[l - 1] = figure;
		}

		// the skeleton of all figures, cut into its paths and nodes
		Map skeleton = MapSkeletonizer.thin(MapOps.pixelMap(map, ink, "ink"));
		RegionGraph graph = RegionBuilder.buildRegions(skeleton);
		for (int i = 0; i < graph.edges.size(); i++) {
			Edge edge = (Edge) graph.edges.elementAt(i);
			int l = labels[edge.start];
			if (l > 0) figures[l - 1].spines.addElement(edge.toCurveArray());
		}
		for (int i = 0; i < graph.nodes.size(); i++) {
			Node2 node = (Node2) graph.nodes.elementAt(i);
			if (labels[node.label] > 0) figures[labels[node.label] - 1].junctions.addElement(node.label);
		}
		for (int i = 0; i < graph.leaves.size(); i++) {
			Node2 node = (Node2) graph.leaves.elementAt(i);
			if (labels[node.label] > 0) figures[labels[node.label] - 1].ends.addElement(node.label);
		}
		return new CurveStructure.FigureClasses(figures);
	}
}
