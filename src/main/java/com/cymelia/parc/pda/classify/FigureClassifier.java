package com.cymelia.parc.pda.classify;

import Maps.ContourMap;
import app.codec.ImageUtils;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.inspect.FieldReader;
import com.cymelia.parc.pda.geometry.ConnectedFigure2;
import com.cymelia.parc.pda.util.Logger;
import com.cymelia.parc.pda.util.PdaUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.Enumeration;

import weka.classifiers.Classifier;
import weka.classifiers.DistributionClassifier;
import weka.classifiers.MetaCost;
import weka.core.Attribute;
import weka.core.Instance;
import weka.core.Instances;

/**
 * <code>FigureClassifier</code> classifies figures with a serialized
 * Weka classifier.
 */
public class FigureClassifier {

	/**
	 * Cluster gathering mode used by <code>gatherCluster</code>.
	 */
	public static int mode = 2;
	
	/**
	 * Starting threshold for threshold based clustering.
	 */
	public static float threshold = 0.8F;
	
	/**
	 * Minimum class probability.  Used to disambiguate classifier output.
	 */
	public static double minProbability = 0.02;
	
	/**
	 * Names of attributes used for classification.
	 */
	public static String[] attributeNames = FigureFeatures.labels;
	
	/**
	 * The classifier used to classify figures.
	 */
	protected static Classifier classifier = null;

	/**
	 * Load default classifier
	 */
	static {
		loadClassifier(null);
	}
	
	/**
	 * Get threshold
	 * @return threshold value
	 */
	public static float getThreshold() {
		return threshold;
	}
	
	/**
	 * Classify the specified <code>ConnectedFigure2</code>.
	 * 
	 * @param figures the Figures to classify
	 * @param hitTest feature parameter, passed to the feature computation
	 * @param minTest feature parameter, passed to the feature computation
	 * @param recursionLevel the recursive iteration count
	 * @return the classified figures
	 * @exception RuntimeException if an error occurs
	 */
  	public static DList classifyFigures(ConnectedFigure2[] figures, int hitTest, int minTest, int recursionLevel) throws RuntimeException {
  		DList results;
  		int i, clazz;
  		boolean silent;
  		double[] probs;
  		Instances instances;
  		Attribute attrClass;
  		FigureFeatures[] features;
  		
  		// Calculate features
  		silent = ImageUtils.getSilent();
  		ImageUtils.setSilent(true);
  		features = new FigureFeatures[figures.length];
  		for (i = 0; i < features.length; i++) {
  			if (figures[i] == null) continue;
  			features[i] = new FigureFeatures();
  			features[i].computeFeatures(figures[i], minTest, hitTest);
  		}
		ImageUtils.setSilent(silent);
		
		// Create classifier attributes
		probs = new double[attributeNames.length + 1];
		try {
			instances = InstancesBuilder.buildInstances("", attributeNames,
				ContourMap.strings, 1);
			attrClass = instances.classAttribute();
		}
		catch (Exception e) {
			e.printStackTrace();
  			throw new RuntimeException(e.getMessage());
		}
		
		// Build list of labeled figures
		results = new DList();
		for (i = 0; i < features.length; i++) {
			if (features[i] == null) continue;
			clazz = classifyFigure(figures[i], features[i],
				instances, attrClass, probs, null, 0);
			figures[i].setClassification(clazz);
			switch (clazz) {
				case 12:
				case 14:
					DList flist = gatherCluster(figures[i], recursionLevel);
					
					// Several clustered figures: classify the cluster recursively
					if (flist.size() > 1) {
						results.splice(results.size(), classifyList(flist, hitTest, minTest, recursionLevel + 1));
						break;
					}
					if (figures[i].getType() != 1) {
						Logger.log(decode("") + ContourMap.strings[clazz] + " " + figures[i]);
						results.add(figures[i]);
						break;
					}
						
					// Otherwise classify the connected pieces of the contour one level deeper
					results.splice(results.size(), classifyFigures(ConnectedFigure2.findComponents(figures[i].getBitmap()), hitTest, minTest, recursionLevel + 1));
					break;
				default:
					results.add(figures[i]);
					break;
			}
		}
  		return results;
	}
  	
	/**
	 * Classify the specified <code>DList</code> of <code>ConnectedFigure</code>.
	 * 
	 * @param figures the figures to classify
	 * @param hitTest feature parameter, passed to the feature computation
	 * @param minTest feature parameter, passed to the feature computation
	 * @param recursionLevel the recursive iteration count
	 * @return the classified figures
	 * @exception RuntimeException if an error occurs
	 */
  	public static DList classifyList(DList figures, int hitTest, int minTest, int recursionLevel) throws RuntimeException {
  		int i;
  		Enumeration els;
  		ConnectedFigure2[] flist;
  		
  		i = 0;
  		flist = new ConnectedFigure2[figures.size()];
  		for (els = figures.elements(); els.hasMoreElements(); ) {
  			flist[i++] = (ConnectedFigure2)els.nextElement();
  		}
  		return classifyFigures(flist, hitTest, minTest, recursionLevel);
	}
  	
