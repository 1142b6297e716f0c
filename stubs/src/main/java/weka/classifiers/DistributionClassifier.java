// Stand-in for the old weka class weka.classifiers.DistributionClassifier, which weka 3.6 no longer has:
// it hands on to a classifier of the served weka-stable 3.6.
package weka.classifiers;

import weka.core.Instance;
import weka.core.Instances;

/**
 * A classifier that gives a class distribution for an instance. In weka 3.6
 * every Classifier does, so this one hands all its work on to the classifier
 * it wraps; a model saved as a DistributionClassifier, or the stand-in MetaCost,
 * lets old code that asks for a DistributionClassifier use any weka 3.6 classifier.
 */
public class DistributionClassifier extends Classifier {

	private static final long serialVersionUID = 1L;

	/** The classifier that does the work. */
	private final Classifier classifier;

	/** @param classifier the classifier that does the work */
	public DistributionClassifier(Classifier classifier) {
		this.classifier = classifier;
	}

	public void buildClassifier(Instances data) throws Exception {
		classifier.buildClassifier(data);
	}

	public double[] distributionForInstance(Instance instance) throws Exception {
		return classifier.distributionForInstance(instance);
	}
}
