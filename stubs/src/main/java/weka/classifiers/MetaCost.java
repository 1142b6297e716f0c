// Stand-in for the old weka class weka.classifiers.MetaCost, which weka 3.6 has as weka.classifiers.meta.MetaCost:
// it is that served class, with its base classifier handed out as a DistributionClassifier.
package weka.classifiers;

/**
 * The cost-sensitive MetaCost of weka 3.6 under its old name. Its base
 * classifier, which MetaCost trains on the relabelled data, is handed out as
 * a DistributionClassifier, as old code that asks for its distribution expects.
 */
public class MetaCost extends weka.classifiers.meta.MetaCost {

	private static final long serialVersionUID = 1L;

	/** @return the base classifier, as a DistributionClassifier */
	public Classifier getClassifier() {
		Classifier base = super.getClassifier();
		if (base == null || base instanceof DistributionClassifier) {
			return base;
		}
		return new DistributionClassifier(base);
	}
}