  	/**
  	 * Gather the figures clustered with the specified figure, according to
  	 * the current mode.
  	 * @exception RuntimeException if the mode is unknown
  	 */
  	public static DList gatherCluster(ConnectedFigure2 figure, int recursionLevel) {
  		DList cluster = null;
  		boolean found = false;
  		gather: {
  			switch (FigureClassifier.mode) {
  				case 0:
  					cluster = figure.getConnectedFigures();
  					break gather;
  				case 1: break;
  				case 2:
  					float connectedEPS;
  					for (connectedEPS = ConnectedFigure2.getConnectedEps(); connectedEPS > 2F; connectedEPS -= 1F) {
  						cluster = figure.getFiguresWithin(connectedEPS);
  						if (cluster.size() > 1) {
  							found = true;
  							break;
  						}
  					}
  					if (!found) {
  						break;
  					}
  					break gather;
  				case 3:
  					cluster = figure.getAdjacentFigures();
  					if (cluster.size() > 1) {
      					break gather;
  					}
  					break;
  				default:
  					throw new RuntimeException(decode(""));
  			}
	  		for (float threshold = getThreshold(); threshold > .05F; threshold *= threshold) {
	  			cluster = figure.getThresholdCluster(threshold);
	  			if (cluster.size() > 1) {
	  				found = true;
	  				break;
	  			}
	  		}
	  		if (!found) {
	  			cluster = new DList();
	  			cluster.add(figure);
	  		}
  		}
	  	
  		// Disconnect the other cluster members from this figure
  		for (Enumeration enu = cluster.elements(); enu.hasMoreElements(); ) {
  			ConnectedFigure2 ftemp = (ConnectedFigure2)enu.nextElement();
  			if (ftemp == figure) {
  				continue;
  			}
  			ftemp.disconnect(figure);
  		}
  		return cluster;
  	}

	/**
	 * Classify the specified <code>ConnectedFigure2</code>.
	 * 
	 * @param figures the figures to classify
	 * @param features feature vectors to use, or null to calculate them
	 * @param hitTest feature parameter, passed to the feature computation
	 * @param minTest feature parameter, passed to the feature computation
	 * @param d if non-null, receives the probability distribution of each figure
	 * @exception RuntimeException if an error occurs
	 */
  	public static void classifyFiguresInto(ConnectedFigure2[] figures, FigureFeatures[] features, int hitTest, int minTest, double[][] d) throws RuntimeException {
  		int i, clazz;
  		boolean silent;
  		double[] probs;
  		Instances instances;
  		Attribute attrClass;
  		
  		// Calculate features
  		silent = ImageUtils.getSilent();
  		ImageUtils.setSilent(true);
  		if (features == null) {
  			features = new FigureFeatures[figures.length];
  			for (i = 0; i < features.length; i++) {
  				if (figures[i] == null) continue;
  				features[i] = new FigureFeatures();
  				features[i].computeFeatures(figures[i], minTest, hitTest);
  			}
  		}
  		ImageUtils.setSilent(silent);
		
		// Create classifier attributes
		probs = new double[attributeNames.length + 1];
		try {
			instances = InstancesBuilder.buildInstances("", attributeNames,
				ContourMap.strings, 1);
			attrClass = instances.classAttribute();
		}
		catch (Exception e) {
			e.printStackTrace();
  			throw new RuntimeException(e.getMessage());
		}
		
		// Build list of labeled figures
		for (i = 0; i < features.length; i++) {
			if (features[i] == null) continue;
			clazz = classifyFigure(figures[i], features[i],
				instances, attrClass, probs, d, i);
			figures[i].setClassification(clazz);
		}
	}
  	
