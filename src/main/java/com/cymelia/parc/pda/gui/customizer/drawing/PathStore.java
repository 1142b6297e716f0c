package com.cymelia.parc.pda.gui.customizer.drawing;

import com.objectspace.jgl.DList;
import com.cymelia.parc.pda.geometry.PenPath;

public class PathStore {
	
	protected static DList paths = new DList();
	
	public static void addPath(PenPath path){
		paths.add(path);
	}

	public static DList getPaths(){
		return paths;
	}
}
