package com.cymelia.parc.pda.tokens;

import com.cymelia.parc.pda.util.Logger;

import java.io.Serializable;

/**
* Basic token: a name, a label, the name of its qualified-partners function
* and a selection flag.
*/
public class Token implements Serializable{
	 public void setName(String name) { this.name = name; }
	 public String getName() { return name; }
	 public void setLabel(String label) { this.label = label; }
	 public String getLabel() { return label; }
	 public void setQualifiedPartnersFunction(String s) { qualifiedPartnersFunction = s; }
 	 public boolean isSelected() { return selected; }

	// Default dispatch for qualified partners: logs a message and returns
	// no partner.
	public RelatedToken dispatchQualifiedPartners(RelatedToken t) {    		
		Logger.log( decodeLiteral( ""));
		return null;
	}

  	private static
  	String decodeLiteral(String encodedLiteral) {
  		char[] chars = encodedLiteral.toCharArray();
  		int n = chars.length;
  		int i = 0;
    	do
    	{
    	  char c = chars[i];
    	  int i1 = 42;
    	  switch (i % 5)
    	  {

    	   case 0:
    	   i1 = 26;
    	   break;

    	   case 1:
    	   i1 = 9;
    	   break;

    	   case 2:
    	   i1 = 65;
    	   break;

    	   case 3:
    	   i1 = 58;
    	   break;

    	  }
    	  chars[i] = (char)(c ^ i1);
    	  i++;
    	}
    	while (i < n);
    	return new String(chars);

  	}

	String name;
	String qualifiedPartnersFunction;  // selects the dispatch in QualifiedToken
	String label;

	boolean selected;


}