	/**
	 * Classify the specified <code>ConnectedFigure2</code>.
	 * 
	 * @param figure the figure to classify
	 * @param features the features of the figure
	 * @param instances to use for classification
	 * @param attrClass the class attribute values
	 * @param vals to use when calculating class
	 * @param proba if non-null the probability distributions will be stored in this array
	 * @param index is the destination index
	 * @return the class of the figure
	 * @exception RuntimeException if an error occurs
	 */
	protected static int classifyFigure(ConnectedFigure2 figure, FigureFeatures features,
		Instances instances, Attribute attrClass, double[]vals, double[][] proba, int index) {
		
		int i, clazz;
		Object o_att;
		DistributionClassifier dc;
		
		for (i = 0; i < vals.length - 1; i++) {
			o_att = FieldReader.readField(features, attributeNames[i]);
			vals[i] = ((Number)o_att).doubleValue();
		}
		
		// Use the distribution classifier, unwrapping a MetaCost classifier
		dc = null;
		if (classifier instanceof MetaCost) {
			dc = (DistributionClassifier)((MetaCost)classifier).getClassifier();
		}
		else if (classifier instanceof DistributionClassifier) {
			dc = (DistributionClassifier)classifier;
		}
		
		try {
			Instance i_inst = new Instance(1, vals);
			i_inst.setDataset(instances);
			if (dc != null) {
				double[] dst = dc.distributionForInstance(i_inst);
				figure.setDistribution(dst);
				if (proba != null) {
					proba[index] = dst;
				}
		   		clazz = pickBestClass(dst, attrClass);
			}
			else {
	   			clazz = (int)classifier.classifyInstance(i_inst);
			}
			clazz = ContourMap.indexOfString(attrClass.value(clazz));
			
			// Figures of at most 2 by 2 are always class 3
			if (figure.getBoundingBox().getHeight() <= 2 && figure.getBoundingBox().getWidth() <= 2) {
				clazz = 3;
			}
			return(clazz);
		}
		catch (Exception e) {
			e.printStackTrace();
  			throw new RuntimeException(e.getMessage());
		}
	}
	
	/**
	 * Return the class index of the best scored class.
	 */
	protected static int pickBestClass(double[] d, Attribute attrClass) {
		int k, bi, bi2, bi3;
	   	double b, b2, b3;
			
		// Fewer than three classes: pick the larger of the first two
		if (d.length < 3) {
			return((d[0] > d[1]) ? 0: 1);
		}
		b = b2 = b3 = Double.NEGATIVE_INFINITY;
		bi = bi2 = bi3 = -1;
		for (k = d.length - 1; k >= 0; k--) {
			if (d[k] > b) {
				b3 = b2;
				bi3 = bi2;
				b2 = b;
				bi2 = bi;
				b = d[bi = k];
			}
			else if (d[k] > b2) {
				b3 = b2;
				bi3 = bi2;
				b2 = d[bi2 = k];
			}
			else if (d[k] > b3) {
				b3 = d[bi3 = k];
			}
		}
		
		// Skip excluded classes, falling back to the next best ones above the minimum probability
		String s = attrClass.value(bi);
		boolean b4 = s.equals(decode("")) ||
		  			  s.equals(decode(""));
		if (b4) {
			s = attrClass.value(bi2);
			b4 = s.equals(decode("")) ||
			  			  s.equals(decode(""));
			if (b4 || b2 < minProbability) {
				s = attrClass.value(bi3);
				b4 = s.equals(decode("")) ||
				  			  s.equals(decode(""));
				if (b4 || b3 < minProbability) {
					return(bi);
				}
				return(bi3);
			}
			return(bi2);
		}
		return(bi);
	}
	
	/**
	 * Load the classifier from the specified file, or the included
	 * classifier if no file is given.
	 * @param filename the file name
	 * @return the loaded classifier, or null
	 */
	public static Classifier loadClassifier(String filename) {
		String path = null;
		InputStream is = null;
		ObjectInputStream ois = null;
		
		// Either object file stream or resource byte stream
		if (filename != null) {
			classifier = (Classifier)PdaUtils.readObjectFile(filename);
			return(classifier);
		}
		
		// Default to included serialized classifier
		path = decode("");
		is = ClassLoader.getSystemResourceAsStream(path);
		if (is != null) {
			try {
				ois = new ObjectInputStream(is);
				classifier = (Classifier)ois.readObject();
				return(classifier);
			}
			catch (IOException ioe) {
				Logger.log(decode("") + ioe);
			}
			catch (ClassNotFoundException cnf) {
				Logger.log(decode("") + cnf);
			}
			finally {
				try {
					if (ois != null) {
						ois.close();
					}
					else {
						is.close();
					}
				}
				catch (IOException ioe) {
					Logger.log(decode("")
						+ ioe);
				}
			}
		}
		Logger.log(decode(""));
		return(null);
	}
	
	/**
	 * Decode an encoded string constant.
	 */
	private static String decode(String s) {
		char[] cs = s.toCharArray();
		for (int i = 0; i < cs.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 110;
					break;
				case 1:
					key = 11;
					break;
				case 2:
					key = 48;
					break;
				case 3:
					key = 12;
					break;
				default:
					key = 120;
					break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		return new String(cs);
	}
}
