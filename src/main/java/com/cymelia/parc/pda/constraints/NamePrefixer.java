/*
 * Qualifies every word name as prefix + "." + name before passing it to a WordGraph, and registers
 * itself as that graph's decorator on construction. With prefix "geo", name "left" becomes
 * "geo.left". Qualified names are cached in a table, so repeated names return the same String
 * instance and are not rebuilt. Each add or link method does nothing beyond this prefixing and
 * delegation.
 */
package com.cymelia.parc.pda.constraints;

import java.io.Serializable;
import java.util.Hashtable;

public class NamePrefixer
  implements Serializable
{
  protected WordGraph registry;
  protected String prefix;
  private Hashtable prefixed = new Hashtable(10);
  


  public NamePrefixer(WordGraph registry, String prefix)
  {
    this.registry = registry;
    this.prefix = prefix;
    this.registry.setDecorator(this);
  }
  
  public WordGraph getRegistry() {
    return registry;
  }
  
  public void register(FeatureScorer scorer) {
    registry.addChild(scorer);
  }
  
  public void addWord(String name) {
    registry.addBinaryWord(prefixName(name));
  }
  

  public void addDefaultWord(String name)
  {
    registry.addBinaryEdge(prefixName(name));
  }
  
  public void addWordTwo(String name) {
    registry.addBinaryRelation(prefixName(name));
  }
  
  public void addWordArity(String name, int arity) {
    registry.addNaryWord(prefixName(name), arity);
  }
  
  public void addWordCount(String name, int count) {
    registry.addChainWord(prefixName(name), count);
  }
  
  public void addWordLimit(String name, int limit) {
    registry.addNaryEdge(prefixName(name), limit);
  }
  
  public void linkIndexedPair(String first, String second, int firstIndex, int secondIndex) {
    registry.linkWords(prefixName(first), prefixName(second), firstIndex, secondIndex);
  }
  
  public String prefixName(String name) {
    String str = (String)prefixed.get(name);
    if (str == null) {
      str = prefix + "." + name;
      prefixed.put(name, str);
    }
    return str;
  }
}
