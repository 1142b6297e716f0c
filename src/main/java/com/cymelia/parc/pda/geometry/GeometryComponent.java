/*
 * Declares an empty package-private subclass of the AWT Component class.
 */
package com.cymelia.parc.pda.geometry;

import java.awt.Component;

class GeometryComponent extends Component {
}
